/*
 * Order page that activates a training plan. planOrder fills the shared fields from the
 * configuration argument, and the plan name becomes the title. courseId stays null, so an empty
 * course_id is posted.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;

/** 激活培训计划 (支付宝或激活卡). */
public class CreateOrderPlanFragment extends OrderFragment {

    public static CreateOrderPlanFragment newInstance(PlanOrderConfiguration configuration) {
        return withConfiguration(new CreateOrderPlanFragment(), configuration);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlanOrderConfiguration c = planOrder(ApiOrder.BUSINESS_PLAN);
        name = c.getPlanName();
        detail = getString(R.string.payment_label_activate_train_plan);
    }
}
