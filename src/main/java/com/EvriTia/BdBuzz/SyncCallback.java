/*
 * Declares no methods; SyncManager keeps one only as a field.
 */
package com.EvriTia.BdBuzz;

public abstract interface SyncCallback {

}
