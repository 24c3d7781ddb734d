/*
 * Reads a KVTML vocabulary file with a non-validating SAX parser and fills one Kvtml object with
 * its metadata, identifiers, entries, nested lessons and the two kinds of collections. The
 * constructor opens the file reader and builds the parser. parse then feeds the reader to the
 * parser with the inner handler, closes the reader, and swaps missing metadata strings for empty
 * ones. The handler uses boolean flags to track which top-level section is open, sends each start
 * and end tag inside that section to the section's method, and gathers element text in a shared
 * buffer that each start tag clears.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser for KVTML files.
 * 
 * How to use:->
 * 
 * 		Step 1: KvtmlParserWithSax mParser = new KvtmlParserWithSax(path_of_kvtml_file);
 * 		Step 2: Kvtml mKvtmlFile = mParser.parse()
 * 		Step 3: use object Kvtml to extract the kvtml file data
 */
public final class KvtmlParserWithSax{

	private String mFilename;
	private SAXParser mParser;
	private Kvtml mKvtml;
	private KvtmlFileReader mFileReader;

	/**
	 * The reader is created here and stays open until parse finishes. setValidating(false) means
	 * the document is only checked for being well-formed, never against a DTD.
	 */
	public KvtmlParserWithSax(final String filename) throws ParserConfigurationException, SAXException, IOException {
		mFilename = filename;
		mFileReader = new KvtmlFileReader(mFilename);
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setValidating(false);
		mParser = factory.newSAXParser();
		mKvtml = new Kvtml();
	}
	
	/**
	 * A fresh handler is built on each call, but it always writes into the same mKvtml object
	 * created by the constructor.
	 */
	public Kvtml parse() throws SAXException, IOException {
		KvtmlHandler kvtmlHandler = new KvtmlHandler(mKvtml);
		// Try-with-resources closes the reader when parsing ends, even when the parser throws. In
		// that case the null-to-empty step and the return are skipped and the exception leaves
		// this method.
		try (KvtmlFileReader fileReader = mFileReader) {
			mParser.parse(new InputSource(fileReader), kvtmlHandler);
		}
		// Runs after the handler so that any metadata field whose element was absent reads as an
		// empty string. version and date are not touched here and stay null if their source was
		// missing.
		convertNullValuesInSpaceInKvtmlObject();
		return mKvtml;
	}
	
	private void convertNullValuesInSpaceInKvtmlObject() {
		  mKvtml.generator = (mKvtml.generator == null) ? "" : mKvtml.generator;
		  mKvtml.title = (mKvtml.title == null) ? "" : mKvtml.title;
		  mKvtml.author = (mKvtml.author == null) ? "" : mKvtml.author;
		  mKvtml.contact = (mKvtml.contact == null) ? "" : mKvtml.contact;
		  mKvtml.license = (mKvtml.license == null) ? "" : mKvtml.license;
		  mKvtml.comment = (mKvtml.comment == null) ? "" : mKvtml.comment;
		  mKvtml.category = (mKvtml.category == null) ? "" : mKvtml.category;
	}

	/**
	 * Stateful handler: its fields hold the objects currently being built, so it depends on SAX
	 * calling startElement, characters and endElement in document order.
	 */
	private final class KvtmlHandler extends DefaultHandler {
		private Kvtml mKvtml;
		private Kvtml.CollectionOfLessons collectionOfLessons = null;
		private Kvtml.CollectionOfEntries collectionOfEntries = null;
		private Kvtml.Identifier identifier = null;
		private Kvtml.Entry entry = null;
		private Kvtml.Translation translation = null;
		private Kvtml.Grade grade = null;
		private Kvtml.Lesson lesson =null;
		private Kvtml.Lesson lessonParent = null;
		/**
		 * Holds the enclosing lessons of the container being read. The outer lessons are pushed as
		 * nested containers open and popped as they close.
		 */
		private Stack<Kvtml.Lesson> stackOfLesson = new Stack<Kvtml.Lesson>(); 
		
		/**
		 * Number of container elements currently open. When it drops back to zero, a top-level
		 * lesson has just closed.
		 */
		int depthOfStack = 0;
		/**
		 * Count of top-level containers seen so far, used as their ids: the first gets "0" and the
		 * second "1".
		 */
		int idStack = 0;
		
		/**
		 * Each flag is set on its section's start tag and cleared on the matching end tag.
		 * startElement and endElement read them to choose the section method.
		 */
		boolean bInformation = false;
		boolean bIdentifiers = false;
		boolean bEntries = false;
		boolean bLessons = false;
		boolean bCollections_of_lessons = false;
		boolean bCollections_of_entries = false;
		
