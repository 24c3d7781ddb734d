/*
 * Shows a list preference of audio base folders whose third choice is the folder kept in Config,
 * labelled with its path. Picking a row stores it and closes the dialog. The extra button opens an
 * activity for choosing another folder instead.
 */
package org.alsalin.massimol.liberovocab.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.util.AttributeSet;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.dialogs.ChoiceOtherBaseFolderForAudioFilesDialog;

public class AudioBaseFolderListPreference extends ListPreference {

    public AudioBaseFolderListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // Index 2 is rewritten each time the dialog is prepared, so the label shows the current
        // other path. The entry arrays need at least three items.
        getEntryValues()[2]=Config.getBaseDirectoryForAudioFilesOtherPath();
        getEntries()[2]=getContext().getResources().getString(R.string.pref_button_for_baseDirectoryForAudioFiles)+":\n"+getEntryValues()[2];

        builder.setSingleChoiceItems(getEntries(), findIndexOfValue(getValue()), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String value = (String) getEntryValues()[which];
                // setValue runs before callChangeListener, so the value is stored whatever the
                // listener returns.
                setValue(value);
                callChangeListener(value);
                dialog.cancel();
            }
        });

        builder.setPositiveButton(R.string.button_other_folder, new DialogInterface.OnClickListener(){

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent=new Intent(getContext(), ChoiceOtherBaseFolderForAudioFilesDialog.class);
                getContext().startActivity(intent);
                dialog.cancel();
            }
        });

    }
}
