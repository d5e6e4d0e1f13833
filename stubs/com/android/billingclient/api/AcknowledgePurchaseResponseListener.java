// Stand-in for Google Play Billing (a billing service, not run here; the served 4.x lacks the
// members the app calls): told how an
// acknowledgement went.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
