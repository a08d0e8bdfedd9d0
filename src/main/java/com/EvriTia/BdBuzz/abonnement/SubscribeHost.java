/*
 * Empty marker interface that types a RefreshDialog's owner; it declares no methods.
 */
package com.EvriTia.BdBuzz.abonnement;

public interface SubscribeHost {
}
