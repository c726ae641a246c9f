/*
 * Static helpers for the UI: checks on API level and on screen size and density, display
 * dimensions, setting a background on old and new platforms, swapping fragments into the main
 * container with animations, and running one Flubber animation. Each method reads only its
 * arguments and the platform, with no state shared between calls. The fragment helpers need a host
 * layout that contains R.id.content_frame.
 */
package rux.app.utils;

import android.animation.Animator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.appolica.flubber.Flubber;

import rux.app.R;

@SuppressWarnings("WeakerAccess")
public class UIUtils {

    /**
     * The check includes the given level itself: on API 21, isAfterVersion(21) returns true.
     */
    public static boolean isAfterVersion(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    public static boolean isAVersion(int apiLevel) {
        return Build.VERSION.SDK_INT == apiLevel;
    }

    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE)
                == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isXLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public static boolean isXHdpiScreen(Context context) {
        return !UIUtils.isAfterVersion(Build.VERSION_CODES.GINGERBREAD) ||
                context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
    }

    /**
     * Pixel sizes come from the current display metrics, so height and width swap when the
     * orientation changes.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A device counts as a tablet when either screen-size check passes.
     */
    public static boolean isTablet(Context context) {
        return isLargeScreen(context) || isXLargeScreen(context);
    }

    /**
     * View.setBackground exists from Jelly Bean on, and older releases use the deprecated setter.
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (isAfterVersion(Build.VERSION_CODES.JELLY_BEAN)) {
            view.setBackground(drawable);
        } else {
            //noinspection deprecation
            view.setBackgroundDrawable(drawable);
        }
    }

    public static void commitFragmentWithAnim(Fragment currentFragment, Fragment destFragment, int enterAnim, int exitAnim) {
        commitFragmentWithAnim(currentFragment.getFragmentManager(), destFragment, enterAnim, exitAnim);
    }

    /**
     * replace removes the fragment now in content_frame before it adds destFragment; commit only
     * schedules the transaction, so the change shows up later, not when this returns.
     */
    public static void commitFragmentWithAnim(FragmentManager fragmentManager, Fragment destFragment, int enterAnim, int exitAnim) {
        fragmentManager
                .beginTransaction()
                .setCustomAnimations(enterAnim, exitAnim)
                .replace(R.id.content_frame, destFragment)
                .commit();
    }

    /**
     * Runs once over 1000 ms without a listener.
     */
    public static void animateWithFlubber(View view, Flubber.AnimationProvider animation) {
        animateWithFlubber(view, animation, 1000, null);
    }

    /**
     * animatorListener may be null when the caller does not need start or end callbacks, as in the
     * overload above.
     */
    public static void animateWithFlubber(View view, Flubber.AnimationProvider animation, long duration, Animator.AnimatorListener animatorListener) {
        Flubber.with()
                .animation(animation)
                .repeatCount(0) //0 so we have it run only once.
                .duration(duration)
                .listener(animatorListener)
                .createFor(view)
                .start();
    }
}
