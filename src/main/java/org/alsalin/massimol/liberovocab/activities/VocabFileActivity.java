package org.alsalin.massimol.liberovocab.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.activities.test_types.FlashcardActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.MultipleChoiceActivity;
import org.alsalin.massimol.liberovocab.activities.test_types.WritingActivity;
import org.alsalin.massimol.liberovocab.dialogs.EntryBrowserDialog;
import org.alsalin.massimol.liberovocab.helpers.StatsOpenHelper;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlFileReader;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlParserWithSax;
import org.alsalin.massimol.liberovocab.kvtml.KvtmlWriter;

/**
 * Main input file activity.
 *
 */
public class VocabFileActivity extends BaseMenuActivity {
	private String mLoadingText;

	private TextView mTextViewForActionBar;

	private Button mStatsButton; // set visible only if there are previous stats

	// progress dialog: each screen has its own, so a parse left over from a screen that is gone
	// dismisses only that screen's dialog
	private ProgressDialog mProgressDialog;
	private Handler mProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			mProgressDialog.setProgress(msg.arg1);
		}
	};
	/**
	 * Called from the parsing thread, so it never touches the dialog directly; the handler applies
	 * the progress on its own thread.
	 */
	private KvtmlFileReader.OnReadingFileListener mOnReadingFileListener = new KvtmlFileReader.OnReadingFileListener() {
        public void onReadingFile (long bytesRead, long totalBytes) {
            Message msg = mProgressHandler.obtainMessage();
            // Progress is counted in bytes, the same unit as the dialog maximum set from
            // getFileSize().
            msg.arg1 = (int) bytesRead;
            mProgressHandler.sendMessage(msg);
        }
	};

	private static String sFilename = ""; // current filename

	private String mLastFilename = ""; // name of the loaded file

    private MenuItem mClearStatsMenu;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_vocab_file);

		// customize action bar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);

		// set custom layout
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);

		LayoutInflater inflator = LayoutInflater.from(this);
		View view = inflator.inflate(R.layout.view_action_bar_scrollable, null);
		mTextViewForActionBar = view
				.findViewById(R.id.action_bar_title);

		actionBar.setCustomView(view);

		// check intent: open file from filesystem
		Intent intent = getIntent();
		Uri uri = intent.getData();
		if (uri != null) {
			String pathname = uri.getSchemeSpecificPart();
			final int numSlashes = 2;
			pathname = pathname.substring(numSlashes);
			if (pathname.length() <= 0) {
				Toast.makeText(getApplicationContext(),
						R.string.error_file_not_found, Toast.LENGTH_SHORT)
						.show();
				finish();
				return;
			} else {
				Config.inputFile = new File(pathname);
				if (!Config.inputFile.exists()) {
					Toast.makeText(getApplicationContext(),
							R.string.error_file_not_found, Toast.LENGTH_SHORT)
							.show();
					finish();
					return;
				}
				Config.load(this);
				Config.insertRecentFile(pathname);
				Config.saveRecentFilesList();
			}
		}

		mLoadingText = getResources().getString(R.string.loading_label);

		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

		// With no data URI, Config.inputFile must already be set before this activity starts. The
		// name, without the path, is the key for stats lookups.
		sFilename = Config.inputFile.getName(); // for stats

		loadKvtmlData();
	}


	/**
	 * Read kvtml file and call initialize() method.
	 *
	 */
	private void loadKvtmlData() {
		try {
			// set text on title
			setTitle(mLoadingText);

			// The last file's data must not pass for this one while, or if, parsing fails.
			Config.lastData = null;

			// load file and parse data with sax
			final KvtmlParserWithSax parser = new KvtmlParserWithSax(
					Config.inputFile.getPath());
			mLastFilename = Config.inputFile.getName();

			KvtmlFileReader kvtmlFileReader = parser.getFileReader();
			kvtmlFileReader
					.setOnReadingFileListener(mOnReadingFileListener);

			mProgressDialog.setProgress(0);
			// The maximum is the file size in bytes, matching the bytesRead values sent by the
			// listener.
			mProgressDialog.setMax((int) kvtmlFileReader.getFileSize());
			mProgressDialog.setMessage(new File(mLastFilename).getName());

			mProgressDialog.show();

			// create new thread:
			Thread thread = new Thread(new Runnable() {
				public void run() {
					// expensive operation
					try {
						// Parse errors are only printed, so Config.lastData may be null or
						// unusable afterwards; initialize() rejects such data on the UI thread.
						Config.lastData = parser.parse();

						Config.inizializeLanguages();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Dialog and view changes must run on the UI thread, so they are posted there
					// once parsing ends, whether or not it succeeded.
					Runnable runnable = new Runnable() {
						public void run() {
							mProgressDialog.dismiss();
							initialize();
							if (!isFinishing()) {
								setTitleInActionBar();
							}
						}
					};

					// update ui (this is run on ui thread)
					runOnUiThread(runnable);
				}
			});

			thread.start();

		} catch (Exception e) {
			// A file that cannot be opened, e.g. deleted since it was listed, is refused as one
			// that fails to parse.
			e.printStackTrace();
			initialize();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.file_menu, menu);
        // The reset stats entry is expected to be the first item of file_menu. It may be created
        // after toggleMenuButtons has run, hence that method's null check.
        mClearStatsMenu = menu.getItem(0);
		return true;
	}

	/**
	 * Create gui and set actions.
	 */
	private void initialize() {
		// Only KVTML version "2.0" is accepted. A file that is rejected is removed from the recent
		// list, so it is not offered again.
		if (Config.lastData == null || Config.lastData.version == null
				|| !Config.lastData.version.equals("2.0")) {
			Toast.makeText(this,
					R.string.error_unsupported_kvtml_format,
					Toast.LENGTH_LONG).show();
			Config.removeRecentFile(Config.inputFile.getAbsolutePath());
			finish();
			return;
		}
		if (Config.lastData.identifiers == null
				|| Config.lastData.identifiers.size() == 0) {
			Toast.makeText(this, R.string.error_no_identifier,
					Toast.LENGTH_LONG).show();
			Config.removeRecentFile(Config.inputFile.getAbsolutePath());
			finish();
			return;
		}

		// With a single identifier the multiple choice and writing tests are hidden; flashcards
		// and browsing stay available.
		boolean singleIdentifier = (Config.lastData.identifiers.size() == 1);

		// set text on title
		setTitle(getResources().getString(R.string.title_back_to_main_menu));

		TextView textViewFilename = findViewById(R.id.text_filename);
		// For example, "words.kvtml" is shown as "words".
		String filenameWithoutExt = Config.inputFile.getName().replace(
				".kvtml", "");
		textViewFilename.setText(filenameWithoutExt);

		// multiple choice
		Button button = findViewById(R.id.button_multiple_choice);
		if (singleIdentifier == false) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// A file without lessons goes straight to the test. Otherwise FilterActivity
					// is opened and receives the test class name under "target_activity".
					if (Config.lastData.lessons.isEmpty()) {
						Intent intent = new Intent(VocabFileActivity.this,
								MultipleChoiceActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(VocabFileActivity.this,
								FilterActivity.class);
						intent.putExtra("target_activity",
								MultipleChoiceActivity.class.getName());
						startActivity(intent);
					}
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}

		// qna
		button = findViewById(R.id.button_qna);
		if (singleIdentifier == false) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (Config.lastData.lessons.isEmpty()) {
						Intent intent = new Intent(VocabFileActivity.this,
								WritingActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent(VocabFileActivity.this,
								FilterActivity.class);
						intent.putExtra("target_activity",
								WritingActivity.class.getName());
						startActivity(intent);
					}
				}
			});
		} else {
			button.setVisibility(View.GONE);
		}

		// flashcards
		button = findViewById(R.id.button_fc);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (Config.lastData.lessons.isEmpty()) {
					Intent intent = new Intent(VocabFileActivity.this,
							FlashcardActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(VocabFileActivity.this,
							FilterActivity.class);
					intent.putExtra("target_activity",
							FlashcardActivity.class.getName());
					startActivity(intent);
				}
			}
		});

		// browse entries
		button = findViewById(R.id.button_browse);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog reads its entries from this static field, so it must be set before
				// the activity is started.
				EntryBrowserDialog.data = Config.lastData;
				Intent intent = new Intent(VocabFileActivity.this,
						EntryBrowserDialog.class);

				intent.putExtra("doSort", true);

				String filenameWithoutExt = Config.inputFile.getName().replace(
						".kvtml", "");
				intent.putExtra("windowTitle", filenameWithoutExt);

				startActivity(intent);
			}
		});

		// statistics
		mStatsButton = findViewById(R.id.button_statistics);
		mStatsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// get top N mistaken
				StatsOpenHelper db = StatsOpenHelper
						.getInstance(VocabFileActivity.this, -1);
				long fileId = db.getFileId(sFilename);
				// A file id below 1 means no stats record exists for this file, so nothing is
				// shown.
				if (fileId < 1) {
					return;
				}
				HashMap<String, Kvtml.Entry> map = db.getTopMistaken(fileId,
						Config.numMaxStatistic);
				if (map == null) {
					return;
				}

				// Only the top mistaken entries are shown. doSort is false, so they keep the order
				// from getTopMistaken.
				EntryBrowserDialog.data = Config.lastData
						.cloneFromEntries(map);

				// show dialog with top N mistaken entries
				Intent intent = new Intent(VocabFileActivity.this,
						EntryBrowserDialog.class);
				intent.putExtra("doSort", false);
				intent.putExtra("windowTitle",
						getResources().getString(R.string.title_stats));
				startActivity(intent);
			}
		});

		// Must run after mStatsButton is assigned; before that, toggleMenuButtons skips the stats
		// button.
		toggleMenuButtons();

		// The menu is shown only after the data has passed the checks above.
		mMenuLayout.setVisibility(View.VISIBLE);
	}


	/**
	 * Sets up the action bar title. Format: "questionLangId? » answerLangId"
	 * 
	 */
	private void setTitleInActionBar() {
		String fromLangId = Config.getQuestionLangId();
		String toLangId = Config.getAnswerLangId();

		// FIXME: use country name abbreviation?
		String fromLangName = Config.lastData.identifiers.get(fromLangId).name;
		String toLangName = Config.lastData.identifiers.get(toLangId).name;

		if (fromLangName.contains(" ")) {
			fromLangName = fromLangName.split(" ")[0]; // first word
		}
		if (toLangName.contains(" ")) {
			toLangName = toLangName.split(" ")[0]; // first word
		}

		// For ids "en" and "it" named "English US" and "Italian" this gives "en-English? »
		// it-Italian".
		String title = String.format(
				"%s? » %s",
				fromLangId + "-" + fromLangName, toLangId + "-" + toLangName
				);

		mTextViewForActionBar.setText(title);
	}

	@Override
	protected void onDestroy() {
		// The dialog goes with the screen, so the parse's later dismiss does nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// onResume can run before the background parse ends, while Config.lastData or its
			// identifiers are still missing.
			setTitleInActionBar();
		} catch ( NullPointerException e ) {
			// sometimes Config.lastData is not valid (so that the action bar
			// can't be set up, for example when reading from intent)
		}
	}

	// goes back to main menu
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The repeat count check means a held back key goes home only once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return goHome();
		}

		return super.onKeyDown(keyCode, event);
	}

	// If the MenuItem contains an intent, then selecting the item will cause an
	// Activity to be
	// started. You can either include an Intent object in the declaration of
	// the menu item so that
	// the Android system starts the Activity when the item is selected, or you
	// can use the standard
	// approach and handle the click event in the appropriate callback method.
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Handle item selection
		final int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			return goHome();
		} else if ( itemId == R.id.option_reset_file_stats) {
            // prompt for delete confirmation
            new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_reset_file_stats)
                    .setMessage(R.string.message_really_clear_file_stats)
                    .setPositiveButton(R.string.button_yes,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    StatsOpenHelper db = StatsOpenHelper
                                            .getInstance(VocabFileActivity.this, 0);
                                    // Stats are keyed by file name, not full path, matching
                                    // sFilename and hasStats.
                                    long fileId = db.getFileId(new File(mLastFilename).getName());
                                    db.clearFileStats(fileId);
                                }
                            })
                    .setNegativeButton(R.string.button_no, null).show();

            return true;
		} else if (itemId == R.id.option_save_file) {
			try {
				KvtmlWriter.write(Config.lastData, Config.inputFile);
				Toast.makeText(this, R.string.message_file_saved, Toast.LENGTH_SHORT).show();
			} catch (IOException e) {
				Toast.makeText(this, R.string.error_file_not_saved, Toast.LENGTH_LONG).show();
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Go back to main menu.
	 */
	public boolean goHome() {
		Intent intent = new Intent(getApplicationContext(),
				MainMenuActivity.class);
		// CLEAR_TOP brings an existing main menu forward and closes the activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);

		// close this activity
		finish();

		return true;
	}

	/**
	 * Enables or hides menu buttons according to the presence of some data.<br>
	 * For example, we have buttons for stats and logs: make them visible only
	 * when needed (if there are data available).
	 * 
	 */
	protected void toggleMenuButtons() {
		if (mStatsButton != null) {
			StatsOpenHelper db = StatsOpenHelper
					.getInstance(getApplicationContext(), -1);
			boolean hasStats = db.hasStats(mLastFilename);
			mStatsButton.setVisibility(hasStats ? View.VISIBLE : View.GONE);
            if ( mClearStatsMenu != null ) {
                mClearStatsMenu.setVisible(hasStats);
            }
		}

		super.toggleMenuButtons();
	}

}
