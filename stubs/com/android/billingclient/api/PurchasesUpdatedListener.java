// Stand-in for Google Play Billing (a billing service, not run here; the served 4.x lacks the
// members the app calls): told the outcome of
// a purchase flow (the list may be null).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
