/*
 * Lists apps described by a JSON array, showing each app's name and an icon that depends on
 * whether its package is installed. Tapping a row launches the installed app or, when it is
 * missing, opens its store page through Helper.launchMarket. items must be assigned before the
 * list asks for getCount.
 */
package com.beldario.appid1400.binder_module;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Helper;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class BinderListAdapter extends BaseAdapter {
    Context context;
    JSONArray items;

    public int getCount() {
        return this.items.size();
    }

    /**
     * These return placeholders. Row clicks are therefore handled by a listener on each row view
     * rather than through the ListView's item callbacks.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = convertView;
        if (view == null) {
            // A recycled convertView is reused as is; new rows are inflated without a parent.
            view = inflater.inflate(R.layout.binder_listview_item, null);
        }
        // Each element must be a JSONObject with "name" and "package". A missing key makes the
        // toString calls throw.
        final JSONObject item = (JSONObject)items.get(position);
        Log.d("BinderListAdapter", "item= " + item);
        ((TextView)view.findViewById(R.id.binder_listview_item_text)).setText(item.get("name").toString());
        ImageView imageIcon = (ImageView)view.findViewById(R.id.binder_listview_item_icon);
        if (Helper.isPackageInstalled(item.get("package").toString(), context)) {
            imageIcon.setImageResource(R.drawable.abc_cab_background_top_material);
        } else {
            imageIcon.setImageResource(R.drawable.abc_cab_background_internal_bg);
        }
        // A new listener is set on every bind, so a recycled view always acts on the item it
        // currently shows.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clickedView) {
                Log.d("BinderListAdapter", "onClick= " + item);
                String packageName = item.get("package").toString();
                boolean installed = Helper.isPackageInstalled(packageName, context);
                if (installed) {
                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                    // FLAG_ACTIVITY_NEW_TASK is added only on API 15 and 16, that is from
                    // ICE_CREAM_SANDWICH_MR1 up to but not including JELLY_BEAN.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)) {
                        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    context.startActivity(launchIntent);
                    return;
                }
                Helper.launchMarket(context, packageName);
            }
        });
        return view;
    }
}
