package org.alsalin.massimol.liberovocab.widgets;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import java.text.ParseException;
import java.util.Calendar;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.kvtml.interval.DateItem;
import org.alsalin.massimol.liberovocab.kvtml.interval.ParsedInterval;

/**
 * A preference for editing intervals.  Use as below in an XML
 * preference file:
 * <p><pre>
 * &lt;org.alsalin.massimol.liberovocab.widgets.IntervalPreference
 *     android:key="delay"
 *     android:title="Wait before next question"
 *     android:summary="Time between wrong answer and asking the same question again"
 *     />
 * </pre></p>
 *
 */
public class IntervalPreference extends DialogPreference {
	private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
	private String mLastInterval=""; // last interval value string we made the calendar from
	private Calendar mCalendar; // Calendar for getSummary
	private ParsedInterval mInterval;
	// for the dialog:
	private EditText mHoursEdit;
	private EditText mDaysEdit;
	private EditText mMonthsEdit;

	/**
	 * Constructor
	 * 
	 * @param ctxt The context
	 * @param attrs The attributes of the XML tag that is inflating the
	 *           preference
	 */
	public IntervalPreference(Context ctxt, AttributeSet attrs) {
		super(ctxt,attrs);
		// This is the raw android:defaultValue string. It is used when nothing is persisted yet.
		String defVal = attrs.getAttributeValue(ANDROID_NS, "defaultValue");
		// if we persist, use the persisted value, else ignore it
		if (shouldPersist())
			mInterval = new ParsedInterval(getPersistedString(defVal));
		else
			mInterval = new ParsedInterval(defVal);
	}

	@Override
	protected View onCreateDialogView() {
		LayoutInflater inflater;

		super.onCreateDialogView();
		inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mView = inflater.inflate(R.layout.dialog_interval_select, null);
		// get EditTexts
		mMonthsEdit = mView.findViewById(R.id.interval_months_text);
		mDaysEdit = mView.findViewById(R.id.interval_days_text);
		mHoursEdit = mView.findViewById(R.id.interval_hours_text);
		// tell the buttons to do the right thing
		mView.findViewById(R.id.interval_months_up).setOnClickListener(
				new IncrementClickListener(DateItem.MONTHS, 12));
		mView.findViewById(R.id.interval_months_down).setOnClickListener(
				new DecrementClickListener(DateItem.MONTHS));
		mView.findViewById(R.id.interval_days_up).setOnClickListener(
				new IncrementClickListener(DateItem.DAYS, 31));
		mView.findViewById(R.id.interval_days_down).setOnClickListener(
				new DecrementClickListener(DateItem.DAYS));
		mView.findViewById(R.id.interval_hours_up).setOnClickListener(
				new IncrementClickListener(DateItem.HOURS, 24));
		mView.findViewById(R.id.interval_hours_down).setOnClickListener(
				new DecrementClickListener(DateItem.HOURS));
		// The limits are 12 months, 31 days and 24 hours, and no part goes below 0. Each press
		// changes mInterval at once, but nothing is persisted until OK, and Cancel undoes it.
		updateTexts();
		return(mView);
	}

	@Override
	public CharSequence getSummary() {
		String result="";
		// "..." is shown when the interval string fails to parse.
		if(!updateCalendar()) return("...");
		// Calendar.MONTH counts from 0, so it is the month count as is. DAY_OF_MONTH counts from
		// 1, so one is subtracted. For example, month 1, day 1 and hour 5 give "1 month, 5 hours".
		if(mCalendar.get(Calendar.MONTH)!=0) {
			if(mCalendar.get(Calendar.MONTH)==1)
				result+=(mCalendar.get(Calendar.MONTH)+" month");
			else
				result+=(mCalendar.get(Calendar.MONTH)+" months");
			// A comma is added only when a later part is non-zero.
			if(mCalendar.get(Calendar.DAY_OF_MONTH)-1!=0 ||
					mCalendar.get(Calendar.HOUR_OF_DAY)!=0)
				result+=", ";
		}
		if(mCalendar.get(Calendar.DAY_OF_MONTH)-1!=0) {
			if(mCalendar.get(Calendar.DAY_OF_MONTH)-1==1)
				result+=((mCalendar.get(Calendar.DAY_OF_MONTH)-1)+" day");
			else
				result+=((mCalendar.get(Calendar.DAY_OF_MONTH)-1)+" days");
			if(mCalendar.get(Calendar.HOUR_OF_DAY)!=0)
				result+=", ";
		}
		if(mCalendar.get(Calendar.HOUR_OF_DAY)!=0){
			if(mCalendar.get(Calendar.HOUR_OF_DAY)==1)
				result+=(mCalendar.get(Calendar.HOUR_OF_DAY)+" hour");
			else
				result+=(mCalendar.get(Calendar.HOUR_OF_DAY)+" hours");
		}
		return(result);
	}

