/*
 * Wraps version 3 of the Play in-app billing service for one item, sku. The constructor starts an
 * asynchronous bind, and serviceConnection fills service once it is bound. showPurchaseDialog or
 * onBuyClicked leads to startPurchase, which requests a buy intent on a background thread and
 * launches it with request code 1001. The host activity must route that result to
 * handlePurchaseResult. Both handlePurchaseResult and checkOwnedPurchases record ownership in the
 * premium flag and in the "offline_map_access" preference (1 or 0). Closing any dialog finishes
 * the activity when finishOnClose is set.
 */
package com.beldario.appid1400.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingHelper {
    /**
     * Null until binding completes and again after a disconnect; readers must check it before
     * calling.
     */
    public IInAppBillingService service;
    final String tag = "BillingHelper";
    /**
     * Compared with productId in the purchase data and with each entry of the owned-item list.
     */
    String sku = "offline_map_access1400";
    Context context;
    /**
     * Starts false on every construction and becomes true only after handlePurchaseResult or
     * checkOwnedPurchases confirms ownership. The buy buttons read it.
     */
    boolean premium = false;
    MyPreferencesManager preferences;
    /**
     * When true, context must be an Activity, because the dialog handlers cast it in order to
     * finish it.
     */
    boolean finishOnClose = false;

    /**
     * The platform calls these on the main thread, so service changes there and nowhere else.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            service = IInAppBillingService.Stub.asInterface(binder);
        }

        public void onServiceDisconnected(ComponentName componentName) {
            service = null;
        }
    };

    /**
     * context must be an Activity, since dialogs and startIntentSenderForResult are used through
     * it. bindService returns at once, and service stays null until onServiceConnected runs.
     */
    public BillingHelper(Context context, boolean finishOnClose) {
        this.context = context;
        this.finishOnClose = finishOnClose;
        preferences = new MyPreferencesManager(context);


        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Binding requires an explicit package on newer Android releases. Without it, bindService
        // fails there.
        intent.setPackage("com.android.vending");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

    }

    final void showAlreadyPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.you_already_premium));

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnClose) ((Activity) context).finish();
            }
        });


        builder.show();
    }

    /**
     * The result codes 0, 1 and 2 decide which dialog onPostExecute shows. Success only means the
     * store's purchase screen was launched; the real outcome arrives later through
     * onActivityResult and handlePurchaseResult.
     */
    final void startPurchase() {
        AsyncTask<Void, Void, Integer> asyncTask = new AsyncTask<Void, Void, Integer>() {
            private int failure = 0;
            private int success = 1;
            private int alreadyOwned = 2;

            protected Integer doInBackground(Void... params) {
                Integer result = failure;
                try {
                    // The arguments are API version 3, the item type "inapp" and the developer
                    // payload string, which the store passes through into the purchase data.
                    Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                    int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
                    // 0 is the billing API's OK response and 7 means the item is already owned.
                    // Any other code leaves result at failure.
                    if (responseCode == 0) {
                        // BUY_INTENT is present only on OK. It is launched with request code 1001
                        // and no extra flags.
                        PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
                        ((Activity) context).startIntentSenderForResult(
                                pendingIntent.getIntentSender(), 1001, new Intent(),
                                Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());
                        result = success;
                    }
                    else if (responseCode == 7) {
                        result = alreadyOwned;
                    }
                } catch (RemoteException e) {
                    Log.d(tag, "RemoteException");
                } catch (IntentSender.SendIntentException e) {
                    Log.d(tag, "SendIntentException");
                }
                return result;
            }

            // Unboxing turns the comparison into plain int equality. Everything other than success
            // or failure (only alreadyOwned) shows the already-premium dialog.
            protected void onPostExecute(Integer in) {

                if (in == success) {
                    Log.d(tag, "Billing is success");
                }
                else if (in == failure) {
                    showBillingErrorDialog();
                } else {
                    showAlreadyPremiumDialog();
                }
            }
        };
        // From API 11 on, plain execute runs tasks one at a time on a shared serial executor. The
        // thread-pool executor keeps this call from waiting behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= 11) {
            asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[]{(Void) null});
        }
        else {
            asyncTask.execute(new Void[0]);
        }
    }

    /**
     * Builds the offer message from the base string and appends the lower-cased offline-map string
     * when needsLanguageNotice is true, followed by a period. For example, "X" becomes "X, offline
     * map." in that case and "X." otherwise. The dialog cannot be dismissed by back or outside
     * touch, so one of the two buttons, and with it the finishOnClose handling, always runs.
     */
    public void showPurchaseDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String message = context.getString(R.string.but_premium_you_will_get);
        if(needsLanguageNotice()) message+=", "+ context.getString(R.string.map_offline_map).toLowerCase();

        message += ".";
        builder.setMessage(message);

        builder.setPositiveButton(context.getString(R.string.buy), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // premium may still be false here if the delayed owned-purchase check has not
                // finished, and then a second purchase is started; the store answers with code 7.
                if (premium) {
                    showAlreadyPremiumDialog();
                }
                else{
                    startPurchase();
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.default_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnClose) ((Activity) context).finish();
            }
        });


        builder.setCancelable(false);
        builder.show();
    }

    final void showBillingErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Billing error!");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (finishOnClose) ((Activity) context).finish();
            }
        });
        builder.show();
    }

    /**
     * Only resultCode and the productId inside INAPP_PURCHASE_DATA decide the outcome.
     * Cancellation, missing data, unparsable JSON or another product's id all end in the error
     * dialog.
     */
    public void handlePurchaseResult(int resultCode, Intent intent) {
        int responseCode = intent.getIntExtra("RESPONSE_CODE", 0);
        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String purchaseSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        Log.d(tag, "resultCode= " + resultCode);
        Log.d(tag, "purchaseData= " + purchaseData);
        // -1 is Activity.RESULT_OK.
        if ((resultCode == -1) && (purchaseData != null)) {
            try {
                JSONObject jo = new JSONObject(purchaseData);
                Log.d(tag, "jo= " + jo);
                String sku = jo.getString("productId");
                Log.d(tag, "sku= " + sku);
                if ((sku != null) && (sku.equals(this.sku))) {
                    // Writes 1 before setting the flag, so the stored access survives even if the
                    // dialog never shows.
                    preferences.saveIntPreferences("offline_map_access",1);
                    premium = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(context.getString(R.string.now_you_have_premium));

                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (finishOnClose) ((Activity) context).finish();
                        }
                    });


                    builder.show();
                } else {
                    showBillingErrorDialog();
                }
            } catch (JSONException e) {
                showBillingErrorDialog();
            }
        }
        else{
            showBillingErrorDialog();
        }
    }

    public void onBuyClicked(){
        if (premium) {
            showAlreadyPremiumDialog();
        } else {
            startPurchase();
        }
    }

    /**
     * Returns true only when "is_offline_map_paid" holds anything other than "0" and the language
     * saved as "start_default_language" differs from the device's current language. For example,
     * paid "1", saved "en" and device "ru" gives true, while paid "0" always gives false.
     */
    public boolean needsLanguageNotice(){
        String paidString = preferences.loadStringPreferences("is_offline_map_paid");
        String defaultLanguage = preferences.loadStringPreferences("start_default_language");
        String curLanguage = Locale.getDefault().getLanguage();
        if (!paidString.equals("0")) {

            boolean diff = !defaultLanguage.equals(curLanguage);
            return diff;
        }
        return false;

    }

    /**
     * Returns the current flag unchanged when the service is not bound yet, when the response code
     * is non-zero or when the remote call fails. Otherwise it re-decides ownership from the first
     * page of owned items (the continuation token is null). A match stores 1, sets premium and
     * dismisses the given dialog if it is showing. No match stores 0 and clears premium.
     */
    public boolean checkOwnedPurchases(AlertDialog alertDialog) {
        try {
            if (service == null) return premium;
            Bundle ownedItems = service.getPurchases(3, context.getPackageName(), "inapp", null);
            Log.d(tag, "ownedItems= " + ownedItems);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            if (responseCode == 0) {
                ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                // The billing service returns the item list and the data list in parallel, index
                // for index, so both are walked with one index.
                for (int index = 0; index < purchaseDataList.size(); index++) {
                    String sku = ownedSkus.get(index);
                    Log.d(tag, "sku= " + sku);
                    if ((sku != null) && (sku.equals(this.sku))) {
                        preferences.saveIntPreferences("offline_map_access",1);
                        premium = true;
                        Log.d(tag, "User is premium");
                        if ((alertDialog != null) && (alertDialog.isShowing()))
                            alertDialog.dismiss();
                        return premium;
                    }
                }
                Log.d(tag, "User isn't premium");
                // Reaching here overwrites any earlier stored 1, so access is withdrawn when the
                // store no longer reports the item.
                preferences.saveIntPreferences("offline_map_access",0);
                premium = false;
                return premium;
            }
        } catch (RemoteException e) {
        }
        return premium;
    }

    /**
     * The Handler binds to the calling thread's Looper, so this must be called from a thread that
     * has one. The check then runs on that thread one second later, with a null dialog. If binding
     * has not finished by then, the check only returns the current flag.
     */
    public void queryAfterDelay() {
        Log.d(tag, "makeNetworkQuery");
        Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                BillingHelper.this.checkOwnedPurchases(null);
            }
        }, 1000L);
    }

}
