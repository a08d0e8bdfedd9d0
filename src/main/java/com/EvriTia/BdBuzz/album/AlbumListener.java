/*
 * Empty marker interface; it declares no methods for implementers.
 */
package com.EvriTia.BdBuzz.album;

public interface AlbumListener{
}
