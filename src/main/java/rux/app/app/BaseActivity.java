package rux.app.app;

import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import rux.misc.Global;

/**
 * Base of the app's activities: records the screen size for the layout code and sets layouts
 * picked by name.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        Global.SCREEN_WIDTH = metrics.widthPixels;
        Global.SCREEN_HEIGHT = metrics.heightPixels;
    }

    /**
     * Sets the content view to the layout with the given name, as UserFactory hands out layout
     * names.
     */
    public void setLayout(String layoutName) {
        setContentView(getResources().getIdentifier(layoutName, "layout", getPackageName()));
    }
}
