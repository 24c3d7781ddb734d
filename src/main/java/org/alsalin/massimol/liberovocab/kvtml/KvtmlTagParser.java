/*
 * Base for section parsers that do all their work inside the constructor, letting checked parse
 * errors escape a constructor that cannot declare them.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Parser of one section of a KVTML file: each tag parser consumes its whole section when
 * constructed, up to the section's closing tag.
 */
abstract class KvtmlTagParser {

	/**
	 * Calls parse(). The subclasses have default constructors, which can't declare checked
	 * exceptions, so the exceptions of parse() are thrown on unchanged without being declared; they
	 * reach KvtmlParserWithXmlPull.parse(), which declares them.
	 */
	KvtmlTagParser() {
		try {
			// parse() runs before the subclass's own field initializers, so fields initialized in
			// their declarations are assigned only after it returns.
			parse();
		} catch (Exception e) {
			KvtmlTagParser.<RuntimeException>throwUnchanged(e);
		}
	}

	/**
	 * Reads the section. Called once, by the constructor.
	 */
	abstract void parse() throws XmlPullParserException, IOException;

	@SuppressWarnings("unchecked")
	private static <E extends Exception> void throwUnchanged(Exception e) throws E {
		throw (E) e;
	}
}
