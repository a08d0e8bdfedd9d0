/*
 * Declares no methods, so implementing it only marks a type.
 */
package com.EvriTia.BdBuzz;

public interface MarkerInterface2
{
}
