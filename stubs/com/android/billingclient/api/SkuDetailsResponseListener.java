// Stand-in for Google Play Billing (a billing service, not run here; the served 4.x lacks the
// members the app calls): told the details of
// the products asked for.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
