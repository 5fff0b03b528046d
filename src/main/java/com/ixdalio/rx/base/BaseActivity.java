package com.ixdalio.rx.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.qx.R;
import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.utils.ToastUtils;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Base screen: sets the layout, finds the common title bar (title text, optional close button,
 * back button) and calls initTitleBar, initSubView, initData in that order. Also a modal loading
 * indicator and a pull-to-refresh / load-more list wrapper.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public Context context;
    public TextView commonTitleTv;
    public View closeIb;
    /** Fills the wrapped list: replaces it after a refresh, appends after a load-more. */
    public Network.OnResponseListListener<?> refreshAndLoadMoreListener;

    private Dialog loadingDialog;
    private ListWrapper listWrapper;

    @LayoutRes
    public abstract int getLayoutId();

    public abstract void initTitleBar();

    public abstract void initSubView();

    public abstract void initData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(getLayoutId());
        commonTitleTv = findViewById(R.id.common_title_tv);
        closeIb = findViewById(R.id.close_ib);
        if (closeIb != null) {
            closeIb.setVisibility(View.GONE);
            closeIb.setOnClickListener(v -> finish());
        }
        View back = findViewById(R.id.common_back_ib);
        if (back != null) back.setOnClickListener(v -> onBackPressed());
        initTitleBar();
        initSubView();
        initData();
    }

    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new Dialog(this);
            loadingDialog.setContentView(new ProgressBar(this));
            loadingDialog.setCancelable(false);
            if (loadingDialog.getWindow() != null) {
                loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        }
        if (!isFinishing()) loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        super.onDestroy();
    }

    /** Wraps a SwipeRefreshLayout + ListView showing data through adapter; key and type name the list in the reply. */
    public <T> void initListWrapper(SwipeRefreshLayout swipe, ListView list, List<T> data, ListAdapter adapter, String key, Type type) {
        listWrapper = new ListWrapper(swipe, data, adapter);
        refreshAndLoadMoreListener = listWrapper;
    }

    /** Runs {@code pageBack} when a load-more fails, so that the next load-more asks for the same page again. */
    public void onLoadMoreFailed(Runnable pageBack) {
        listWrapper.pageBack = pageBack;
    }

    /** Pull-to-refresh and end-of-list load-more; subclasses call super first. */
    public class MoreRefreshListener extends RefreshListener {
        @Override
        ListWrapper wrapper() { return listWrapper; }
    }

    /** Pull-to-refresh and end-of-list load-more over the list wrapper of an activity or a fragment. */
    abstract static class RefreshListener implements SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
        abstract ListWrapper wrapper();

        public void onLoadMore() {
            if (wrapper() != null) wrapper().refresh = false;
        }

        @Override
        public void onRefresh() {
            if (wrapper() != null) wrapper().refresh = true;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (wrapper() != null && wrapper().reachedEnd(view, scrollState)) onLoadMore();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    static class ListWrapper implements Network.OnResponseListListener<Object> {
        final SwipeRefreshLayout swipe;
        final List<Object> data;
        final ListAdapter adapter;
        boolean refresh = true;
        boolean loading;
        Runnable pageBack;

        /** True once when the list is scrolled to its end and no load is running; marks a load as running. */
        boolean reachedEnd(AbsListView view, int scrollState) {
            if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE || loading || view.getCount() == 0
                    || view.getLastVisiblePosition() < view.getCount() - 1) return false;
            loading = true;
            return true;
        }

        @SuppressWarnings("unchecked")
        ListWrapper(SwipeRefreshLayout swipe, List<?> data, ListAdapter adapter) {
            this.swipe = swipe;
            this.data = (List<Object>) data;
            this.adapter = adapter;
        }

        @Override
        public void onSuccess(List<? extends Object> list) {
            if (refresh) data.clear();
            if (list != null) data.addAll(list);
            refresh = true;
            done();
        }

        @Override
        public void onFailure(int status, String message) {
            if (!refresh && pageBack != null) pageBack.run();
            done();
            ToastUtils.showToast(swipe.getContext(), message);
        }

        @Override
        public void onError(String message) {
            if (!refresh && pageBack != null) pageBack.run();
            done();
            ToastUtils.showToast(swipe.getContext(), message);
        }

        private void done() {
            loading = false;
            if (adapter instanceof BaseAdapter) ((BaseAdapter) adapter).notifyDataSetChanged();
            swipe.setRefreshing(false);
        }
    }
}
