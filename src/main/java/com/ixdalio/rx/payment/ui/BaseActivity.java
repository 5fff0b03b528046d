/*
 * Base for the payment screens. onCreate sets the subclass layout and, when the layout has a
 * payment_toolbar, installs it as the action bar with an up arrow. It then calls onBaseCreate, so
 * subclasses can look up views there. Pressing the up arrow finishes the screen.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ixdalio.rx.payment.R;

/**
 * 支付模块页面的基类: 设置布局和带返回键的 payment_toolbar, 再交给 onBaseCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    @LayoutRes
    protected abstract int getLayoutResId();

    protected abstract void onBaseCreate(Bundle savedInstanceState);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        Toolbar toolbar = findViewById(R.id.payment_toolbar);
        // Layouts without payment_toolbar skip the action bar setup instead of failing.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeAsUpIndicator(R.drawable.payment_ic_chevron_left);
            }
        }
        onBaseCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
