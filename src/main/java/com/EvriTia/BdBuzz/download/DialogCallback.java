/*
 * Receives the int value of a chosen panel entry, or a panel-closed notice.
 */
package com.EvriTia.BdBuzz.download;

public interface DialogCallback
{
   public void onAction(int value);

   public void onPanelClosed();
}
