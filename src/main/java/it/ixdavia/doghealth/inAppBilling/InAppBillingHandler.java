/*
 * Wraps the billing client to sell a one-time in-app product and to remember ownership locally.
 * The constructor builds the client and starts its connection, reporting through
 * ConnectionCallback. buyService relies on that connection to look up the SKU and open the
 * purchase screen. Results come back through purchasesUpdatedListener into handlePurchase, which
 * acknowledges when needed and then checks ownership with hasBoughtInApp; both report to the
 * PurchaseCallback that the latest buyService call stored in a field. Every ownership check writes
 * each owned SKU as a true flag in the default SharedPreferences, and the static
 * hasCompleteVersion reads that flag without a billing connection.
 */
package it.ixdavia.doghealth.inAppBilling;

import android.app.Activity;
import android.content.Context;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.android.vending.billing.IInAppBillingService;

import it.ixdavia.doghealth.utils.AppMetaData;

import java.util.ArrayList;
import java.util.List;

public class InAppBillingHandler {

    /**
     * Also used as the SharedPreferences key that hasCompleteVersion reads.
     */
    public static final String DOG_HEALTH_PRO_ID = "dog_health_pro";
    public static final int DOG_HEALTH_MAX_DOGS = 1;
    private static final String TAG = InAppBillingHandler.class.getSimpleName();

    private final Activity activity;
    private BillingClient billingClient;
    private IInAppBillingService mService = null;

    /**
     * Null until buyService runs, so purchase updates that arrive before then are processed but
     * not reported.
     */
    private PurchaseCallback purchaseCallback;

