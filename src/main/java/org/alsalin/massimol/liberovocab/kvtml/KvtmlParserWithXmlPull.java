/*
 * Reads a KVTML vocabulary file into one Kvtml object by streaming it through a single
 * XmlPullParser. parse() walks the document's events and, on each known section start tag, hands
 * control to an inner tag parser. That parser advances the same shared cursor until its section's
 * end tag, filling mKvtml as it goes, and then control returns to the outer loop. Tag names are
 * lower-cased before matching. Results accumulate in the Kvtml created by the constructor, which
 * both parse() and getParsedDocument() return.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The inner tag parsers are non-static, so they reach this instance's mParser and mKvtml through
 * KvtmlParserWithXmlPull.this.
 */
public final class KvtmlParserWithXmlPull {
    /**
     * Single pull cursor shared by parse() and every inner tag parser; whichever code calls next()
     * or nextText() moves the position for all of them.
     */
    private XmlPullParser mParser;
    private String mFilename;
    private KvtmlFileReader mFileReader;
    /**
     * Accumulates all parsed sections; because it is created in the constructor,
     * getParsedDocument() does not return null even before parse().
     */
    private Kvtml mKvtml;

    /**
     * Only prepares the file reader and a fresh pull parser; nothing is read until parse() binds
     * the reader with setInput().
     */
    public KvtmlParserWithXmlPull( final String filename ) throws XmlPullParserException, IOException {
        this.mFilename = filename;
        this.mFileReader = new KvtmlFileReader( this.mFilename );
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        this.mParser = parserFactory.newPullParser();

        this.mKvtml = new Kvtml();
    }

    public Kvtml parse() throws XmlPullParserException, IllegalAccessException, InstantiationException, IOException {
        this.mParser.setInput( this.mFileReader );

        // The first next() moves off the START_DOCUMENT state the parser begins in; the do-while
        // then examines that event before advancing again.
        int event = this.mParser.next();
        do {
            if( event == XmlPullParser.START_TAG ) {
                // Lower-casing makes section matching case-insensitive, e.g. <Lessons> and
                // <LESSONS> both select LessonsTagParser.
                final String name = this.mParser.getName().toLowerCase( Locale.getDefault() );

                // Each tag parser consumes its whole section when constructed.
                if( "kvtml".equals( name ) ) {
                    // The root tag only supplies version, which is null when the attribute is
                    // absent; its child sections are handled by later iterations of this loop.
                    this.mKvtml.version = this.mParser.getAttributeValue( null, "version" );
                }
                else if( "information".equals( name ) ) {
                    new InformationTagParser();
                }
                else if( "identifiers".equals( name ) ) {
                    new IdentifiersTagParser();
                }
                else if( "entries".equals( name ) ) {
                    new EntriesTagParser();
                }
                else if( "lessons".equals( name ) ) {
                    new LessonsTagParser();
                }
                else if( "collections_of_lessons".equals( name ) ) {
                    new CollectionsOfLessonsTagParser();
                }
                else if( "collections_of_entries".equals( name ) ) {
                    new CollectionsOfEntriesTagParser();
                }
            }
            // When a section parser returns, the cursor sits on that section's END_TAG, so this
            // next() resumes with whatever follows. Unknown tags and their contents are walked
            // past one event at a time.
            event = this.mParser.next();
        } while( event != XmlPullParser.END_DOCUMENT );

        return this.mKvtml;
    }

    /**
     * Exposes the reader created in the constructor, the same one parse() hands to the pull
     * parser.
     */
    public KvtmlFileReader getFileReader() {
        return this.mFileReader;
    }

    /**
     * Returns the same object as parse(); before parse() has run it is still the empty Kvtml from
     * the constructor.
     */
    public Kvtml getParsedDocument() {
        return this.mKvtml;
    }

