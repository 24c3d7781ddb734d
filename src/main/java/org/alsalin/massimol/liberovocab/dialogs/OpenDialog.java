/*
 * Base activity for browsing a hierarchy of entries and picking one. Subclasses supply entries
 * through newEntry, the preference key through getLastPathPrefName and the starting entry through
 * initialize. onCreate wires the list, calls initialize, then fills the list with updateList,
 * which lists folders before files and keeps mPaths aligned with the adapter rows. A click either
 * returns the chosen entry to the caller as extras or opens it as a folder. The current path is
 * written to preferences on pause and to the saved state. DialogEntry leaves naming, parent
 * lookup, listing and selection rules to subclasses.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.adapters.FileListAdapter;

/*
 * Generic ISelect dialog: list all the file/dir in the current directory.
 */

public abstract class OpenDialog extends AppCompatActivity
{
    /**
     * Extra keys of the result intent sent back when an entry is selected.
     */
    public final static String INTENT_NAME_PARAMETER = "name";
    public final static String INTENT_PATH_PARAMETER = "path";
    public final static String INTENT_PARENT_PARAMETER = "parent";

    /**
     * Key under which the last browsed path is stored, both in preferences and in the saved
     * instance state.
     */
    protected String mLastPathPrefName = null;
    /**
     * Entry whose contents are listed; it stays null until initialize or a navigation sets it, and
     * while it is null nothing is listed or saved.
     */
    protected DialogEntry mCurrentEntry = null;

    protected SharedPreferences mPrefs;
    protected String mDefaultPath = null;
    protected String mStoragePublicExtPath_1 = null;
    protected String mStoragePublicExtPath_2 = null;
    protected String mStoragePrivateExtPath_1 = null;
    protected String mStoragePrivateExtPath_2 = null;

    private ListView list;
    private FileListAdapter mAdapter;
    /**
     * Entries in the same order as the adapter's rows, so a clicked position indexes straight into
     * this list.
     */
    protected List<DialogEntry> mPaths = null;

