/*
 * Checks the mistake statistics store and the colour gradient helper. The statistics test records
 * mistakes through StatsOpenHelper instances for modes 1 and 2. It then ranks them per mode and
 * across all modes with mode -1, and clears them first per file and then entirely. The gradient
 * test checks that Gradient.colorize spreads the configured start and end colours evenly over a
 * list of views.
 */
package org.alsalin.massimol.liberovocab.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.Screens;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlParserWithSax;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Application mApp;

    @Before
    public void setUp() throws Exception
    {
        Screens.reset();
        mApp = RuntimeEnvironment.getApplication();
    }

    private List<String> top(int mode, long fileId, int n)
    {
        // The order of the returned map's keys is the ranking, and copying them into an ArrayList
        // keeps that order.
        return new ArrayList<String>(StatsOpenHelper.getInstance(mApp, mode).getTopMistaken(fileId, n).keySet());
    }

    @Test
    public void statsCountRankAndClear() throws Exception
    {
        File sample = Screens.copySample(tmp.getRoot(), "f.kvtml");
        Config.lastData = new KvtmlParserWithSax(sample.getPath()).parse();
        StatsOpenHelper db = StatsOpenHelper.getInstance(mApp, 1);
        db.addMistake("f.kvtml", "0", "1");
        db.addMistake("f.kvtml", "2", "1");
        db.addMistake("f.kvtml", "2", "1");
        db = StatsOpenHelper.getInstance(mApp, 2);
        db.addMistake("f.kvtml", "0", "1");
        db.addMistake("f.kvtml", "0", "0");
        db.addMistake("g.kvtml", "3", "1");

        long f = db.getFileId("f.kvtml");
        // Across all modes, entry 0 has three mistakes (one in mode 1, two in mode 2) and entry 2
        // has two, so 0 ranks first; a limit of 1 keeps only 0.
        assertEquals(Arrays.asList("0", "2"), top(-1, f, 5));
        assertEquals(Arrays.asList("0"), top(-1, f, 1));
        // In mode 1 alone, entry 2 has two mistakes and entry 0 has one, so the order reverses.
        assertEquals(Arrays.asList("2", "0"), top(1, f, 5));

        db = StatsOpenHelper.getInstance(mApp, -1);
        assertTrue(db.hasStats("f.kvtml"));
        assertFalse(db.hasStats("h.kvtml"));
        // Clearing f's id removes only its mistakes; those recorded for g.kvtml remain.
        db.clearFileStats(f);
        assertFalse(db.hasStats("f.kvtml"));
        assertTrue(db.hasStats("g.kvtml"));
        db.clearAllStats();
        assertFalse(db.hasStats());
    }

    @Test
    public void gradientStepsFromStartToEnd()
    {
        Config.setColorStartForGradient(0xFF000000);
        Config.setColorEndForGradient(0xFF204060);
        List<View> views = new ArrayList<View>();
        for (int i = 0; i < 3; i++)
        {
            views.add(new View(mApp));
        }
        Gradient.colorize(views);
        // Each channel moves in equal steps from start to end, for example red 0x00, 0x10, 0x20,
        // so the first view gets the start colour and the last gets the end colour exactly.
        int[] expected = { 0xFF000000, 0xFF102030, 0xFF204060 };
        for (int i = 0; i < 3; i++)
        {
            assertEquals(expected[i], ((ColorDrawable) views.get(i).getBackground()).getColor());
        }
    }
}
