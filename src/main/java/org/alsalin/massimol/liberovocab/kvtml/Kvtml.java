/*
 * Holds one KVTML vocabulary file in memory: header strings, languages (identifiers), entries with
 * per-language translations and grades, a tree of lessons numbered by position, and two kinds of
 * named collection. Lessons reference entries by id. A collection of lessons is recorded twice: as
 * a Collect object in collectionsOfLessons and as its id inside each member lesson. The save, load
 * and remove methods keep the two in step by walking the whole lesson tree recursively.
 * Collections of entries carry their own id list instead. New collections get the smallest unused
 * numeric id and today's date.
 */
package org.alsalin.massimol.liberovocab.kvtml;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * Data of one KVTML file, as the parsers fill it and the app changes it in memory.
 * 
 * All maps are LinkedHashMap instances, so they keep the order of the file.
 */
public class Kvtml {

	/** Format of the Grade.date strings. */
	public static final String GRADE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	/** Format of the Collect.date strings: the day the collection was saved. */
	private static final String COLLECT_DATE_FORMAT = "yyyy-MM-dd";

	public String version;
	public String generator;
	public String title;
	public String author;
	public String contact;
	public String license;
	public String comment;
	public String category;
	public Date date;

	/**
	 * Each map's key is expected to equal the id field of its value. The remove methods delete
	 * collections by collection.id, relying on this.
	 */
	public HashMap<String, Identifier> identifiers = new LinkedHashMap<String, Identifier>(); // key: identifier id
	public HashMap<String, Entry> entries = new LinkedHashMap<String, Entry>(); // key: entry id
	public HashMap<String, Lesson> lessons = new LinkedHashMap<String, Lesson>(); // key: "0".."n-1"
	public HashMap<String, CollectionOfLessons> collectionsOfLessons = new LinkedHashMap<String, CollectionOfLessons>(); // key: collection id
	public HashMap<String, CollectionOfEntries> collectionsOfEntries = new LinkedHashMap<String, CollectionOfEntries>(); // key: collection id

	/**
	 * A language of the file.
	 */
	public static class Identifier {
		public String id;
		public String name;
		public String locale;
	}

	/**
	 * One word or phrase, with its translations keyed by identifier id.
	 */
	public static class Entry {
		public String id;
		public HashMap<String, Translation> translations = new LinkedHashMap<String, Translation>();
	}

	public static class Translation {
		public String id; // the identifier id
		public String text;
		public String sound;
		public String image;
		public String comment;
		public Grade grade; // null = never graded

		public void setGrade(Grade grade) {
			this.grade = grade;
		}
	}

	public static class Grade {
		public int currentGrade;
		public int count;
		public int errorCount;
		public String date; // GRADE_DATE_FORMAT
	}

	/**
	 * A container of the file. Its id is its position among its siblings.
	 */
	public static class Lesson {
		public String id;
		public String name;
		public Boolean inpractice; // null until set; the parsers set false when the file has none
		public HashMap<String, Lesson> subLessons = new LinkedHashMap<String, Lesson>(); // key: "0".."n-1"
		public ArrayList<String> idOfEntries = new ArrayList<String>();
		public ArrayList<String> idOfCollectionsOfLessons = new ArrayList<String>(); // collections this lesson belongs to
	}

	/**
	 * What both kinds of collection have.
	 */
	public static class Collect {
		public String id;
		public String name;
		public String comment;
		public String date; // yyyy-MM-dd of the day it was saved

		/**
		 * Changes only the name and comment; id and date stay as they are, whereas the save
		 * methods also restamp the date.
		 */
		public void update(String name, String comment) {
			this.name = name;
			this.comment = comment;
		}
	}

	/**
	 * A named choice of lessons. Membership is kept in the lessons (Lesson.idOfCollectionsOfLessons).
	 */
	public static class CollectionOfLessons extends Collect {
	}

	/**
	 * A named list of entry ids.
	 */
	public static class CollectionOfEntries extends Collect {
		public ArrayList<String> idOfEntries = new ArrayList<String>();
	}

	public Identifier newIdentifier() {
		return new Identifier();
	}

	public Entry newEntry() {
		return new Entry();
	}

	public Translation newTranslation() {
		return new Translation();
	}

	public Grade newGrade() {
		return new Grade();
	}

	public Lesson newLesson() {
		return new Lesson();
	}

	public CollectionOfLessons newCollectionOfLessons() {
		return new CollectionOfLessons();
	}

	public CollectionOfEntries newCollectionOfEntries() {
		return new CollectionOfEntries();
	}

	/**
	 * A new Kvtml with the same information, identifiers, lessons and collections (the same
	 * objects, not copies) and the given map as its entries.
	 */
	public Kvtml cloneFromEntries(HashMap<String, Entry> map) {
		// The clone shares identifiers, lessons and both collection maps with this object. Saving
		// or loading a collection of lessons on either one therefore changes lessons seen by both;
		// only the entries map differs.
		Kvtml kvtml = new Kvtml();
		kvtml.version = version;
		kvtml.generator = generator;
		kvtml.title = title;
		kvtml.author = author;
		kvtml.contact = contact;
		kvtml.license = license;
		kvtml.comment = comment;
		kvtml.category = category;
		kvtml.date = date;
		kvtml.identifiers = identifiers;
		kvtml.lessons = lessons;
		kvtml.collectionsOfLessons = collectionsOfLessons;
		kvtml.collectionsOfEntries = collectionsOfEntries;
		kvtml.entries = map;
		return kvtml;
	}

	// Collections of lessons

	public boolean existsCollectionOfLessons(String name) {
		return getCollectionOfLessons(name) != null;
	}

