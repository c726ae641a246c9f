/*
 * Base presenter that keeps the view given to init in mView for subclasses and passes
 * loadLogoAsync's arguments unchanged to Util.loadLogoAsync.
 */
package rux.app.ui;

import android.app.Activity;
import android.widget.ImageView;

import rux.misc.Util;

public class FragmentPresenterImpl<T extends MainView> implements FragmentPresenter<T> {

    protected T mView;

    @Override
    public void init(T view) {
        mView = view;
    }

    @Override
    public void loadLogoAsync(Activity activity, long brandId, ImageView imageView, boolean isForGrider) {
        Util.loadLogoAsync(activity, brandId, imageView, isForGrider);
    }
}
