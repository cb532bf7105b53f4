// Billing stand-in (in-app billing is a Play billing service this host lacks): one purchase of a
// product. The stand-in's billing never makes one; only a test builds one.
package vimo.co.seven.trainer.subscription.util;

public class Purchase {

    private final String mSku;
    private final String mDeveloperPayload;
    private final boolean mAutoRenewing;

    public Purchase(String sku, String developerPayload, boolean autoRenewing) {
        mSku = sku;
        mDeveloperPayload = developerPayload;
        mAutoRenewing = autoRenewing;
    }

    public String getSku() {
        return mSku;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }
}
