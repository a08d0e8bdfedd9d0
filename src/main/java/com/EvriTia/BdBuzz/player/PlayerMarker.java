/*
 * Empty interface with no members, so implementing it adds no behaviour.
 */
package com.EvriTia.BdBuzz.player;

public interface PlayerMarker {
}
