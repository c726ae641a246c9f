package rux.app;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the app in Robolectric against the server stand-in, prints the
 * texts of the screen and saves a screenshot to target/screens/. Not a test (surefire's default
 * patterns don't match it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        MainActivity activity = AppHost.start(MainActivity.class);
        System.out.println("== The screen shows:");
        for (String text : AppHost.shownTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
        System.out.println("== Screenshot: " + AppHost.screenshot(activity, "home").getAbsolutePath());
    }
}
