package com.ixdalio.rx.utils;

import java.io.File;

/** App file directory (the APK download goes here); RxApplication sets it at start. */
public class DirUtils {

    public static File appFileDir;
}
