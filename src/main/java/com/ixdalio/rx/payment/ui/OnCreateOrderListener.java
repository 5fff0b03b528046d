package com.ixdalio.rx.payment.ui;

/** 下单页面 (Activity) 给下单 Fragment 的回调. */
public interface OnCreateOrderListener {
    void showTips(String tips);

    /** 只在服务端答复订单已支付时调用. */
    void onPaySuccess();
}
