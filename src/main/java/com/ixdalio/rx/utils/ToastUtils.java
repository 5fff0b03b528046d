package com.ixdalio.rx.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.StringRes;

/** Short toasts on the application context; a null context or empty text shows nothing. */
public class ToastUtils {

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, @StringRes int resId) {
        if (context == null) return;
        showToast(context, context.getString(resId));
    }
}
