/*
 * Serialises a Kvtml object to KVTML 2.0 text by appending each top-level section, in a fixed
 * order, to one StringBuilder, then saves it through a temporary file. The append helpers share
 * indentation (two spaces per depth level) and escaping, and appendContainers recurses down the
 * lesson tree. Nothing touches the disk until the whole document has been built.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

/**
 * Writes a Kvtml object as a KVTML 2.0 file that both parsers read back to the same data.
 * 
 * How the parsers read shapes the output: every element that holds text holds text only (the pull
 * parser reads it with nextText()), and a container writes its name and inpractice before its
 * sub-containers (the SAX handler keeps only the text after the latest start tag). Text fields are
 * written when not null, so an empty string comes back as an empty string and null stays absent.
 * A grade is written only when its date is set, as the parsers drop a grade without one.
 */
public final class KvtmlWriter {

	private static final String INDENT = "  ";

	private KvtmlWriter() {
	}

	/**
	 * Writes to a temporary file beside the target first and then renames it over the target, so
	 * a failed write leaves the old file as it was.
	 */
	public static void write(Kvtml kvtml, File file) throws IOException {
		// Because the whole document is built first, an exception while formatting leaves the disk
		// untouched.
		final StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		// The version attribute is always "2.0"; kvtml.version is not written.
		xml.append("<kvtml version=\"2.0\">\n");
		appendInformation(xml, kvtml);
		appendIdentifiers(xml, kvtml);
		appendEntries(xml, kvtml);
		appendLessons(xml, kvtml);
		appendCollectionsOfLessons(xml, kvtml);
		appendCollectionsOfEntries(xml, kvtml);
		xml.append("</kvtml>\n");

		// For the target words.kvtml the temporary file is words.kvtml.tmp in the same folder, so
		// the rename stays within one directory.
		final File tempFile = new File(file.getPath() + ".tmp");
		boolean written = false;
		try {
			final Writer writer = new OutputStreamWriter(new FileOutputStream(tempFile), "UTF-8");
			try {
				writer.write(xml.toString());
			} finally {
				// close flushes the writer's buffer, which has to happen before the rename so the
				// renamed file holds all of the text.
				writer.close();
			}
			// renameTo reports failure by returning false rather than throwing, so that case is
			// turned into an IOException.
			if (!tempFile.renameTo(file)) {
				throw new IOException("Cannot rename " + tempFile.getPath() + " to " + file.getPath());
			}
			written = true;
		} finally {
			// Any failure, whether thrown by the write, the close or the rename, leaves written
			// false, and the temporary file is deleted.
			if (!written) {
				tempFile.delete();
			}
		}
	}

	private static void appendInformation(StringBuilder xml, Kvtml kvtml) {
		xml.append(INDENT).append("<information>\n");
		appendText(xml, 2, "generator", kvtml.generator);
		appendText(xml, 2, "title", kvtml.title);
		if (kvtml.date != null) {
			// Only the day is written, formatted with Locale.US; the time of day in kvtml.date is
			// not kept.
			appendText(xml, 2, "date", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(kvtml.date));
		}
		appendText(xml, 2, "author", kvtml.author);
		appendText(xml, 2, "contact", kvtml.contact);
		appendText(xml, 2, "license", kvtml.license);
		appendText(xml, 2, "comment", kvtml.comment);
		appendText(xml, 2, "category", kvtml.category);
		xml.append(INDENT).append("</information>\n");
	}

	private static void appendIdentifiers(StringBuilder xml, Kvtml kvtml) {
		xml.append(INDENT).append("<identifiers>\n");
		for (Kvtml.Identifier identifier : kvtml.identifiers.values()) {
			appendStartTagWithId(xml, 2, "identifier", identifier.id);
			appendText(xml, 3, "name", identifier.name);
			appendText(xml, 3, "locale", identifier.locale);
			appendIndent(xml, 2).append("</identifier>\n");
		}
		xml.append(INDENT).append("</identifiers>\n");
	}

	private static void appendEntries(StringBuilder xml, Kvtml kvtml) {
		xml.append(INDENT).append("<entries>\n");
		for (Kvtml.Entry entry : kvtml.entries.values()) {
			appendStartTagWithId(xml, 2, "entry", entry.id);
			for (Kvtml.Translation translation : entry.translations.values()) {
				appendStartTagWithId(xml, 3, "translation", translation.id);
				appendText(xml, 4, "text", translation.text);
				appendText(xml, 4, "comment", translation.comment);
				appendText(xml, 4, "sound", translation.sound);
				appendText(xml, 4, "image", translation.image);
				final Kvtml.Grade grade = translation.grade;
				// A grade without a date is skipped as a whole, counts included. When a grade is
				// written, all three counts appear, as 0 if never set.
				if (grade != null && grade.date != null) {
					appendIndent(xml, 4).append("<grade>\n");
					appendText(xml, 5, "currentgrade", Integer.toString(grade.currentGrade));
					appendText(xml, 5, "count", Integer.toString(grade.count));
					appendText(xml, 5, "errorcount", Integer.toString(grade.errorCount));
					appendText(xml, 5, "date", grade.date);
					appendIndent(xml, 4).append("</grade>\n");
				}
				appendIndent(xml, 3).append("</translation>\n");
			}
			appendIndent(xml, 2).append("</entry>\n");
		}
		xml.append(INDENT).append("</entries>\n");
	}

