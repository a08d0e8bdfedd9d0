package com.EvriTia.BdBuzz;

/**
 * Adds nothing to C2DMBroadcastReceiver; it only provides this class name.
 */
public class NotificationsReceiver  extends C2DMBroadcastReceiver {

}
