/*
 * Stand-in for C2DMBroadcastReceiver of Google's retired C2DM client library (Android Cloud to
 * Device Messaging, shut down and replaced by Firebase Cloud Messaging). No registry serves that
 * library. Only the base type is needed so that NotificationsReceiver compiles; it is registered
 * nowhere, and as no C2DM message can arrive any more, onReceive does nothing.
 */
package com.google.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class C2DMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