		/**
		 * Text of the current element. It is reset on every start tag, so for an element with
		 * children it holds only the text that comes after the start of its last child.
		 */
		private StringBuilder element_text = null;
		
		public KvtmlHandler(Kvtml kvtml) {
			super();
			mKvtml = kvtml;
		}
		
		
        @Override 
        public void startElement(String namespaceURI, String localName, final String qName, Attributes attributes) {
        	// The section tags are tested before the flags, so a section tag never reaches a
        	// section method. A tag that is outside every section and is not one of these names is
        	// ignored.
        	if (qName.equalsIgnoreCase("kvtml")) {
                // The version attribute is stored as written, or stays null if the root element
                // lacks it.
                mKvtml.version = attributes.getValue("version");
            } else if (qName.equalsIgnoreCase("information")) {
            	bInformation = true;
            } else if (qName.equalsIgnoreCase("identifiers")) {
                bIdentifiers = true;
            } else if (qName.equalsIgnoreCase("entries")) {
                bEntries = true;
            } else if (qName.equalsIgnoreCase("lessons")) {
                bLessons = true;
            } else if (qName.equalsIgnoreCase("collections_of_lessons")) {
                bCollections_of_lessons = true;
            } else if (qName.equalsIgnoreCase("collections_of_entries")) {
                bCollections_of_entries = true;
            } else if (bInformation) {
            	informationParsing(1,qName);
            } else if (bIdentifiers) {
            	identifiersParsing(1, qName, attributes);
            } else if (bEntries) {
            	entriesParsing(1, qName, attributes);
            } else if (bLessons) {
            	lessonsParsing(1, qName, attributes);
            } else if (bCollections_of_lessons) {
            	collectionsOfLessonsParsing(1, qName, attributes);
            } else if (bCollections_of_entries) {
            	collectionsOfEntriesParsing(1, qName, attributes);
            }
        	// Clearing after dispatch gives every element an empty buffer for its own text, even
        	// elements that no section method handles.
        	element_text = new StringBuilder();
        }
        
        @Override
        public void endElement(String namespaceURI, String localName, final String qName) {
        	// The same priority as in startElement: a section's own end tag only clears its flag
        	// and is not passed to the section method.
        	if (qName.equalsIgnoreCase("information")) {
                bInformation = false;
            } else if (qName.equalsIgnoreCase("identifiers")) {
                bIdentifiers = false;
            } else if (qName.equalsIgnoreCase("entries")) {
                bEntries = false;
            } else if (qName.equalsIgnoreCase("lessons")) {
                bLessons = false;
            } else if (qName.equalsIgnoreCase("collections_of_lessons")) {
                bCollections_of_lessons = false;
            } else if (qName.equalsIgnoreCase("collections_of_entries")) {
            	bCollections_of_entries = false;
            } else if (bInformation) {
            	informationParsing(0,qName);
            } else if (bIdentifiers) {
            	identifiersParsing(0,qName, null);
            } else if (bEntries) {
            	entriesParsing(0,qName, null);
            } else if (bLessons) {
            	lessonsParsing(0,qName, null);
            } else if (bCollections_of_lessons) {
            	collectionsOfLessonsParsing(0,qName, null);
            } else if (bCollections_of_entries) {
            	collectionsOfEntriesParsing(0,qName, null);
            }
        }
        
        // flag: 1 = element start, 0 = element end
        private void informationParsing(int flag, String qName) {
        	if (flag == 1)
        		element_text = new StringBuilder();
        	else if (flag == 0) {
        		if (qName.equalsIgnoreCase("generator")) {
                	mKvtml.generator = element_text.toString();
                } else if (qName.equalsIgnoreCase("title")) {
                	mKvtml.title = element_text.toString();
                } else if (qName.equalsIgnoreCase("date")) {
                	// Only the yyyy-MM-dd prefix is read, in the default time zone. For example,
                	// "2011-03-15" becomes midnight on that day. Text that does not start with a
                	// date in this form is dropped silently and mKvtml.date keeps its earlier
                	// value.
                	try {
        				final DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        				mKvtml.date = formatter.parse(element_text.toString());
        			} catch (final ParseException e) {

        			}
                } else if (qName.equalsIgnoreCase("author")) {
                	mKvtml.author = element_text.toString();
                } else if (qName.equalsIgnoreCase("contact")) {
                	mKvtml.contact = element_text.toString();
                } else if (qName.equalsIgnoreCase("license")) {
                	mKvtml.license = element_text.toString();
                } else if (qName.equalsIgnoreCase("comment")) {
                	mKvtml.comment = element_text.toString();
                } else if (qName.equalsIgnoreCase("category")) {
                	mKvtml.category = element_text.toString();
                }
        	}
        }
        
