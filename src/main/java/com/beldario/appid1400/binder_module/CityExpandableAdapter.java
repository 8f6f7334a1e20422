/*
 * Feeds an expandable list of city groups: each group row shows the "groupName" value of its map
 * in groups, with an arrow icon, and each child row shows the "cityName" value of the matching map
 * in children. groups and children are parallel by index, so children must hold a list for every
 * group position. The group count comes from groups, while child counts and child lookups come
 * from children. Both row kinds use the same item layout, which is inflated only when the list
 * hands in no recycled view. extras is stored but never read here.
 */
package com.beldario.appid1400.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;

import java.util.ArrayList;
import java.util.Map;

public class CityExpandableAdapter extends BaseExpandableListAdapter {
    Context context;
    ArrayList<Map<String, String>> groups;
    ArrayList<ArrayList<Map<String, String>>> children;
    ArrayList<Map<String, String>> extras;

    /**
     * The constructor keeps references to the caller's lists, so any later change to them shows up
     * in this adapter only after the list is told to redraw.
     */
    public CityExpandableAdapter(Context mContext, ArrayList<Map<String, String>> groups, ArrayList<ArrayList<Map<String, String>>> children, ArrayList<Map<String, String>> extras) {
        context = mContext;
        this.groups = groups;
        this.children = children;
        this.extras = extras;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the position within its group, so every group reuses the ids 0, 1, 2 and
        // so on.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A recycled row is reused as is. A new one is inflated against parent for its layout
        // params, but not attached, because the list adds it itself.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.standart_listview_item, parent, false);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
        textView.setText(children.get(groupPosition).get(childPosition).get("cityName"));
        return convertView;
    }

   @Override
     public int getChildrenCount(int groupPosition) {
       // This throws IndexOutOfBoundsException if children has fewer entries than groups, since
       // getGroupCount counts groups.
       return children.get(groupPosition).size();
   }

    @Override
    public Object getGroup(int groupPosition) {
        return children.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

   @Override
   public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

       if (convertView == null) {
           LayoutInflater infalInflater = (LayoutInflater) context
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           convertView = infalInflater.inflate(R.layout.standart_listview_item, parent, false);
       }
       TextView textView = (TextView) convertView.findViewById(R.id.standart_listview_item_text);
       textView.setText(groups.get(groupPosition).get("groupName"));
       ImageView imageView = (ImageView) convertView.findViewById(R.id.standart_listview_item_icon);
       // The icon is made visible on every bind rather than left to the layout default. isExpanded
       // then picks the down arrow for an open group and the right chevron for a closed one.
       imageView.setVisibility(View.VISIBLE);
       if ( isExpanded ) {
           imageView.setImageResource(R.drawable.ic_expand_more_grey600_24dp);
       } else{
           imageView.setImageResource(R.drawable.ic_chevron_right_grey600_24dp);
       }
       return convertView;
   }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are reported as unstable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }



}
