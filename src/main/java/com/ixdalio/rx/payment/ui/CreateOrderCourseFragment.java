/*
 * Order page for buying one course. It fills the OrderFragment fields from its arguments and
 * reports payment to the activity through its own listener interface.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;

/** 购买课程. */
public class CreateOrderCourseFragment extends OrderFragment {

    public interface OnCreateCourseOrderListener {
        void onCoursePaySuccess();
    }

    public static CreateOrderCourseFragment newInstance(String loginName, String courseId, int[] orderPay) {
        CreateOrderCourseFragment fragment = new CreateOrderCourseFragment();
        Bundle args = new Bundle();
        args.putString(CreateOrderActivity.EXTRA_LOGIN_NAME, loginName);
        args.putString(CreateOrderActivity.EXTRA_COURSE_ID, courseId);
        args.putIntArray(CreateOrderActivity.EXTRA_ORDER_PAY, orderPay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set on every create, before OrderFragment's onViewCreated reads them. planId
        // stays null, so the order is posted with an empty plan_id.
        business = ApiOrder.BUSINESS_COURSE;
        name = getString(R.string.payment_label_buy_course);
        if (getArguments() != null) {
            loginName = getArguments().getString(CreateOrderActivity.EXTRA_LOGIN_NAME);
            courseId = getArguments().getString(CreateOrderActivity.EXTRA_COURSE_ID);
            int[] pay = getArguments().getIntArray(CreateOrderActivity.EXTRA_ORDER_PAY);
            // When the pay array is missing, the empty default stays, so no pay button is shown.
            if (pay != null) orderPay = pay;
        }
    }

    @Override
    protected void onPaid() {
        // Replaces the base behaviour: only an activity implementing OnCreateCourseOrderListener
        // is told, not one implementing OnCreateOrderListener.
        if (getActivity() instanceof OnCreateCourseOrderListener) {
            ((OnCreateCourseOrderListener) getActivity()).onCoursePaySuccess();
        }
    }
}
