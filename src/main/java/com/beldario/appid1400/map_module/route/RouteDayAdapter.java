/*
 * Shows the ordered stops of one route as list rows and lets the user reorder, open or delete
 * them, writing each change back to the route points table. Rows come from a SparseArray keyed by
 * position. loadStack copies their ids into stack in that order, and a swap or removal edits
 * stack. saveOrder then rewrites every my_order from its index before refresh pulls fresh rows
 * from the hosting RouteMapActivity, which is asked to recalculate distances after each edit.
 * highlightOrder carries a one-shot highlight from a click to the next bind of the moved row.
 */
package com.beldario.appid1400.map_module.route;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.RoutePointsTable;
import com.beldario.appid1400.map_module.contact_page.RouteContactActivity;

import java.text.DecimalFormat;
import java.util.HashMap;

/**
 * The context must be a RouteMapActivity, since refresh and the move and delete handlers cast it
 * to one.
 */
public class RouteDayAdapter extends BaseAdapter {
  Context context;
  SparseArray<HashMap<String, String>> items;

  /**
   * These row views are reassigned on every getView call, so they hold only those of the most
   * recently bound row; the click handlers capture their own final locals instead.
   */
  TextView orderView;
  ImageView iconView;
  ImageView orderUpView;
  ImageView orderDownView;
  TextView nameView;
  TextView fromView;
  TextView toView;
  TextView distanceView;
  LinearLayout fromToLayout;

  /**
   * Route point ids by list position; index i becomes my_order i when saveOrder runs.
   */
  String[] stack;
  /**
   * my_order of the row to flash lavender on its next bind, or -1 for none; getView resets it
   * after use.
   */
  int highlightOrder = -1;

  final String logTag = "RouteItemsAdapter";

  RouteDayAdapter(Context c, SparseArray<HashMap<String, String>> routes) {
    this.context = c;
    this.items = routes;

    loadStack();
  }

  /**
   * Removes one route point row by its id and closes the table; the delete handler renumbers the
   * remaining points afterwards through saveOrder.
   */
  final void deleteRoutePoint(String id) {
    RoutePointsTable rpt = new RoutePointsTable(context);
    rpt.delete("id=?", new String[] { id });
    rpt.closeDatabase();
  }

  /**
   * Writes my_order equal to the index for each id in stack, so the stored order matches stack
   * exactly: stack [a, b, c] gives a=0, b=1, c=2. refresh then reloads items so the list redraws
   * from the saved order.
   */
  final void saveOrder() {
    RoutePointsTable rpt = new RoutePointsTable(context);

    for (int i = 0; i < stack.length; i++) {
      ContentValues val = new ContentValues();
      val.put("my_order", i);
      Log.d(logTag, "new stack= " + stack[i]);
      rpt.update(val, "id=?", new String[] { stack[i] });

    }

    rpt.closeDatabase();
    refresh();
  }

  /**
   * Rebuilds stack from the current items, reading keys 0 to size-1, so it reflects whatever order
   * the last refresh loaded and discards any unsaved edits to stack.
   */
  final void loadStack() {
    stack = new String[items.size()];

    for (int i = 0; i < items.size(); i++) {
      HashMap<String, String> point = items.get(i);
      Log.d(logTag, "stack= " + point.get("id"));
      Log.d(logTag, "my_order= " + point.get("my_order"));

      stack[i] = point.get("id");
    }

  }

