/*
 * Lists the entries of the static Kvtml data, one language's text per row, and saves what is
 * listed as a named collection of the open file. onCreate reads the intent extras, picks the
 * display language and builds the adapter through loadEntries. The text box then drives the
 * adapter's filter, whose listener updates the result count. The language dialog rebuilds the
 * adapter and applies the current filter text again. Saving goes through CollectionBrowserDialog,
 * and onActivityResult writes the ids of the rows shown at that moment to Config.lastData.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.adapters.EntryListAdapter;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

/**
 * Lists the entries of data in one display language, with a prefix filter; the entries listed can
 * be saved as a collection of entries of the open file.
 */
public class EntryBrowserDialog extends AppCompatActivity {

	/**
	 * Request code of the collection dialog started to name the collection of entries.
	 */
	private static final int SAVE_COLLECTION_OF_ENTRIES = 1;

	/**
	 * Defaults to sorting; the "doSort" extra can turn it off, and the order then follows
	 * data.entries.
	 */
	private boolean mSortAlphabetically = true;
	/**
	 * Id of the language whose text is shown and sorted on, and passed to each new adapter.
	 */
	private String mDisplayLanguageId;
	private ListView mList;
	/**
	 * Replaced by loadEntries on every change of display language; the filter and the save both
	 * read whichever adapter is current.
	 */
	private EntryListAdapter mAdapter;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_entry_browser);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);

		Intent intent = getIntent();
		if (intent != null) {
			mSortAlphabetically = intent.getBooleanExtra("doSort",
					mSortAlphabetically);
			String windowTitle = intent.getStringExtra("windowTitle");
			if (windowTitle != null) {
				actionBar.setTitle(windowTitle);
			}
		}

		// Without data there is nothing to list, so the screen closes.
		if (data == null) {
			// Returning here skips the rest of onCreate, which reads data.
			finish();
			return;
		}

		// The question language, unless data does not know it: then its first language.
		mDisplayLanguageId = Config.getQuestionLangId();
		if (mDisplayLanguageId == null || !data.identifiers.containsKey(mDisplayLanguageId)) {
			// Falls back to the first key in the map's own order; identifiers must hold at least
			// one language here, or next() throws NoSuchElementException.
			mDisplayLanguageId = data.identifiers.keySet().iterator().next();
		}

		mList = findViewById(android.R.id.list);
		// Filtering runs only through the adapter's filter, called from the text box below, not
		// through the list's built-in text filter.
		mList.setTextFilterEnabled(false);

		// mAdapter must exist before the text box can change, since both the watcher and the
		// listener read it.
		loadEntries();

		mResultsNumText = findViewById(R.id.text_results_num);

		// The count is read from the adapter after filtering; it stays hidden while no filter text
		// is set.
		mFilterListener = new Filter.FilterListener() {

			public void onFilterComplete(int count) {
				if (mFilterText != null) {
					// Show the number of records in the list bolded
					count = mAdapter.getCount();
					mResultsNumText.setText(Html.fromHtml("<b>Results: </b>"
							+ String.format("%d", count)));
					mResultsNumText.setVisibility(View.VISIBLE);
				} else {
					mResultsNumText.setVisibility(View.GONE);
				}
			}
		};

		EditText filterText = findViewById(R.id.text_filter);
		filterText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank or whitespace-only text clears the filter, so the full list returns and
				// the count is hidden.
				if (s != null && s.toString().trim().length() != 0) {
					// The untrimmed text is what gets filtered; trimming only decides whether a
					// filter is set at all.
					mFilterText = s.toString();
				} else {
					mFilterText = null;
				}
				// mFilterText is set before filtering, so the listener, which runs afterwards,
				// sees the same value and shows or hides the count to match.
				EntryBrowserDialog.this.mAdapter.getFilter().filter(
						mFilterText, mFilterListener);
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// unused
			}

			public void afterTextChanged(Editable s) {
				// unused
			}
		});
	}

	/**
	 * Builds the adapter over data.entries in the display language: sorted by that language's
	 * text, ignoring case, when "doSort" is true (entries without that text last, by id),
	 * otherwise in the order of data.entries.
	 */
	private void loadEntries() {
		// An ArrayList: the adapter's filter casts its results to one.
		ArrayList<Kvtml.Entry> list = new ArrayList<Kvtml.Entry>(data.entries.values());

		if (mSortAlphabetically) {
			Collections.sort(list, new Comparator<Kvtml.Entry>() {
				// Texts are compared ignoring case, and entries without text go last. For example,
				// "apple", an entry with none and "Banana" sort as "apple", "Banana", then the
				// empty one. Two entries without text fall back to their ids, so the order stays
				// stable.
				public int compare(Kvtml.Entry e1, Kvtml.Entry e2) {
					String text1 = getDisplayText(e1);
					String text2 = getDisplayText(e2);
					if (text1 == null && text2 == null) {
						return e1.id.compareTo(e2.id);
					} else if (text1 == null) {
						return 1;
					} else if (text2 == null) {
						return -1;
					}
					return text1.compareToIgnoreCase(text2);
				}
			});
		}

		// The new adapter starts unfiltered over the full list.
		mAdapter = new EntryListAdapter(this, R.id.rowtext, list, mDisplayLanguageId);
		mList.setAdapter(mAdapter);
	}

	/**
	 * Text of the entry in the display language, or null when it has none or it is empty.
	 */
	private String getDisplayText(Kvtml.Entry entry) {
		Kvtml.Translation translation = entry.translations.get(mDisplayLanguageId);
		if (translation == null || translation.text == null || translation.text.length() == 0) {
			return null;
		}
		return translation.text;
	}

	/**
	 * Offers the languages of data by name; the one chosen becomes the display language, and the
	 * list is rebuilt and filtered again with the text in the filter box.
	 */
	private void showDisplayLanguageDialog() {
		final String[] ids = data.identifiers.keySet().toArray(new String[0]);
		String[] names = new String[ids.length];
		// Stays -1 when the current language is not among the ids, so no item is preselected.
		int checked = -1;
		for (int i = 0; i < ids.length; i++) {
			names[i] = data.identifiers.get(ids[i]).name;
			if (ids[i].equals(mDisplayLanguageId)) {
				checked = i;
			}
		}

		new AlertDialog.Builder(this)
				.setTitle(R.string.menu_display_language)
				.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mDisplayLanguageId = ids[which];
						// The rebuilt adapter lists everything, so the filter is applied again
						// only when filter text is set. Blank text already shows the full list.
						loadEntries();
						if (mFilterText != null) {
							mAdapter.getFilter().filter(mFilterText, mFilterListener);
						}
						dialog.dismiss();
					}
				})
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.entry_browser_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			finish();
			return true;
		} else if (itemId == R.id.option_display_language) {
			showDisplayLanguageDialog();
			return true;
		} else if (itemId == R.id.option_save_collection_of_entries) {
			// The collection belongs to the open file, also when data holds only some of its
			// entries (the statistics).
			CollectionBrowserDialog.data = Config.lastData;
			Intent intent = new Intent(this, CollectionBrowserDialog.class);
			// The extra carries CollectionBrowserDialog's own constant; the request code is this
			// class's constant, and onActivityResult checks only that one.
			intent.putExtra("typeOfCollection", CollectionBrowserDialog.SAVE_COLLECTION_OF_ENTRIES);
			startActivityForResult(intent, SAVE_COLLECTION_OF_ENTRIES);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Saves the entries listed now, filtered and in their order, under the name and comment the
	 * collection dialog sends back.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == SAVE_COLLECTION_OF_ENTRIES && resultCode == RESULT_OK) {
			List<String> idOfEntries = new ArrayList<String>();
			// The adapter's count after filtering, so only the rows visible now are saved, in
			// their listed order.
			for (int i = 0; i < mAdapter.getCount(); i++) {
				idOfEntries.add(mAdapter.getItem(i).id);
			}
			Config.lastData.saveCollectionOfEntries(
					intent.getStringExtra("name_of_collection_of_entries"),
					intent.getStringExtra("comment_of_collection_of_entries"),
					idOfEntries);
		}
	}

    // To store the text the user entered in the text box
    private String mFilterText = null;

    // To display the number of results found
    private TextView mResultsNumText = null;

    /**
     * Created in onCreate and shared by the text watcher and the language dialog, so both update
     * the count the same way.
     */
    private Filter.FilterListener mFilterListener;
    /**
     * Source of the entries listed; onCreate reads it, so it has to be set before this activity
     * starts.
     */
    public static Kvtml data;
}
