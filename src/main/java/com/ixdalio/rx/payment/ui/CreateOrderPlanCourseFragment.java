/*
 * Order page for a course inside a training plan. planOrder fills the shared fields from the
 * configuration argument. The course id and name are then taken from the same configuration, along
 * with a detail line naming the plan.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;

/** 购买培训计划中的一门课程. */
public class CreateOrderPlanCourseFragment extends OrderFragment {

    public static CreateOrderPlanCourseFragment newInstance(PlanOrderConfiguration configuration) {
        return withConfiguration(new CreateOrderPlanCourseFragment(), configuration);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlanOrderConfiguration c = planOrder(ApiOrder.BUSINESS_PLAN_COURSE);
        courseId = c.getCourseId();
        name = c.getCourseName();
        detail = getString(R.string.payment_label_plan_of_course, c.getPlanName());
    }
}
