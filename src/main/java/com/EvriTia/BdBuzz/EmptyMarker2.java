/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.EvriTia.BdBuzz;

class EmptyMarker2 {

}
