/*
 * Main menu screen. onCreate posts its setup to the UI thread, which seeds Config from resources,
 * loads saved settings, pauses about a third of a second and then builds the layout in initialize.
 * The buttons open the file picker, the recent-file list, preferences, or quit; a picked file
 * comes back through onActivityResult, which records it in Config and starts VocabFileActivity.
 * After a version change, initialize shows upgrade dialogs once, then clears the stored previous
 * version. Touches are dropped until initialize ends, and the recent-file button is shown only
 * when Config has recent files.
 */
package org.alsalin.massimol.liberovocab.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Scroller;
import android.widget.TextView;

import java.io.File;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.dialogs.AboutDialog;
import org.alsalin.massimol.liberovocab.dialogs.FileCopyDialog;
import org.alsalin.massimol.liberovocab.dialogs.FileOpenDialog;
import org.alsalin.massimol.liberovocab.dialogs.LicenseDialog;
import org.alsalin.massimol.liberovocab.dialogs.ManualDialog;
import org.alsalin.massimol.liberovocab.dialogs.NewsDialog;
import org.alsalin.massimol.liberovocab.dialogs.RecentFilesDialog;

public class MainMenuActivity extends BaseMenuActivity
{
    /**
     * Assigned in initialize and dereferenced by toggleMenuButtons, so that override relies on
     * initialize having run first.
     */
    private Button mOpenRecentFileButton;

    /**
     * Request codes passed to startActivityForResult; onActivityResult switches on them to decide
     * where the returned path is read from.
     */
    private static final int OPEN_FILE = 1000;
    private static final int OPEN_RECENT = 2000;

    /**
     * Set once the menu is initialized; touch events are ignored until then.
     */
    private static boolean sTouchable; 

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The gradient colours and entry 0 of each preference values array are put into Config
        // before Config.load runs, then the screen is built. If the sleep is interrupted, the
        // catch swallows it and initialize is skipped, so the menu is never built.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Config.setColorStartForGradient(ContextCompat.getColor(MainMenuActivity.this, R.color.start_for_gradient));
                    Config.setColorEndForGradient(ContextCompat.getColor(MainMenuActivity.this, R.color.end_for_gradient));

                    Config.setFullOrShortMessageForHiddenQuestionTextValue(getResources().getStringArray(R.array.pref_full_or_short_message_for_hidden_question_text_values)[0]);
                    Config.setBaseDirectoryForAudioFilesValue(getResources().getStringArray(R.array.pref_base_directory_for_audio_files_values)[0]);

                    Config.load(getApplicationContext());