  /**
   * Replaces items with the activity's current rows rather than reordering the old ones, so list
   * order always comes from the data source.
   */
  public void refresh() {
    items = ((RouteMapActivity) context).getMapItems();
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return null;
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    LayoutInflater vi = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    if (convertView == null) {
      convertView = vi.inflate(R.layout.route_day_item, parent, false);
    }

    final HashMap<String, String> point = items.get(position);
    if (point != null) {
      // order is the row's stored my_order, not its position; the move and delete handlers index
      // stack with it, so they rely on my_order values running 0 to n-1 as saveOrder writes them.
      final int order = Integer.parseInt(point.get("my_order"));
      fromToLayout = (LinearLayout) convertView.findViewById(R.id.route_day_from_to);
      iconView = (ImageView) convertView.findViewById(R.id.route_day_icon);

      String markerIcon = point.get("icon_url");

      if (markerIcon != null && !markerIcon.equals("")) {
        iconView.setVisibility(View.VISIBLE);
        Picasso.with(context).load(markerIcon).placeholder(R.drawable.ic_noimage_small).into(iconView);
      } else {
        iconView.setVisibility(View.GONE);
      }

      final LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.route_day_order_main);

      // A row that was just moved shows lavender and gets its normal background back one second
      // later; clearing highlightOrder keeps later rebinds from flashing again.
      if (highlightOrder != -1 && highlightOrder == order) {

        layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            // setBackground exists from API 16 (Jelly Bean); older devices use the deprecated
            // setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
              layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
            } else {
              layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
            }
          }
        }, 1000);

        highlightOrder = -1;
      } else {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
          layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
        } else {
          layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
        }
      }

      orderUpView = (ImageView) convertView.findViewById(R.id.route_day_order_up);

      // The first row cannot move up and the last cannot move down, so their arrows are hidden but
      // still take up space.
      if (position == 0) {
        orderUpView.setVisibility(View.INVISIBLE);
      } else {
        orderUpView.setVisibility(View.VISIBLE);
      }

      orderUpView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

          // The click tints the row at once; one second later the ids at my_order and my_order-1
          // swap, so a row at order 2 trades places with order 1, the result is saved, and order 1
          // is marked for highlight.
          if (order > 0) {
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
              @Override
              public void run() {

                highlightOrder = order - 1;
                Log.d(logTag, "orderChanged= " + highlightOrder);

                Log.d(logTag, "currentOrder= " + order);

                // stack is rebuilt just before the swap so it matches the rows currently shown.
                loadStack();
                Log.d(logTag, "stack.length= " + stack.length);

                String temp = stack[order - 1];
                stack[order - 1] = stack[order];
                stack[order] = temp;

                saveOrder();
                ((RouteMapActivity) context).recalculateDistances();
              }
            }, 1000);
          }
        }
      });

      orderDownView = (ImageView) convertView.findViewById(R.id.route_day_order_down);

      if ((position + 1) == items.size()) {
        orderDownView.setVisibility(View.INVISIBLE);
      } else {
        orderDownView.setVisibility(View.VISIBLE);
      }

      orderDownView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          layout.setBackgroundColor(context.getResources().getColor(R.color.Lavender));

          final Handler handler = new Handler();
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              // The bound is checked inside the delayed task against stack as it stands then; for
              // the last row the task does nothing.
              if ((order + 1) < stack.length) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                  layout.setBackground(context.getResources().getDrawable(R.drawable.background_block_clickable));
                } else {
                  layout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.background_block_clickable));
                }

                highlightOrder = order + 1;
                loadStack();
                String temp = stack[order + 1];
                stack[order + 1] = stack[order];
                stack[order] = temp;

                saveOrder();
                ((RouteMapActivity) context).recalculateDistances();

              }
            }
          }, 1000);
        }
      });

      // A tap opens the stop's contact page, passing its numeric id and its map_id.
      layout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent i = new Intent(context, RouteContactActivity.class);
          i.putExtra("id", Integer.valueOf(point.get("id")));
          i.putExtra("map_id", point.get("map_id"));
          context.startActivity(i);
        }
      });

      // A long press asks for confirmation before deleting; returning true consumes the event so
      // the tap handler does not also fire.
      layout.setOnLongClickListener(new View.OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
          AlertDialog.Builder builder = new AlertDialog.Builder(context);

          builder.setMessage(context.getString(R.string.default_delete) + "?");
          builder.setPositiveButton(context.getString(R.string.default_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              if (stack == null || stack.length == 0) {
                loadStack();
              }

              // What routepoint id do we delete?
              String routepoint_id = stack[order];

              // Delete it from the database
              deleteRoutePoint(routepoint_id);

              // Copies every id except the deleted one into an array one shorter, keeping their
              // relative order, so saveOrder closes the gap: deleting b from [a, b, c] leaves [a,
              // c] with orders 0 and 1.
              String[] stack2 = new String[stack.length - 1];

              int j = 0;
              for (int i = 0; i < stack.length; i++) {
                String value = stack[i];
                Log.d(logTag, "i= " + i);
                Log.d(logTag, "value= " + value);
                if (!value.equals(stack[order])) {
                  Log.d(logTag, "new i= " + i);
                  Log.d(logTag, "new value= " + value);
                  stack2[j] = value;
                  j++;
                }
              }
              stack = stack2;

              saveOrder();
              // stack is rebuilt from the refreshed items so later clicks start from the saved
              // state.
              loadStack();

              ((RouteMapActivity) context).recalculateDistances();
            }
          });
          builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
              // nothing to do		      
            }

          });
          builder.show();

          return true;
        }
      });

      orderView = (TextView) convertView.findViewById(R.id.route_day_order);
      // Numbers shown to the user start at 1: order 0 displays as 1, and its leg reads from 1 to
      // 2.
      orderView.setText((order + 1) + "");

      this.nameView = (TextView) convertView.findViewById(R.id.route_day_name);
      nameView.setText(point.get("name"));

      fromView = (TextView) convertView.findViewById(R.id.route_day_from);
      fromView.setText((order + 1) + "");

      toView = (TextView) convertView.findViewById(R.id.route_day_to);
      toView.setText((order + 2) + "");

      this.distanceView = (TextView) convertView.findViewById(R.id.route_day_distance);

      // A missing or non-numeric distance is shown as 0.
      double dist = 0;
      try {
        dist = Double.parseDouble(point.get("distance"));
      } catch (Exception e) {
      }
      ;

      // The pattern keeps at most two decimals and drops trailing zeros, so 1234.567 becomes
      // 1234.57 and 50.0 becomes 50.
      DecimalFormat df = new DecimalFormat("#.##");
      String distString = df.format(dist);

      // The last stop has no next leg, so its from-to block is hidden and its distance text is
      // cleared.
      if ((order + 1) < items.size()) {
        fromToLayout.setVisibility(View.VISIBLE);
        distanceView.setText(distString + " m.");
      } else {
        fromToLayout.setVisibility(View.GONE);
        distanceView.setText("");
      }
    }

    return convertView;
  }

}
