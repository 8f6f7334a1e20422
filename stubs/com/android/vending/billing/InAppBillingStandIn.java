// Stand-in for the store's in-app billing service (the far side of IInAppBillingService). It
// answers "not paid": no item is owned and no purchase screen is offered (getBuyIntent answers
// RESPONSE_CODE 3, billing unavailable). Only a test's own call to setOwnedForTest may make an
// item owned (then getPurchases lists it and getBuyIntent answers 7, already owned);
// resetForTest undoes it.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;

public class InAppBillingStandIn extends IInAppBillingService.Stub {

    static final int RESULT_OK = 0;
    static final int RESULT_BILLING_UNAVAILABLE = 3;
    static final int RESULT_DEVELOPER_ERROR = 5;
    static final int RESULT_ITEM_ALREADY_OWNED = 7;

    private static InAppBillingStandIn shared;

    private static String ownedSku;
    private static String ownedPurchaseData;
    private static String ownedSignature;

    static synchronized InAppBillingStandIn shared() {
        if (shared == null) {
            shared = new InAppBillingStandIn();
        }
        return shared;
    }

    /** Test hook: the user owns this item, with this purchase data (JSON) and signature. */
    public static synchronized void setOwnedForTest(String sku, String purchaseData, String signature) {
        ownedSku = sku;
        ownedPurchaseData = purchaseData;
        ownedSignature = signature;
    }

    /** Test hook: back to "not paid". */
    public static synchronized void resetForTest() {
        ownedSku = null;
        ownedPurchaseData = null;
        ownedSignature = null;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle answer = new Bundle();
        // Only "inapp" is accepted; "subs", which the store's v3 service also takes for
        // subscriptions, answers RESULT_DEVELOPER_ERROR (5) here.
        if (apiVersion < 3 || !"inapp".equals(type)) {
            answer.putInt("RESPONSE_CODE", apiVersion < 3 ? RESULT_BILLING_UNAVAILABLE : RESULT_DEVELOPER_ERROR);
            return answer;
        }
        synchronized (InAppBillingStandIn.class) {
            if (sku != null && sku.equals(ownedSku)) {
                answer.putInt("RESPONSE_CODE", RESULT_ITEM_ALREADY_OWNED);
                return answer;
            }
        }
        // No store to buy from: no BUY_INTENT.
        answer.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle answer = new Bundle();
        if (apiVersion < 3 || !"inapp".equals(type)) {
            answer.putInt("RESPONSE_CODE", apiVersion < 3 ? RESULT_BILLING_UNAVAILABLE : RESULT_DEVELOPER_ERROR);
            return answer;
        }
        ArrayList<String> skus = new ArrayList<String>();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        synchronized (InAppBillingStandIn.class) {
            if (ownedSku != null) {
                skus.add(ownedSku);
                data.add(ownedPurchaseData);
                signatures.add(ownedSignature);
            }
        }
        answer.putInt("RESPONSE_CODE", RESULT_OK);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }
}
