package com.ixdalio.rx.payment.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;

/** 激活培训计划 (支付宝或激活卡). */
public class CreateOrderPlanFragment extends OrderFragment {

    public static CreateOrderPlanFragment newInstance(PlanOrderConfiguration configuration) {
        CreateOrderPlanFragment fragment = new CreateOrderPlanFragment();
        Bundle args = new Bundle();
        args.putParcelable(CreateOrderActivity.EXTRA_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlanOrderConfiguration c = requireArguments().getParcelable(CreateOrderActivity.EXTRA_CONFIGURATION);
        business = ApiOrder.BUSINESS_PLAN;
        loginName = c.getLoginName();
        planId = c.getPlanId();
        name = c.getPlanName();
        detail = getString(R.string.payment_label_activate_train_plan);
        image = c.getImage();
        showPrice = c.getShowPrice();
        orderPay = new int[]{c.getShowAlipay() ? CreateOrderActivity.ORDER_PAY_ALIPAY : 0,
                c.getShowActivateCard() ? CreateOrderActivity.ORDER_PAY_ACTIVATE_CARD : 0};
    }
}
