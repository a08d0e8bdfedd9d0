/*
 * Empty marker type for MultiChoiceDialog's host, which the dialog casts to Collection.
 */
package com.EvriTia.BdBuzz.dialog;

public interface MultiChoiceHost {
}