	private static void appendLessons(StringBuilder xml, Kvtml kvtml) {
		xml.append(INDENT).append("<lessons>\n");
		appendContainers(xml, 2, kvtml.lessons);
		xml.append(INDENT).append("</lessons>\n");
	}

	/**
	 * Containers in key order "0", "1", ..., as the parsers number them by position.
	 */
	private static void appendContainers(StringBuilder xml, int depth, HashMap<String, Kvtml.Lesson> lessons) {
		// Lessons are looked up by the keys "0" to size-1 rather than by iterating the map, so
		// output follows numeric order even if the map was filled out of order. The keys must be
		// exactly that range, since a missing key gives a null lesson and lesson.name then throws.
		for (int i = 0; i < lessons.size(); i++) {
			final Kvtml.Lesson lesson = lessons.get(Integer.toString(i));
			appendIndent(xml, depth).append("<container>\n");
			appendText(xml, depth + 1, "name", lesson.name);
			// A null inpractice is written as "false".
			appendText(xml, depth + 1, "inpractice", Boolean.toString(Boolean.TRUE.equals(lesson.inpractice)));
			for (String idOfEntry : lesson.idOfEntries) {
				appendEmptyTagWithId(xml, depth + 1, "entry", idOfEntry);
			}
			for (String idOfCollection : lesson.idOfCollectionsOfLessons) {
				appendEmptyTagWithId(xml, depth + 1, "collection_of_lessons", idOfCollection);
			}
			// Sub-containers come last and one level deeper, after this container's entry and
			// collection references.
			appendContainers(xml, depth + 1, lesson.subLessons);
			appendIndent(xml, depth).append("</container>\n");
		}
	}

	private static void appendCollectionsOfLessons(StringBuilder xml, Kvtml kvtml) {
		// An empty map writes no section at all, not an empty element.
		if (kvtml.collectionsOfLessons.isEmpty()) {
			return;
		}
		xml.append(INDENT).append("<collections_of_lessons>\n");
		for (Kvtml.CollectionOfLessons collection : kvtml.collectionsOfLessons.values()) {
			appendStartTagWithId(xml, 2, "collection_of_lessons", collection.id);
			appendCollect(xml, collection);
			appendIndent(xml, 2).append("</collection_of_lessons>\n");
		}
		xml.append(INDENT).append("</collections_of_lessons>\n");
	}

	private static void appendCollectionsOfEntries(StringBuilder xml, Kvtml kvtml) {
		if (kvtml.collectionsOfEntries.isEmpty()) {
			return;
		}
		xml.append(INDENT).append("<collections_of_entries>\n");
		for (Kvtml.CollectionOfEntries collection : kvtml.collectionsOfEntries.values()) {
			appendStartTagWithId(xml, 2, "collection_of_entries", collection.id);
			appendCollect(xml, collection);
			for (String idOfEntry : collection.idOfEntries) {
				appendEmptyTagWithId(xml, 3, "entry", idOfEntry);
			}
			appendIndent(xml, 2).append("</collection_of_entries>\n");
		}
		xml.append(INDENT).append("</collections_of_entries>\n");
	}

	private static void appendCollect(StringBuilder xml, Kvtml.Collect collect) {
		appendText(xml, 3, "name", collect.name);
		appendText(xml, 3, "comment", collect.comment);
		appendText(xml, 3, "date", collect.date);
	}

	/**
	 * Appends {@code <tag>text</tag>} on its own line, or nothing when text is null.
	 */
	private static void appendText(StringBuilder xml, int depth, String tag, String text) {
		// Null skips the element, while an empty string still writes <tag></tag>.
		if (text == null) {
			return;
		}
		appendIndent(xml, depth).append('<').append(tag).append('>');
		appendEscaped(xml, text);
		xml.append("</").append(tag).append(">\n");
	}

	private static void appendStartTagWithId(StringBuilder xml, int depth, String tag, String id) {
		appendIndent(xml, depth).append('<').append(tag).append(" id=\"");
		appendEscaped(xml, id);
		xml.append("\">\n");
	}

	private static void appendEmptyTagWithId(StringBuilder xml, int depth, String tag, String id) {
		appendIndent(xml, depth).append('<').append(tag).append(" id=\"");
		appendEscaped(xml, id);
		xml.append("\" />\n");
	}

	/**
	 * Returns the builder so callers can chain the tag after the indent; depth 3 gives six spaces.
	 */
	private static StringBuilder appendIndent(StringBuilder xml, int depth) {
		for (int i = 0; i < depth; i++) {
			xml.append(INDENT);
		}
		return xml;
	}

	/**
	 * Escapes the four characters that matter in element text and double-quoted attributes: a<b &
	 * "c" becomes a&lt;b &amp; &quot;c&quot;. Apostrophes stay as they are, since no attribute
	 * here is single-quoted.
	 */
	private static void appendEscaped(StringBuilder xml, String text) {
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&':
				xml.append("&amp;");
				break;
			case '<':
				xml.append("&lt;");
				break;
			case '>':
				xml.append("&gt;");
				break;
			case '"':
				xml.append("&quot;");
				break;
			default:
				xml.append(c);
				break;
			}
		}
	}
}
