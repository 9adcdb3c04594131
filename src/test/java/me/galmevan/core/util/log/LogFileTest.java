/*
 * Robolectric test that writes three entries through LogFile.log with one application context,
 * then reads the log file back from the files directory to check that all three entries are still
 * there.
 */
package me.galmevan.core.util.log;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogFileTest {

    /** Entries logged one after another all stay in the log that is shared. */
    @Test
    public void everyEntryStaysInTheSharedLog() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LogFile.log(context, "first", "A", 1);
        LogFile.log(context, "second", "B", 2);
        LogFile.log(context, "third", "C", 3);
        // The file name is built from the package name, so this test only passes while LogFile
        // writes to this exact path.
        String log = new String(Files.readAllBytes(
                new File(context.getFilesDir(), "TestApplicationLog_" + context.getPackageName() + ".txt").toPath()));
        // Each entry is expected as its number, " - ", then its message; the whole log is the
        // failure message.
        assertTrue(log, log.contains("1 - first") && log.contains("2 - second") && log.contains("3 - third"));
    }
}
