/*
 * Shows release notes read from localized asset files, newest version first. onCreate reads an
 * optional "limit" extra and loads every note through getMessages, keyed by version. It sorts the
 * keys as version numbers, reverses them and keeps at most the limit. It renders each kept note as
 * an HTML heading plus paragraph in the text view. A failed asset read closes the activity without
 * showing anything.
 */
package org.alsalin.massimol.liberovocab.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.helpers.AssetsUtils;

public class NewsDialog extends AppCompatActivity
{
    /**
     * Maximum number of versions to show; 0, the default when the intent carries no "limit" extra,
     * means all of them.
     */
    private int mLimit = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_news);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setHomeButtonEnabled(true);
        actionbar.setTitle(R.string.menu_show_news);

        Intent intent = getIntent();
        if(intent != null)
            mLimit = intent.getIntExtra("limit", mLimit);

        HashMap<String, String> messages;

        try
        {
            messages = getMessages();
        }
        catch(IOException e)
        {
            e.printStackTrace();
            // Any I/O failure while listing or reading the assets ends the activity before the
            // view is filled.
            finish();
            return;
        }

        List<String> keys = new ArrayList<String>();
        keys.addAll(messages.keySet());
        // Keys are compared as version numbers, part by part: the longer of two digit strings is
        // the larger, so "1.10" sorts after "1.9" and, after the reverse, is listed first.
        Collections.sort(keys, new Comparator<String>()
        {
            public int compare(String a, String b)
            {
                String[] x = a.split("\\."), y = b.split("\\.");
                for(int i = 0; i < x.length && i < y.length; i++)
                {
                    int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
                    if(c != 0)
                        return c;
                }
                // When every shared part is equal, the key with fewer parts is smaller, so "1.2"
                // comes before "1.2.1".
                return x.length - y.length;
            }
        });
        Collections.reverse(keys);

        // Keeps the first mLimit keys of the newest-first list; with keys 2.0, 1.10, 1.9 and a
        // limit of 2, only 2.0 and 1.10 remain, and a limit above the list size keeps everything.
        if(mLimit != 0)
        {
            List<String> newKeys = new ArrayList<String>();
            int limit = keys.size();
            for(int i = 0; i < mLimit && i < limit; i++)
                newKeys.add(keys.get(i));
            keys = newKeys;
        }

        String news = "";
        for(int i = 0, k = keys.size(); i < k ; i ++)
        {
            String version = keys.get(i);
            // The note text is inserted without escaping, so the file content is rendered as HTML
            // markup.
            news += String.format("<h2>v%s</h2><p>%s</p>", version, messages.get(version));
        }

        TextView tv = findViewById(R.id.text);
        tv.setText(Html.fromHtml(news));
    }

    private HashMap<String, String> getMessages()
            throws IOException
    {
        HashMap<String, String> result = new HashMap<String, String>();
        // Notes come from the asset folder "news-" followed by the language string resource, so
        // each translation has its own folder.
        String baseDir = "news-" + getResources().getString(R.string.lang_for_assets);
        String files[] = AssetsUtils.listFiles(this, baseDir);

        for(String file : files)
        {
            // The key is the file name with ".html" removed, e.g. "1.10.html" becomes "1.10",
            // which is the form the comparator parses.
            result.put(file.replace(".html", ""), AssetsUtils.readText(this, baseDir + "/" + file));
        }
        return result;
    }
}
