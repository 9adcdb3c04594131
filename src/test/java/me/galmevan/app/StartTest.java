/*
 * Checks the program's start-up wiring under Robolectric with no server running. The application
 * object and the launcher activity come from the manifest, and the job creator maps each job tag
 * to its job class. Nobody is signed in, so the launcher is expected to hand off to the
 * get-started screen at once.
 */
package me.galmevan.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.chat.job.ChatSocketJob;
import app.chat.job.MessageForwardJob;
import app.chat.job.SendReadReceiptJob;
import app.chat.job.SocketConnectionJob;
import app.chat.job.UpdateReadJob;
import app.chat.job.UploadStatusJob;

/** The program's start as Android runs it: the manifest's Application, then its launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherRoutesNobodySignedInToGetStarted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Robolectric builds the Application class named in the manifest, so this confirms the
        // real application object is the one in use.
        assertEquals(GalmevanApplication.class, context.getClass());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher class is read from the package manager's launch intent, so the test follows
        // whatever the manifest marks as the launcher.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        // Robolectric records started activities instead of running them; the first one recorded
        // is where the launcher routed.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals("me.galmevan.app.ui.activity.GetStartedActivity", next.getComponent().getClassName());
    }

    @Test
    public void eachJobTagMakesItsJob() {
        GalmevanApplication app = GalmevanApplication.Companion.getInstance(RuntimeEnvironment.getApplication());
        // A device has an id; Robolectric's settings start without one.
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "device-1");
        com.evernote.android.job.JobCreator creator = app.getJobManager();
        assertEquals(SocketConnectionJob.class, creator.create("ws_connection_job").getClass());
        assertEquals(ChatSocketJob.class, creator.create("ws_close_connection_job").getClass());
        assertEquals(UpdateReadJob.class, creator.create("update_read_job").getClass());
        assertEquals(SendReadReceiptJob.class, creator.create("send_read_receipt_job").getClass());
        assertEquals(UploadStatusJob.class, creator.create("update_status_job").getClass());
        assertEquals(MessageForwardJob.class, creator.create("multiple_forward_job").getClass());
        // An unknown tag must give null, not a job and not an exception.
        assertEquals(null, creator.create("no_such_job"));
    }
}
