/*
 * Checks how the file screen handles a file opened by path. A good file shows its languages and
 * name and goes to the front of the recent-files list. A bad file gets an error toast, finishes
 * the screen, hides the menu and stays off the recent list.
 */
package org.alsalin.massimol.liberovocab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.alsalin.massimol.liberovocab.activities.VocabFileActivity;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FileScreenTest
{
    /**
     * A fresh folder for each test, for the sample copy and the bad files.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception
    {
        // Clears Config and the statistics helper left over from any earlier test.
        Screens.reset();
    }

    @Test
    public void openingSampleShowsLanguagesAndName() throws Exception
    {
        File sample = Screens.copySample(tmp.getRoot(), "sample.kvtml");
        VocabFileActivity a = Screens.openFile(sample);
        TextView title = (TextView) a.getSupportActionBar().getCustomView().findViewById(R.id.action_bar_title);
        // The action bar's custom title shows the file's two identifiers joined by »; the file
        // name is shown without its .kvtml extension.
        assertEquals("0-English? » 1-Italian", title.getText().toString());
        assertEquals("sample", ((TextView) a.findViewById(R.id.text_filename)).getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.menu_layout).getVisibility());
        assertFalse(a.isFinishing());
        // A file that opens cleanly becomes the newest recent file.
        assertEquals(sample.getAbsolutePath(), Config.recentFilesList[0]);
    }

    @Test
    public void badFilesAreRejectedAndLeaveRecentList() throws Exception
    {
        // Opens a good file first so the recent list is not empty when each bad file is checked
        // against it.
        Screens.openFile(Screens.copySample(tmp.getRoot(), "sample.kvtml"));
        // The three bad files are text that is not XML, a version 1.0 file, and a version 2.0 file
        // with no identifiers. They match, in order, the three expected messages below.
        String[] files = {
            "not xml at all",
            "<kvtml version=\"1.0\"><identifiers><identifier id=\"0\"><name>E</name></identifier></identifiers></kvtml>",
            "<kvtml version=\"2.0\"><identifiers/><entries/></kvtml>"
        };
        int[] messages = { R.string.error_unsupported_kvtml_format, R.string.error_unsupported_kvtml_format,
                R.string.error_no_identifier };
        for (int i = 0; i < files.length; i++)
        {
            // Each bad file gets its own name, so the recent-list check applies to that file
            // alone.
            File file = tmp.newFile("bad" + i + ".kvtml");
            Files.write(file.toPath(), files[i].getBytes(StandardCharsets.UTF_8));
            VocabFileActivity a = Screens.openFile(file);
            assertEquals(a.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
            assertEquals(View.GONE, a.findViewById(R.id.menu_layout).getVisibility());
            assertFalse(Arrays.asList(Config.recentFilesList).contains(file.getAbsolutePath()));
        }
    }
}
