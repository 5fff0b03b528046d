package com.ixdalio.rx.base;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixdalio.rx.network.Network;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Base fragment with a non-null {@code context} field (set on attach, or by whoever creates it),
 * lazy visibility callbacks driven by show/hide (onHiddenChanged) and pager visibility
 * (setUserVisibleHint), and the same list wrapper as BaseActivity.
 */
public class BaseFragment extends Fragment {

    public Context context;
    public Network.OnResponseListListener<?> refreshAndLoadMoreListener;

    private boolean firstVisible = true;
    private BaseActivity.ListWrapper listWrapper;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /** Called when the fragment is shown or hidden as a tab or page. */
    public void onFragmentVisibleChange(boolean isVisible) {
    }

    /** Called once, the first time the fragment is visible. */
    public void onFragmentFirstVisible() {
    }

    private boolean isShown() {
        return isResumed() && !isHidden() && getUserVisibleHint();
    }

    private void checkFirstVisible() {
        if (firstVisible && isShown()) {
            firstVisible = false;
            onFragmentFirstVisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        checkFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isResumed()) return;
        checkFirstVisible();
        onFragmentVisibleChange(!hidden);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isResumed()) return;
        checkFirstVisible();
        onFragmentVisibleChange(isVisibleToUser);
    }

    public <T> void initListWrapper(SwipeRefreshLayout swipe, ListView list, List<T> data, ListAdapter adapter, String key, Type type) {
        listWrapper = new BaseActivity.ListWrapper(swipe, data, adapter);
        refreshAndLoadMoreListener = listWrapper;
    }

    /** Runs {@code pageBack} when a load-more fails, so that the next load-more asks for the same page again. */
    public void onLoadMoreFailed(Runnable pageBack) {
        listWrapper.pageBack = pageBack;
    }

    /** Pull-to-refresh and end-of-list load-more; subclasses call super first. */
    public class MoreRefreshListener extends BaseActivity.RefreshListener {
        @Override
        BaseActivity.ListWrapper wrapper() { return listWrapper; }
    }
}