        private void identifiersParsing(int flag, String qName, Attributes attributes) {
        	if (flag == 1) {
                if (qName.equalsIgnoreCase("identifier")) {
                    // A new object is created for each identifier tag. The name and locale end
                    // tags that follow fill in this current object.
                    identifier = mKvtml.newIdentifier();
                    identifier.id = attributes.getValue("id");
                	}
                element_text = new StringBuilder();
            } else if (flag == 0) {
            	if (qName.equalsIgnoreCase("identifier")) {
            		// The identifier is stored only at its end tag, after its name and locale have
            		// been set, and it is keyed by its id attribute.
            		mKvtml.identifiers.put(identifier.id, identifier);
                } else if (qName.equalsIgnoreCase("name")) {
                	identifier.name = element_text.toString();
                } else if (qName.equalsIgnoreCase("locale")) {
                	identifier.locale = element_text.toString();
                }
        	}
        }
        
        private void entriesParsing(int flag, String qName, Attributes attributes) {
        	if (flag == 1) {
        		if (qName.equalsIgnoreCase("entry")) {
                    entry = mKvtml.newEntry();
                    entry.id = attributes.getValue("id");
                } else if (qName.equalsIgnoreCase("translation")) {
                    translation = mKvtml.newTranslation();
                    translation.id = attributes.getValue("id");
                } else if (qName.equalsIgnoreCase("grade")) {
                    grade = mKvtml.newGrade();
                }
        		element_text = new StringBuilder();
            } else if (flag == 0) {
            	if (qName.equalsIgnoreCase("grade")) {
                	// A grade is attached only if a date child was read. A grade that has counts
                	// but no date is dropped.
                	if (grade.date != null) {
                		translation.setGrade(grade);
                	}
                	
                } else if (qName.equalsIgnoreCase("translation")) {
                	// Translations with missing or empty text are discarded, so sound, image or
                	// comment given without text is lost.
                	if (translation.text != null && translation.text.length() != 0) {
                		entry.translations.put(translation.id, translation);
                	}
                } else if (qName.equalsIgnoreCase("entry")) {
                	// Entries left with no kept translation are not stored, so an entry whose
                	// translations all lack text disappears from mKvtml.entries.
                	if ((entry != null) && (entry.translations != null) && (entry.translations.size() > 0)) {
                		mKvtml.entries.put(entry.id, entry);
                	}
                } else if (qName.equalsIgnoreCase("text")) {
                	translation.text = element_text.toString();
                } else if (qName.equalsIgnoreCase("sound")) {
                	translation.sound = element_text.toString();
                } else if (qName.equalsIgnoreCase("image")) {
                	translation.image =element_text.toString();
                } else if (qName.equalsIgnoreCase("comment")) {
                	translation.comment = element_text.toString();
                } else if (qName.equalsIgnoreCase("currentgrade")) {
                	// Integer.valueOf throws NumberFormatException on text that is not numeric,
                	// including whitespace around the digits. The exception is unchecked and stops
                	// the whole parse.
                	grade.currentGrade = Integer.valueOf(element_text.toString());
                } else if (qName.equalsIgnoreCase("count")) {
                	grade.count = Integer.valueOf(element_text.toString());
                } else if (qName.equalsIgnoreCase("errorcount")) {
                	grade.errorCount =  Integer.valueOf(element_text.toString());
                } else if (qName.equalsIgnoreCase("date")) {
                	grade.date = element_text.toString();
                }
            }
        }
        
