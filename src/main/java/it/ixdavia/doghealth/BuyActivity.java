/*
 * Screen offering the in-app purchase of the "dog_health_pro" item. After the first layout pass it
 * creates an InAppBillingHandler. When the handler connects, the loading spinner is hidden; if it
 * fails, the buy button is disabled and an error dialog is shown. Pressing the button asks the
 * handler to buy the item, and on success a toast is shown and the screen closes. onStop
 * disconnects the handler, and the analytics tracker follows the activity's start and stop.
 */
package it.ixdavia.doghealth;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.Toast;

import it.ixdavia.doghealth.inAppBilling.InAppBillingHandler;
import it.ixdavia.doghealth.utils.EasyTracker;

public class BuyActivity extends BaseActivity {
    private final String TAG = "BuyActivity";
    private InAppBillingHandler inAppBillingHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_pro);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Button btnBuyDog = (Button) findViewById(R.id.btnBuyFullVersion);
        btnBuyDog.setOnClickListener(
                (View v) -> {
                    buyProApp();
                }
        );

        // The billing service is started once the layout has been drawn
        findViewById(R.id.btnBuyFullVersion).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself before calling initService, so the handler is
                // created once even though global layout fires on every later layout pass; the API
                // 16 check picks the renamed removal method.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    findViewById(R.id.buyLayout).getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    findViewById(R.id.buyLayout).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                initService();
            }
        });

    }

    private void initService() {
        // The handler is stored in the field that buyProApp and onStop use, so both rely on this
        // having run after the first layout.
        this.inAppBillingHandler = new InAppBillingHandler(this, new InAppBillingHandler.ConnectionCallback() {
            @Override
            public void onConnected() {
                    if (inAppBillingHandler.hasBoughtInApp("dog_health_pro")) {
                        findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
                    } else {
                        findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
                    }
                }

            @Override
            public void onConnectionError() {
                // When billing cannot connect, the button is disabled and dimmed to half opacity
                // so no purchase can be started from it.
                findViewById(R.id.spinner).setVisibility(View.INVISIBLE);
                ((Button) findViewById(R.id.btnBuyFullVersion)).setEnabled(false);
                ((Button) findViewById(R.id.btnBuyFullVersion)).setAlpha(0.5f);

                new AlertDialog.Builder(BuyActivity.this)
                        .setTitle(BuyActivity.this.getResources().getString(R.string.errore))
                        .setMessage(BuyActivity.this.getResources().getString(R.string.acquisto_non_disponibile))
                        .setPositiveButton("Ok", null).show();
            }

            @Override
            public void onDisconnected() {
            }
        });
    }


    private void buyProApp() {
        // The outcome arrives through the callback; an item already owned only logs and leaves the
        // screen open.
        this.inAppBillingHandler.buyService(this, "dog_health_pro", new InAppBillingHandler.PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                Toast.makeText(getApplicationContext(), R.string.versione_pro_attivata, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onAlreadyPurchase() {
                Log.d("BuyActivity", "Already Bought");
            }

            // resultCode is not shown to the user; every failure gets the same generic dialog.
            @Override
            public void onError(int resultCode) {
                new AlertDialog.Builder(BuyActivity.this)
                        .setTitle(BuyActivity.this.getResources().getString(R.string.errore))
                        .setMessage(BuyActivity.this.getResources().getString(R.string.acquisto_fallito))
                        .setPositiveButton("Ok", null).show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything; the action bar home button is still handled in
        // onOptionsItemSelected.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
        // Closes the connection opened in initService.
        inAppBillingHandler.disconnect();
    }
}