    /**
     * Routes purchase updates. OK with a list sends each purchase to handlePurchase,
     * ITEM_ALREADY_OWNED calls onAlreadyPurchase, and every other code, cancellation included,
     * goes to onError with the response code. An OK result with a null list also lands in the last
     * branch and reports the OK code as an error.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private PurchasesUpdatedListener purchasesUpdatedListener = (responseCode, purchases) -> {
        if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                Log.d(TAG,"Acquisto ok, lo confermo");
                handlePurchase(purchase);
            }
        } else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            if (purchaseCallback != null)
                purchaseCallback.onAlreadyPurchase();
        }  else if (responseCode.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (purchaseCallback != null)
                purchaseCallback.onError(responseCode.getResponseCode());

        }  else {
            if (purchaseCallback != null)
                purchaseCallback.onError(responseCode.getResponseCode());
        }
    };

    private ServiceConnection mServiceConn = null;

    public InAppBillingHandler(Activity activity, final ConnectionCallback connectionCallback) {
        this.activity = activity;

        // The billing library requires pending purchases to be enabled for this client; the
        // listener receives the results of every flow launched through it.
        billingClient = BillingClient.newBuilder(activity).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

        // The connection is asynchronous: the callbacks arrive later, and the constructor returns
        // before any of them.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (connectionCallback != null) connectionCallback.onConnected();
                }else{
                    if (connectionCallback != null) connectionCallback.onConnectionError();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // No reconnect is attempted in this class.
                if (connectionCallback != null) connectionCallback.onDisconnected();
            }
        });
    }

    /**
     * Replaces the stored callback, so only the most recent caller hears about later purchase
     * updates. Only the first SKU detail returned is used to launch the flow.
     */
    public void buyService(final Activity activity, final String sku, final PurchaseCallback purchaseCallback) {

        this.purchaseCallback = purchaseCallback;

        List<String> skuList = new ArrayList<String>();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queried as INAPP only, so a subscription SKU comes back as not found.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);


        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // The billingResult code is not checked; a null or empty list, for any
                        // reason, is reported as ITEM_UNAVAILABLE.
                        if (skuDetailsList != null && skuDetailsList.size() >0) {

                            SkuDetails skuDetails = skuDetailsList.get(0);

                            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                    .setSkuDetails(skuDetails)
                                    .build();
                            // The launch code is only logged; the purchase outcome arrives later
                            // through purchasesUpdatedListener.
                            int responseCode = billingClient.launchBillingFlow(activity, flowParams).getResponseCode();
                            Log.d(TAG,"onSkuDetailsResponse, responseCode: "+responseCode);
                        } else {
                            Log.d(TAG,"onSkuDetailsResponse error sku not found");
                            //try to add item/product id "purchase" inside managed product in google play console
                            if (purchaseCallback != null) purchaseCallback.onError(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
                        }

                    }
                });
    }


    void handlePurchase(Purchase purchase) {
        // Acknowledges the purchase if needed, then reports the result to the callback
        AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                Log.d(TAG,"Acquisto confermato");
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ||billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    // Success is decided by re-querying owned purchases for DOG_HEALTH_PRO_ID,
                    // whatever SKU was just bought; that query also refreshes the stored flags.
                    boolean retVal=hasBoughtInApp(DOG_HEALTH_PRO_ID);
                    if (purchaseCallback != null) {
                        if(retVal) {
                            purchaseCallback.onPurchaseSuccess();
                        }else{
                            // The purchase state, not a billing response code, is passed as the
                            // error code here.
                            purchaseCallback.onError(purchase.getPurchaseState());
                        }
                    }
                } else {
                    if (purchaseCallback != null) purchaseCallback.onError(billingResult.getResponseCode());
                }
            }

        };

        // Only PURCHASED purchases are handled, so a pending purchase produces no callback at all.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // In this branch the outcome is reported from the acknowledge listener, after that
                // call completes.
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
            }else{
                boolean retVal=hasBoughtInApp(DOG_HEALTH_PRO_ID);
                if (purchaseCallback != null) {
                    if(retVal) {
                        purchaseCallback.onPurchaseSuccess();
                    }else{
                        purchaseCallback.onError(purchase.getPurchaseState());
                    }
                }
            }
        }


    }

    /**
     * Linear scan over the in-app and subscription purchases from getAllPurchasesList, so every
     * call also rewrites the preference flags.
     */
    public boolean hasBoughtInApp(String sku) {
        List<Purchase> purchasedList=getAllPurchasesList();
        boolean retVal=false;
        for (Purchase purchase : purchasedList) {
            if (purchase.getSku().equals(sku)) {
                retVal=true;
                break;
            }
        }
        return retVal;
    }
    /**
     * A list that came back null is skipped, so a failed query just contributes nothing. Flags are
     * only ever set to true here, never cleared, so a SKU once seen stays marked in preferences.
     */
    private List<Purchase> getAllPurchasesList() {
        List<Purchase> purchasedList=new ArrayList<Purchase>();
        List<Purchase> inAppList = getPurchaseList(BillingClient.SkuType.INAPP);
        List<Purchase> subsList = getPurchaseList(BillingClient.SkuType.SUBS);


        if (inAppList != null) purchasedList.addAll(inAppList);
        if (subsList != null) purchasedList.addAll(subsList);

        //nel dubbio le metto su sharedPreferences
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
        SharedPreferences.Editor editor = sp.edit();
        for(Purchase purchase: purchasedList){
            editor.putBoolean(purchase.getSku(),true);
        }
        // commit writes synchronously, so hasCompleteVersion sees the flags as soon as this
        // returns.
        editor.commit();

        return purchasedList;
    }
    /**
     * Returns null when the result is null or its code is not OK, and callers must handle that.
     */
    private List<Purchase> getPurchaseList(String skuType) {
        List<Purchase> purchaseList = null;
        Purchase.PurchasesResult purchasesResult= billingClient.queryPurchases(skuType);
        if(purchasesResult!=null) {
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                purchaseList = purchasesResult.getPurchasesList();
            } else {
                Log.e(TAG, "purchasesResult response code: " + purchasesResult.getResponseCode());
            }
        }else{
            Log.e(TAG, "purchasesResult is null");
        }
        return purchaseList;
    }
    public void disconnect(){
        billingClient.endConnection();
    }

    /**
     * Reads only the stored flag, so the answer reflects the last ownership check; it also returns
     * true whenever AppMetaData.isPetApp() does.
     */
    public static boolean hasCompleteVersion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean hasCompleteVersion = sp.getBoolean(DOG_HEALTH_PRO_ID, false);
        return hasCompleteVersion || AppMetaData.isPetApp();
    }

    /*
    Callback
     */
    public interface PurchaseCallback {
        void onPurchaseSuccess();

        void onAlreadyPurchase();

        /**
         * errorCode is usually a BillingResponseCode, but handlePurchase can pass a purchase state
         * instead.
         */
        void onError(int errorCode);
    }

    /**
     * Called from the BillingClientStateListener started in the constructor.
     */
    public interface ConnectionCallback {
        void onConnected();
        void onDisconnected();
        void onConnectionError();
    }
}
