/*
 * Single no-argument callback, onLoaded, for signalling that a load finished.
 */
package com.EvriTia.BdBuzz.wishlist;

public interface LoadCallback {
    void onLoaded();
}
