/*
 * Declares no methods; implementing it only adds a type, with no behaviour.
 */
package com.EvriTia.BdBuzz;

public abstract interface MarkerInterface {

}
