/*
 * Declares no methods; FirstSyncDialog casts its listener to SyncManager to report choices.
 */
package com.EvriTia.BdBuzz;

public abstract interface SyncDialogListener {

}
