/*
 * Two static helpers over the context's AssetManager: one lists the names in an asset folder, the
 * other reads one asset fully into a string. Both pass IOExceptions from the asset manager on to
 * the caller.
 */
package org.alsalin.massimol.liberovocab.helpers;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * Reads the files bundled in the assets folder.
 */
public class AssetsUtils
{
    /**
     * Names of the files in an assets folder, e.g. "news-en".
     */
    public static String[] listFiles(Context context, String dir)
            throws IOException
    {
        return context.getAssets().list(dir);
    }

    /**
     * Whole text of an asset, read as UTF-8.
     */
    public static String readText(Context context, String path)
            throws IOException
    {
        InputStream in = context.getAssets().open(path);
        try
        {
            // UTF-8 is named explicitly so the result does not depend on the device's default
            // charset.
            Reader reader = new InputStreamReader(in, "UTF-8");
            StringBuilder text = new StringBuilder();
            char[] buffer = new char[4096];
            int read;
            while ((read = reader.read(buffer)) != -1)
            {
                // Only the characters actually read are appended; the last read usually fills part
                // of the buffer.
                text.append(buffer, 0, read);
            }
            return text.toString();
        }
        finally
        {
            // Closing the underlying stream in finally releases the asset whether decoding
            // succeeds or throws.
            in.close();
        }
    }
} // class AssetsUtils
