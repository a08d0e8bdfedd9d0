/*
 * Inherits all behaviour from C2DMBroadcastReceiver and adds no members of its own.
 */
package com.EvriTia.BdBuzz;

import com.google.android.c2dm.C2DMBroadcastReceiver;

public class NotificationsReceiver  extends C2DMBroadcastReceiver {

}
