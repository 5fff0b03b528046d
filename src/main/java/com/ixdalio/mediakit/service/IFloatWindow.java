/*
 * Two operations that attach and detach the overlay view, implemented by FloatWindow.Impl.
 */
package com.ixdalio.mediakit.service;

/** 一个悬浮窗 */
public interface IFloatWindow {
    void show();

    void hide();
}