        // Nested containers are tracked with a stack of parent lessons
        private void lessonsParsing(int flag, String qName, Attributes attributes) {
        	if (flag == 1) {
        		if (qName.equalsIgnoreCase("container")) {
        			lesson = mKvtml.newLesson();
        			// Top-level containers take their ids from the idStack counter. Nested ones
        			// take the parent's count of sub-lessons already closed. For example, the
        			// second child of lesson "0" gets id "1", and the next top-level container
        			// gets "1" as well.
        			if (lessonParent == null) {
        				lesson.id = Integer.toString(idStack);
        				idStack++;
        			} else {
        				lesson.id = Integer.toString(lessonParent.subLessons.size());
        				// The outer parent is saved so it can be restored when this nested
        				// container closes.
        				stackOfLesson.push(lessonParent);
        			}
            		lessonParent = lesson;
            		depthOfStack++;
            	} else if (qName.equalsIgnoreCase("entry")) {
            		// Entry tags inside lessons only record the referenced id in the lesson
            		// currently open. The entry itself comes from the entries section.
            		lesson.idOfEntries.add(attributes.getValue("id"));
            	} else if (qName.equalsIgnoreCase("collection_of_lessons")) {
            		lesson.idOfCollectionsOfLessons.add(attributes.getValue("id"));
            	}
        		element_text = new StringBuilder();
            } else if (flag == 0) {
            	if (qName.equalsIgnoreCase("container")) {
            		// A lesson with no inpractice element defaults to false.
            		if (lesson.inpractice == null) {
            			lesson.inpractice = false;
            		}
            		depthOfStack--;
            		// A top-level lesson goes into mKvtml.lessons. A nested one is added to its
            		// parent, and the parent becomes the current lesson again, so later name or
            		// entry tags attach to it.
            		if (depthOfStack == 0) {
            			mKvtml.lessons.put(lesson.id, lesson);
            			lessonParent = null;
            		} else {
            			lessonParent = stackOfLesson.pop();
            			lessonParent.subLessons.put(lesson.id, lesson);
            			// Trace for A containing B: when B closes, depth drops from 2 to 1, A is
            			// popped, B is put in A.subLessons, and lesson and lessonParent both point
            			// back to A.
            			lesson = lessonParent;
            		}
            	} else if (qName.equalsIgnoreCase("name")) {
                	lesson.name = element_text.toString();
                } else if (qName.equalsIgnoreCase("inpractice")) {
                	// Boolean.valueOf gives true only for "true" in any letter case. Any other
                	// text gives false.
                	lesson.inpractice = Boolean.valueOf(element_text.toString());
                }
        	}
        }
        
        private void collectionsOfLessonsParsing(int flag, String qName, Attributes attributes) {
        	if (flag == 1) {
        		if (qName.equalsIgnoreCase("collection_of_lessons")) {
        			collectionOfLessons = mKvtml.newCollectionOfLessons();
        			collectionOfLessons.id = attributes.getValue("id");
            	}
        		element_text = new StringBuilder();
            } else if (flag == 0) {
            	if (qName.equalsIgnoreCase("collection_of_lessons")) {
            		// The collection is added at its end tag, keyed by its id attribute, once its
            		// name, comment and date are set.
            		mKvtml.collectionsOfLessons.put(collectionOfLessons.id, collectionOfLessons);
            	} else if (qName.equalsIgnoreCase("name")) {
            		collectionOfLessons.name = element_text.toString();
            	} else if (qName.equalsIgnoreCase("comment")) {
            		collectionOfLessons.comment = element_text.toString();
            	} else if (qName.equalsIgnoreCase("date")) {
            		collectionOfLessons.date = element_text.toString();
            	}
        	}
        }
        
        private void collectionsOfEntriesParsing(int flag, String qName, Attributes attributes) {
        	if (flag == 1) {
        		if (qName.equalsIgnoreCase("collection_of_entries")) {
        			collectionOfEntries = mKvtml.newCollectionOfEntries();
            		collectionOfEntries.id = attributes.getValue("id");
            	} else if (qName.equalsIgnoreCase("entry")) {
            		// Entry tags here record only the referenced entry id in the collection
            		// currently open.
            		collectionOfEntries.idOfEntries.add(attributes.getValue("id"));
            	}
        		element_text = new StringBuilder();
            } else if (flag == 0) {
            	if (qName.equalsIgnoreCase("collection_of_entries")) {
            		mKvtml.collectionsOfEntries.put(collectionOfEntries.id, collectionOfEntries);
            	} else if (qName.equalsIgnoreCase("name")) {
            		collectionOfEntries.name = element_text.toString();
            	} else if (qName.equalsIgnoreCase("comment")) {
            		collectionOfEntries.comment = element_text.toString();
            	} else if (qName.equalsIgnoreCase("date")) {
            		collectionOfEntries.date = element_text.toString();
            	}
        	}
        }

        @Override
        public void characters(char[] ch, int start, int length) {
        	// SAX may deliver one element's text in several pieces, so each piece is appended to
        	// the buffer rather than assigned.
        	element_text.append(new String(ch, start, length)); 
        }
        
        // External entities are never loaded; they resolve to empty content
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
        	// Because a non-null source is returned, the parser never opens the system id. This
        	// includes any DTD named in a DOCTYPE, so a DTD file that is absent does not stop the
        	// parse.
        	return new InputSource(new ByteArrayInputStream(new byte[0]));
        }
    }


	/**
	 * Returns the same reader that parse closes, so after parse it is already closed.
	 */
	public KvtmlFileReader getFileReader() {
		return mFileReader;
	}
}
