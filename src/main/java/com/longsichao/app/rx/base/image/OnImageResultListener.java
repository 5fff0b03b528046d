package com.longsichao.app.rx.base.image;

import java.util.List;

/** Receives the local file paths of the picked images. */
public interface OnImageResultListener {
    void OnImageResult(List<String> result);
}
