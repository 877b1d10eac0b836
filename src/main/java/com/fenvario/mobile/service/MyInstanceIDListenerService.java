/*
 * When the Firebase token refreshes, posts an empty message to a Handler on the main looper.
 * Handling that message reads the current token and stores it through
 * CommonFunctions.storeRegistrationId, so the read and the store happen on the main thread after
 * onTokenRefresh has returned.
 */
package com.fenvario.mobile.service;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.fenvario.mobile.utility.CommonFunctions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    private final String TAG = MyInstanceIDListenerService.class.getSimpleName();

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                Log.e(TAG, "Refreshed token received");
                CommonFunctions.storeRegistrationId(MyInstanceIDListenerService.this,refreshedToken);
            }
        }.sendEmptyMessage(0);
    }
}
