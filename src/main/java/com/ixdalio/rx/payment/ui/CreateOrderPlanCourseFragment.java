package com.ixdalio.rx.payment.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;

/** 购买培训计划中的一门课程. */
public class CreateOrderPlanCourseFragment extends OrderFragment {

    public static CreateOrderPlanCourseFragment newInstance(PlanOrderConfiguration configuration) {
        CreateOrderPlanCourseFragment fragment = new CreateOrderPlanCourseFragment();
        Bundle args = new Bundle();
        args.putParcelable(CreateOrderActivity.EXTRA_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlanOrderConfiguration c = requireArguments().getParcelable(CreateOrderActivity.EXTRA_CONFIGURATION);
        business = ApiOrder.BUSINESS_PLAN_COURSE;
        loginName = c.getLoginName();
        planId = c.getPlanId();
        courseId = c.getCourseId();
        name = c.getCourseName();
        detail = getString(R.string.payment_label_plan_of_course, c.getPlanName());
        image = c.getImage();
        showPrice = c.getShowPrice();
        orderPay = new int[]{c.getShowAlipay() ? CreateOrderActivity.ORDER_PAY_ALIPAY : 0,
                c.getShowActivateCard() ? CreateOrderActivity.ORDER_PAY_ACTIVATE_CARD : 0};
    }
}
