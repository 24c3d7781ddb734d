/*
 * Shows the lesson or entry collections held in the static data as a filterable list, and lets the
 * user save, load, modify, remove or practice one. The "typeOfCollection" extra chooses which.
 * onCreate reads the extras, picks the source map and the labels for that mode, and builds
 * mAdapter through loadEntries and getSortedEntries. It then wires the filter box to the adapter's
 * filter. Tapping a row copies its name and comment into the edit fields. OK and Remove go through
 * performAction, which checks Config.lastData and either acts at once or asks through
 * showConfirmationDialog, whose Yes calls performActionAfterConfirmation. Modify and remove
 * recreate the activity to reload the list and set a static flag, so a later Cancel reminds the
 * user to save the file.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.adapters.CollectionListAdapter;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

public class CollectionBrowserDialog extends AppCompatActivity {
	
	/**
	 * Six mode codes read from the "typeOfCollection" extra; the first three work on collections
	 * of lessons, the last three on collections of entries.
	 */
	public final static int SAVE_COLLECTION_OF_LESSONS = 1000;
	public final static int LOAD_COLLECTION_OF_LESSONS = 1001;
	public final static int MODIFY_COLLECTION_OF_LESSONS = 1002;
	public final static int SAVE_COLLECTION_OF_ENTRIES = 1003;
	public final static int PRACTICE_COLLECTION_OF_ENTRIES = 1004;
	public final static int MODIFY_COLLECTION_OF_ENTRIES = 1005;
	
	/**
	 * True unless the caller passes false in the "doSort" extra, which makes the list keep the
	 * map's order.
	 */
	private boolean mSortAlphabetically = true;
	/**
	 * Chooses the source map, the labels and the branch taken in performAction and
	 * performActionAfterConfirmation.
	 */
	private int mTypeOfCollection;

	/**
	 * Name of the row last tapped, null until a row is tapped. Modify uses it as the key of the
	 * collection to change, while the name field may hold a new name.
	 */
	private String nameOfSelectedCollection;
    private EditText nameOfCollectionView;
    private EditText commentOfCollectionView;
    
    /**
     * Static, so it survives recreate(). It is set after a modify or remove and cleared when the
     * activity finishes through Cancel or a completed action.
     */
    private static boolean bShowMessageToSaveFile;
	
    /** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.dialog_collection_browser);
		ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        LayoutInflater inflater = LayoutInflater.from(this);
        // A custom scrollable title view replaces the default title, which is hidden by
        // setDisplayShowTitleEnabled(false).
        View titleview = inflater.inflate(R.layout.view_action_bar_scrollable, null);
        final TextView actionBarTitle = titleview.findViewById(R.id.action_bar_title);
        
        actionBar.setCustomView(titleview);		

        TextView description = findViewById(R.id.decription);
        
        nameOfCollectionView = findViewById(R.id.name_of_collection_edit);
        TextView nameOfCollectionLabel = findViewById(R.id.name_of_collection_label);
        nameOfCollectionLabel.setText(R.string.name_of_collection);
        
        commentOfCollectionView = findViewById(R.id.comment_of_collection_edit);
        TextView commentOfCollectionLabel = findViewById(R.id.comment_of_collection_label);
        commentOfCollectionLabel.setText(R.string.comment_of_collection);
        
	    Button btnCancel = findViewById(R.id.button_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            // The reminder shows only if a modify or remove happened on this screen since the
	            // last finishing action.
	            if (bShowMessageToSaveFile) {
	            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_remember_save), Toast.LENGTH_LONG).show();
	            }
	        	bShowMessageToSaveFile = false;
	            finish();
	        }
	    });
	    
	    final Button buttonRemoveOfCollection = findViewById(R.id.button_remove);
	    buttonRemoveOfCollection.setText(R.string.button_remove);
	    buttonRemoveOfCollection.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            // Only an exactly empty name is refused; a name of spaces passes to performAction.
	            if (nameOfCollectionView.getText().toString().equals("")) {
	            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_name_of_collection_not_empty), Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            // true marks a remove request; OK passes false.
	            performAction(true);
	        }
	    });
	    
	    final Button buttonOkOfCollection = findViewById(R.id.button_ok);
	    buttonOkOfCollection.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            if (nameOfCollectionView.getText().toString().equals("")) {
	            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_name_of_collection_not_empty), Toast.LENGTH_SHORT).show();
	            	return;
	            }
	            performAction(false);
	        }
	    });
	    
		Intent intent = getIntent();
		if (intent != null) {
			mSortAlphabetically = intent.getBooleanExtra("doSort",
					mSortAlphabetically);
    				// Without the extra the dialog opens in SAVE_COLLECTION_OF_LESSONS mode.
    				mTypeOfCollection = intent.getIntExtra("typeOfCollection", SAVE_COLLECTION_OF_LESSONS);
		}

		// Without data nothing can be listed, so the activity closes, and the return skips the
		// remaining setup.
		if (data == null) {
			finish();
			return;
		}

		// Starts empty, so a type matching none of the six codes shows an empty list with the
		// layout's default labels.
		ArrayList<Kvtml.Collect> entries = new ArrayList<Kvtml.Collect>();
    			if (mTypeOfCollection == SAVE_COLLECTION_OF_LESSONS) {
    				// The three lesson modes list data.collectionsOfLessons, and the three entry
    				// modes list data.collectionsOfEntries, each copied into a new list.
    				entries = new ArrayList<Kvtml.Collect>(data.collectionsOfLessons.values());
    				setTitle(getResources().getString(R.string.menu_save_collection_of_lessons));
		    actionBarTitle.setText(getResources().getString(R.string.menu_save_collection_of_lessons));
		    description.setText(R.string.description_save_collection_of_lessons);
		    buttonOkOfCollection.setText(R.string.button_save);
		    btnCancel.setText(R.string.button_cancel);
		} else if (mTypeOfCollection == LOAD_COLLECTION_OF_LESSONS) {
				entries = new ArrayList<Kvtml.Collect>(data.collectionsOfLessons.values());
				setTitle(getResources().getString(R.string.menu_load_collection_of_lessons));
				actionBarTitle.setText(getResources().getString(R.string.menu_load_collection_of_lessons));
				description.setText(R.string.description_load_collection_of_lessons);
				buttonOkOfCollection.setText(R.string.button_load);
				btnCancel.setText(R.string.button_cancel);
		} else if (mTypeOfCollection == MODIFY_COLLECTION_OF_LESSONS) {
	    			entries = new ArrayList<Kvtml.Collect>(data.collectionsOfLessons.values());
	    			setTitle(getResources().getString(R.string.menu_modify_collection_of_lessons));
	    actionBarTitle.setText(getResources().getString(R.string.menu_modify_collection_of_lessons));
	    description.setText(R.string.description_modify_collection_of_lessons);
	    buttonOkOfCollection.setText(R.string.button_modify);
	    btnCancel.setText(R.string.button_close);
	    // Only the two modify modes make the remove button visible here; they also relabel Cancel
	    // as Close.
	    buttonRemoveOfCollection.setVisibility(View.VISIBLE);
	        } else if (mTypeOfCollection == SAVE_COLLECTION_OF_ENTRIES) {
	    			entries = new ArrayList<Kvtml.Collect>(data.collectionsOfEntries.values());
	    			setTitle(getResources().getString(R.string.menu_save_collection_of_entries));
	    actionBarTitle.setText(getResources().getString(R.string.menu_save_collection_of_entries));
	    description.setText(R.string.description_save_collection_of_entries);
	    buttonOkOfCollection.setText(R.string.button_save);
	    btnCancel.setText(R.string.button_cancel);
	        } else if (mTypeOfCollection == PRACTICE_COLLECTION_OF_ENTRIES) {
	    			entries = new ArrayList<Kvtml.Collect>(data.collectionsOfEntries.values());
	    			setTitle(getResources().getString(R.string.menu_practice_collection_of_entries));
	    actionBarTitle.setText(getResources().getString(R.string.menu_practice_collection_of_entries));
	    description.setText(R.string.description_practice_collection_of_entries);
	    buttonOkOfCollection.setText(R.string.button_go);
	    btnCancel.setText(R.string.button_cancel);
	        } else if (mTypeOfCollection == MODIFY_COLLECTION_OF_ENTRIES) {
	    			entries = new ArrayList<Kvtml.Collect>(data.collectionsOfEntries.values());
	    			setTitle(getResources().getString(R.string.menu_modify_collection_of_entries));
	    actionBarTitle.setText(getResources().getString(R.string.menu_modify_collection_of_entries));
	    description.setText(R.string.description_modify_collection_of_entries);
	    buttonOkOfCollection.setText(R.string.button_modify);
	    btnCancel.setText(R.string.button_close);
	    buttonRemoveOfCollection.setVisibility(View.VISIBLE);
			}
		
		ListView list = findViewById(android.R.id.list);

		list.setTextFilterEnabled(false);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// The tapped collection fills both fields and is remembered by name. The user can
				// then edit the name field, for example to rename it on Modify, without losing
				// which collection was picked.
				final Kvtml.Collect collectionToEdit = (Kvtml.Collect) parent
						.getItemAtPosition(position);

				        	nameOfSelectedCollection = collectionToEdit.name;
				        	nameOfCollectionView.setText(collectionToEdit.name);
					        commentOfCollectionView.setText(collectionToEdit.comment);
			}
		});

		// loadEntries assigns mAdapter, so it has to run before setAdapter.
		loadEntries(entries);
		// mAdapter must already be set here, which loadEntries does unless it has called finish().
		list.setAdapter(mAdapter);

		mResultsNumText = findViewById(R.id.text_results_num);

		mFilterListener = new Filter.FilterListener() {

			// The count passed in is replaced by the adapter's current count. With filter text
			// that leaves 3 rows, this shows "Results: 3".
			public void onFilterComplete(int count) {
				if (mFilterText != null) {
					// Show the number of records in the list bolded
					count = mAdapter.getCount();
					mResultsNumText.setText(Html.fromHtml("<b>Results: </b>"
							+ String.format("%d", count)));
					mResultsNumText.setVisibility(View.VISIBLE);
				} else {
					// With no filter text the results line is hidden.
					mResultsNumText.setVisibility(View.GONE);
				}
			}
		};

		EditText filterText = findViewById(R.id.text_filter);
		filterText.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Blank or whitespace-only text counts as no filter. null is then passed to the
				// filter so the full list comes back.
				if (s != null && s.toString().trim().length() != 0) {
					mFilterText = s.toString();
				} else {
					mFilterText = null;
				}
				CollectionBrowserDialog.this.mAdapter.getFilter().filter(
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
	 * Acts on the typed name by mode. Save asks before overwriting an existing collection,
	 * otherwise saves at once. Load and practice require an existing collection. Modify requires a
	 * tapped row, and remove requires an existing name and then asks. Each check goes to
	 * Config.lastData rather than to data.
	 */
	private void performAction(boolean isRemove) {
    		if (mTypeOfCollection == SAVE_COLLECTION_OF_LESSONS) {
    			// If the typed name already names a collection of lessons, the overwrite question
    			// is shown first; a new name is saved without asking.
    			if (Config.lastData.existsCollectionOfLessons(nameOfCollectionView.getText().toString())) {
    				showConfirmationDialog(R.string.overwrite_collection, R.string.overwrite_collection_question, isRemove);
    			} else {
    				performActionAfterConfirmation(isRemove);
    			}
	} else if (mTypeOfCollection == LOAD_COLLECTION_OF_LESSONS) {
    		    if (Config.lastData.existsCollectionOfLessons(nameOfCollectionView.getText().toString())) {
    		    	// Loading happens in Config.lastData itself, so the result carries no extras,
    		    	// only RESULT_OK.
    		    	Config.lastData.loadCollectionOfLessons(nameOfCollectionView.getText().toString());
    		    	setResult(RESULT_OK, new Intent());
    			bShowMessageToSaveFile = false;
    		    	finish();
    		    } else {
    		    	    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_collection_does_not_exist), Toast.LENGTH_SHORT).show();
    		    }    			
	} else if (mTypeOfCollection == MODIFY_COLLECTION_OF_LESSONS) {
		    if (isRemove) {
		    	    if (Config.lastData.existsCollectionOfLessons(nameOfCollectionView.getText().toString())) {
		    	    	showConfirmationDialog(R.string.remove_collection, R.string.remove_collection_question, isRemove);
    			} else {
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_collection_does_not_exist), Toast.LENGTH_SHORT).show();
    			}
    		    } else {
    		    	    // Modify needs a row tapped first, because the name field alone may hold a
    		    	    // new name rather than an existing one.
    		    	    if (nameOfSelectedCollection == null) {
    		    		    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_a_collection_must_be_selected), Toast.LENGTH_SHORT).show();
    		    	    } else {
    		    	    	    // The collection is looked up by the tapped name and given the
    		    	    	    // fields' current name and comment.
    		    	    	    Config.lastData.getCollectionOfLessons(nameOfSelectedCollection).update(nameOfCollectionView.getText().toString(), commentOfCollectionView.getText().toString());
			    	initializeEditText();
				bShowMessageToSaveFile = true;
    		    		    // recreate() builds a fresh instance, which reloads the list from data
    		    		    // and resets nameOfSelectedCollection to null. The static flag set
    		    		    // just above survives it.
    		    		    recreate();
    		    	    }
    		    }
    		} else if (mTypeOfCollection == SAVE_COLLECTION_OF_ENTRIES) {
    			if (Config.lastData.existsCollectionOfEntries(nameOfCollectionView.getText().toString())) {
    				showConfirmationDialog(R.string.overwrite_collection, R.string.overwrite_collection_question, isRemove);
    			} else {
    				performActionAfterConfirmation(isRemove);
    			}
	} else if (mTypeOfCollection == PRACTICE_COLLECTION_OF_ENTRIES) {
    		    if (Config.lastData.existsCollectionOfEntries(nameOfCollectionView.getText().toString())) {
    		    	Intent collectionIntent = new Intent();
    		    	// Practice returns only the collection name under
    		    	// "name_of_collection_of_entries"; the caller does the practice.
    		    	collectionIntent.putExtra("name_of_collection_of_entries", nameOfCollectionView.getText().toString());
    		    	setResult(RESULT_OK, collectionIntent);
    			bShowMessageToSaveFile = false;
    		    	finish();
    		    } else {
    		    	    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_collection_does_not_exist), Toast.LENGTH_SHORT).show();
    		    }    			
	} else if (mTypeOfCollection == MODIFY_COLLECTION_OF_ENTRIES) {
		    if (isRemove) {
		    	    if (Config.lastData.existsCollectionOfEntries(nameOfCollectionView.getText().toString())) {
		    	    	showConfirmationDialog(R.string.remove_collection, R.string.remove_collection_question, isRemove);
    			} else {
    				Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_collection_does_not_exist), Toast.LENGTH_SHORT).show();
    			}
    		    } else {
    		    	    if (nameOfSelectedCollection == null) {
    		    		    Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_a_collection_must_be_selected), Toast.LENGTH_SHORT).show();
    		    	    } else {
    		    	    	    Config.lastData.getCollectionOfEntries(nameOfSelectedCollection).update(nameOfCollectionView.getText().toString(), commentOfCollectionView.getText().toString());
			    	initializeEditText();
				bShowMessageToSaveFile = true;
    		    		    recreate();
    		    	    }
    		    }
    		}
	}
	    
	/**
	 * The message is the question, a blank line, then the typed name. isRemove is captured for the
	 * Yes handler, and No only dismisses the dialog.
	 */
	private void showConfirmationDialog(int titleResId, int messageResId, boolean isRemove) {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	String message = getResources().getString(messageResId)+"\n\n"+nameOfCollectionView.getText().toString();
	    	builder.setTitle(titleResId)
	    	.setMessage(message)
	    	.setCancelable(true)
	    	.setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
	    	   public void onClick(DialogInterface dialog, int id) {
	    		   performActionAfterConfirmation(isRemove);
	    	   }
    	})
		   .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
    	   public void onClick(DialogInterface dialog, int id) {
			dialog.cancel();
    	   }
    	});
    	builder.create().show();
    }
    
	/**
	 * Runs either straight from performAction or after Yes. Only saving in both save modes and
	 * removing in both modify modes do anything here; other calls fall through with no effect.
	 */
	private void performActionAfterConfirmation(boolean isRemove) {
    		if (mTypeOfCollection == SAVE_COLLECTION_OF_LESSONS) {
	        	    Config.lastData.saveCollectionOfLessons(nameOfCollectionView.getText().toString(), commentOfCollectionView.getText().toString());
	    		// The save goes into Config.lastData only, so the toast reminds the user that the
	    		// file still has to be saved. The flag is cleared because the reminder has just
	    		// been shown.
	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_remember_save), Toast.LENGTH_LONG).show();
			bShowMessageToSaveFile = false;
	    	    finish();
		} else if (mTypeOfCollection == MODIFY_COLLECTION_OF_LESSONS) {
	    	    if (isRemove) {
		    	    Config.lastData.removeCollectionOfLessons(nameOfCollectionView.getText().toString());
		    	    initializeEditText();
			bShowMessageToSaveFile = true;
		    	recreate();
		    }
		} else if (mTypeOfCollection == SAVE_COLLECTION_OF_ENTRIES) {
	    	    	// Saving entries stores nothing here; the name and comment go back to the
	    	    	// caller in the result extras.
	    	    	Intent collectionIntent = new Intent();
	    	    	collectionIntent.putExtra("name_of_collection_of_entries", nameOfCollectionView.getText().toString());
	    	    	collectionIntent.putExtra("comment_of_collection_of_entries", commentOfCollectionView.getText().toString());
	    	    	setResult(RESULT_OK, collectionIntent);
	    		Toast.makeText(getApplicationContext(), getResources().getString(R.string.message_remember_save), Toast.LENGTH_LONG).show();
			bShowMessageToSaveFile = false;
	    	    finish();
		} else if (mTypeOfCollection == MODIFY_COLLECTION_OF_ENTRIES) {
	    	    if (isRemove) {
		    	    Config.lastData.removeCollectionOfEntries(nameOfCollectionView.getText().toString());
		    	    initializeEditText();
			bShowMessageToSaveFile = true;
			    recreate();
			}
		}
    }

	/**
	 * Clears both fields before recreate(), so no stale name or comment stays on screen.
	 */
	private void initializeEditText() {
    			nameOfCollectionView.setText("");
        		commentOfCollectionView.setText("");
	}
	
	/**
	 * Fills mAdapter from the given collections, sorted by name when "doSort" is true, otherwise
	 * in the order given.
	 */
	private void loadEntries(ArrayList<Kvtml.Collect> entries) {
		// Same guard as in onCreate, for callers that reach here without data.
		if (data == null) {
			finish();
			return;
		}

		ArrayList<Kvtml.Collect> listToUse = null;

		if (mSortAlphabetically) {
			// Sort the data by entry name
			listToUse = getSortedEntries(entries);
        	} else {
	        // Unsorted, the list keeps the order in which the chosen map returned its values.
	        listToUse = new ArrayList<Kvtml.Collect>();
	    	    listToUse.addAll(entries);
		}

		// A null from getSortedEntries, on missing data, an exception or a null element, ends the
		// activity with an error toast.
		if (listToUse == null) {
			Toast.makeText(this, R.string.error_loading_entries, Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		mAdapter = new CollectionListAdapter(this, R.id.rowtext, listToUse);
    }
    
    /**
     * Sorts the collections by name through a TreeSet and returns a new list, or null if data is
     * missing, sorting throws, or an element is null. Two collections whose names are exactly
     * equal compare as 0, so the TreeSet keeps only the first one added.
     */
    private ArrayList<Kvtml.Collect> getSortedEntries(ArrayList<Kvtml.Collect> entries) {
    		if (data == null) {
    			return null;
    		}
    		
    		// Names equal apart from case, such as "Verbs" and "verbs", are told apart by case, so
    		// the TreeSet keeps both.
    		SortedSet<Kvtml.Collect> sortedEntries = new TreeSet<Kvtml.Collect>(
				new Comparator<Kvtml.Collect>() {
					public int compare(Kvtml.Collect e1,
							Kvtml.Collect e2) {
						// Compare the name of the entries, ignoring case
						int result = e1.name.compareToIgnoreCase(e2.name);
						// The case-sensitive tie-break orders names equal apart from case. For
						// example, "banana", "apple" and "Banana" sort as "apple", "Banana",
						// "banana", since 'B' sorts before 'b'.
						return result != 0 ? result : e1.name.compareTo(e2.name);
					}
				});

		Object[] entriesToSort = null;
		try {
			// A null element or a null name makes the comparator throw, which the catch turns into
			// a null result.
			sortedEntries.addAll(entries);
			entriesToSort = sortedEntries.toArray();
		} catch (Exception e) {
			return null;
		}

		if (entriesToSort == null)
			return null;

		ArrayList<Kvtml.Collect> entryList = new ArrayList<Kvtml.Collect>();
		int numEntries = entriesToSort.length;

		for (int i = 0; i < numEntries; i++) {
			Kvtml.Collect entry = (Kvtml.Collect) entriesToSort[i];

			if (entry == null)
				return null;

			entryList.add(entry);
		}

		return entryList;
	}

	/**
	 * Replaced on every loadEntries.
	 */
	private CollectionListAdapter mAdapter;

    // To store the text the user entered in the text box
    private String mFilterText = null;

    // To display the number of results found
    private TextView mResultsNumText = null;

    /**
     * Created once in onCreate and passed to every filter call so the results line is refreshed.
     */
    private Filter.FilterListener mFilterListener;
    /**
     * Static, so it must be non-null when the activity is created; otherwise onCreate finishes at
     * once.
     */
    public static Kvtml data;
}
