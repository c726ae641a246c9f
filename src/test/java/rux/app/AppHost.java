package rux.app;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The host's part for the app under Robolectric: the server stand-in, a location fix, and waiting
 * until the main looper and the background tasks have nothing left to do.
 */
public final class AppHost {

    /** The point that the stand-in's data set lies around. */
    public static final double LATITUDE = 1.3000;
    public static final double LONGITUDE = 103.8500;

    private AppHost() {
    }

    public static void startServer() {
        server.StandIn.ensureRunning();
    }

    /** Grants the location permissions and gives the LocationManager a fix at the given point. */
    public static void giveLocation(double latitude, double longitude) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted, so the app finds one whichever it checks.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        // Set as last known for code that reads it at once, and simulated for listeners already
        // registered.
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        locations.simulateLocation(fix);
    }

    /** Starts the activity the way Android would, and lets its start-up finish. */
    public static <T extends Activity> T start(Class<T> activity) {
        // setup() runs create, start, post-create, resume and visible, in the order Android does.
        T started = Robolectric.buildActivity(activity).setup().get();
        settle();
        return started;
    }

    /** Runs the main looper until it and the background tasks stay idle for a while (30 s at most). */
    public static void settle() {
        // The cast holds only while AsyncTask's pool is a ThreadPoolExecutor; otherwise it throws.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Five quiet rounds in a row count as settled, so this waits at least about 0.5 s. A busy
        // round starts the count again. After 30 s it returns even if work is still running.
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            // Moves the main looper's clock on by 100 ms, running posted work and delays that fall
            // due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            boolean busy = tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty();
            quiet = busy ? 0 : quiet + 1;
            try {
                // Real time for the background threads, which the looper's clock does not drive.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The texts that the user sees under the given view, in screen order. */
    public static List<String> shownTexts(View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden view is skipped together with everything under it.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are skipped, so blank fields add no entries.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Depth first, in child order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window into target/screens/NAME.png (needs the native graphics mode). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View decor = activity.getWindow().getDecorView();
        // The window must be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // The path is relative to the working directory; mkdirs does nothing when the folder
        // exists.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