    /**
     * Copies the text of known children of <information> into the metadata fields of mKvtml,
     * stopping at </information>.
     */
    final class InformationTagParser extends KvtmlTagParser {
        @Override
        public void parse() throws XmlPullParserException, IOException {
            // Expects dates as four-digit year, two-digit month and two-digit day separated by
            // hyphens; Locale.US keeps digit parsing independent of the device locale.
            final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                // getName() is null for text and other non-tag events, hence the guard before
                // lower-casing.
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "generator".equals( tagName ) ) {
                            // nextText() reads the element's text and leaves the cursor on that
                            // element's END_TAG, so the following next() moves past it and such
                            // end tags never reach the switch.
                            KvtmlParserWithXmlPull.this.mKvtml.generator = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "title".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.title = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "date".equals( tagName ) ) {
                            try {
                                final String dateString = KvtmlParserWithXmlPull.this.mParser.nextText();
                                // An unparsable date leaves mKvtml.date unchanged; nextText() has
                                // already consumed the element, so parsing carries on with the
                                // next tag.
                                KvtmlParserWithXmlPull.this.mKvtml.date = dateFormat.parse( dateString );
                            }
                            catch( ParseException ex ) {}
                        }
                        else if( "author".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.author = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "contact".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.contact = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "license".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.license = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "comment".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.comment = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "category".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.category = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Only the closing </information> ends the loop; end tags of children read
                        // with nextText() have already been consumed.
                        if( "information".equals( tagName ) ) {
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }

    /**
     * Builds one identifier per <identifier>, taking id from its attribute and name and locale
     * from child text, and stores it under that id when the element closes.
     */
    final class IdentifiersTagParser extends KvtmlTagParser {
        @Override
        void parse() throws XmlPullParserException, IOException {
            Kvtml.Identifier identifier = null;

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "identifier".equals( tagName ) ) {
                            identifier = KvtmlParserWithXmlPull.this.mKvtml.newIdentifier();
                            identifier.id = KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" );
                        }
                        else if( "name".equals( tagName ) ) {
                            // Precondition: an <identifier> start tag has already been seen, since
                            // identifier starts out null.
                            identifier.name = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "locale".equals( tagName ) ) {
                            identifier.locale = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( "identifier".equals( tagName ) ) {
                            // The identifier is registered only on its closing tag, after name and
                            // locale are filled in; the key is the id attribute, which is null if
                            // that attribute is missing.
                            KvtmlParserWithXmlPull.this.mKvtml.identifiers.put( identifier.id, identifier );
                        }
                        else if( "identifiers".equals( tagName ) ) {
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }

    /**
     * Reads <entry> elements, each holding translations that may carry a grade, and keeps in
     * mKvtml.entries only entries that end up with at least one accepted translation.
     */
    final class EntriesTagParser extends KvtmlTagParser {
        @Override
        void parse() throws XmlPullParserException, IOException {
            Kvtml.Entry entry = null;
            Kvtml.Translation translation = null;
            // entry, translation and grade each hold the most recently opened element of that
            // kind; child tags write into whichever one is current.
            Kvtml.Grade grade = null;

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "entry".equals( tagName ) ) {
                            entry = KvtmlParserWithXmlPull.this.mKvtml.newEntry();
                            entry.id = KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" );
                        }
                        else if( "translation".equals( tagName ) ) {
                            translation = KvtmlParserWithXmlPull.this.mKvtml.newTranslation();
                            translation.id = KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" );
                        }
                        else if( "text".equals( tagName ) ) {
                            translation.text = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "sound".equals( tagName ) ) {
                            translation.sound = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "image".equals( tagName ) ) {
                            translation.image = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "comment".equals( tagName ) ) {
                            translation.comment = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "grade".equals( tagName ) ) {
                            // A new grade replaces the previous one; it is attached to the
                            // translation only when </grade> closes.
                            grade = KvtmlParserWithXmlPull.this.mKvtml.newGrade();
                        }
                        else if( "currentgrade".equals( tagName ) ) {
                            // Integer.valueOf throws NumberFormatException on empty or non-numeric
                            // text, and that exception propagates out of parse().
                            grade.currentGrade = Integer.valueOf( KvtmlParserWithXmlPull.this.mParser.nextText() );
                        }
                        else if( "count".equals( tagName ) ) {
                            grade.count = Integer.valueOf( KvtmlParserWithXmlPull.this.mParser.nextText() );
                        }
                        else if( "errorcount".equals( tagName ) ) {
                            grade.errorCount = Integer.valueOf( KvtmlParserWithXmlPull.this.mParser.nextText() );
                        }
                        else if( "date".equals( tagName ) ) {
                            // Inside an entry, <date> is taken as the grade's date and kept as raw
                            // text, unlike the parsed date in <information>.
                            grade.date = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( "grade".equals( tagName ) ) {
                            // A grade without a <date> child is dropped, e.g. one holding only
                            // currentgrade 3 and count 5 is never set on the translation.
                            if( grade.date != null ) {
                                translation.setGrade( grade );
                            }
                        }
                        else if( "translation".equals( tagName ) ) {
                            // Translations with missing or empty text are dropped; for
                            // <text></text> nextText() returns an empty string, so that
                            // translation is not added to the entry.
                            if( translation.text != null && translation.text.length() != 0 ) {
                                entry.translations.put( translation.id, translation );
                            }
                        }
                        else if( "entry".equals( tagName ) ) {
                            // An entry is stored only if at least one translation passed the check
                            // above, so an entry whose translations all lack text never appears in
                            // mKvtml.entries.
                            if( entry != null && entry.translations != null && entry.translations.size() > 0 ) {
                                KvtmlParserWithXmlPull.this.mKvtml.entries.put( entry.id, entry );
                            }
                        }
                        else if( "entries".equals( tagName ) ) {
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }

    /**
     * Rebuilds the nested <container> tree of lessons. Each lesson is numbered by its position,
     * not by an attribute: top-level lessons by topLessonCounter, nested ones by how many
     * sub-lessons their parent already holds.
     */
    final class LessonsTagParser extends KvtmlTagParser {
        @Override
        void parse() throws XmlPullParserException, IOException {
            int topLessonCounter = 0;
            // Counts open containers; when a closing container brings it to 0, a top-level lesson
            // is complete.
            int depth = 0;

            // Parents of the lesson being parsed, for nested containers.
            final Stack< Kvtml.Lesson > lessonStack = new Stack< Kvtml.Lesson >();

            Kvtml.Lesson lesson = null;
            // After a start tag, lesson and subLesson both point at the innermost open container.
            // name, inpractice and reference tags write into subLesson.
            Kvtml.Lesson subLesson = null;

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "container".equals( tagName ) ) {
                            subLesson = KvtmlParserWithXmlPull.this.mKvtml.newLesson();

                            if( lesson == null ) {
                                subLesson.id = Integer.toString( topLessonCounter );
                                topLessonCounter += 1;
                            }
                            else {
                                // Example:
                                // <container>A<container>B</container><container>C</container></container>
                                // gives A id "0" (the counter becomes 1), B id "0" because A holds
                                // no sub-lessons yet, and C id "1" because B was put into A when
                                // it closed. A later top-level container gets id "1".
                                subLesson.id = Integer.toString( lesson.subLessons.size() );
                                // The parent is pushed so it can be restored when this child's
                                // container closes.
                                lessonStack.push( lesson );
                            }

                            depth += 1;
                            lesson = subLesson;
                        }
                        else if( "name".equals( tagName ) ) {
                            subLesson.name = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "inpractice".equals( tagName ) ) {
                            // Boolean.valueOf yields true only for the text "true", ignoring case;
                            // any other text gives false.
                            subLesson.inpractice = Boolean.valueOf( KvtmlParserWithXmlPull.this.mParser.nextText() );
                        }
                        else if( "entry".equals( tagName ) ) {
                            // References to entries and lesson collections are recorded as id
                            // attribute strings only; nothing is resolved here.
                            subLesson.idOfEntries.add( KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" ) );
                        }
                        else if( "collection_of_lessons".equals( tagName ) ) {
                            subLesson.idOfCollectionsOfLessons.add( KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" ) );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( "container".equals( tagName ) ) {
                            // A lesson without <inpractice> defaults to false, so inpractice is
                            // set on every lesson whose container has closed.
                            if( subLesson.inpractice == null ) {
                                subLesson.inpractice = false;
                            }

                            depth -= 1;
                            if( depth == 0 ) {
                                // Top-level lessons are keyed by their counter-derived id. Setting
                                // lesson to null makes the next container count as top-level
                                // again.
                                KvtmlParserWithXmlPull.this.mKvtml.lessons.put( subLesson.id, subLesson );
                                lesson = null;
                            }
                            else {
                                // The popped parent becomes both lesson and subLesson, so the
                                // parent's later name or entry tags are applied to it rather than
                                // to the child that just closed.
                                lesson = lessonStack.pop();
                                lesson.subLessons.put( subLesson.id, subLesson );
                                subLesson = lesson;
                            }
                        }
                        else if( "lessons".equals( tagName ) ) {
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }

    /**
     * Collects <collection_of_lessons> elements, taking id from the attribute and name, comment
     * and date as raw text, and stores each under its id when it closes.
     */
    final class CollectionsOfLessonsTagParser extends KvtmlTagParser {
        @Override
        void parse() throws XmlPullParserException, IOException {
            Kvtml.CollectionOfLessons collectionOfLessons = null;

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "collection_of_lessons".equals( tagName ) ) {
                            collectionOfLessons = KvtmlParserWithXmlPull.this.mKvtml.newCollectionOfLessons();
                            collectionOfLessons.id = KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" );
                        }
                        else if( "name".equals( tagName ) ) {
                            collectionOfLessons.name = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "comment".equals( tagName ) ) {
                            collectionOfLessons.comment = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "date".equals( tagName ) ) {
                            collectionOfLessons.date = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( "collection_of_lessons".equals( tagName ) ) {
                            // The singular closing tag stores the collection; only the plural
                            // </collections_of_lessons> stops the loop.
                            KvtmlParserWithXmlPull.this.mKvtml.collectionsOfLessons.put( collectionOfLessons.id, collectionOfLessons );
                        }
                        else if( "collections_of_lessons".equals( tagName ) ) {
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }

    /**
     * Follows the same pattern as the lesson collections and also gathers the id attributes of
     * <entry> children into idOfEntries in document order.
     */
    final class CollectionsOfEntriesTagParser extends KvtmlTagParser {
        @Override
        void parse() throws XmlPullParserException, IOException {
            Kvtml.CollectionOfEntries collectionOfEntries = null;

            boolean quit = false;
            do {
                final int event = KvtmlParserWithXmlPull.this.mParser.next();
                final String name = KvtmlParserWithXmlPull.this.mParser.getName();
                final String tagName = ( name != null ? name.toLowerCase( Locale.getDefault() ) : null );

                switch( event ) {
                    case XmlPullParser.START_TAG:
                        if( "collection_of_entries".equals( tagName ) ) {
                            collectionOfEntries = KvtmlParserWithXmlPull.this.mKvtml.newCollectionOfEntries();
                            collectionOfEntries.id = KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" );
                        }
                        else if( "name".equals( tagName ) ) {
                            collectionOfEntries.name = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "comment".equals( tagName ) ) {
                            collectionOfEntries.comment = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "date".equals( tagName ) ) {
                            collectionOfEntries.date = KvtmlParserWithXmlPull.this.mParser.nextText();
                        }
                        else if( "entry".equals( tagName ) ) {
                            // Only the id attribute of an <entry> is read here.
                            collectionOfEntries.idOfEntries.add( KvtmlParserWithXmlPull.this.mParser.getAttributeValue( null, "id" ) );
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if( "collection_of_entries".equals( tagName ) ) {
                            KvtmlParserWithXmlPull.this.mKvtml.collectionsOfEntries.put( collectionOfEntries.id, collectionOfEntries );
                        }
                        else if( "collections_of_entries".equals( tagName ) ) {
                            // Only the plural closing tag ends the section; each singular
                            // </collection_of_entries> just stores the current collection.
                            quit = true;
                        }
                        break;
                }
            } while( ! quit );
        }
    }
}
