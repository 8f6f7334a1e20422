/*
 * Turns a trigger keyword into an Intent and starts it, all inside the constructor, so callers
 * such as MyActivity just write new IntentChooser(...) and keep no object. A chain of independent
 * if statements compares the trigger and may assign myIntent. Screen triggers target app
 * activities, while link, review, tel, call, contact_us and similar build ACTION_VIEW, ACTION_CALL
 * or ACTION_SENDTO intents for other apps. routing_from_easy_map and email start their own intent
 * and skip the shared launch step. The info argument serves as URL, package id, mail address or
 * phone number and is also attached as the "url" extra, while name becomes the "title" extra that
 * MyActivity.setActionBarTitle shows.
 */
package com.beldario.appid1400.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.beldario.appid1400.R;
import com.beldario.appid1400.billing.BillingActivity;
import com.beldario.appid1400.binder_module.NewBindActivity;
import com.beldario.appid1400.binder_module.RegionBindActivity;
import com.beldario.appid1400.cart_module.BusketActivity;
import com.beldario.appid1400.cart_module.CartDeliveryTypeActivity;
import com.beldario.appid1400.catalog_module.ProductPageActivity;
import com.beldario.appid1400.catalog_module.ProductsActivity;
import com.beldario.appid1400.flights.FlightsSearchActivity;
import com.beldario.appid1400.images.ImageActivity;
import com.beldario.appid1400.invitation.InvitationMapActivity;
import com.beldario.appid1400.map_module.AddYourCompanyActivity;
import com.beldario.appid1400.map_module.CategoriesListActivity;
import com.beldario.appid1400.map_module.FavoriteMapActivity;
import com.beldario.appid1400.map_module.MapActivity;
import com.beldario.appid1400.map_module.RoutingActivity;
import com.beldario.appid1400.map_module.contact_page.ContactActivity;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.beldario.appid1400.map_module.route.RouteActivity;
import com.beldario.appid1400.news_module.NewsActivity;
import com.beldario.appid1400.preferences.SettingsActivity;
import com.beldario.appid1400.services_module.UslugiActivity;
import com.beldario.appid1400.text_module.StaticPageActivity;
import com.beldario.appid1400.web_module.WebActivity;

public class IntentChooser {
    final String LOG_TAG = "IntentChooser";

