/*
 * Declares a package-private class with no members or behavior.
 */
package com.EvriTia.BdBuzz;

class EmptyMarker{
}
