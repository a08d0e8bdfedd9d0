/*
 * Callback receiving a single map result; FreeWeekHelper hands one to PostConfirmListener.
 */
package com.EvriTia.BdBuzz;

import java.util.HashMap;

public interface MapCallback
{
    void onResult(HashMap map);
}
