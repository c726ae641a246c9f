/*
 * Presenter contract: init receives a view of type T, and loadLogoAsync takes an activity, brand
 * id, target ImageView and the isForGrider flag.
 */
package rux.app.ui;

import android.app.Activity;
import android.widget.ImageView;

public interface FragmentPresenter<T extends MainView> {
    void init(T view);

    //start async Load logo
    void loadLogoAsync(final Activity activity, long brandId, final ImageView imageView, boolean isForGrider);
}
