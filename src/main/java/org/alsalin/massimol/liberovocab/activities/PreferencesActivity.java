/*
 * Shows the app's settings screen from the XML resource R.xml.preferences and keeps each setting
 * in step with static fields of Config. Config is written back through Config.save only when the
 * activity is destroyed. onCreate stores the activity in a static context, goes full screen, sets
 * the action bar title and installs MyPreferenceFragment. The fragment looks up each preference by
 * key, seeds it from Config and attaches a listener that copies every accepted change back into
 * Config. The activity and the static nested fragment share two static fields: the context used
 * for dialogs and stats access, and the clear-stats preference, which updateScreen enables only
 * while stats exist. Three confirm dialogs clear the stats, the cache or the stored settings, and
 * each ends by calling updateScreen.
 */
package org.alsalin.massimol.liberovocab.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceFragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.StatsOpenHelper;
import org.alsalin.massimol.liberovocab.widgets.AudioBaseFolderListPreference;
import org.alsalin.massimol.liberovocab.widgets.IntervalPreference;
import org.alsalin.massimol.liberovocab.widgets.SeekBarPreference;

public class PreferencesActivity extends AppCompatActivity {

    /**
     * Static so that the static nested fragment and its anonymous listeners can build dialogs and
     * open StatsOpenHelper without holding an activity reference. It is assigned in onCreate
     * before the fragment is created, so it is set before any listener can run.
     */
    private static Context activityContext;
    /**
     * Assigned by MyPreferenceFragment.onCreate and null until then; updateScreen checks for null
     * because it can run before the fragment has been created.
     */
    private static Preference mClearStatsPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Remove notification bar
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Must be assigned before the fragment is installed, because the fragment's dialogs and
        // the stats helper use this context.
        activityContext = this;

        // Enable the home button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);

        // The title comes from a string resource, so it follows the device language.
        actionBar.setTitle(getResources().getString(R.string.preferences_window_label));

        // Display the fragment as the main content.
        PreferenceFragment mPreferenceFragment = new MyPreferenceFragment();
        // commit() only schedules the transaction, so the fragment's onCreate may not have run yet
        // when updateScreen is called just below. The call in onResume covers that case.
        getFragmentManager().beginTransaction().replace(android.R.id.content, mPreferenceFragment).commit();