	@Override
	public void setDefaultValue(Object aValue) {
		super.setDefaultValue(aValue);
		setValue(String.valueOf(aValue));
	}

	public void setValue(String aValue) {
	    // set the interval part of the string
		mInterval.set(aValue);
		// do the persistence if needed
		if(shouldPersist())
			persistString(mInterval.toString());
		// update the cached calendar
		updateCalendar();
	}

	/*
	 * Update mCalendar if needed.
	 * @return true iff we have an updated calendar.
	 */
	protected boolean updateCalendar() {
		String nextInterval=mInterval.toString();
		// Parsing is skipped when the string is unchanged. mLastInterval moves only after a
		// successful parse, so a failing string is tried again next time.
		if(!nextInterval.equals(mLastInterval)) {
			try {
				mCalendar=mInterval.toCalendar();
			} catch (ParseException pe) {
				return(false);
			}
			mLastInterval=nextInterval;
		}
		return(true);
	}

	/*
	 * Set the value from the contents of the edit texts.
	 */
	protected void updateInterval() {
		// This builds "MM:DD:HH", so 1, 2 and 3 become "01:02:03". A box that holds no integer
		// keeps the part that the interval already has.
		setValue(String.format("%02d:%02d:%02d", typedPart(mMonthsEdit, DateItem.MONTHS),
				typedPart(mDaysEdit, DateItem.DAYS),
				typedPart(mHoursEdit, DateItem.HOURS)));
	}

	private int typedPart(EditText edit, DateItem part) {
		try {
			return Integer.valueOf(edit.getEditableText().toString());
		} catch (NumberFormatException e) {
			return mInterval.getPart(part);
		}
	}

	/*
	 * Set the text to reflect the interval.
	 */
	protected void updateTexts() {
		mMonthsEdit.setText(String.format("%02d", mInterval.getPart(DateItem.MONTHS)));
		mDaysEdit.setText(String.format("%02d", mInterval.getPart(DateItem.DAYS)));
		mHoursEdit.setText(String.format("%02d", mInterval.getPart(DateItem.HOURS)));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A cancelled dialog persists nothing and sends no change notification; the button
		// presses are dropped and the interval is the persisted one again.
		if(!positiveResult) {
			mInterval.set(getPersistedString(mInterval.toString()));
			return;
		}
		// numbers typed into the boxes count as well as the button presses
		updateInterval();
		// if we have positive OK, persist the string value if needed
		if(shouldPersist())
			persistString(mInterval.toString());
		callChangeListener(mInterval.toString());
		notifyChanged();
	}

	/*
	 * Increase one part of the interval by 1.
	 */
	protected class IncrementClickListener implements View.OnClickListener {
		protected DateItem mPart;
		protected int mMax;

		public IncrementClickListener(DateItem part, int max) {
			mPart=part;
			mMax=max;
		}

		public void onClick(View w) {
			int val=mInterval.getPart(mPart);
			// Pressing at mMax does nothing, so a part never goes above its limit.
			if(val<mMax){
				val++;
				mInterval.set(mPart, val);
				updateTexts();
			}
		}
	}

	/*
	 * Decrease one part of the interval by 1.
	 */
	protected class DecrementClickListener implements View.OnClickListener {
		protected DateItem mPart;
		protected int mMin;
		
		public DecrementClickListener(DateItem part, int min) {
			mPart=part;
			mMin=min;
		}
		
		public DecrementClickListener(DateItem part) {
			mPart=part;
			mMin=0;
		}

		public void onClick(View w) {
			int val=mInterval.getPart(mPart);
			// Pressing at mMin does nothing. mMin is 0 unless it is given.
			if(mMin<val){
				val--;
				mInterval.set(mPart, val);
				updateTexts();
			}
		}
	}
}
