/*
 * Declares an interface with no members; implementing it adds no methods.
 */
package com.EvriTia.BdBuzz;

public interface MarkerInterfaceOne {
}
