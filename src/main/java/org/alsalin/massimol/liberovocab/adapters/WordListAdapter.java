/*
 * Fills each list row with one string from the adapter. It inflates the row layout only when no
 * recycled row is handed in, and keeps the row's text view in a holder stored as the view's tag.
 */
package org.alsalin.massimol.liberovocab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.alsalin.massimol.liberovocab.R;

/**
 * List adapter for the answers of a multiple choice question, one word per row.
 */
public class WordListAdapter extends ArrayAdapter<String> {

  private LayoutInflater mInflater;

  public WordListAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder holder;
    // A recycled row already carries its holder, so findViewById runs once per inflated row and
    // never for a reused one.
    if (v == null) {
      v = mInflater.inflate(R.layout.item_word_list, null);
      holder = new ViewHolder();
      holder.text = v.findViewById(R.id.rowtext);
      v.setTag(holder);
    }
    else {
      holder = (ViewHolder) v.getTag();
    }

    holder.text.setText(getItem(position));

    return v;
  }

  private static class ViewHolder {
    public TextView text;
  }
}
