package com.EvriTia.BdBuzz.album;

/**
 * Empty interface; implementing it adds no methods or behaviour.
 */
public interface PagerMarker {
}
