/*
 * Shows the recently opened file paths kept in Config and returns the one the user taps. onCreate
 * builds a fresh item cache, fills the adapter from Config.recentFilesList via updateList, and
 * attaches the adapter. A tap puts the item's local path into the result intent's data URI and
 * closes the activity. The menu offers clearing the list after a yes/no confirmation, which also
 * closes the activity. RecentItem holds the stored path, an optional protocol prefix and the path
 * without that prefix, and RecentFile derives name and parent from that path as a File.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.File;
import java.util.HashMap;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.adapters.RecentFilesAdapter;

/*
 * Lists the recently opened files.
 */

public class RecentFilesDialog extends AppCompatActivity
{
    /**
     * Cache from stored path to item; it is static but replaced with an empty map on each
     * onCreate, so items are reused only within one listing.
     */
    private static HashMap<String, RecentItem> sList;

    private ListView list;
    private RecentFilesAdapter mAdapter;

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.dialog_recent_files);

        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);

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

        sList = new HashMap<String, RecentItem>();

        // Use an array adapter to show the file list
        mAdapter = new RecentFilesAdapter(this, R.layout.item_recent_file);
        updateList();
        list.setAdapter(mAdapter);
    }

    private void updateList()
    {
        mAdapter.clear();
        for(int i = 0, l = Config.recentFilesList.length; i < l; i++)
        {
            String path = Config.recentFilesList[i];
            // Empty strings in the stored array are skipped rather than shown as blank rows.
            if(path.length() == 0)
                continue;

            // A path that appears twice in the array yields the same item object, added to the
            // adapter twice.
            RecentItem entry = createRecentFile(path);
            mAdapter.add(entry);
        }
    }

    private RecentItem createRecentFile(String path)
    {
        if(sList.containsKey(path))
            return sList.get(path);
        RecentItem entry = new RecentFile(path);
        sList.put(path, entry);
        return entry;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.recent_files_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        if(itemId == R.id.menu_clear)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.title_clear_list_of_recent_opened_files)
                    .setMessage(R.string.message_really_clear_list_of_recent_opened_files)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                            // After clearing, the activity closes without setting a result.
                            Config.clearRecentFilesList();
                            finish();
                        }
                    })
                    .setNegativeButton(R.string.button_no, null)
                    .show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // React to item click in the list
    protected void listItemClick(int position)
    {
        Intent intent = new Intent();
        // The data URI is built from the path with any protocol prefix removed, not from the
        // original stored string.
        intent.setData(
            Uri.parse(
                mAdapter.getItem(position).getLocalPath()
            )
        );
        setResult(RESULT_OK, intent);

        finish();
    }

    public class RecentFile extends RecentItem
    {
        /**
         * Field initializers run after the RecentItem constructor, so mPath is already set, prefix
         * stripped, when this File is built.
         */
        protected File mFile = new File(mPath);

        public RecentFile(String origPath, String proto)
        {
            super(origPath, proto);
        }

        public RecentFile(String origPath)
        {
            // With no protocol, mPath is the stored path unchanged.
            super(origPath, null);
        }

        @Override
        public String getName()
        {
            return mFile.getName();
        }

        @Override
        public String getParent()
        {
            return mFile.getParent();
        }

        @Override
        public String getDisplayPath()
        {
            return getLocalPath();
        }
    }

    abstract public class RecentItem
    {
        protected String mOrigPath = null;
        protected String mPath = null;
        protected String mProto = null;

        public RecentItem(String origPath, String proto)
        {
            mOrigPath = origPath;
            mProto = proto;
            mPath = (mProto != null ? mOrigPath.replace(mProto, "") : mOrigPath);
        }

        public String getPath()
        {
            return mPath;
        }

        public String getLocalPath()
        {
            return mPath;
        }

        public String getOrigPath()
        {
            return mOrigPath;
        }

        public String getProto()
        {
            return mProto;
        }

        public String getOrigParent()
        {
            // Puts the prefix back in front of the parent so the result has the same form as the
            // stored path; with no prefix it is just the parent.
            return (mProto != null ? mProto : "") + getParent();
        }

        abstract public String getName();
        abstract public String getParent();
        abstract public String getDisplayPath();
    }
}
