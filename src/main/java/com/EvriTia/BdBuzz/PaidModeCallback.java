package com.EvriTia.BdBuzz;

/**
 * Marker type with no methods; PaidModeDialog casts it to CartDialog.
 */
public interface PaidModeCallback
{
}
