/*
 * Runs the app's first screen under Robolectric and reports what it shows, rather than checking
 * anything. start builds an intent: a view intent on the file named by the kvtml system property,
 * or else the launcher intent resolved through the package manager. It then sets up that activity
 * and lets the main looper work for about three seconds. After that it prints the window's visible
 * texts through printTexts, saves the window as a PNG through save, and does the same for the
 * latest dialog if it is still showing.
 */
package org.alsalin.massimol.liberovocab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app with Robolectric as its host (not a test): MainMenuActivity through the launcher
 * intent, or VocabFileActivity on -Dkvtml=FILE. Prints the window's visible texts (and those of a
 * shown dialog, and the activity it started, if any) and writes target/screen.png (and
 * target/dialog.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // An unset property falls back to an empty string, so any non-empty value selects the file
        // branch.
        String kvtml = System.getProperty("kvtml", "");
        Intent intent;
        if (kvtml.length() > 0)
        {
            // The path is made absolute so the file URI does not depend on the directory the run
            // was started from.
            intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(kvtml).getAbsoluteFile()));
            intent.setClassName(RuntimeEnvironment.getApplication(), pkg + ".activities.VocabFileActivity");
        }
        else
        {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            // get(0) takes the first launcher activity found for this package; if there is none,
            // this throws IndexOutOfBoundsException.
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0).get(0);
            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        }
        // Robolectric builds activities from a class, so the component name set in either branch
        // is loaded here; asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        // Thirty rounds of a 100 ms sleep followed by idle give work posted to the main looper,
        // such as results from background threads, about three seconds to arrive and run before
        // the screen is read.
        for (int i = 0; i < 30; i++)
        {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("== " + cls.getName() + " " + intent);
        View decor = activity.getWindow().getDecorView();
        printTexts(decor);
        save(decor, "screen.png", View.MeasureSpec.EXACTLY);
        // peek only reads the next started intent and leaves it queued.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next != null)
            System.out.println("== started " + next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
            save(dialog.getWindow().getDecorView(), "dialog.png", View.MeasureSpec.AT_MOST);
        }
    }

    /**
     * Depth-first walk of the view tree: a view that is not shown ends the walk there, so none of
     * its children print, and TextViews with empty text (buttons and edit fields included) are
     * skipped.
     */
    private static void printTexts(View v)
    {
        if (!v.isShown())
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println(v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }

    /** Lays the view out in 480x800 (mode EXACTLY or AT_MOST) and writes it to target/NAME. */
    private static void save(View v, String name, int mode) throws Exception
    {
        // EXACTLY makes the window fill 480x800, while AT_MOST lets a dialog shrink to its content
        // inside that box.
        v.measure(View.MeasureSpec.makeMeasureSpec(480, mode), View.MeasureSpec.makeMeasureSpec(800, mode));
        v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
        // The bitmap takes the measured size, and createBitmap throws IllegalArgumentException if
        // either side measured 0.
        Bitmap bitmap = Bitmap.createBitmap(v.getMeasuredWidth(), v.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        // The target directory is resolved against the working directory and must already exist,
        // or FileOutputStream throws FileNotFoundException.
        File file = new File("target", name).getAbsoluteFile();
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality argument 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("PNG: " + file);
    }
}
