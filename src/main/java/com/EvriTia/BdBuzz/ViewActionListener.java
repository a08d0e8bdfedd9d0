/*
 * Callback invoked with a TitledUri item and the View that triggered the action.
 */
package com.EvriTia.BdBuzz;

import android.view.View;

public interface ViewActionListener {

    void onViewAction(TitledUri item, View v);

}
