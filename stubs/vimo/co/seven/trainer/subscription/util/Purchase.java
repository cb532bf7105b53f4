// Stand-in for in-app billing's Purchase (Play billing is a service this host lacks): one purchase
// of a product. The stand-in's billing never makes one.
package vimo.co.seven.trainer.subscription.util;

public class Purchase {

    private final String mDeveloperPayload;
    private final boolean mAutoRenewing;

    public Purchase(String developerPayload, boolean autoRenewing) {
        mDeveloperPayload = developerPayload;
        mAutoRenewing = autoRenewing;
    }

    public String getDeveloperPayload() {
        return mDeveloperPayload;
    }

    public boolean isAutoRenewing() {
        return mAutoRenewing;
    }
}
