/*
 * Lets the user pick a folder in the file browser inherited from FileOpenDialog and stores it as
 * the base folder for audio files. Select copies the path shown in the browser into Config twice,
 * as the chosen value and as the remembered other path, and then closes. Cancel closes without
 * storing anything.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;

public class ChoiceOtherBaseFolderForAudioFilesDialog extends FileOpenDialog {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Builds the dialog's own layout and buttons. In the Select handler the path is stored before
	 * finish(), so it is read while the path view still holds the browsed folder.
	 */
	public void onCreateThis() {
	    setContentView(R.layout.dialog_file_copy);
		
	    TextView label = findViewById(R.id.label);
	    label.setText(R.string.label_base_folder_for_audio_files);

	    Button btnCancel = findViewById(R.id.button_cancel);
	    btnCancel.setText(R.string.button_cancel);
	    btnCancel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	            finish();
	        }
	    });

	    Button btnSel = findViewById(R.id.button_ok);
	    btnSel.setText(R.string.button_select);
	    btnSel.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	setBaseFolderIntoPreference();
	            finish();
	        }
	    });
	}

	private void setBaseFolderIntoPreference() {
		// The cast assumes the path view's text is a String. Both Config setters then get the same
		// path.
		String path = (String)mTxtPath.getText();
		Config.setBaseDirectoryForAudioFilesValue(path);
		Config.setBaseDirectoryForAudioFilesOtherPath(path);
	}
	
	/**
	 * Gives the browser the preference key under which it remembers the last folder it showed.
	 */
	protected String getLastPathPrefName() {
		return STRLastPathPrefName;
	}
	
	/**
	 * Empty body, so this folder picker does no kvtml-specific list update for an entry.
	 */
	void updateListForKvtmlFiles(OpenDialog.DialogEntry entry)
	{
	}
	
	private static final String STRLastPathPrefName = "file_browser_default_dir";

}
