// Stand-in for in-app billing's IabBroadcastReceiver (Play billing is a service this host lacks):
// tells its listener that the purchases changed (the store's PURCHASES_UPDATED broadcast, which
// nothing sends here).
package vimo.co.seven.trainer.subscription.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener mListener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener != null) {
            mListener.receivedBroadcast();
        }
    }
}
