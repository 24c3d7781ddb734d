/*
 * Checks kvtml reading, writing and collection handling on a fresh copy of sample.kvtml. dump
 * flattens a parsed Kvtml, including nested lessons, into one string. That lets the SAX and
 * XmlPull parsers, and a write-then-read round trip, be compared field by field. The remaining
 * tests check how lessons record collection membership, and how ParsedInterval splits and converts
 * its text.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.alsalin.massimol.liberovocab.Screens;
import org.alsalin.massimol.liberovocab.kvtml.interval.DateItem;
import org.alsalin.massimol.liberovocab.kvtml.interval.ParsedInterval;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KvtmlTest
{
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private File mSample;

    @Before
    public void setUp() throws Exception
    {
        Screens.reset();
        mSample = Screens.copySample(tmp.getRoot(), "sample.kvtml");
    }

    /** The fields that matter of both parsers' output, as one string. */
    private static String dump(Kvtml k)
    {
        StringBuilder b = new StringBuilder();
        // The maps are walked in their iteration order, so two dumps match only when both parses
        // keep the same order as well as the same values.
        b.append(Arrays.asList(k.version, k.title, k.author, k.date));
        for (Kvtml.Identifier i : k.identifiers.values())
        {
            b.append(Arrays.asList(i.id, i.name, i.locale));
        }
        for (Map.Entry<String, Kvtml.Entry> e : k.entries.entrySet())
        {
            for (Kvtml.Translation t : e.getValue().translations.values())
            {
                Kvtml.Grade g = t.grade;
                b.append(Arrays.asList(e.getKey(), e.getValue().id, t.id, t.text, t.sound, t.image, t.comment,
                        g == null ? null : g.currentGrade + "/" + g.count + "/" + g.errorCount + "/" + g.date));
            }
        }
        lessons(b, k.lessons);
        for (Kvtml.CollectionOfLessons c : k.collectionsOfLessons.values())
        {
            b.append(Arrays.asList(c.id, c.name, c.comment, c.date));
        }
        for (Kvtml.CollectionOfEntries c : k.collectionsOfEntries.values())
        {
            b.append(Arrays.asList(c.id, c.name, c.comment, c.date, c.idOfEntries));
        }
        return b.toString();
    }

    private static void lessons(StringBuilder b, HashMap<String, Kvtml.Lesson> lessons)
    {
        for (Map.Entry<String, Kvtml.Lesson> e : lessons.entrySet())
        {
            Kvtml.Lesson l = e.getValue();
            // Braces enclose each lesson's sub-lessons, so nesting shows in the string: a lesson
            // with one child with no children dumps as [..]{[..]{}}.
            b.append(Arrays.asList(e.getKey(), l.id, l.name, l.inpractice, l.idOfEntries, l.idOfCollectionsOfLessons)).append('{');
            lessons(b, l.subLessons);
            b.append('}');
        }
    }

    @Test
    public void bothParsersReadSampleAlikeWithProgressToFileSize() throws Exception
    {
        // The array lets the anonymous listener record the last values it received; after parsing,
        // both equal the file length, so the last callback reports the whole file as read.
        final long[] progress = new long[2];
        KvtmlParserWithSax sax = new KvtmlParserWithSax(mSample.getPath());
        sax.getFileReader().setOnReadingFileListener(new KvtmlFileReader.OnReadingFileListener() {
            public void onReadingFile(long bytesRead, long totalBytes)
            {
                progress[0] = bytesRead;
                progress[1] = totalBytes;
            }
        });
        Kvtml k = sax.parse();
        assertEquals(mSample.length(), progress[0]);
        assertEquals(mSample.length(), progress[1]);
        // Equal dumps show that the XmlPull parser reads everything the SAX parser does.
        assertEquals(dump(k), dump(new KvtmlParserWithXmlPull(mSample.getPath()).parse()));

        assertEquals(8, k.entries.size());
        assertEquals("macchina fotografica", k.entries.get("7").translations.get("1").text);
        Kvtml.Grade g = k.entries.get("2").translations.get("1").grade;
        // The grade is compared as currentGrade/count/errorCount/date.
        assertEquals("2/3/1/2024-01-10T10:00:00", g.currentGrade + "/" + g.count + "/" + g.errorCount + "/" + g.date);
        // A translation stored without a grade has a null grade rather than an empty one.
        assertEquals(null, k.entries.get("2").translations.get("0").grade);
        Kvtml.Lesson animals = k.lessons.get("0").subLessons.get("0");
        assertEquals("Animals", animals.name);
        assertEquals(Arrays.asList("0", "3"), animals.idOfEntries);
        assertEquals(Arrays.asList("2", "4", "5", "6"), k.lessons.get("0").idOfEntries);
        assertEquals(Boolean.FALSE, k.lessons.get("1").inpractice);
    }

    @Test
    public void writtenCollectionsParseBackWithBothParsers() throws Exception
    {
        Kvtml k = new KvtmlParserWithSax(mSample.getPath()).parse();
        // The ampersand, angle brackets and quotes check that the writer escapes them and that
        // both parsers restore them.
        k.entries.get("1").translations.get("1").comment = "a & <b> \"c\"";
        k.saveCollectionOfLessons("home", "at home");
        k.saveCollectionOfEntries("few", null, Arrays.asList("7", "0"));
        File out = new File(tmp.getRoot(), "out.kvtml");
        KvtmlWriter.write(k, out);
        assertEquals(dump(k), dump(new KvtmlParserWithSax(out.getPath()).parse()));
        assertEquals(dump(k), dump(new KvtmlParserWithXmlPull(out.getPath()).parse()));
    }

    @Test
    public void collectionsOfLessonsAndEntries() throws Exception
    {
        Kvtml k = new KvtmlParserWithSax(mSample.getPath()).parse();
        Kvtml.Lesson home = k.lessons.get("0"), animals = home.subLessons.get("0"), travel = k.lessons.get("1");
        // Each ticked lesson, here At home and its child Animals, records the new collection's id
        // "0"; the unticked Travel records nothing.
        k.saveCollectionOfLessons("A", "");
        assertEquals(Arrays.asList("0"), animals.idOfCollectionsOfLessons);
        assertEquals(Arrays.asList("0"), home.idOfCollectionsOfLessons);
        assertTrue(travel.idOfCollectionsOfLessons.isEmpty());

        home.inpractice = animals.inpractice = false;
        travel.inpractice = true;
        k.saveCollectionOfLessons("B", "");
        // Loading A ticks exactly the lessons that list A's id and unticks the rest, restoring the
        // state saved under A.
        k.loadCollectionOfLessons("A");
        assertEquals(Arrays.asList(true, true, false), Arrays.asList(home.inpractice, animals.inpractice, travel.inpractice));

        animals.inpractice = false;
        // Saving under an existing name keeps id "0" and the total of two, and recomputes
        // membership, so Animals, now unticked, drops the id.
        k.saveCollectionOfLessons("A", "again");
        assertEquals(2, k.collectionsOfLessons.size());
        assertEquals("0", k.getCollectionOfLessons("A").id);
        assertTrue(animals.idOfCollectionsOfLessons.isEmpty());

        k.getCollectionOfLessons("A").update("C", "renamed");
        assertFalse(k.existsCollectionOfLessons("A"));
        // Removing C, the renamed A, drops its id from every lesson, while B, with id "1", stays
        // on Travel.
        k.removeCollectionOfLessons("C");
        assertEquals(Arrays.asList("1"), new ArrayList<String>(k.collectionsOfLessons.keySet()));
        assertTrue(home.idOfCollectionsOfLessons.isEmpty());
        assertEquals(Arrays.asList("1"), travel.idOfCollectionsOfLessons);

        k.saveCollectionOfEntries("E", "", Arrays.asList("3", "1"));
        // Saving entries under an existing name replaces the list of entries instead of adding a
        // second collection.
        k.saveCollectionOfEntries("E", "", Arrays.asList("5"));
        assertEquals(1, k.collectionsOfEntries.size());
        assertEquals(Arrays.asList("5"), k.getCollectionOfEntries("E").idOfEntries);

        HashMap<String, Kvtml.Entry> map = new LinkedHashMap<String, Kvtml.Entry>();
        for (String id : new String[] { "7", "2", "0" })
        {
            map.put(id, k.entries.get(id));
        }
        // The clone keeps the given map's order 7, 2, 0 and equal identifiers.
        Kvtml clone = k.cloneFromEntries(map);
        assertEquals(Arrays.asList("7", "2", "0"), new ArrayList<String>(clone.entries.keySet()));
        assertEquals(k.identifiers, clone.identifiers);
    }

    @Test
    public void parsedInterval() throws Exception
    {
        // Parts are read as months:days:hours, so the middle value, 2, is the days.
        ParsedInterval interval = new ParsedInterval("01:02:03");
        assertEquals(2, interval.getPart(DateItem.DAYS));
        interval.set(DateItem.HOURS, 5);
        assertEquals("01:02:05", interval.toString());
        Calendar c = interval.toCalendar();
        // toCalendar puts months in MONTH, days in DAY_OF_MONTH offset by one, and hours in
        // HOUR_OF_DAY, giving 1, 2 and 5 after the hours were set to 5.
        assertEquals(Arrays.asList(1, 2, 5),
                Arrays.asList(c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) - 1, c.get(Calendar.HOUR_OF_DAY)));

        // A part that is not a number makes toCalendar throw ParseException.
        interval = new ParsedInterval("1:x:2");
        try
        {
            interval.toCalendar();
            fail();
        }
        catch (ParseException expected)
        {
        }
        // The unparsed text left every part at zero, so setting only the months gives 03:00:00,
        // which then converts without error.
        interval.set(DateItem.MONTHS, 3);
        assertEquals("03:00:00", interval.toString());
        assertEquals(3, interval.toCalendar().get(Calendar.MONTH));
    }
}
