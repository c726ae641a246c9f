package rux.app.app;

import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

import android.graphics.Color;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rux.app.R;
import rux.app.ui.FragmentPresenter;
import rux.app.ui.MainView;
import rux.bom.MLHelper;
import rux.misc.Util;

/**
 * Base of the app's pages: holds the presenter and the loading view (bound by
 * BaseFragment_ViewBinding when the layout has one) and does the MainView jobs for all pages.
 */
public class BaseFragment<P extends FragmentPresenter> extends Fragment implements MainView {

    protected P mPresenter;

    protected View mLoadingView;

    /**
     * Gives a page root without a background of its own the screen background, so the page
     * underneath does not show through while pages are swapped.
     */
    protected void setBackGround(View root) {
        if (root != null && root.getBackground() == null) {
            root.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public void showLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Lets touches through again after disableUserInteraction.
     */
    @Override
    public void enableUserInteraction() {
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Blocks touches on the whole window while a request runs, as QnrActivity does.
     */
    @Override
    public void disableUserInteraction() {
        if (getActivity() != null) {
            getActivity().getWindow().setFlags(FLAG_NOT_TOUCHABLE, FLAG_NOT_TOUCHABLE);
        }
    }

    /**
     * Stops the pull-to-refresh spinner of the page, if it has one.
     */
    @Override
    public void stopRefresh() {
        View root = getView();
        SwipeRefreshLayout swipeRefreshLayout = root == null ? null : (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onError(String msg) {
        Util.alert(getActivity(), MLHelper.get("error"), msg, 0);
        hideLoading();
    }

    public void onSearchQueryTextChange(String searchKey) {
    }

    public void onSiteSearchWithText(String searchKey) {
    }
}
