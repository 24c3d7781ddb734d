/*
 * Gives OpenDialog entries backed by java.io.File. initialize picks the starting folder, newEntry
 * wraps a path, and FileEntry answers the listing questions from the file system. onCreate sets
 * the layout through the overridable onCreateThis before handing over to OpenDialog.onCreate. The
 * key mLastPathPrefName is used both for the saved instance state and for the preferences.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.io.FileFilter;

import org.alsalin.massimol.liberovocab.R;

/**
 * Browses the folders of the device and returns the chosen .kvtml file in the "path" extra.
 */
public class FileOpenDialog extends OpenDialog
{
    /**
     * Key under which the last folder is stored; FileCopyDialog overrides getLastPathPrefName with
     * its own key.
     */
    private static final String STRLastPathPrefName = "file_open_last_dir";

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        // OpenDialog.onCreate looks up the views of the layout, so the content view is set first.
        onCreateThis();
        super.onCreate(savedInstanceState);
    }

    /**
     * Sets the content view; subclasses override it to use their own layout.
     */
    public void onCreateThis()
    {
        setContentView(R.layout.dialog_file_open);
    }

    /**
     * Starts in the folder saved with the instance state, else in the last folder stored in the
     * preferences, while it still exists, else in the storage root.
     */
    @Override
    protected void initialize(Bundle savedInstanceState)
    {
        String path = null;
        if(savedInstanceState != null)
            path = savedInstanceState.getString(mLastPathPrefName);
        if(path == null)
            path = mPrefs.getString(mLastPathPrefName, null);
        // A stored folder that has since been removed, or is now a file, is dropped in favour of
        // the storage root.
        if(path == null || !new File(path).isDirectory())
        {
            path = Environment.getExternalStorageDirectory().getPath();
            // When even the storage root is missing, the file system root is used, so
            // mCurrentEntry is always set.
            if(!new File(path).exists())
                path = "/";
        }
        mCurrentEntry = newEntry(path);
    }

    @Override
    protected DialogEntry newEntry(String path)
    {
        // The parent of "/" is null: going up from there leaves the listing as it is.
        if(path == null)
            return null;
        return new FileEntry(path);
    }

    @Override
    protected String getLastPathPrefName()
    {
        return STRLastPathPrefName;
    }

    /**
     * Entry backed by a File: files are selected, folders are entered.
     */
    public class FileEntry extends DialogEntry
    {
        /**
         * All the entry's answers come from this one File, built from the path given to the
         * constructor.
         */
        protected File mFile;

        public FileEntry(String path)
        {
            super(path);
            mFile = new File(path);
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
        protected boolean exists()
        {
            return mFile.exists();
        }

        @Override
        protected boolean isSelected()
        {
            // A file counts as selected, so choosing it ends the browsing; a folder does not.
            return mFile.isFile();
        }

        @Override
        public boolean isDirectory()
        {
            return mFile.isDirectory();
        }

        /**
         * A folder that cannot be read is listed but not entered: OpenDialog shows an error.
         */
        @Override
        public boolean canRead()
        {
            return mFile.canRead();
        }

        /**
         * Subfolders, without the hidden ones whose names start with ".".
         */
        @Override
        public DialogEntry[] getFolderList()
        {
            return toEntries(mFile.listFiles(new FileFilter()
            {
                public boolean accept(File file)
                {
                    // For example, a folder named ".thumbnails" is left out, as is any plain file.
                    return file.isDirectory() && !file.getName().startsWith(".");
                }
            }));
        }

        /**
         * Files whose names end with ".kvtml", in any case.
         */
        @Override
        public DialogEntry[] getFileList()
        {
            return toEntries(mFile.listFiles(new FileFilter()
            {
                public boolean accept(File file)
                {
                    // The name is lowercased before the test, so "Words.KVTML" is listed and
                    // "words.kvtml.bak" is not.
                    return file.isFile() && file.getName().toLowerCase().endsWith(".kvtml");
                }
            }));
        }

        /**
         * listFiles gives null when the folder cannot be listed; that is an empty list here.
         */
        private DialogEntry[] toEntries(File[] files)
        {
            if(files == null)
                return new DialogEntry[0];
            DialogEntry[] entries = new DialogEntry[files.length];
            for(int i = 0; i < files.length; i++)
                entries[i] = new FileEntry(files[i].getPath());
            return entries;
        }
    }
}
