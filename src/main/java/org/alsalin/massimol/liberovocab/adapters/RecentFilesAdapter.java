/*
 * Shows recently opened files as two-line rows, a name over a display path, both read from
 * RecentFilesDialog.RecentItem. Rows are recycled through a ViewHolder tag, so each call only
 * rewrites the two texts.
 */
package org.alsalin.massimol.liberovocab.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.dialogs.RecentFilesDialog;

public class RecentFilesAdapter extends ArrayAdapter<RecentFilesDialog.RecentItem> {

  /**
   * Set by the constructor from this adapter's own context.
   */
  private LayoutInflater mInflater = null;
  /**
   * Layout for each new row; it must hold TextViews with ids rowtext and rowtext2.
   */
  private int mViewResource;

  public RecentFilesAdapter(Context context, int textViewResourceId) {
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
      // Set once at inflation, since nothing else in this adapter changes the colour and a
      // recycled row keeps it.
      holder.text.setTextColor(Color.WHITE);
      holder.text2 = v.findViewById(R.id.rowtext2);
      v.setTag(holder);
    }
    else {
      holder = (ViewHolder) v.getTag();
    }

    RecentFilesDialog.RecentItem item = getItem(position);

    holder.text.setText(item.getName());
    holder.text2.setText(item.getDisplayPath());

    return v;
  }

  private static class ViewHolder {
    public TextView text;
    public TextView text2;
  }
}
