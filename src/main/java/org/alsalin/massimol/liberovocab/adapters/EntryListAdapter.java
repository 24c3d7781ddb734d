/*
 * Lists vocabulary entries by their text in one chosen display language, with the other
 * translations beneath it, letter sections for fast scrolling and prefix filtering.
 * mDisplayLanguageId drives all three: the row's main line, the section letters built in
 * updateAlphaIndices and the text the filter matches against. mOriginalItems holds all entries and
 * mItems the filtered ones. publishResults replaces mItems and rebuilds the sections from it. The
 * language id starts as an empty string and is set by the four-argument constructor or by
 * setDisplayLanguageId.
 */
package org.alsalin.massimol.liberovocab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

public class EntryListAdapter extends ArrayAdapter<Kvtml.Entry> implements SectionIndexer,
    Filterable {

  /**
   * Put before each secondary translation so they read as indented under the main text.
   */
  public static final String INDENT_STRING = "\t";

  /**
   * Uppercase first letter of each entry's display-language text, mapped to the first shown
   * position with that letter.
   */
  private HashMap<String,Integer> mAlphaIndices;
  private String[] mSections;
  private EntryFilter mFilter;
  /**
   * Key into each entry's translations map; an entry without it shows its id instead and gets no
   * section.
   */
  private String mDisplayLanguageId = "";
  private List<Kvtml.Entry> mOriginalItems; 
  private List<Kvtml.Entry> mItems; 
  
  /**
   * Set in initialize() from this adapter's own context.
   */
  private LayoutInflater mInflater = null;

  public EntryListAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    initialize(context);
  }

  public EntryListAdapter(Context context, int textViewResourceId,
      List<Kvtml.Entry> items, String displayLanguageId) {

    super(context, textViewResourceId, items);
    initialize(context);
    mDisplayLanguageId = displayLanguageId;
    mOriginalItems = items; 
    mItems = items;
    updateAlphaIndices(items);
  }

  /**
   * Row views are recycled through the ViewHolder tag, so both text views are reset on every call.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder holder;
    if (v == null) {
      v = mInflater.inflate(R.layout.item_entry_list, null);
      holder = new ViewHolder();
      holder.text = v.findViewById(R.id.rowtext);
      holder.text2 = v.findViewById(R.id.rowtext2);
      v.setTag(holder);
    }
    else {
      holder = (ViewHolder) v.getTag();
    }

    Kvtml.Entry entry = getItem(position);

    // Builds the secondary line from every non-blank translation except the display language, each
    // prefixed with INDENT_STRING. A newline comes before each shown one but the first, so with keys
    // {en, it, de}, display "en" and both others filled this gives "\t<it>\n\t<de>".
    Object[] translationKeys = entry.translations.keySet().toArray();
    int keyLength = translationKeys.length;
    String translations = "";
    int translationCount = 0;
    for (int i=0; i<keyLength; i++) {
      String key = String.valueOf(translationKeys[i]);
      // trim() makes a translation of only whitespace count as blank, so it is left out.
      String translation = entry.translations.get(key).text.trim();
      if (!key.equals(mDisplayLanguageId) && translation.length() > 0){
        if(translationCount > 0){
          translations += '\n';
        }
        translations +=  INDENT_STRING + translation ;
        translationCount++;
      }
    }
    
    try {
      holder.text.setText(entry.translations.get(mDisplayLanguageId).text);
    }
    catch(Exception e){
      //No text in the display language: show the entry id between dashes instead
      holder.text.setText("        \u2013 \u2013 " + entry.id + " \u2013 \u2013");
    }
    // Empty when the entry has no other filled translation.
    holder.text2.setText(translations);

    return v;
  }

  @Override
  public int getCount(){
    return mItems.size();
  }

  @Override
  public Kvtml.Entry getItem(int position){
    return mItems.get(position);
  }

  /**
   * Built from the entry's hashCode, not from its position.
   */
  @Override
  public long getItemId(int position){
    Kvtml.Entry entry = mItems.get(position);
    return entry.hashCode();
  }

  /**
   * A section index past the end of mSections falls back to position 0.
   */
  @Override
  public int getPositionForSection(int section){
    try {
    return mAlphaIndices.get(mSections[section]);
    }
    catch(ArrayIndexOutOfBoundsException e){
      return 0;
    }
  }

  @Override
  public int getSectionForPosition(int position){
    return 1;
  }

  @Override
  public Object[] getSections(){
    return mSections;
  }

  @Override
  public Filter getFilter(){
    if (mFilter == null) {
      mFilter = new EntryFilter();
    }
    return mFilter;
  }

  public String getDisplayLanguageId() {
    return mDisplayLanguageId;
  }

  /**
   * Changing the language does not by itself rebuild the sections or reapply a filter. They follow
   * it at the next updateAlphaIndices call, which a filter run makes.
   */
  public void setDisplayLanguageId(String displayLanguageId) {
    this.mDisplayLanguageId = displayLanguageId;
  }

  /**
   * Example with display language "en": en texts "dog", "Door" and "cat" give D→0 and C→2, so the
   * sections are {"C","D"}. An entry with no en translation, or with empty en text, throws inside
   * the try and is skipped.
   */
  protected void updateAlphaIndices(List<Kvtml.Entry> items){
    mAlphaIndices = new HashMap<String, Integer>();
    int count = items.size();
    for (int i=0; i<count; i++){ 
      Kvtml.Entry entry = items.get(i);
      
      String key;
      try {
        key = entry.translations.get(mDisplayLanguageId).text.substring(0, 1).toUpperCase(); 
      }
      catch (Exception e) {
        continue;
      }

      if (!mAlphaIndices.containsKey(key)){
        mAlphaIndices.put(key, i);
      }
    }
    Set<String> indexKeySet = mAlphaIndices.keySet();
    ArrayList<String> list = new ArrayList<String>(indexKeySet);
    Collections.sort(list);

    mSections = new String[list.size()];
    list.toArray(mSections);
  }

  private void initialize(Context context){
    if (mInflater == null) {
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
  }

  private static class ViewHolder {
    public TextView text;
    public TextView text2;
  }

  private class EntryFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint){
      FilterResults results = new FilterResults();
      if (constraint == null || constraint.length() == 0) {
        results.values = mOriginalItems;//Skip filtering if no constraint
        results.count = mOriginalItems.size();
      }
      else {
        List<Kvtml.Entry> itemsCopy = new ArrayList<Kvtml.Entry>();
        for (Kvtml.Entry entry : mOriginalItems) {
          if (entry.translations.get(mDisplayLanguageId) != null
              && entry.translations.get(mDisplayLanguageId).
              text.toLowerCase().startsWith(String.valueOf(constraint).toLowerCase())) {
            itemsCopy.add(entry);
          }
        }
        results.values = itemsCopy;
        results.count = itemsCopy.size();
      }
      return results;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      // If nothing matched a non-blank constraint, an empty list is shown. A blank constraint with
      // no results leaves mItems as it is and only invalidates the view.
      if (results.count == 0) {
        if (constraint == null || constraint.toString().trim().equals("")) {
          notifyDataSetInvalidated();
        }
        else {
          mItems =  new ArrayList<Kvtml.Entry>();
          updateAlphaIndices(mItems);
          notifyDataSetChanged();
        }
      } 
      else {
        // Unchecked cast of the list from performFiltering.
        mItems = (ArrayList<Kvtml.Entry>) results.values;
        updateAlphaIndices(mItems);
        notifyDataSetChanged();
      }
    }
  }
}
