/*
 * Shows a JSON array as a single-choice list. Each row displays the "name" field of its
 * JSONObject, and only the row whose index equals selectedPosition, fixed at construction, shows
 * the check icon.
 */
package com.beldario.appid1400.binder_module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SelectableListAdapter extends BaseAdapter {
    Context context;
    JSONArray items;
    /**
     * A value outside 0..size-1, such as -1, leaves every icon hidden.
     */
    int selectedPosition;

    /**
     * Both views are overwritten on each getView call, so they only ever point at the row bound
     * last.
     */
    TextView label;
    ImageView checkIcon;

    public SelectableListAdapter(Context ctx, JSONArray value, int pos){
        context = ctx;
        items = value;
        selectedPosition = pos;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (view == null) {
            view = inflater.inflate(R.layout.standart_listview_item, viewGroup, false);
        }

        label = (TextView) view.findViewById(R.id.standart_listview_item_text);
        checkIcon = (ImageView) view.findViewById(R.id.standart_listview_item_icon);

        // Visibility is set in both branches because a recycled row may still carry the visible
        // icon of the row it showed before. INVISIBLE keeps the icon's space, so labels stay
        // aligned.
        if (i == selectedPosition){
            checkIcon.setVisibility(View.VISIBLE);
        }else {
            checkIcon.setVisibility(View.INVISIBLE);
        }

        JSONObject jo = (JSONObject) items.get(i);
        // A null entry, or an object without "name", leaves the label's text unchanged.
        if (jo == null) return view;

        Object value = jo.get("name");
        if (value != null) {
            label.setText(value.toString());
        }

        return view;
    }
}
