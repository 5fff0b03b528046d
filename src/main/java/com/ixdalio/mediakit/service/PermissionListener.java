/*
 * Result callback for FloatActivity.request: onSuccess when the overlay permission is held,
 * otherwise onFail.
 */
package com.ixdalio.mediakit.service;

/** 悬浮窗权限申请结果 */
public interface PermissionListener {
    void onSuccess();

    void onFail();
}
