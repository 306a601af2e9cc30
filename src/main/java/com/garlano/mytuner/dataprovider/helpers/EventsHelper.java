/*
 * Sends and receives app-internal broadcasts: sendEvent targets this package only,
 * registerReceiver listens for any set of actions, and unregisterReceiver must get the same
 * receiver to stop it.
 */
package com.garlano.mytuner.dataprovider.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * App-internal events: broadcasts limited to this app's package, such as
 * "com.garlano.mytuner.events.USER_SELECTED_UPDATE".
 */
public class EventsHelper {
    private EventsHelper() {
    }

    public static void sendEvent(Context context, String action) {
        Intent intent = new Intent(action);
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static void registerReceiver(Context context, BroadcastReceiver receiver, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // RECEIVER_NOT_EXPORTED exists only from API 33, hence the version check; with it, other
        // apps cannot reach the receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Throws IllegalArgumentException if the receiver is not registered on this context.
     */
    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }
}
