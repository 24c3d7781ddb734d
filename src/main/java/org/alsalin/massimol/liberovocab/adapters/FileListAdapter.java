/*
 * Shows file and directory names as rows, telling directories apart by styling alone: bold white
 * for directories and light grey for everything else. A name counts as a directory when it ends
 * with the path separator or equals the parent-directory label set through setParentDirLabel.
 */
package org.alsalin.massimol.liberovocab.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

import org.alsalin.massimol.liberovocab.R;

/**
 * Custom list adapter for listing files and directories
 */
public class FileListAdapter extends ArrayAdapter<String> {

  /**
   * Set by the constructor from this adapter's own context.
   */
  private LayoutInflater mInflater = null;
  /**
   * Label the caller uses for the row that leads up a level; it gets directory styling although it
   * has no trailing separator. It stays null until set, and while null no name matches it.
   */
  private String mParentDirText = null;
  /**
   * Layout inflated for each new row; it must contain a TextView with id rowtext.
   */
  private int mViewResource;

  public FileListAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mViewResource = textViewResourceId;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder holder;
    if (v == null) {
      v = mInflater.inflate(mViewResource, null);
      holder = new ViewHolder();
      holder.text = v.findViewById(R.id.rowtext);
      v.setTag(holder);
    }
    else {
      holder = (ViewHolder) v.getTag();
    }

    String fileName = getItem(position);

    holder.text.setText(fileName);
    
    //Assume it's a directory if it's got a trailing separator
    if(fileName.endsWith(File.separator) || fileName.equals(mParentDirText)){
      String directoryFileNameFormat = "<b>%s</b>";
      holder.text.setText(Html.fromHtml(String.format(directoryFileNameFormat, fileName)));
      // The colour is set in both branches because a recycled row keeps the colour of the item it
      // showed before.
      holder.text.setTextColor(Color.WHITE);
    }
    else{
      holder.text.setTextColor(Color.LTGRAY);
    }

    return v;
  }

  public String getParentDirText() {
    return mParentDirText;
  }

  public void setParentDirLabel(String parentDirLabel) {
    this.mParentDirText = parentDirLabel;
  }

  private static class ViewHolder {
    public TextView text;
  }
}
