/*
 * Checks that a connectivity broadcast reporting a live network schedules exactly one job, for
 * CurrentTimeIntentService. Running that job sets Util.currentDate close to the current time. A
 * broadcast reporting no network schedules nothing and leaves the date unset.
 */
package rux.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.core.app.JobIntentService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;

import rux.misc.Util;
import rux.ws.CurrentTimeIntentService;

/** The app's clock comes from the time service once the connection comes back. */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    private JobScheduler jobs;

    @Before
    public void startApp() {
        // Cleared before start-up so that a null afterwards shows nothing has set the clock; the
        // second test relies on it staying null.
        Util.currentDate = null;
        AppHost.startServer();
        AppHost.giveLocation(AppHost.LATITUDE, AppHost.LONGITUDE);
        AppHost.start(MainActivity.class);
        jobs = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Test
    public void aConnectionThatComesBackSetsTheClockFromTheTimeService() throws Exception {
        connection(true);
        List<JobInfo> pending = jobs.getAllPendingJobs();
        assertEquals(1, pending.size());
        assertEquals(CurrentTimeIntentService.class.getName(), pending.get(0).getService().getClassName());

        // The pending job is run by hand through runJob, then settle lets the work it starts
        // finish.
        runJob(pending.get(0));
        AppHost.settle();
        // The service's local time less its offset: UTC, to the second.
        long now = System.currentTimeMillis();
        // Allows 5000 ms either way, which covers the request's round trip and the sleeps in
        // settle.
        assertTrue(Util.currentDate + " at " + now, Math.abs(Util.currentDate.getTime() - now) < 5000);

        // From then on the app's clock runs with the time since boot, not with the device clock.
        long clock = Util.getCurrentTime().getTime();
        // Moves the clock since boot by exactly one hour. Util.getCurrentTime must then grow by
        // exactly 3600000 ms; a reading of T becomes T + 3600000.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        assertEquals(clock + 3600000L, Util.getCurrentTime().getTime());
    }

    @Test
    public void aDroppedConnectionAsksForNoTime() {
        connection(false);
        assertTrue(jobs.getAllPendingJobs().isEmpty());
        assertNull(Util.currentDate);
    }

    private static void connection(boolean up) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The extra is the inverse of up, so connection(false) sends true, the flag for a lost
        // network.
        change.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !up);
        RuntimeEnvironment.getApplication().sendBroadcast(change);
        AppHost.settle();
    }

    /** The system's part: starts the job's service and hands it the work. */
    private static void runJob(JobInfo job) throws Exception {
        Class<? extends Service> cls = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
        Service service = Robolectric.buildService(cls).create().get();
        // onHandleWork is protected in JobIntentService, so it is looked up there and made
        // accessible. invoke still dispatches to the service subclass's override.
        Method work = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        work.invoke(service, new Intent());
    }
}
