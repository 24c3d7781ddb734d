/*
 * Presents lessons and their sub-lessons as an expandable list, with a checkbox on each row that
 * marks whether the lesson is in practice. Both levels are looked up in HashMaps keyed by the
 * decimal string of the position. So group 2 is mLessons.get("2") and its child 0 is
 * subLessons.get("0"), and keys must run from "0" without gaps for every row to resolve. Ticking a
 * child changes only that lesson. Ticking a group sets the group and all its sub-lessons, then
 * redraws the list.
 */
package org.alsalin.massimol.liberovocab.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.HashMap;

import org.alsalin.massimol.liberovocab.R;
import org.alsalin.massimol.liberovocab.kvtml.Kvtml;

public class LessonExpListAdapter extends BaseExpandableListAdapter {

  /**
   * Top-level lessons keyed by "0", "1" and so on; getGroupCount is its size.
   */
  private HashMap<String, Kvtml.Lesson> mLessons; 
  private Context mContext;

  public LessonExpListAdapter(Context context, HashMap<String, Kvtml.Lesson> lessons){
    mContext = context;
    mLessons= lessons;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    return mLessons.get(Integer.toString(groupPosition)).subLessons.get(Integer.toString(childPosition));
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {
    // Ids are the raw positions, which hasStableIds reports as stable.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
      View convertView, ViewGroup parent) {

    final Kvtml.Lesson child = (Kvtml.Lesson) getChild(groupPosition, childPosition); 
    View v = convertView;

    if (v == null) { 
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
      v = inflater.inflate(R.layout.item_lesson_list, null); 
    }

    TextView textView = v.findViewById(R.id.textView); 
    CheckBox checkBox = v.findViewById(R.id.checkBox);

    textView.setText(child.name);

    // The old listener is removed first so that setting the state of a recycled checkbox does not
    // write that state into the lesson it showed before.
    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(child.inpractice);
    checkBox.setOnCheckedChangeListener(new MyOnChildCheckedChangeListener(child));

    return v;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    return mLessons.get(Integer.toString(groupPosition)).subLessons.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return mLessons.get(Integer.toString(groupPosition));
  }

  @Override
  public int getGroupCount() {
    return mLessons.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
      ViewGroup parent) {
    
    View v = convertView;

    if (v == null) { 
      LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
      v = inflater.inflate(R.layout.item_lesson_list, null); 
    } 

    Kvtml.Lesson groupItem = (Kvtml.Lesson) getGroup(groupPosition); 

    // A missing key at this position leaves the row as inflated or recycled, with whatever text
    // and checkbox state it already held.
    if (groupItem == null) 
      return v;

    TextView textView = v.findViewById(R.id.textView); 
    CheckBox checkBox = v.findViewById(R.id.checkBox);

    textView.setText(groupItem.name);

    checkBox.setOnCheckedChangeListener(null);
    checkBox.setChecked(groupItem.inpractice);
    checkBox.setOnCheckedChangeListener(new MyOnParentCheckedChangeListener(groupPosition, groupItem));
    

    return v; 
  }

  @Override
  public boolean hasStableIds() {
    return true;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

  // Child checkbox listener
  private class MyOnChildCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private Kvtml.Lesson child;
    
    public MyOnChildCheckedChangeListener(Kvtml.Lesson child){
      this.child = child;
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      child.inpractice = isChecked;
    }
  }

  // Parent checkbox listener
  private class MyOnParentCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    private int groupPosition;
    /**
     * Taken once when the row is bound; the loop in onCheckedChanged sets only this many children.
     */
    private int childCount;
    private Kvtml.Lesson group;

    public MyOnParentCheckedChangeListener(int groupPosition, Kvtml.Lesson group) {
      this.groupPosition = groupPosition;
      this.group = group;
      childCount = getChildrenCount(groupPosition);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      for (int i = 0; i < childCount; i++) {
        ((Kvtml.Lesson) getChild(groupPosition, i)).inpractice = isChecked;
        
      }
      group.inpractice = isChecked;
      // Redraws so the child checkboxes show the state just written to their lessons.
      notifyDataSetChanged();
    }

  }
}
