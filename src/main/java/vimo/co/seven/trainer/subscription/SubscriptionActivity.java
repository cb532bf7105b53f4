/*
 * Sells the elite subscription through in-app billing. onCreate builds and starts the billing
 * helper; the subscribe button launches the purchase flow with request code RC_REQUEST and the
 * user's payload. The finished listener checks the result and the payload before it sets
 * SubscriptionUtils' static flags and closes the screen, and onDestroy disposes the helper.
 */
package vimo.co.seven.trainer.subscription;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.flurry.android.FlurryAgent;

import vimo.co.seven.R;
import vimo.co.seven.trainer.subscription.util.IabHelper;
import vimo.co.seven.trainer.subscription.util.IabResult;
import vimo.co.seven.trainer.subscription.util.Purchase;

/**
 * Offers the elite subscription that premium workouts need, and buys it through in-app billing.
 */
public class SubscriptionActivity extends AppCompatActivity {

    private static final int RC_REQUEST = 10001;

    private IabHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        mHelper = new IabHelper(this, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
        // Setup reports back through the listener; a failure only shows an error dialog, and the
        // screen stays open.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    SubscriptionUtils.complain("Problem setting up in-app billing: " + result, SubscriptionActivity.this);
                }
            }
        });
    }

    /** The subscribe button (android:onClick). */
    public void onSubscribeClicked(View view) {
        FlurryAgent.logEvent("subscription_purchase_start");
        // The payload ties the purchase to the signed-in user's object id, which
        // verifyDeveloperPayload compares later.
        mHelper.launchSubscriptionPurchaseFlow(this, SubscriptionUtils.SKU_ELITE, RC_REQUEST,
                mPurchaseFinishedListener, SubscriptionUtils.getDeveloperPayload());
    }

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // A null helper means onDestroy has already run, so a late result is ignored.
            if (mHelper == null) return;
            if (result.isFailure()) {
                SubscriptionUtils.complain("Error purchasing: " + result, SubscriptionActivity.this);
                return;
            }
            // A purchase made for another user, or with nobody signed in, is refused even though
            // billing reported success.
            if (!SubscriptionUtils.verifyDeveloperPayload(purchase)) {
                SubscriptionUtils.complain("Error purchasing. Authenticity verification failed.", SubscriptionActivity.this);
                return;
            }
            SubscriptionUtils.mSubscribed = true;
            // mAutoRenewEnabled mirrors the purchase's own auto-renew state.
            SubscriptionUtils.mAutoRenewEnabled = purchase.isAutoRenewing();
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
}
