/*
 * Shows the shared text layout with the licence title and renders the licence resource string
 * through Html.fromHtml, so its markup appears as styled text.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.R;

/**
 * Shows the licence notes of the app and of the vocabulary files.
 */
public class LicenseDialog extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same layout as the about and manual screens; only the title and text differ.
        setContentView(R.layout.dialog_news);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.title_license);

        // The string holds simple HTML markup (kept as CDATA in the resource).
        TextView tv = findViewById(R.id.text);
        tv.setText(Html.fromHtml(getResources().getString(R.string.text_license)));
    }
}