        updateScreen();
    }

    /**
     * Opens StatsOpenHelper with the shared context, asks hasStats(), and enables the clear-stats
     * entry only when it returns true. The helper is closed again right away. It is called on
     * create, on resume and after each confirm dialog, and it does nothing while the preference is
     * still null.
     */
    protected static void updateScreen() {
        if (mClearStatsPreference != null) {
            StatsOpenHelper mStatsOpenHelper = StatsOpenHelper.getInstance(activityContext, 0);
            mClearStatsPreference.setEnabled(mStatsOpenHelper.hasStats());
            mStatsOpenHelper.close();
        }
    }

    @Override
    protected void onDestroy() {
        // Persists every value the listeners wrote into Config. The listeners only change the
        // in-memory fields, so this call is what keeps the changes. It runs before
        // super.onDestroy.
        Config.save();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the stats state, which may have changed while another activity was in front.
        updateScreen();
    }

    /**
     * Static nested fragment, so it reaches the activity's state only through the two static
     * fields and Config.
     */
    public static class MyPreferenceFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // All preferences of the preferences list.
            addPreferencesFromResource(R.xml.preferences);

            // Every key looked up in this method must exist in R.xml.preferences, because
            // findPreference returns null for an unknown key and the next call would then throw.
            mClearStatsPreference = findPreference("clearStats");
            // A click only opens a confirm dialog; the stats are cleared only on the positive
            // button. Returning true marks the click as handled.
            mClearStatsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {

                    // Get the AlertDialog Builder
                    AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                    // Set attributes to the AlertDialog
                    builder.setTitle(R.string.pref_reset_stats)
                            .setMessage(R.string.message_really_clear_global_stats)
                            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Same helper arguments as updateScreen. The helper is closed
                                    // once all stats are cleared, and updateScreen then re-checks
                                    // hasStats so the entry's enabled state follows the new data.
                                    StatsOpenHelper mStatsOpenHelper = StatsOpenHelper.getInstance(activityContext, 0);
                                    mStatsOpenHelper.clearAllStats();
                                    mStatsOpenHelper.close();
                                    updateScreen();
                                }
                            })
                            .setNegativeButton(R.string.button_no, null);

                    // Create and show the AlertDialog
                    builder.show();

                    return true;
                }
            });

            // Each seek bar starts at the current Config value through setDefaultValue, and its
            // listener casts newValue to int. The widget must therefore deliver an Integer, or the
            // cast throws ClassCastException.
            SeekBarPreference mChoiceNumberSeekBarPreference = (SeekBarPreference) findPreference("choiceNumber");
            mChoiceNumberSeekBarPreference.setDefaultValue(Config.choiceNumber);
            mChoiceNumberSeekBarPreference.setSummaryPrefixText(R.string.summary_current_number);
            mChoiceNumberSeekBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.choiceNumber = (int) newValue;
                    return true;
                }
            });

            SeekBarPreference mDistanceLimitTouchSeekBarPreference = (SeekBarPreference) findPreference("distanceLimitTouch");
            mDistanceLimitTouchSeekBarPreference.setDefaultValue(Config.distanceLimitTouch);
            mDistanceLimitTouchSeekBarPreference.setSummaryPrefixText(R.string.summary_current_number);
            mDistanceLimitTouchSeekBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.distanceLimitTouch = (int) newValue;
                    return true;
                }
            });

            SeekBarPreference mMaxRecentFilesNumSeekBarPreference = (SeekBarPreference) findPreference("maxRecentFilesNum");
            mMaxRecentFilesNumSeekBarPreference.setSummaryPrefixText(R.string.summary_current_number);
            mMaxRecentFilesNumSeekBarPreference.setDefaultValue(Config.maxRecentFilesNum);
            mMaxRecentFilesNumSeekBarPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.maxRecentFilesNum = (int) newValue;
                    return true;
                }
            });

            // Same pattern as the other seek bars. Only the order of setDefaultValue and
            // setSummaryPrefixText differs from some of them.
            SeekBarPreference mNumMaxStatisticPreference = (SeekBarPreference) findPreference("numMaxStatistic");
            mNumMaxStatisticPreference.setDefaultValue(Config.numMaxStatistic);
            mNumMaxStatisticPreference.setSummaryPrefixText(R.string.summary_current_number);
            mNumMaxStatisticPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.numMaxStatistic = (int) newValue;
                    return true;
                }
            });

            // ListPreference holds its entries as strings, so the long delay is shown and selected
            // through String.valueOf, and the summary adds the unit.
            final ListPreference mQuestionDelayListPreference = (ListPreference) findPreference("questionDelay");
            mQuestionDelayListPreference.setValue(String.valueOf(Config.questionDelay));
            mQuestionDelayListPreference.setSummary(String.valueOf(Config.questionDelay) + " ms");
            mQuestionDelayListPreference
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        // Updates the summary before parsing. For an entry "500", the summary
                        // becomes "500 ms" and Config.questionDelay becomes 500L. An entry that is
                        // not a plain integer would make Long.valueOf throw NumberFormatException.
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            preference.setSummary(String.valueOf(newValue) + " ms");
                            Config.questionDelay = Long.valueOf(String.valueOf(newValue));
                            return true;
                        }
                    });

            // Values array and labels array are parallel. The stored value is compared with
            // values[0] and values[1], and anything else, including a value not in the array,
            // falls through to labels[2]. Both arrays must therefore hold at least the indexed
            // entries.
            final ListPreference mFullOrShortMessageForHiddenQuestionTextListPreference = (ListPreference) findPreference("fullOrShortMessageForHiddenQuestionText");
            mFullOrShortMessageForHiddenQuestionTextListPreference.setValue(Config.getFullOrShortMessageForHiddenQuestionTextValue());
            if (Config.getFullOrShortMessageForHiddenQuestionTextValue().
                    equals(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[0])) {
                mFullOrShortMessageForHiddenQuestionTextListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[0]);
            } else if (Config.getFullOrShortMessageForHiddenQuestionTextValue().
                    equals(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[1])) {
                mFullOrShortMessageForHiddenQuestionTextListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[1]);
            } else {
                mFullOrShortMessageForHiddenQuestionTextListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[2]);
            }

            // Stores the new value in Config first, then repeats the same three-way value-to-label
            // mapping used when the screen is built. A change to either array or to the mapping
            // has to be made in both places.
            mFullOrShortMessageForHiddenQuestionTextListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String) newValue;
                    Config.setFullOrShortMessageForHiddenQuestionTextValue(value);
                    if (value.equals(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[0])) {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[0]);
                    } else if (value.equals(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[1])) {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[1]);
                    } else {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_labels)[2]);
                    }
                    return true;
                }
            });

            // Same three-way mapping as the hidden-question list, except the third label is
            // followed by a blank line and the path Config holds. Example: for a value other than
            // values[0] and values[1], the summary reads labels[2], then an empty line, then
            // Config.getBaseDirectoryForAudioFilesOtherPath().
            final AudioBaseFolderListPreference mBaseDirectoryForAudioFILESListPreference = (AudioBaseFolderListPreference) findPreference("baseDirectoryForAudioFiles");
            mBaseDirectoryForAudioFILESListPreference.setValue(Config.getBaseDirectoryForAudioFilesValue());
            if (Config.getBaseDirectoryForAudioFilesValue().
                    equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[0])) {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[0]);
            } else if (Config.getBaseDirectoryForAudioFilesValue().
                    equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[1])) {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[1]);
            } else {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[2] +
                        "\n\n" +
                        Config.getBaseDirectoryForAudioFilesOtherPath());
            }

            // The path appended in the third case is whatever Config holds when this listener
            // runs. onResume rebuilds the summary from Config again each time the fragment comes
            // back.
            mBaseDirectoryForAudioFILESListPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String value = (String) newValue;
                    Config.setBaseDirectoryForAudioFilesValue(value);
                    if (value.equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[0])) {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_base_directory_for_audio_files_labels)[0]);
                    } else if (value.equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[1])) {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_base_directory_for_audio_files_labels)[1]);
                    } else {
                        preference.setSummary(getResources().
                                getStringArray(R.array.pref_base_directory_for_audio_files_labels)[2] +
                                "\n\n" +
                                Config.getBaseDirectoryForAudioFilesOtherPath());
                    }
                    return true;
                }
            });

            // One IntervalPreference per entry of Config.practiceIntervals, with keys "leitner1",
            // "leitner2" and so on. The XML must define a preference for each index up to the
            // array length. An empty array skips the block.
            int practiceIntervalsLength = Config.practiceIntervals.length;
            if (practiceIntervalsLength > 0) {
                for (int i = 0; i < practiceIntervalsLength; i++) {
                    // %s formats the boxed i + 1, so i = 0 looks up "leitner1".
                    IntervalPreference mIntervalPreference = (IntervalPreference) findPreference(String.format("leitner%s", i + 1));
                    mIntervalPreference.setDefaultValue(Config.practiceIntervals[i]);
                    mIntervalPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The index comes from the key instead of the loop variable, so one
                            // listener body works for every row. Example:
                            // "leitner3".split("leitner") gives ["", "3"], so the value is stored
                            // at index 2.
                            int currentLineNumber = Integer.valueOf(String.valueOf(preference.getKey()).split("leitner")[1]);
                            // Intervals are kept as strings in Config, so the new value is stored
                            // as String.valueOf(newValue) with no parsing.
                            Config.practiceIntervals[currentLineNumber - 1] = String.valueOf(newValue);
                            return true;
                        }
                    });
                }
            }

            // The checkbox rows each seed their checked state from the matching Config boolean.
            // Each listener goes through toString and Boolean.valueOf, so only a value whose text
            // is "true" (ignoring case) sets true; anything else sets false.
            CheckBoxPreference mForceChoiceNumberCheckBoxPreference = (CheckBoxPreference) findPreference("forceChoiceNumber");
            mForceChoiceNumberCheckBoxPreference.setChecked(Config.forceChoiceNumber);
            mForceChoiceNumberCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.forceChoiceNumber = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            CheckBoxPreference mForceQuestionWithSoundCheckBoxPreference = (CheckBoxPreference) findPreference("forceQuestionWithSound");
            mForceQuestionWithSoundCheckBoxPreference.setChecked(Config.forceQuestionWithSound);
            mForceQuestionWithSoundCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.forceQuestionWithSound = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            CheckBoxPreference mReplaceSeparatorCharCheckBoxPreference = (CheckBoxPreference) findPreference("replaceSeparatorChar");
            mReplaceSeparatorCharCheckBoxPreference.setChecked(Config.replaceSeparatorChar);
            mReplaceSeparatorCharCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.replaceSeparatorChar = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            CheckBoxPreference mShowDiagnosticMessageForAudioCheckBoxPreference = (CheckBoxPreference) findPreference("showDiagnosticMessageForAudio");
            mShowDiagnosticMessageForAudioCheckBoxPreference.setChecked(Config.showDiagnosticMessageForAudio);
            mShowDiagnosticMessageForAudioCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.showDiagnosticMessageForAudio = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            // Same checkbox pattern; only the Config field written differs.
            CheckBoxPreference mScanDirectoriesCheckBoxPreference = (CheckBoxPreference) findPreference("scanDirectories");
            mScanDirectoriesCheckBoxPreference.setChecked(Config.scanDirectories);
            mScanDirectoriesCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.scanDirectories = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            CheckBoxPreference mConfirmExitCheckBoxPreference = (CheckBoxPreference) findPreference("confirmExit");
            mConfirmExitCheckBoxPreference.setChecked(Config.confirmExit);
            mConfirmExitCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.confirmExit = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            CheckBoxPreference mConfirmProgressCheckBoxPreference = (CheckBoxPreference) findPreference("confirmProgress");
            mConfirmProgressCheckBoxPreference.setChecked(Config.confirmProgress);
            mConfirmProgressCheckBoxPreference.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    Config.confirmProgress = Boolean.valueOf(newValue.toString());
                    return true;
                }
            });

            // The summary is the resource text, then the current value, then a closing quote
            // character, so the resource string is expected to end with an opening quote.
            final EditTextPreference mStartStringToBeRemovedInPathEditTextPreference = (EditTextPreference) findPreference("startStringToBeRemovedInPath");
            mStartStringToBeRemovedInPathEditTextPreference.setText(Config.getStartStringToBeRemovedInPath());
            mStartStringToBeRemovedInPathEditTextPreference.setSummary(getResources()
                    .getString(R.string.pref_start_string_to_be_removed_in_path_summary) +
                    Config.getStartStringToBeRemovedInPath() + "\"");
            mStartStringToBeRemovedInPathEditTextPreference
                    .setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
                        public boolean onPreferenceChange(Preference preference, Object newValue) {
                            // The summary is built from the getter after the setter runs, so it
                            // shows what Config actually kept for the new text.
                            Config.setStartStringToBeRemovedInPath(newValue.toString());
                            preference.setSummary(getResources()
                                    .getString(R.string.pref_start_string_to_be_removed_in_path_summary) +
                                    Config.getStartStringToBeRemovedInPath() + "\"");
                            return true;
                        }
                    });

            // Cache clearing also sits behind a confirm dialog. updateScreen runs afterwards,
            // although only the stats entry depends on it.
            Preference clearCachePreference = findPreference("clearCache");
            clearCachePreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // Get the AlertDialog Builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                            // Set attributes to the AlertDialog
                            builder.setTitle(R.string.pref_clear_cache)
                                    .setMessage(R.string.message_really_clear_cache)
                                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            Config.clearCacheDir();
                                            updateScreen();
                                        }
                                    })
                                    .setNegativeButton(R.string.button_no, null);

                            // Create and show the AlertDialog
                            builder.show();

                            return true;
                        }
                    });

            Preference clearSettingsPreference = findPreference("clearSettings");
            clearSettingsPreference
                    .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {

                            // Get the AlertDialog Builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

                            // Set attributes to the AlertDialog
                            builder.setTitle(R.string.pref_clear_settings)
                                    .setMessage(R.string.message_really_clear_settings)
                                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            // Clears the private SharedPreferences file named
                                            // "Config". commit() writes synchronously, so the
                                            // Config.load below already reads the emptied file.
                                            SharedPreferences mySharedPreferences = activityContext.getSharedPreferences("Config", Context.MODE_PRIVATE);
                                            mySharedPreferences.edit().clear().commit();
                                            // Reload the defaults, or onDestroy's save would write the old values back.
                                            // The two list values fall back to what is set before load, as in MainMenuActivity.
                                            Config.setFullOrShortMessageForHiddenQuestionTextValue(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[0]);
                                            Config.setBaseDirectoryForAudioFilesValue(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[0]);
                                            Config.load(activityContext);
                                            // Only the clear-stats entry is refreshed here. The
                                            // other widgets keep what they were seeded with in
                                            // onCreate.
                                            updateScreen();
                                        }
                                    })
                                    .setNegativeButton(R.string.button_no, null);

                            // Create and show the AlertDialog
                            builder.show();

                            return true;
                        }
                    });

        }

        /**
         * Each time the fragment resumes, rebuilds only the audio-folder preference from Config,
         * using the same value-to-label mapping as in onCreate, so its value and its "other path"
         * summary follow what Config holds now.
         */
        @Override
        public void onResume() {
            super.onResume();

            final AudioBaseFolderListPreference mBaseDirectoryForAudioFILESListPreference = (AudioBaseFolderListPreference) findPreference("baseDirectoryForAudioFiles");
            mBaseDirectoryForAudioFILESListPreference.setValue(Config.getBaseDirectoryForAudioFilesValue());
            if (Config.getBaseDirectoryForAudioFilesValue().
                    equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[0])) {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[0]);
            } else if (Config.getBaseDirectoryForAudioFilesValue().
                    equals(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[1])) {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[1]);
            } else {
                mBaseDirectoryForAudioFILESListPreference.setSummary(getResources().
                        getStringArray(R.array.pref_base_directory_for_audio_files_labels)[2] +
                        "\n\n" + Config.getBaseDirectoryForAudioFilesOtherPath());
            }
        }

    }

}
