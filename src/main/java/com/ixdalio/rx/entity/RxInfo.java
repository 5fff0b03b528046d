package com.ixdalio.rx.entity;

import java.io.Serializable;

/** App info kept by PreferenceUtils (stored by Java serialization). */
public class RxInfo implements Serializable {
    private static final long serialVersionUID = 1L;
}
