/*
 * Declares an interface that has no methods.
 */
package com.EvriTia.BdBuzz.dialog;

public interface AboListener
{
}
