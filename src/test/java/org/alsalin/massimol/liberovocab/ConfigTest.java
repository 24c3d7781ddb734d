/*
 * Robolectric tests of Config. One checks that save() followed by load() restores settings and
 * recent files after the static fields were overwritten. The other traces the recent-files list,
 * the language choice for a one-language file and the previous-version values.
 */
package org.alsalin.massimol.liberovocab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest
{
    @Before
    public void setUp() throws Exception
    {
        // Runs before each test, so both start from the state Screens.reset() leaves.
        Screens.reset();
    }

    @Test
    public void restartKeepsSettingsAndRecentFiles()
    {
        Config.choiceNumber = 6;
        Config.questionDelay = 2500;
        Config.practiceIntervals[0] = "00:00:09";
        Config.confirmExit = false;
        Config.setFullOrShortMessageForHiddenQuestionTextValue("short");
        Config.setBaseDirectoryForAudioFilesValue("/music");
        Config.insertRecentFile("/a.kvtml");
        Config.insertRecentFile("/b.kvtml");
        Config.save();

        // Overwriting every saved field with different values makes the assertions prove that
        // load() read them back rather than finding them untouched.
        Config.choiceNumber = 4;
        Config.questionDelay = 1000;
        Config.practiceIntervals = new String[0];
        Config.confirmExit = true;
        Config.setFullOrShortMessageForHiddenQuestionTextValue("full");
        Config.setBaseDirectoryForAudioFilesValue("kvtml_folder");
        Config.recentFilesList = new String[0];
        Config.load(RuntimeEnvironment.getApplication());

        assertEquals(6, Config.choiceNumber);
        assertEquals(2500, Config.questionDelay);
        assertEquals("00:00:09", Config.practiceIntervals[0]);
        // Only index 0 was set before saving, yet index 1 reads back as "00:01:00".
        assertEquals("00:01:00", Config.practiceIntervals[1]);
        assertFalse(Config.confirmExit);
        assertEquals("short", Config.getFullOrShortMessageForHiddenQuestionTextValue());
        assertEquals("/music", Config.getBaseDirectoryForAudioFilesValue());
        // The list is newest first, since /b.kvtml was inserted last; unused slots read as empty
        // strings.
        assertEquals("/b.kvtml", Config.recentFilesList[0]);
        assertEquals("/a.kvtml", Config.recentFilesList[1]);
        assertEquals("", Config.recentFilesList[2]);
    }

    @Test
    public void recentFilesLanguagesAndVersion()
    {
        Config.maxRecentFilesNum = 3;
        Config.clearRecentFilesList();
        assertFalse(Config.hasRecentFiles());
        for (String path : new String[] { "a", "b", "c", "d", "b" })
        {
            Config.insertRecentFile(path);
        }
        // With a limit of 3, inserting a, b, c, d leaves d, c, b. Inserting b again moves it to
        // the front instead of adding a copy.
        assertArrayEquals(new String[] { "b", "d", "c" }, Config.recentFilesList);
        Config.removeRecentFile("d");
        // Removing d closes the gap and pads the end with an empty string, keeping three slots.
        assertArrayEquals(new String[] { "b", "c", "" }, Config.recentFilesList);
        assertTrue(Config.hasRecentFiles());

        Config.lastData = new Kvtml();
        Kvtml.Identifier only = Config.lastData.newIdentifier();
        only.id = "3";
        Config.lastData.identifiers.put(only.id, only);
        // With a single identifier "3", both the question and answer languages fall on it.
        Config.inizializeLanguages();
        assertEquals("3", Config.getQuestionLangId());
        assertEquals("3", Config.getAnswerLangId());

        assertEquals(0, Config.getPreviousVersionCode());
        assertEquals("", Config.getPreviousVersionName());
        Config.invalidatePreviouseVersionCode();
        Config.invalidatePreviouseVersionName();
        // The invalidate calls move the previous code from 0 to 1 and the name from empty to
        // "1.0".
        assertEquals(1, Config.getPreviousVersionCode());
        assertEquals("1.0", Config.getPreviousVersionName());
    }
}