    private TextView mTxtGoUp = null;
    TextView mTxtPath = null;
    protected String mSelectedFile = null;
    /**
     * Lets a subclass turn off counting each folder's files, which calls getFileList once per
     * folder.
     */
    protected boolean mEnableDirScan = true;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);

        mLastPathPrefName = getLastPathPrefName();
        mPrefs = Config.getPrefs();

        mTxtPath = findViewById(R.id.currentPath);
        mTxtGoUp = findViewById(R.id.go_to_parent_directory);

        // Use an array adapter to show the file list
        mAdapter = new FileListAdapter(this, R.layout.item_file_list);
        mAdapter.setParentDirLabel(getResources().getString(R.string.go_to_parent_directory));

        mPaths = new ArrayList<DialogEntry>();

        // Wire the list view to our array adapter
        list = findViewById(android.R.id.list);
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                listItemClick(position);
            }
        });

        // initialize runs after the views and adapter exist, and the listing below shows something
        // only if it has set mCurrentEntry.
        initialize(savedInstanceState);

        updateList(mCurrentEntry);

        list.setAdapter(mAdapter);
    }

    protected void updateList(DialogEntry entry)
    {
        // No dir set!
        if(entry == null)
            return;

        mCurrentEntry = entry;

        String path = mCurrentEntry.getPath();

        /* Update view */
        mTxtPath.setText(path);
        // Both lists are cleared together so positions stay aligned.
        mPaths.clear();
        mAdapter.clear();

        // The root has no parent to go up to, so the go-up label is hidden there.
        if(path.equals("/"))
            mTxtGoUp.setVisibility(View.GONE);
        else
            mTxtGoUp.setVisibility(View.VISIBLE);

        /* Add dir to list */
        DialogEntry[] ls = mCurrentEntry.getFolderList();
        // With no subfolders, only files are listed.
        if(ls == null || ls.length <= 0)
        {
            updateListForKvtmlFiles(entry);
            return;
        }
        // Sorting uses DialogEntry.compareTo, so folders appear in plain string order of their
        // full paths.
        Arrays.sort(ls);
        if(Config.scanDirectories && mEnableDirScan)
        {
            for(DialogEntry entryDir : ls)
            {
                DialogEntry[] files = entryDir.getFileList();
                // A folder holding three files shows as "name (3)/"; one with an empty or null
                // file listing shows as "name/".
                if(files != null && files.length > 0)
                    mAdapter.add(
                        String.format(
                            "%s (%d)%s",
                            entryDir.getName(),
                            files.length,
                            File.separator
                        )
                    );
                else
                    mAdapter.add(
                        String.format(
                            "%s%s",
                            entryDir.getName(),
                            File.separator
                        )
                    );
                mPaths.add(entryDir);
            }
        }
        else
        {
            for(DialogEntry entryDir : ls)
            {
                mAdapter.add(
                    String.format(
                        "%s%s",
                        entryDir.getName(),
                        File.separator
                    )
                );
                mPaths.add(entryDir);
            }
        }

        /* Add files to list */
        updateListForKvtmlFiles(entry);
    }

    void updateListForKvtmlFiles(DialogEntry entry)
    {
        // Files are appended after any folders, so they occupy the later positions in both lists.
        DialogEntry[] ls = entry.getFileList();

        if(ls == null || ls.length == 0)
            return;

        Arrays.sort(ls);

        for(DialogEntry e : ls)
        {
            mAdapter.add(e.getName());
            mPaths.add(e);
        }
    }

    // React to item click in the list
    protected void listItemClick(int position)
    {
        String path;
        DialogEntry entry = mPaths.get(position);

        // Selectable entries end the dialog; all others are treated as folders to open.
        if(entry.isSelected())
        {
            Intent intent = new Intent();
            intent.putExtra(INTENT_PATH_PARAMETER, entry.getPath());
            intent.putExtra(INTENT_NAME_PARAMETER, entry.getName());
            intent.putExtra(INTENT_PARENT_PARAMETER, entry.getParent());

            path = entry.getParent();
            // The folder holding the selection, not the selection itself, is stored as the last
            // path, and commit writes it synchronously before finish.
            mPrefs.edit().putString(mLastPathPrefName, path).commit();
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // canRead returns true unless a subclass overrides it; an unreadable entry leaves the
        // current listing in place and shows a message.
        if(entry.canRead())
            updateList(entry);
        else
            Toast.makeText(
                this,
                getResources().getString(R.string.error_cannot_read_folder),
                Toast.LENGTH_LONG
            ).show();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Nothing is saved until an entry has been listed.
        if(mCurrentEntry == null)
            return;
        mPrefs.edit().putString(mLastPathPrefName, mCurrentEntry.getPath()).commit();
    }

    @Override
    protected void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        if(mCurrentEntry == null)
            return;
        state.putString(mLastPathPrefName, mCurrentEntry.getPath());
    }

    public void onGoUpClick(View view)
    {
        // newEntry may return null for a parent path it cannot represent, and then the view stays
        // as it is.
        DialogEntry entry = newEntry(mCurrentEntry.getParent());
        if(entry == null)
            return;
        updateList(entry);
    }

    abstract protected DialogEntry newEntry(String path);

    abstract protected String getLastPathPrefName();

    abstract public class DialogEntry implements Comparable<DialogEntry>
    {
        protected String mPath;

        public DialogEntry(String path)
        {
            mPath = path;
        }

        abstract public String getName();

        public String getPath()
        {
            return mPath;
        }

        abstract public String getParent();

        /**
         * Ordering is plain string comparison of paths, so "B" sorts before "a" and "dir10" before
         * "dir9".
         */
        public int compareTo(DialogEntry entry)
        {
            return mPath.compareTo(entry.getPath());
        }

        abstract protected boolean exists();
        abstract protected boolean isSelected();
        abstract public boolean isDirectory();
        abstract public DialogEntry[] getFileList();
        abstract public DialogEntry[] getFolderList();

        public boolean canRead()
        {
            return true;
        }
    }
    protected void initialize(Bundle savedInstanceState)
    {
    }
}
