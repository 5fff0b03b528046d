/*
 * A page that shows one text in place of an order form. The text lives in the arguments bundle, so
 * updateTips changes both the stored copy and, when the view exists, the visible label.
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

import com.ixdalio.rx.payment.R;

/** 无法下单时显示的提示页. */
public class CreateOrderTipsFragment extends Fragment {
    private static final String ARG_TIPS = "Tips";

    public static CreateOrderTipsFragment newInstance(String tips) {
        CreateOrderTipsFragment fragment = new CreateOrderTipsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIPS, tips);
        fragment.setArguments(args);
        return fragment;
    }

    public void updateTips(String tips) {
        // Writing into the arguments keeps the new text when the view is recreated later, because
        // onViewCreated reads it back from there.
        if (getArguments() != null) getArguments().putString(ARG_TIPS, tips);
        if (getView() != null) ((TextView) getView().findViewById(R.id.payment_tips_text)).setText(tips);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order_tips, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Closes any waiting dialog still open once this page is shown.
        WaitingDialog.hideWaiting();
        if (getArguments() != null) {
            ((TextView) view.findViewById(R.id.payment_tips_text)).setText(getArguments().getString(ARG_TIPS));
        }
    }
}
