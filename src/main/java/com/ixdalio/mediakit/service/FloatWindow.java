/*
 * Keeps one overlay window in a static field. with wraps the application context in builder B,
 * whose setters collect the view, size and position, and build removes any current window and
 * stores a new Impl. Impl turns those values into WindowManager layout params and adds or removes
 * the view on show and hide, tracking whether it is attached. get returns null before build and
 * after destroy.
 */
package com.ixdalio.mediakit.service;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 全局唯一的悬浮窗：with(context) 配置，build() 创建，get() 取得，destroy() 移除。
 */
public class FloatWindow {
    private static IFloatWindow floatWindow;

    public static B with(Context context) {
        return new B(context.getApplicationContext());
    }

    public static IFloatWindow get() {
        return floatWindow;
    }

    public static void destroy() {
        if (floatWindow != null) {
            // Hiding before dropping the reference takes the view off WindowManager; otherwise
            // FloatWindow would lose its handle on an attached view.
            floatWindow.hide();
            floatWindow = null;
        }
    }

    public static class B {
        private final Context context;
        private View view;
        private int width = WindowManager.LayoutParams.WRAP_CONTENT;
        private int height = WindowManager.LayoutParams.WRAP_CONTENT;
        /**
         * x and y are pixel offsets from the top-left corner because Impl uses START|TOP gravity,
         * and both default to 0.
         */
        private int x;
        private int y;
        int moveType;
        boolean showInFilter = true;
        Class<?>[] filterActivities = new Class<?>[0];
        long moveDuration;
        TimeInterpolator moveInterpolator;

        B(Context context) {
            this.context = context;
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        public B setMoveType(int moveType) {
            this.moveType = moveType;
            return this;
        }

        public B setFilter(boolean show, Class<?>... activities) {
            this.showInFilter = show;
            this.filterActivities = activities;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.moveDuration = duration;
            this.moveInterpolator = interpolator;
            return this;
        }

        public void build() {
            // The old window is removed before it is replaced, and the new one stays hidden until
            // show is called.
            destroy();
            floatWindow = new Impl(this);
        }
    }

    private static class Impl implements IFloatWindow {
        private final WindowManager windowManager;
        private final View view;
        private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        private boolean showing;

        Impl(B b) {
            windowManager = (WindowManager) b.context.getSystemService(Context.WINDOW_SERVICE);
            view = b.view;
            // From API 26, apps must use TYPE_APPLICATION_OVERLAY for overlays, while older
            // versions take TYPE_PHONE.
            params.type = Build.VERSION.SDK_INT >= 26
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;
            params.format = PixelFormat.RGBA_8888;
            // NOT_FOCUSABLE leaves key input to the app below, and NOT_TOUCH_MODAL sends touches
            // outside this window to the windows behind it.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                    | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
            params.gravity = Gravity.START | Gravity.TOP;
            params.width = b.width;
            params.height = b.height;
            params.x = b.x;
            params.y = b.y;
        }

        @Override
        public void show() {
            // The guard is needed because WindowManager rejects adding a view that is already
            // attached, and without setView nothing is ever shown.
            if (!showing && view != null) {
                windowManager.addView(view, params);
                showing = true;
            }
        }

        @Override
        public void hide() {
            // The view is removed only when attached, so repeated hide calls and destroy after
            // hide do nothing.
            if (showing) {
                windowManager.removeView(view);
                showing = false;
            }
        }
    }
}
