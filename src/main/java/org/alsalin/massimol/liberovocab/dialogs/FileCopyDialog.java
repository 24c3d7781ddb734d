/*
 * Reuses FileOpenDialog's folder browsing with its own layout, label and buttons, all set in
 * onCreateThis, which FileOpenDialog.onCreate calls before OpenDialog looks up its views. Its own
 * preference key keeps the last copy folder apart from the last open folder. OK copies every asset
 * under "kvtml" into the folder shown at that moment.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.AssetsUtils;

/**
 * Folder picker that copies the sample .kvtml files bundled in the assets folder "kvtml" into the
 * chosen folder, reusing the file-copy layout with its own label and buttons.
 */
public class FileCopyDialog extends FileOpenDialog {

	public void onCreateThis() {
	    setContentView(R.layout.dialog_file_copy);

	    TextView label = findViewById(R.id.label);
	    label.setText(R.string.label_copy_kvtml_files);

	    Button btnCancel = findViewById(R.id.button_cancel);
	    btnCancel.setText(R.string.button_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            finish();
	        }
	    });

	    Button btnOk = findViewById(R.id.button_ok);
	    btnOk.setText(R.string.button_ok);
	    btnOk.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	copyFiles();
	        }
	    });
	}

	/**
	 * Copies every sample file into the folder shown and closes; on an error the message is shown
	 * and the picker stays open, so another folder can be chosen.
	 */
	private void copyFiles() {
		// Read at click time, so the copy goes to whichever folder the user has browsed to.
		String path = mCurrentEntry.getPath();
		try {
			// The asset manager gives bare names, so each is prefixed with "kvtml/" to open it and
			// joined to the target folder to write it.
			for (String name : AssetsUtils.listFiles(this, "kvtml")) {
				// When one copy fails, the files copied before it stay in the folder.
				copyAsset("kvtml/" + name, new File(path, name));
			}
		} catch (IOException e) {
			Toast.makeText(this, getResources().getString(R.string.error_files_not_copied, e.getMessage()), Toast.LENGTH_LONG).show();
			return;
		}
		Toast.makeText(this, getResources().getString(R.string.message_files_copied, path), Toast.LENGTH_LONG).show();
		finish();
	}

	/**
	 * Copies one asset byte for byte; an existing file of the same name is overwritten.
	 */
	private void copyAsset(String assetPath, File target) throws IOException {
		InputStream in = getAssets().open(assetPath);
		try {
			OutputStream out = new FileOutputStream(target);
			try {
				// The last read usually fills only part of the buffer, so only the bytes read are
				// written.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
			} finally {
				// The nested finally blocks close the output even when a write fails, and then the
				// input.
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * A key of its own, so picking a copy folder does not move the folder the open dialog starts
	 * in.
	 */
	protected String getLastPathPrefName() {
		return STRLastPathPrefName;
	}
	
	/**
	 * Only folders are listed: the files already there are not shown.
	 */
	void updateListForKvtmlFiles(OpenDialog.DialogEntry entry)
	{
	}
	
	private static final String STRLastPathPrefName = "file_copy_default_dir";

}
