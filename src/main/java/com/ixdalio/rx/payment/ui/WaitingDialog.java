/*
 * Keeps at most one waiting dialog in a static field. Showing a new one first dismisses the old
 * one, and hiding works even when none is showing.
 */
package com.ixdalio.rx.payment.ui;

import android.app.Activity;
import android.app.Dialog;

import com.ixdalio.rx.payment.R;

/** 下单过程中的等待框, 同一时间只有一个. */
public class WaitingDialog {
    private static Dialog dialog;

    public static void showWaitingOrder(Activity activity) {
        hideWaiting();
        if (activity == null || activity.isFinishing()) return;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.payment_dialog_waiting);
        dialog.show();
    }

    public static void hideWaiting() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
