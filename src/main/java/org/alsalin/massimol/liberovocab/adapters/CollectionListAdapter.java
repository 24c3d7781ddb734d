/*
 * Shows vocabulary collections as list rows (name, comment, date), with fast-scroll letter
 * sections and case-insensitive prefix filtering on the name. The full list lives in
 * mOriginalItems and the shown list in mItems. The list view reads only mItems, through getCount
 * and getItem. A filter run builds a new shown list from the full one. publishResults then swaps
 * it into mItems and rebuilds the sections with updateAlphaIndices, so section positions refer to
 * the list being shown. Only the three-argument constructor fills both lists.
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

public class CollectionListAdapter extends ArrayAdapter<Kvtml.Collect> implements SectionIndexer,
    Filterable {

  /**
   * Maps each uppercase first letter to the position of the first shown item whose name starts
   * with it.
   */
  private HashMap<String,Integer> mAlphaIndices;
  /**
   * Sorted keys of mAlphaIndices, handed to the list view as the section labels.
   */
  private String[] mSections;
  private CollectionFilter mFilter;
  /**
   * The same list object given to the superclass; every filter run starts from it, so narrowing
   * the filter never loses items.
   */
  private List<Kvtml.Collect> mOriginalItems;
  private List<Kvtml.Collect> mItems;

  /**
   * Set in initialize() from this adapter's own context.
   */
  private LayoutInflater mInflater = null;

  public CollectionListAdapter(Context context, int textViewResourceId) {
    super(context, textViewResourceId);
    initialize(context);
  }

  public CollectionListAdapter(Context context, int textViewResourceId,
      List<Kvtml.Collect> items) {

    super(context, textViewResourceId, items);
    initialize(context);
    mOriginalItems = items;
    mItems = items;
    updateAlphaIndices(items);
  }

  /**
   * Reuses convertView when the list recycles a row, taking its text views from the ViewHolder tag
   * instead of looking them up again.
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    ViewHolder holder;
    if (v == null) {
      v = mInflater.inflate(R.layout.item_collection_list, null);
      holder = new ViewHolder();
      holder.name = v.findViewById(R.id.rowtext_1);
      holder.comment = v.findViewById(R.id.rowtext_2);
      holder.date = v.findViewById(R.id.rowtext_3);
      v.setTag(holder);
    }
    else {
      holder = (ViewHolder) v.getTag();
    }

    Kvtml.Collect collect = getItem(position);

    holder.name.setText(collect.name);
    holder.comment.setText(collect.comment);
    holder.date.setText(collect.date);

    return v;
  }

  @Override
  public int getCount(){
    return mItems.size();
  }

  @Override
  public Kvtml.Collect getItem(int position){
    return mItems.get(position);
  }

  /**
   * The id is the item's hashCode widened to long, so it follows whatever Kvtml.Collect defines as
   * hashCode rather than the row position.
   */
  @Override
  public long getItemId(int position){
    Kvtml.Collect collect = mItems.get(position);
    return collect.hashCode();
  }

  /**
   * Looks up the first position for the letter at this section index; an index outside mSections
   * falls back to the top of the list.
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
      mFilter = new CollectionFilter();
    }
    return mFilter;
  }

  /**
   * Example: names "apple", "Avocado" and "banana" give A→0 and B→2, so the sections are
   * {"A","B"}. A later "art" keeps A at 0, because only the first position for each letter is
   * stored. An item whose name is null or empty throws in substring and is skipped without a
   * section.
   */
  protected void updateAlphaIndices(List<Kvtml.Collect> items){
    mAlphaIndices = new HashMap<String, Integer>();
    int count = items.size();
    for (int i=0; i<count; i++){
      Kvtml.Collect collect = items.get(i);
      String key;
      try {
        key = collect.name.substring(0, 1).toUpperCase();
      }
      catch (Exception e) {
        continue;
      }
      if (!mAlphaIndices.containsKey(key)){
        mAlphaIndices.put(key, i);
      }
    }
    // Sorting the letters puts the sections in alphabetical order, since HashMap keys come out in
    // no set order.
    Set<String> indexKeySet = mAlphaIndices.keySet();
    ArrayList<String> list = new ArrayList<String>(indexKeySet);
    Collections.sort(list);

    mSections = new String[list.size()];
    list.toArray(mSections);
  }

  /**
   * The null check keeps an inflater that is already set from being replaced.
   */
  private void initialize(Context context){
    if (mInflater == null) {
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
  }

  private static class ViewHolder {
    public TextView name;
    public TextView comment;
    public TextView date;
  }

  private class CollectionFilter extends Filter {
    @Override
    protected FilterResults performFiltering(CharSequence constraint){
      FilterResults results = new FilterResults();
      if (constraint == null || constraint.length() == 0) {
        results.values = mOriginalItems;
        results.count = mOriginalItems.size();
      }
      else {
        List<Kvtml.Collect> itemsCopy = new ArrayList<Kvtml.Collect>();
        for (Kvtml.Collect collect : mOriginalItems) {
          // Both sides are lower-cased, so "ge" matches "German" and "GEO".
          if (collect.name.toLowerCase()
              .startsWith(String.valueOf(constraint).toLowerCase())) {
            itemsCopy.add(collect);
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
      // A zero count with a non-blank constraint means nothing matched, so the shown list becomes
      // empty. With a blank constraint, such as a single space that matched nothing, mItems stays
      // as it was and the view is only invalidated.
      if (results.count == 0) {
        if (constraint != null && !constraint.toString().trim().equals("")) {
          mItems =  new ArrayList<Kvtml.Collect>();
          updateAlphaIndices(mItems);
          notifyDataSetChanged();
        }
        else {
          notifyDataSetInvalidated();
        }
      } 
      else {
        // Unchecked cast of the list built by performFiltering.
        mItems = (ArrayList<Kvtml.Collect>) results.values;
        updateAlphaIndices(mItems);
        notifyDataSetChanged();
      }
    }
  }
}
