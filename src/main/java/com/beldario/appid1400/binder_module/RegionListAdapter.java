/*
 * Shows locally available region ids by their saved names. Each row reads
 * "region_bind_activity_name_<id>", which RegionBindActivity.selectRegion writes when a region is
 * picked from the server list. A region that was only ever picked from this local list has no name
 * written, so its row shows whatever the preference returns for a missing key.
 */
package com.beldario.appid1400.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.ArrayList;

public class RegionListAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> regionIds;
    /**
     * Holds only the most recently bound row's text view, not one per row.
     */
    TextView textView;
    MyPreferencesManager preferences;

    RegionListAdapter(Context context,ArrayList<String> regionIds){
        this.context = context;
        this.regionIds = regionIds;
        preferences = new MyPreferencesManager(context);
    }

    public int getCount() {
        return regionIds.size();
    }

    /**
     * Clicks are resolved by RegionBindActivity straight from its own copy of regionIds, so these
     * placeholders are never needed.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup viewGroup) {

        LayoutInflater inflater = LayoutInflater.from(this.context);
        View itemView = convertView;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.standart_listview_item, viewGroup, false);
        }

        this.textView = ((TextView) itemView.findViewById(R.id.standart_listview_item_text));

        String regionId = regionIds.get(position);
        // For example, id "35" reads the key "region_bind_activity_name_35".
        String itemKey = "region_bind_activity_name_" + regionId;

        this.textView.setText(preferences.loadStringPreferences(itemKey));

        return itemView;
    }
}
