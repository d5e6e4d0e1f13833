// Stand-in for the old Play in-app billing AIDL interface (not served): a type only, as the app
// only declares an unused field of it.
package com.android.vending.billing;

public interface IInAppBillingService {
}
