package com.zalvarel.telenor.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvarel.telenor.utility.Utility;

/**
 * Woken by the repeating subscription alarm: asks the server for the subscription status, which
 * reaches the registered Utility.OnSubscriptionStatusListener.
 */
public class PaywallSubscriptionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored; the application context outlives this receiver, whose
        // context lasts only for onReceive.
        if ("CUSTOM_BROADCAST_ACTION".equals(intent.getAction()))
            Utility.getSubscriptionStatus(context.getApplicationContext());
    }
}
