/*
 * Shows the screen after a successful payment, and the business string stored in its arguments
 * decides which buttons become visible. Each button sets a result code on the host activity and
 * finishes it: 176 to close, or 177 for the plan route to course selection. A page event is sent
 * to the customer-service interface each time the view is created.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdalio.rx.payment.Payment;
import com.ixdalio.rx.payment.R;

public class CreateOrderSuccessFragment extends Fragment {

    private static final String ARG_BUSINESS = "Business";

    /**
     * The framework needs a no-argument constructor to recreate the fragment, and newInstance's
     * arguments are restored with it.
     */
    public CreateOrderSuccessFragment() {
        // Required empty public constructor
    }

    private String business;

    /**
     * The business goes into the arguments Bundle, not a field, so it survives recreation and is
     * read back in onCreate.
     */
    public static CreateOrderSuccessFragment newInstance(String business) {
        CreateOrderSuccessFragment fragment = new CreateOrderSuccessFragment();
        Bundle args = new Bundle();
        args.putString(ARG_BUSINESS, business);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments business stays null, which onViewCreated maps to the empty string.
        if (getArguments() != null) {
            business = getArguments().getString(ARG_BUSINESS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_success, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
                Payment.getCustomerServeiceInterface().page(
                "订单支付成功",
                 "", "");
        //计划选课业务先改提示文字，再和课程业务一样显示返回按钮
        switch (business == null ? "" : business){
            // This case has no break on purpose: plan-course changes the text, then falls into the
            // course case to show the shared return button.
            case CreateOrderActivity.BUSINESS_PLAN_COURSE:
                TextView textView=view.findViewById(R.id.payment_pay_success_text);
                textView.setText(R.string.payment_label_select_course_success);
            case CreateOrderActivity.BUSINESS_COURSE:
                View successView=view.findViewById(R.id.payment_pay_success_view);
                successView.setVisibility(View.VISIBLE);
                successView.setOnClickListener(v -> finishActivity());
                break;
            // Plan success shows its own layout with two buttons, one to close and one to go to
            // course selection.
            case CreateOrderActivity.BUSINESS_PLAN:
                view.findViewById(R.id.payment_pay_success_view_plan_layout)
                        .setVisibility(View.VISIBLE);
                view.findViewById(R.id.payment_pay_success_view_plan)
                        .setOnClickListener(v -> finishActivity());
                view.findViewById(R.id.payment_pay_success_view_to_select_course)
                        .setOnClickListener(v -> finishActivityToSelectCourse());
                break;
        }
    }

    private void finishActivity(){
        // getActivity is null once the fragment is detached, so a late click does nothing.
        if (getActivity()!=null){
            getActivity().setResult(176);
            getActivity().finish();
        }
    }

    private void finishActivityToSelectCourse() {
        if (getActivity() != null) {
            // 177 sets this exit apart from the plain close, which uses 176.
            getActivity().setResult(177);
            getActivity().finish();
        }
    }
}
