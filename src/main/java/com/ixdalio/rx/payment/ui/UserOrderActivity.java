/*
 * Screen that lists a user's orders. onBaseCreate shows a waiting dialog and asks order/list for
 * the login name passed in the intent. On success it fills a ListView with one text row per order;
 * on failure it shows the error in the empty view.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.api.ApiOrder;
import com.ixdalio.rx.payment.api.OrderModel;

import java.util.ArrayList;
import java.util.List;

/** 我的订单 (order/list). */
public class UserOrderActivity extends BaseActivity {

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_activity_user_order;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setTitle(R.string.payment_label_user_order);
        TextView empty = findViewById(R.id.payment_order_empty);
        ListView listView = findViewById(R.id.payment_order_list);
        // The empty view appears whenever the list has no rows, which includes a null or empty
        // list from the server.
        listView.setEmptyView(empty);
        WaitingDialog.showWaitingOrder(this);
        ApiOrder.list(getIntent().getStringExtra(CreateOrderActivity.EXTRA_LOGIN_NAME), new Network.OnResponseListListener<OrderModel>() {
            @Override
            public void onSuccess(@Nullable List<? extends OrderModel> list) {
                WaitingDialog.hideWaiting();
                List<String> rows = new ArrayList<>();
                if (list != null) {
                    for (OrderModel order : list) {
                        // Row example: name A, amount 9.90, paid, time T gives "A", a line break,
                        // then "￥9.90  ", the paid label and "  T".
                        rows.add(order.getName() + "\n￥" + order.getAmount() + "  "
                                + getString(order.isPaid() ? R.string.payment_label_order_paid : R.string.payment_label_order_unpaid)
                                + "  " + order.getCreateTime());
                    }
                }
                listView.setAdapter(new ArrayAdapter<>(UserOrderActivity.this, android.R.layout.simple_list_item_1, rows));
            }

            @Override
            public void onFailure(int status, @NonNull String message) {
                onError(message);
            }

            @Override
            public void onError(@NonNull String message) {
                WaitingDialog.hideWaiting();
                // No adapter is set on failure, so the message in the empty view is the only
                // content shown.
                empty.setText(message);
                empty.setVisibility(View.VISIBLE);
            }
        });
    }
}