    /**
     * trigger must be non-null because every check calls a method on it. info and name may be
     * null: the matching extra is then left off, and info-based triggers such as link build no
     * intent.
     */
    public IntentChooser(Context context, String trigger, String info, String name) {

        Log.d(LOG_TAG, trigger);
        Intent myIntent = null;

        // Without info no intent is built here, so the call ends in the dialog at the bottom.
        if (trigger.equals("link") && info != null)
            myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info));

        if (trigger.equals("static"))
            myIntent = new Intent(context, StaticPageActivity.class);

        // Only this check ignores case, so "Search" also opens MapActivity, with both boolean
        // extras set to true.
        if (trigger.equalsIgnoreCase("search")) {
            myIntent = new Intent(context, MapActivity.class);
            myIntent.putExtra("isNeedShowSearch", true);
            myIntent.putExtra("backToMainMenu", true);
        }

        // favorites, map_editable and mymap all open FavoriteMapActivity and differ only in the
        // map_trigger extra: "list", "online_map" or none.
        if (trigger.equals("favorites")) {
            myIntent = new Intent(context, FavoriteMapActivity.class);
            myIntent.putExtra("map_trigger", "list");
        }

        if (trigger.equals("route")) {
            myIntent = new Intent(context, RouteActivity.class);
            myIntent.putExtra("map_trigger", "list");
        }

        if (trigger.equals("map"))
            myIntent = new Intent(context, MapActivity.class);

        if (trigger.equals("flights"))
            myIntent = new Intent(context, FlightsSearchActivity.class);

        if (trigger.equals("picture"))
            myIntent = new Intent(context, ImageActivity.class);

        if (trigger.equals("invitation"))
            myIntent = new Intent(context, InvitationMapActivity.class);

        if (trigger.equals("add_company"))
            myIntent = new Intent(context, AddYourCompanyActivity.class);

        if (trigger.equals("map_editable")) {
            myIntent = new Intent(context, FavoriteMapActivity.class);
            myIntent.putExtra("map_trigger", "online_map");
        }
        if (trigger.equals("news"))
            myIntent = new Intent(context, NewsActivity.class);

        if (trigger.equals("apps_relations"))
            myIntent = new Intent(context, NewBindActivity.class);

        if (trigger.equals("easy_apps_relations"))
            myIntent = new Intent(context, RegionBindActivity.class);

        if (trigger.equals("uslugi"))
            myIntent = new Intent(context, UslugiActivity.class);

        if (trigger.equals("settings"))
            myIntent = new Intent(context, SettingsActivity.class);

        if (trigger.equals("product"))
            myIntent = new Intent(context, ProductsActivity.class);

        // Starts RoutingActivity for a result with request code 6546, so the calling activity's
        // onActivityResult receives it; the context must be an Activity or the cast throws.
        // Everything in the else below is skipped, so no url or title extras are added and no
        // dialog can appear.
        if (trigger.equals("routing_from_easy_map")) {
            Intent intent = new Intent(context, RoutingActivity.class);
            ((Activity) context).startActivityForResult(intent, 6546);
        } else {
            if (trigger.equals("routing"))
                myIntent = new Intent(context, RoutingActivity.class);

            if (trigger.equals("product_page"))
                myIntent = new Intent(context, ProductPageActivity.class);
            if (trigger.equals("mymap"))
                myIntent = new Intent(context, FavoriteMapActivity.class);

            if (trigger.equals("webview"))
                myIntent = new Intent(context, WebActivity.class);

            if (trigger.equals("categories_list"))
                myIntent = new Intent(context, CategoriesListActivity.class);

            if (trigger.equals("contact"))
                myIntent = new Intent(context, ContactActivity.class);

            // FLAG_ACTIVITY_CLEAR_TOP brings an EasyMapActivity already in the task to the front
            // and finishes the activities above it, instead of stacking a second copy.
            if (trigger.equals("main")) {
                myIntent = new Intent(context, EasyMapActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }


            if (trigger.equals("review")) {
                // review opens the store page of this app's own package; link_to_single_guide
                // below does the same for the package id passed in info.
                final String appPackageName = context.getPackageName();
                myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            }

            if (trigger.equals("link_to_single_guide"))
                myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + info));

            if (trigger.equals("contact_us")) {
                // Uri.fromParts escapes info as the mailto address, so ACTION_SENDTO resolves to
                // apps that handle the mailto scheme.
                myIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", info, null));
                myIntent.putExtra(Intent.EXTRA_SUBJECT, "Вопрос по гиду");
            }

            if (trigger.equals("busket"))
                myIntent = new Intent(context, BusketActivity.class);

            if (trigger.equals("call")) {
                myIntent = new Intent(Intent.ACTION_CALL);
                // The number comes from the "telephone" preference, which loads as "" when unset
                // and then gives the URI "tel:". ACTION_CALL places the call without a dialer
                // step, which Android permits only with the CALL_PHONE permission.
                myIntent.setData(Uri.parse("tel:" + new MyPreferencesManager(context).loadStringPreferences("telephone")));
                Log.d(LOG_TAG, "Звоноим по номеру: " + new MyPreferencesManager(context).loadStringPreferences("telephone"));
            }

            if (trigger.equals("tel")) {
                myIntent = new Intent(Intent.ACTION_CALL);
                // Example: info "12345" gives tel:12345, and the shared step below still adds that
                // same string as the "url" extra.
                myIntent.setData(Uri.parse("tel:" + info));
            }

            // Shows a chooser over ACTION_SEND apps with info as the single recipient. Like
            // routing_from_easy_map, this skips the resolve check, the extras and the dialog in
            // the else.
            if (trigger.equals("email")) {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                String subject = "Вопрос отправлен из мобильного приложения";
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{info});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                context.startActivity(Intent.createChooser(sendIntent, "Отправка письма..."));
            } else {
                if (trigger.equals("site"))
                    myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(info));

                if (trigger.equals("premium_access")) {
                    myIntent = new Intent(context, BillingActivity.class);
                }
                // The cast requires context to be a BusketActivity. With an empty cart myIntent
                // stays null; checkNotEmpty has shown its dialog.
                if (trigger.equals("goToDeliveryType") && ((BusketActivity) context).checkNotEmpty()) {
                    myIntent = new Intent(context, CartDeliveryTypeActivity.class);
                }

                // resolveActivity returns null when no installed app can handle the intent.
                // Nothing starts then, and because myIntent is set, no dialog is shown either.
                if (myIntent != null && myIntent.resolveActivity(context.getPackageManager()) != null) {
                    // These extras go on every launched intent, external ones included; for the
                    // link trigger the url extra repeats the data URI.
                    if (info != null) {
                        myIntent.putExtra("url", info);
                    }
                    if (name != null) {
                        myIntent.putExtra("title", name);
                    }
                    // startActivity can still throw ActivityNotFoundException at launch time; it
                    // is logged and the call ends without feedback.
                    try {
                        Log.d(LOG_TAG, "Start Activity");
                        context.startActivity(myIntent);
                    } catch (ActivityNotFoundException e) {
                        Log.d(LOG_TAG, "ActivityNotFoundException");
                    }
                }

                // Reached for any unknown trigger and for cases above that left myIntent null. The
                // OK button only dismisses. An empty cart ("goToDeliveryType") has had its own dialog.
                if (myIntent == null && !trigger.equals("search") && !trigger.equals("goToDeliveryType")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.start_update_requited));
                    builder.setPositiveButton(context.getResources().getString(R.string.default_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
            }
        }
    }
}
