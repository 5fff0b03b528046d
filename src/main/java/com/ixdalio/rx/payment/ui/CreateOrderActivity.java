/*
 * Hosts the order-creation flow: it reads the login name, course id, pay options and a business
 * type from the launching Intent and puts one order fragment into a single container. The two plan
 * business types also need a PlanOrderConfiguration. If it is missing or fails its check, a tips
 * fragment is shown instead. The fragments report payment through the listener callbacks, which
 * post a delayed message. The Handler then hides the waiting dialog and swaps in the success
 * fragment. Each fragment is cached in a field, so a later load reuses the same instance.
 */
package com.ixdalio.rx.payment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.ixdalio.rx.payment.R;
import com.ixdalio.rx.payment.model.PlanOrderConfiguration;
import com.ixdalio.rx.rongxueanalytics.RXAnalyties;
import com.umeng.analytics.MobclickAgent;

/**
 * 创建订单的页面入口。
 */
public class CreateOrderActivity extends BaseActivity implements
        CreateOrderCourseFragment.OnCreateCourseOrderListener, OnCreateOrderListener {

    //订单业务
    public static final String BUSINESS_COURSE = "BusinessCourse";
    public static final String BUSINESS_PLAN = "BusinessPlan";
    public static final String BUSINESS_PLAN_COURSE = "BusinessPlanCourse";

    public static final int ORDER_PAY_WECHAT = 91, ORDER_PAY_ALIPAY = 92, ORDER_PAY_ACTIVATE_CARD = 93;

    /**
     * Intent extra keys. The first four are read in onBaseCreate, EXTRA_BUSINESS again in
     * showSuccess, and EXTRA_CONFIGURATION in loadBusiness.
     */
    public static final String EXTRA_LOGIN_NAME = "LoginName";
    public static final String EXTRA_BUSINESS = "Business";
    public static final String EXTRA_COURSE_ID = "CourseId";
    public static final String EXTRA_ORDER_PAY = "OrderPay";
    public static final String EXTRA_CONFIGURATION = "Configuration";

    private String loginName;
    //课程购买参数
    private String courseId;
    /**
     * Null when the Intent carries no such extra; it is passed unchanged to the course fragment.
     */
    private int[] orderPay;

    /**
     * Runs on the thread that built the activity. Both pay callbacks post message 0 here, and
     * returning true marks it handled.
     */
    private Handler handler = new Handler(message -> {
        WaitingDialog.hideWaiting();
        showSuccess();
        return true;
    });
    private CreateOrderCourseFragment courseOrderFragment;
    private CreateOrderSuccessFragment orderSuccessFragment;
    private CreateOrderTipsFragment orderTipsFragment;
    //计划页面的Fragment
    private CreateOrderPlanFragment orderPlanFragment;
    private CreateOrderPlanCourseFragment orderPlanCourseFragment;

    @Override
    protected int getLayoutResId() {
        return R.layout.payment_activity_create_order;
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        loginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
        courseId = getIntent().getStringExtra(EXTRA_COURSE_ID);
        orderPay = getIntent().getIntArrayExtra(EXTRA_ORDER_PAY);

        String business = getIntent().getStringExtra(EXTRA_BUSINESS);
        loadBusiness(business);
    }

    /**
     * A null or empty business finishes the activity at once. A non-empty value that matches no
     * case leaves the waiting dialog up and adds no fragment.
     */
    private void loadBusiness(String business) {
        if (TextUtils.isEmpty(business)) {
            finish();
            return;
        }
        WaitingDialog.showWaitingOrder(this);
        switch (business) {
            case BUSINESS_COURSE:
                if (courseOrderFragment == null) {
                    courseOrderFragment = CreateOrderCourseFragment
                            .newInstance(loginName, courseId, orderPay);
                }
                replaceFragment(courseOrderFragment);
                break;
            // The two plan types share one configuration read, and the inner equals checks choose
            // which validity test and which fragment apply.
            case BUSINESS_PLAN_COURSE:
            case BUSINESS_PLAN:
                PlanOrderConfiguration configuration = getIntent()
                        .getParcelableExtra(EXTRA_CONFIGURATION);
                if (BUSINESS_PLAN.equals(business)) {
                    if (configuration == null) {
                        showTips(getString(R.string.payment_label_plan_order_config_not_found));
                    } else {
                        // The return skips the title change; nothing else follows the switch, so
                        // it ends the method just as break would.
                        if (!configuration.isPlanArgValid()) {
                            showTips(getString(R.string.payment_label_plan_order_config_not_valid));
                            return;
                        }
                        if (orderPlanFragment == null) {
                            orderPlanFragment = CreateOrderPlanFragment.newInstance(configuration);
                        }
                        replaceFragment(orderPlanFragment);
                        setTitle(getString(R.string.payment_label_activate_train_plan));
                    }
                } else if (BUSINESS_PLAN_COURSE.equals(business)) {
                    if (configuration == null) {
                        showTips(getString(R.string.payment_label_plan_order_config_not_found));
                    } else {
                        if (!configuration.isPlanCourseArgValid()) {
                            showTips(getString(R.string.payment_label_plan_order_config_not_valid));
                            return;
                        }
                        if (orderPlanCourseFragment == null) {
                            orderPlanCourseFragment = CreateOrderPlanCourseFragment
                                    .newInstance(configuration);
                        }
                        replaceFragment(orderPlanCourseFragment);
                        setTitle(getString(R.string.payment_label_buy_course));
                    }
                }
                break;
        }

    }

    /**
     * commitAllowingStateLoss lets the replace go through even after onSaveInstanceState, for
     * example when the delayed handler message arrives late, where commit() would throw; that
     * transaction may then be lost on restore.
     */
    private void replaceFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.payment_create_order_layout, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void showTips(String tips) {
        // A single tips fragment is reused: the first call builds it with the text, and later
        // calls only update the text before showing it again.
        if (orderTipsFragment == null) {
            orderTipsFragment = CreateOrderTipsFragment.newInstance(tips);
        } else {
            orderTipsFragment.updateTips(tips);
        }
        replaceFragment(orderTipsFragment);
    }

    @Override
    public void onPaySuccess() {
        // The success screen appears 2000 ms after the report. Each call posts its own message, so
        // two reports run showSuccess twice with the same cached fragment.
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    @Override
    public void onCoursePaySuccess() {
        handler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * The result is set before the fragment is shown, so the caller gets 176 even if the user
     * leaves by Back.
     */
    private void showSuccess() {
        setResult(176);
        if (orderSuccessFragment == null) {
            // The business is read from the Intent again, not from a field, since only the raw
            // string was kept there.
            orderSuccessFragment = CreateOrderSuccessFragment
                    .newInstance(getIntent().getStringExtra(EXTRA_BUSINESS));
        }
        replaceFragment(orderSuccessFragment);
    }

    //友盟和融学统计
    @Override
    public void onResume() {
        super.onResume();
        // The same page label is passed to both trackers here and in onPause, so each start pairs
        // with its end.
        MobclickAgent.onPageStart("创建订单页面");
        RXAnalyties.onResume(this, "创建订单页面");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("创建订单页面");
        RXAnalyties.onPause(this, "创建订单页面");
    }

}
