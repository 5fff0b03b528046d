/*
 * Shared order form for the order pages. A subclass fills the protected fields in onCreate, either
 * directly or through planOrder. onViewCreated then builds the pay method choice from orderPay.
 * The submit button posts order/create, and the query button posts order/status with the stored
 * order id. Both requests report to one listener, which stores the order id, swaps the form for
 * the query button and state text, and calls onPaid only when the status is paid.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.api.OrderModel;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;
import com.longsichao.app.rx.base.image.BaseImage;

/**
 * 下单页的共同部分: 选支付方式, 提交订单 (order/create), 查询支付结果 (order/status).
 * 只有服务端答复"已支付"时才调用 onPaid.
 */
public abstract class OrderFragment extends Fragment {
    /**
     * Subclasses set these before the view is created; a null plan or course id is posted as an
     * empty string.
     */
    protected String business, loginName, planId, courseId, name, detail, image;
    protected boolean showPrice = true;
    /**
     * Pay method codes on offer, matched against the three buttons in onViewCreated; planOrder
     * stores 0 in the slot of a method that is not enabled.
     */
    protected int[] orderPay = new int[0];
    /**
     * Set from each successful response; it stays null until the first response arrives.
     */
    private String orderId;

    /** Hands the plan order configuration to [fragment] as its argument. */
    static <F extends OrderFragment> F withConfiguration(F fragment, PlanOrderConfiguration configuration) {
        Bundle args = new Bundle();
        args.putParcelable(CreateOrderActivity.EXTRA_CONFIGURATION, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    /** Reads the plan order configuration argument into the fields every plan order shares. */
    protected PlanOrderConfiguration planOrder(String business) {
        // Needs arguments built by withConfiguration. Call it from onCreate so the fields are set
        // before onViewCreated reads them.
        PlanOrderConfiguration c = requireArguments().getParcelable(CreateOrderActivity.EXTRA_CONFIGURATION);
        this.business = business;
        loginName = c.getLoginName();
        planId = c.getPlanId();
        image = c.getImage();
        showPrice = c.getShowPrice();
        // Example: showAlipay true and showActivateCard false give {ORDER_PAY_ALIPAY, 0}.
        orderPay = new int[]{c.getShowAlipay() ? CreateOrderActivity.ORDER_PAY_ALIPAY : 0,
                c.getShowActivateCard() ? CreateOrderActivity.ORDER_PAY_ACTIVATE_CARD : 0};
        return c;
    }

    /** 订单已支付. */
    protected void onPaid() {
        if (getActivity() instanceof OnCreateOrderListener) {
            ((OnCreateOrderListener) getActivity()).onPaySuccess();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.payment_fragment_create_order, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WaitingDialog.hideWaiting();
        ((TextView) view.findViewById(R.id.payment_order_name)).setText(name);
        ((TextView) view.findViewById(R.id.payment_order_detail)).setText(detail);
        if (!TextUtils.isEmpty(image)) {
            BaseImage.showImage(image, view.findViewById(R.id.payment_order_image));
        }
        int[] ids = {R.id.payment_order_pay_wechat, R.id.payment_order_pay_alipay, R.id.payment_order_pay_card};
        int[] codes = {CreateOrderActivity.ORDER_PAY_WECHAT, CreateOrderActivity.ORDER_PAY_ALIPAY, CreateOrderActivity.ORDER_PAY_ACTIVATE_CARD};
        RadioGroup group = view.findViewById(R.id.payment_order_pay_group);
        // A button is shown when its code appears anywhere in orderPay. If nothing is checked yet,
        // the first shown button, in the order wechat, alipay, card, gets checked.
        for (int i = 0; i < ids.length; i++) {
            boolean offered = false;
            for (int pay : orderPay) offered |= pay == codes[i];
            view.findViewById(ids[i]).setVisibility(offered ? View.VISIBLE : View.GONE);
            if (offered && group.getCheckedRadioButtonId() == View.NO_ID) group.check(ids[i]);
        }
        View cardNo = view.findViewById(R.id.payment_order_card_no);
        // The card number field follows the card button, both now and on every later change.
        cardNo.setVisibility(group.getCheckedRadioButtonId() == R.id.payment_order_pay_card ? View.VISIBLE : View.GONE);
        group.setOnCheckedChangeListener((g, id) ->
                cardNo.setVisibility(id == R.id.payment_order_pay_card ? View.VISIBLE : View.GONE));
        Button submit = view.findViewById(R.id.payment_order_submit);
        // With no method checked, submitting is disabled and the state line says that no pay
        // method is available.
        if (group.getCheckedRadioButtonId() == View.NO_ID) {
            submit.setEnabled(false);
            ((TextView) view.findViewById(R.id.payment_order_state)).setText(R.string.payment_label_no_pay_method);
        }
        submit.setOnClickListener(v -> submit(view));
        view.findViewById(R.id.payment_order_query).setOnClickListener(v -> {
            WaitingDialog.showWaitingOrder(getActivity());
            // orderId comes from the last successful response, and the same listener handles the
            // answer.
            ApiOrder.status(loginName, orderId, listener);
        });
    }

    private void submit(View view) {
        int checked = ((RadioGroup) view.findViewById(R.id.payment_order_pay_group)).getCheckedRadioButtonId();
        // Any checked id other than the wechat and alipay buttons maps to card.
        String payType = checked == R.id.payment_order_pay_wechat ? ApiOrder.PAY_WECHAT
                : checked == R.id.payment_order_pay_alipay ? ApiOrder.PAY_ALIPAY : ApiOrder.PAY_CARD;
        String cardNo = ((EditText) view.findViewById(R.id.payment_order_card_no)).getText().toString().trim();
        // A card order whose number is blank after trimming shows a toast and sends nothing.
        if (ApiOrder.PAY_CARD.equals(payType) && cardNo.isEmpty()) {
            Toast.makeText(getContext(), R.string.payment_label_card_no_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        WaitingDialog.showWaitingOrder(getActivity());
        // The card number is sent only for card orders; other pay types post an empty card_no.
        ApiOrder.create(loginName, business, planId, courseId, payType,
                ApiOrder.PAY_CARD.equals(payType) ? cardNo : "", listener);
    }

    private final Network.OnResponseModelListener<OrderModel> listener = new Network.OnResponseModelListener<OrderModel>() {
        @Override
        public void onSuccess(OrderModel order) {
            WaitingDialog.hideWaiting();
            View view = getView();
            // A null order or a destroyed view stops here, after the dialog is closed, and leaves
            // orderId unchanged.
            if (order == null || view == null) return;
            orderId = order.getOrderId();
            if (!TextUtils.isEmpty(order.getName())) {
                ((TextView) view.findViewById(R.id.payment_order_name)).setText(order.getName());
            }
            // Once an order exists, the form gives way to the query button, so the same order is
            // queried rather than a new one created.
            view.findViewById(R.id.payment_order_pay_group).setVisibility(View.GONE);
            view.findViewById(R.id.payment_order_card_no).setVisibility(View.GONE);
            view.findViewById(R.id.payment_order_submit).setVisibility(View.GONE);
            view.findViewById(R.id.payment_order_query).setVisibility(View.VISIBLE);
            String state = getString(R.string.payment_label_order_id, orderId);
            // Example: with showPrice false and an unpaid order, the state text has two lines, the
            // order id and the unpaid label.
            if (showPrice) state += "\n" + getString(R.string.payment_label_order_amount, order.getAmount());
            state += "\n" + getString(order.isPaid() ? R.string.payment_label_order_paid : R.string.payment_label_order_unpaid);
            ((TextView) view.findViewById(R.id.payment_order_state)).setText(state);
            if (order.isPaid()) onPaid();
        }

        @Override
        public void onFailure(int status, @NonNull String message) {
            // The status code is dropped, and failures show the same toast as errors.
            onError(message);
        }

        @Override
        public void onError(@NonNull String message) {
            WaitingDialog.hideWaiting();
            if (getContext() != null) Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    };
}
