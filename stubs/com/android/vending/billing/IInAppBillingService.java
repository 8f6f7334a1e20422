// Stand-in for the in-app billing v3 AIDL interface (IInAppBillingService and its Stub): only the
// members this app calls. No store service exists on this host, so Stub.asInterface hands out the
// store stand-in InAppBillingStandIn (which answers "not paid") for any binder that does not carry
// a local implementation itself, including the null binder that an unanswered bind delivers.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IInAppBillingService extends IInterface {

    /**
     * Asks for a purchase screen of one item. The bundle has RESPONSE_CODE (0 = OK) and, when OK,
     * BUY_INTENT (a PendingIntent).
     */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /**
     * Lists the items the user owns. The bundle has RESPONSE_CODE and, when OK,
     * INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST and INAPP_DATA_SIGNATURE_LIST.
     */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {

        static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            if (binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            // A generated AIDL Stub gives null for a null binder and a proxy for a remote one.
            // Here both get the shared store stub. This Stub also has no onTransact, so calls from
            // another process are never answered.
            return InAppBillingStandIn.shared();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
