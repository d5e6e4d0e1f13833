// Stand-in for Google Play Billing (a billing service, not run here; the served 4.x lacks the
// members the app calls): the store's details of a
// product, read from its JSON; passed through only. The stand-in client never returns one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }
}
