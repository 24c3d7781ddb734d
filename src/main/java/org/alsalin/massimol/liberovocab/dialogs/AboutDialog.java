/*
 * Builds a small HTML page from the application label, a version line filled in from Config and a
 * fixed text, then shows it as styled text with the about title.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.Config;
import org.alsalin.massimol.liberovocab.R;

/**
 * Shows the app's name, its version and what it is.
 */
public class AboutDialog extends AppCompatActivity
{
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The same layout as the licence and manual screens; only its TextView with id text is
        // used.
        setContentView(R.layout.dialog_news);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.title_about);

        // The name is the application's label from the manifest.
        String about = String.format(
            "<h2>%s</h2><p>%s</p><p>%s</p>",
            getApplicationInfo().loadLabel(getPackageManager()),
            getResources().getString(R.string.text_about_version, Config.getVersionName()),
            getResources().getString(R.string.text_about)
        );

        TextView tv = findViewById(R.id.text);
        // Html.fromHtml turns the heading and paragraphs into styled text, so the string needs no
        // layout of its own.
        tv.setText(Html.fromHtml(about));
    }
}
