/*
 * Handles each broadcast by calling completeWakefulIntent, which releases any wake lock held for
 * that intent.
 */
package com.fenvario.mobile.utility;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();

        completeWakefulIntent(intent);
    }
}
