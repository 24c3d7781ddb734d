/*
 * Robolectric keeps static fields between tests, so every screen test calls reset first. Then
 * copySample gives it a file, openFile or next starts a screen, and idle lets posted work finish
 * before the views are read.
 */
package org.alsalin.massimol.liberovocab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.alsalin.massimol.liberovocab.activities.VocabFileActivity;
import org.alsalin.massimol.liberovocab.helpers.StatsOpenHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: a fresh app state, a copy of the bundled sample file, waiting for
 * background work, and following the intents the screens start.
 */
public final class Screens
{
    /**
     * Only static helpers; never instantiated.
     */
    private Screens() {}

    /** Static state outlives a test under Robolectric: start each test from a new install. */
    public static void reset() throws Exception
    {
        // Clears the statistics helper's singleton, so the next getInstance builds one for the
        // current application.
        Field instance = StatsOpenHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Forgets the open file and its parsed data so no earlier file shows through.
        Config.inputFile = null;
        Config.lastData = null;
        Config.load(RuntimeEnvironment.getApplication());
    }

    /** Copies src/main/assets/kvtml/sample.kvtml into dir under the given name. */
    public static File copySample(File dir, String name) throws Exception
    {
        File file = new File(dir, name);
        // Overwrites an existing file, so the same name can be copied twice into one folder.
        Files.copy(new File("src/main/assets/kvtml/sample.kvtml").toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return file;
    }

    /** Lets background threads finish and runs what they posted to the main thread. */
    public static void idle(long millis) throws Exception
    {
        // Runs millis/50 + 1 rounds of looper pass and 50 ms sleep: idle(0) does one round,
        // idle(100) three. The final pass runs work posted during the last sleep.
        for (long waited = 0; waited <= millis; waited += 50)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the file screen on file as a file manager would (VIEW on its file:// URI). */
    public static VocabFileActivity openFile(File file) throws Exception
    {
        // A VIEW intent with a file URI, as a file manager sends.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        VocabFileActivity activity = Robolectric.buildActivity(VocabFileActivity.class, intent).setup().get();
        // 300 ms lets loading finish, including the error toast and finish() for a bad file.
        idle(300);
        return activity;
    }

    /** Starts the activity that from asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception
    {
        // Consumes the queued intent; if nothing was started, the next line throws
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The cast is unchecked: a T that differs from the started class fails only where the
        // caller assigns the result.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle(100);
        return activity;
    }
}
