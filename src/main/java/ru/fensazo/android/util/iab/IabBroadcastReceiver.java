/*
 * Forwards every received broadcast to one optional listener without reading the intent; with no
 * listener set, the broadcast is dropped.
 */
package ru.fensazo.android.util.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void onBroadcast();
    }

    public IabBroadcastListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null) {
            listener.onBroadcast();
        }
    }
}