	/**
	 * @return the collection with that name, or null when there is none
	 */
	public CollectionOfLessons getCollectionOfLessons(String name) {
		for (CollectionOfLessons collection : collectionsOfLessons.values()) {
			// A collection with a null name is never matched. With duplicate names, the first in
			// map order wins.
			if (collection.name != null && collection.name.equals(name)) {
				return collection;
			}
		}
		return null;
	}

	/**
	 * Saves the lessons in practice (sub-lessons too) as a collection. A collection of the same
	 * name is replaced and keeps its id.
	 */
	public void saveCollectionOfLessons(String name, String comment) {
		CollectionOfLessons collection = getCollectionOfLessons(name);
		if (collection == null) {
			collection = newCollectionOfLessons();
			// New collections are appended, so they come last in map order and in a written file.
			collection.id = nextFreeId(collectionsOfLessons);
			collectionsOfLessons.put(collection.id, collection);
		} else {
			// Clearing the old id from every lesson first makes lessons no longer in practice drop
			// out. If collection "0" held lessons 0 and 1 and only lesson 1 is now in practice,
			// afterwards only lesson 1 lists "0".
			removeFromLessons(lessons, collection.id);
		}
		collection.name = name;
		collection.comment = comment;
		collection.date = today();
		addToLessonsInPractice(lessons, collection.id);
	}

	/**
	 * Every lesson (sub-lessons too) is in practice exactly when it belongs to the collection.
	 */
	public void loadCollectionOfLessons(String name) {
		// The name must belong to an existing collection (see existsCollectionOfLessons);
		// otherwise the lookup gives null and reading its id throws NullPointerException. Every
		// lesson is set to true or false, so null inpractice values become false.
		setInpracticeFromCollection(lessons, getCollectionOfLessons(name).id);
	}

	/**
	 * Drops the collection and its id from all lessons.
	 */
	public void removeCollectionOfLessons(String name) {
		CollectionOfLessons collection = getCollectionOfLessons(name);
		// As when loading, an unknown name throws NullPointerException here.
		collectionsOfLessons.remove(collection.id);
		removeFromLessons(lessons, collection.id);
	}

	private static void addToLessonsInPractice(HashMap<String, Lesson> lessons, String idOfCollection) {
		for (Lesson lesson : lessons.values()) {
			// Boolean.TRUE.equals treats a null inpractice as not in practice. The contains check
			// keeps each id at most once per lesson.
			if (Boolean.TRUE.equals(lesson.inpractice) && !lesson.idOfCollectionsOfLessons.contains(idOfCollection)) {
				lesson.idOfCollectionsOfLessons.add(idOfCollection);
			}
			// Sub-lessons are visited whatever the parent's state, so an in-practice sub-lesson
			// under a parent not in practice is still tagged.
			addToLessonsInPractice(lesson.subLessons, idOfCollection);
		}
	}

	private static void removeFromLessons(HashMap<String, Lesson> lessons, String idOfCollection) {
		for (Lesson lesson : lessons.values()) {
			// List.remove(Object) drops only the first match, which is the only one because ids
			// are added without duplicates.
			lesson.idOfCollectionsOfLessons.remove(idOfCollection);
			removeFromLessons(lesson.subLessons, idOfCollection);
		}
	}

	private static void setInpracticeFromCollection(HashMap<String, Lesson> lessons, String idOfCollection) {
		for (Lesson lesson : lessons.values()) {
			lesson.inpractice = lesson.idOfCollectionsOfLessons.contains(idOfCollection);
			setInpracticeFromCollection(lesson.subLessons, idOfCollection);
		}
	}

	// Collections of entries

	public boolean existsCollectionOfEntries(String name) {
		return getCollectionOfEntries(name) != null;
	}

	/**
	 * @return the collection with that name, or null when there is none
	 */
	public CollectionOfEntries getCollectionOfEntries(String name) {
		for (CollectionOfEntries collection : collectionsOfEntries.values()) {
			if (collection.name != null && collection.name.equals(name)) {
				return collection;
			}
		}
		return null;
	}

	/**
	 * Saves a copy of the ids as a collection. A collection of the same name is replaced and keeps
	 * its id.
	 */
	public void saveCollectionOfEntries(String name, String comment, List<String> idOfEntries) {
		CollectionOfEntries collection = getCollectionOfEntries(name);
		if (collection == null) {
			collection = newCollectionOfEntries();
			collection.id = nextFreeId(collectionsOfEntries);
			collectionsOfEntries.put(collection.id, collection);
		}
		collection.name = name;
		collection.comment = comment;
		collection.date = today();
		// The list is copied, so later changes to the caller's list leave the saved collection
		// unchanged. A replaced collection keeps both its id and its place in map order.
		collection.idOfEntries = new ArrayList<String>(idOfEntries);
	}

	public void removeCollectionOfEntries(String name) {
		// An unknown name makes the lookup null and throws NullPointerException.
		collectionsOfEntries.remove(getCollectionOfEntries(name).id);
	}

	/**
	 * @return the smallest integer from 0 up, as a string, that is not a key of the map
	 */
	private static String nextFreeId(HashMap<String, ? extends Collect> collections) {
		// Counts up from 0 past every key in use, so gaps are reused: keys "0" and "2" give "1".
		// Keys that are not plain numbers never block an id.
		int id = 0;
		while (collections.containsKey(Integer.toString(id))) {
			id++;
		}
		return Integer.toString(id);
	}

	private static String today() {
		// Locale.US keeps the digits ASCII on any device. The day is taken in the default time
		// zone.
		return new SimpleDateFormat(COLLECT_DATE_FORMAT, Locale.US).format(new Date());
	}
}
