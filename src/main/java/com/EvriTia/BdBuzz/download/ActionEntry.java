/*
 * Pairs a label with an int value for one entry of an ActionMenu.
 */
package com.EvriTia.BdBuzz.download;

class ActionEntry
{
   public int value;
   public String label;
   final ActionMenu owner;

   public ActionEntry(ActionMenu menu, String s, int i)
   {
      owner = menu;
      label = s;
      value = i;
   }
}