                    Thread.sleep(333);
                    MainMenuActivity.this.initialize(savedInstanceState);
                }
                catch (InterruptedException ie) {}
            }
        });
    } // onCreate()

    /**
     * The theme is set before setContentView so the inflated views pick it up.
     */
    private void initialize(final Bundle savedInstanceState)
    {
        setTheme(R.style.AppTheme);

        setContentView(R.layout.activity_main);

        findViewById(R.id.button_open_file).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(MainMenuActivity.this, FileOpenDialog.class), OPEN_FILE);
            }
        }); // button_open_file

        mOpenRecentFileButton = findViewById(R.id.button_open_recent_file);
        mOpenRecentFileButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivityForResult(new Intent(MainMenuActivity.this, RecentFilesDialog.class), OPEN_RECENT);
            }
        }); // button_open_recent_file

        findViewById(R.id.button_settings).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(MainMenuActivity.this, PreferencesActivity.class));
            }
        }); // button_settings

        findViewById(R.id.button_quit).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainMenuActivity.this.kill();
            }
        }); // button_quit

        // mMenuLayout is filled by the lookup in updateMenuColours, reached through this call, so
        // making the layout visible must come after it.
        toggleMenuButtons();

        mMenuLayout.setVisibility(View.VISIBLE);

        // Static, so the flag stays set for later instances of this activity in the same process.
        sTouchable = true;

        // We show the warning dialog before any other warning or information dialogs ...

        // We show this warning dialog if the previous version was older than the current version and the names
        // are different.
        if (Config.getPreviousVersionCode() < Config.getVersionCode())
        {
            if (!Config.getPreviousVersionName().equals(Config.getVersionName()))
            {
                warnKvtmlFilesUsedInOtherProgramsDialog();
            }
        }

        // We show the copy kvtml files dialog before the news dialog.
        if (Config.getPreviousVersionCode() < Config.getVersionCode())
        {
            if (!Config.getPreviousVersionName().equals(Config.getVersionName()))
            {
                copyKvtmlFilesDialog();
            }
        }

        // We show this dialog if the previous version was older than the current version and the names
        // are different.
        if (Config.getPreviousVersionCode() < Config.getVersionCode())
        {
            if (!Config.getPreviousVersionName().equals(Config.getVersionName()))
            {
                Intent intent = new Intent(this, NewsDialog.class);

                // Invalidate the previous version so the dialog is shown only one time.
                Config.invalidatePreviouseVersionCode();
                Config.invalidatePreviouseVersionName();
                Config.save();

                startActivity(intent);
            }
        }
    } // initialize()

    /**
     * A cancelable alert whose only button, OK, cancels it.
     */
    private void warnKvtmlFilesUsedInOtherProgramsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_warn_kvtml_files_used_in_other_programs)
            .setMessage(R.string.message_warn_kvtml_files_used_in_other_programs)
            .setCancelable(true)
            .setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

        // Make the textview clickable. Must be called after alert.show()!
        TextView textView = alert.findViewById(android.R.id.message);
        // WEB_URLS makes address-like text tappable, and the Scroller plus ScrollingMovementMethod
        // let a long message scroll inside the dialog.
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setScroller(new Scroller(this));
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
    } // warnKvtmlFilesUsedInOtherProgramsDialog()

    /**
     * Yes starts FileCopyDialog and No cancels. The options menu also calls this, so the offer is
     * available outside an upgrade.
     */
    private void copyKvtmlFilesDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_copy_kvtml_files)
            .setMessage(R.string.message_copy_kvtml_files)
            .setCancelable(true)
            .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    Intent intent = new Intent(MainMenuActivity.this, FileCopyDialog.class);
                    startActivity(intent);
                }
            })
            .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int id)
                {
                    dialog.cancel();
                }
            });

        AlertDialog alert = builder.create();
        alert.show();

        // Make the textview clickable. Must be called after alert.show()!
        TextView textView = alert.findViewById(android.R.id.message);
        textView.setAutoLinkMask(Linkify.WEB_URLS);
        textView.setScroller(new Scroller(this));
        textView.setVerticalScrollBarEnabled(true);
        textView.setMovementMethod(new ScrollingMovementMethod());
    } // copyKvtmlFilesDialog()

    /**
     * Saves Config, then ends the process with System.exit(0). Any Throwable from finalize is
     * printed and ignored, so the exit still happens.
     */
    private void kill()
    {
        Config.save();

        try
        {
            finalize();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        System.exit(0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Each listed item is forced visible after inflation, whatever visibility the menu
        // resource sets.
        menu.findItem(R.id.option_copy_kvtml_files).setVisible(true);
        menu.findItem(R.id.option_manual).setVisible(true);
        menu.findItem(R.id.option_news).setVisible(true);
        menu.findItem(R.id.option_license).setVisible(true);
        menu.findItem(R.id.option_information).setVisible(true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handled ids return true. Any other id returns false without calling super.
        switch (item.getItemId())
        {
            case R.id.option_manual:
                startActivity(new Intent(this, ManualDialog.class));
                return true;

            case R.id.option_news:
                startActivity(new Intent(this, NewsDialog.class));
                return true;

            case R.id.option_copy_kvtml_files:
                copyKvtmlFilesDialog();
                return true;

            case R.id.option_license:
                startActivity(new Intent(this, LicenseDialog.class));
                return true;

            case R.id.option_information:
                startActivity(new Intent(this, AboutDialog.class));
                return true;

            default:
                return false;
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        // A null Intent ends the method before the result code is checked, so even RESULT_OK
        // without data does nothing. Only RESULT_OK with data goes on.
        if (data == null) { return; }

        switch (resultCode)
        {
            case Activity.RESULT_OK:
                break;

            case Activity.RESULT_CANCELED:
            default:
                return;
        }

        // For OPEN_RECENT the data URI string is preferred, and the path extra is used when it is
        // null or empty. A request code that matches neither case leaves the empty string.
        String uriString = "";
        switch (requestCode)
        {
            case OPEN_FILE:
                // FileOpenDialog returns the path in the "path" extra.
                uriString = data.getStringExtra("path");
                break;

            case OPEN_RECENT:
                uriString = data.getDataString();
                if (uriString == null || uriString.equals(""))
                {
                    // Fall back to the "path" extra when no data URI is given.
                    uriString = data.getStringExtra("path");
                }
                break;
        } // switch

        // The file is passed on only through Config.inputFile, not through the Intent. Its
        // absolute path is added to the recent list, which is saved at once, before
        // VocabFileActivity starts.
        Config.inputFile = new File(uriString);
        Config.insertRecentFile(Config.inputFile.getAbsolutePath());
        Config.saveRecentFilesList();

        startActivity(new Intent(this, VocabFileActivity.class));
    } // onActivityResult()

    @Override
    protected void toggleMenuButtons()
    {
        // GONE rather than INVISIBLE, so an empty recent list takes no space and the button is
        // also skipped when updateMenuColours collects VISIBLE children.
        mOpenRecentFileButton.setVisibility(Config.hasRecentFiles() ? View.VISIBLE : View.GONE);

        updateMenuColours();
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        // Returning false reports the event as unhandled while the menu is not ready.
        if (!sTouchable) { return false; }

        return super.onTouchEvent(motionEvent);
    }
} // class MainMenuActivity
