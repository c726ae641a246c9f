/*
 * View side a presenter drives: context, loading indicator, interaction toggles, refresh stop and
 * error text.
 */
package rux.app.ui;

import android.content.Context;

public interface MainView {
    Context getContext();

    void showLoading();
    void hideLoading();

    void enableUserInteraction();
    void disableUserInteraction();

    void stopRefresh();

    void onError(String msg);
}
