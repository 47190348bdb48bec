// Stand-in for the app store's billing service (no store on this machine). It sells one product,
// ad_free, and answers unpaid: nothing is owned until a test's own call to markPurchased.
// The host binds it to the billing intent, as the store app would on a device.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StoreBillingService extends IInAppBillingService.Stub {
    private final Context context;
    private final ArrayList<String> owned = new ArrayList<>();

    public StoreBillingService(Context context) {
        this.context = context;
    }

    /** For tests only: the store reports this product as owned from now on. */
    public void markPurchased(String sku) {
        owned.add(sku);
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sku.equals("ad_free")) {
                try {
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("title", "No ads")
                            .put("price", "$0.99")
                            .put("description", "Removes the ad banner")
                            .toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Intent purchase = new Intent("com.android.vending.billing.PURCHASE")
                .setPackage("com.android.vending")
                .putExtra("sku", sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT",
                PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        for (String sku : owned) {
            // Purchase data holds only productId and purchaseState, without the purchase token or
            // order id the store's service adds.
            data.add("{\"productId\":\"" + sku + "\",\"purchaseState\":0}");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned));
        // No signature list is returned, unlike the store's billing service, and continuationToken
        // is ignored.
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        return answer;
    }
}
