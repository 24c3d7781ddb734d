/*
 * Holds an interval as three int parts parsed from "MM:DD:HH" text and tracks whether the last
 * string parsed. It turns the parts into a Calendar or back into padded text. Setting a single
 * part marks the interval valid.
 */
package org.alsalin.massimol.liberovocab.kvtml.interval;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Locale;

/**
 * An interval of months, days and hours written "MM:DD:HH", for example "01:02:00".
 * 
 * A string that does not parse (null too) gives parts 0 and a toString() of "00:00:00", and
 * toCalendar() throws ParseException until a part is set or a good string is set.
 */
public class ParsedInterval {
	private int mMonths;
	private int mDays;
	private int mHours;
	private String mInterval; // last string set, kept for the ParseException message
	private boolean mParsed;

	public ParsedInterval(String interval) {
		set(interval);
	}

	/**
	 * Parses "MM:DD:HH" into the parts.
	 */
	public void set(String interval) {
		mInterval = interval;
		// Resetting before any check means a failed parse always leaves every part at zero.
		mMonths = 0;
		mDays = 0;
		mHours = 0;
		mParsed = false;
		if (interval == null) {
			return;
		}
		// split drops trailing empty strings, so "01:02:00:" still has three parts and parses. The
		// trim calls let " 01 : 02 : 00 " parse too.
		String[] parts = interval.split(":");
		if (parts.length != 3) {
			return;
		}
		try {
			int months = Integer.parseInt(parts[0].trim());
			int days = Integer.parseInt(parts[1].trim());
			int hours = Integer.parseInt(parts[2].trim());
			// Parts are stored only after all three parse, so "01:xx:00" leaves months at 0, not
			// 1.
			mMonths = months;
			mDays = days;
			mHours = hours;
			mParsed = true;
		} catch (NumberFormatException e) {
			// parts stay 0 and toCalendar() throws
		}
	}

	public int getPart(DateItem part) {
		switch (part) {
		case MONTHS:
			return mMonths;
		case DAYS:
			return mDays;
		default:
			return mHours;
		}
	}

	/**
	 * Sets one part; the interval is then a good one, the other parts as they are.
	 */
	public void set(DateItem part, int value) {
		switch (part) {
		case MONTHS:
			mMonths = value;
			break;
		case DAYS:
			mDays = value;
			break;
		default:
			mHours = value;
			break;
		}
		mParsed = true;
	}

	/**
	 * A cleared calendar with MONTH = months, DAY_OF_MONTH = days + 1 and HOUR_OF_DAY = hours,
	 * so MONTH and DAY_OF_MONTH - 1 read back the months and days. The calendar is lenient, so
	 * parts past a month's or day's length roll over into the next field.
	 * 
	 * @throws ParseException when the last string set did not parse
	 */
	public Calendar toCalendar() throws ParseException {
		if (!mParsed) {
			throw new ParseException("Not an interval MM:DD:HH: " + mInterval, 0);
		}
		Calendar calendar = Calendar.getInstance();
		// clear() empties every field, so the year and minutes come from the epoch rather than the
		// current time. "01:02:00" gives MONTH 1 and DAY_OF_MONTH 3, and leniency makes "00:40:00"
		// land on the tenth of February.
		calendar.clear();
		calendar.set(Calendar.MONTH, mMonths);
		calendar.set(Calendar.DAY_OF_MONTH, mDays + 1);
		calendar.set(Calendar.HOUR_OF_DAY, mHours);
		return calendar;
	}

	/**
	 * @return "MM:DD:HH", for example "01:02:00"
	 */
	@Override
	public String toString() {
		// Each part is padded to two digits; wider values such as 120 are written in full.
		return String.format(Locale.US, "%02d:%02d:%02d", mMonths, mDays, mHours);
	}
}
