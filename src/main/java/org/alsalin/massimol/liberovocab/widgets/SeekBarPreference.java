package org.alsalin.massimol.liberovocab.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.R;

/**
 * A dialog preference that picks an integer between minValue and maxValue with a seek bar.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	
	private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
    
    private static final String ATTR_DEFAULT_VALUE="defaultValue";
    private static final String ATTR_MAX_VALUE="maxValue";
    private static final String ATTR_MIN_VALUE="minValue";

    private static final String PREFERENCE_NS="http://schemas.android.com/apk/res-auto";

    private SeekBar mSeekBar=null;
    private TextView mValueText=null;
    private String mSummaryText=null;

    /**
     * The minimum value.
     */
    private int mMinValue=0;
    /**
     * The maximum value.
     */
    private int mMaxValue=10;
    /**
     * The progress value.
     */
    private int mProgress=mMinValue;
    /**
     * The default value.
     */
    private int mDefaultValue=mMinValue;

    /**
     * Constructor
     * 
     * @param context The context
     * @param attrs The attributes of the XML tag that is inflating the
     *           preference
     */
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// minValue and maxValue come from the app namespace, with defaults 0 and 10.
		mMinValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MIN_VALUE, mMinValue);
		mMaxValue=attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_MAX_VALUE, mMaxValue);
		// An android:defaultValue in the XML is the start value; a persisted value replaces it in
		// onSetInitialValue, once the preference can read it.
		mProgress=attrs.getAttributeIntValue(ANDROID_NS, ATTR_DEFAULT_VALUE, getPersistedInt(mDefaultValue));
		
		setPersistent(true);
	}
	
	@Override
    protected View onCreateDialogView() {
        LayoutInflater inflater;

        inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView=inflater.inflate(R.layout.dialog_seekbar_preference, null);
        mValueText=myView.findViewById(R.id.seek_preference_text);
        mValueText.setText(String.valueOf(mProgress));
        mSeekBar=myView.findViewById(R.id.seek_preference_bar);
        // The bar runs from 0 to max minus min, shifted by the minimum. With min 5 and max 20 the
        // bar spans 0 to 15, and a value of 12 sits at 7.
        mSeekBar.setMax(mMaxValue-mMinValue);
        mSeekBar.setProgress(mProgress-mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);
        return(myView);
    }
	
	@Override
    public void onProgressChanged(SeekBar seek, int newProgress, boolean fromTouch) {
		// Each move shows the value; the change listener hears of it and it is persisted only when
		// the dialog closes with OK.
		mProgress=newProgress+mMinValue;
		mValueText.setText(String.valueOf(mProgress));
    }

    public void onStartTrackingTouch(SeekBar seek) {}
    public void onStopTrackingTouch(SeekBar seek) {}

    public void setSummaryPrefixText(int aId) {
    	mSummaryText=getContext().getResources().getString(aId);
    }
    
    @Override
    public void setDefaultValue(Object aValue) {
    	// A null default leaves the current value unchanged.
    	if(aValue==null) return;
    	mDefaultValue=(Integer)aValue;
    	mProgress=mDefaultValue;
    	persistInt(mProgress);
    	if(mSeekBar!=null) {
    		mSeekBar.setProgress(mDefaultValue-mMinValue);
    	}
    }

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Cancel drops the moves: the value is the persisted one again.
		if(!positiveResult) {
			mProgress=getPersistedInt(mProgress);
			return;
		}
		callChangeListener(mProgress);
        if(shouldPersist())
	        persistInt(mProgress);
        notifyChanged();
	}
	
	@Override
	public CharSequence getSummary() {
		// This is the prefix set by setSummaryPrefixText, followed by the current value.
		return (String.format("%s %s", mSummaryText, mProgress));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		if(restorePersistedValue) mProgress=getPersistedInt(mProgress);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return(mDefaultValue);
	}
}
