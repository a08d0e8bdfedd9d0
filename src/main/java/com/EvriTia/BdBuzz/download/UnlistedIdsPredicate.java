/*
 * Matches records tied to none of the given subscriptions. Records with null, empty or "null" (in
 * any case) subscriptionIds never match. Otherwise a record is rejected as soon as it contains
 * ";id;" for any listed subscription, so an empty list matches every record that has ids.
 */
package com.EvriTia.BdBuzz.download;

import com.EvriTia.BdBuzz.model.DownloadRecord;
import com.EvriTia.BdBuzz.model.Subscription;

import java.util.ArrayList;

class UnlistedIdsPredicate implements com.google.common.base.Predicate
{

   UnlistedIdsPredicate(DownloadRegistry registry, ArrayList arraylist)
   {
        excludedItems = arraylist;
   }

   @Override
   public boolean apply(Object dlRecord)
   {
      DownloadRecord dl = (DownloadRecord) dlRecord;
      if (dl.subscriptionIds == null || dl.subscriptionIds.length() == 0 || dl.subscriptionIds.toLowerCase().compareTo("null") == 0)
         return false;
      for (int i = 0; i < excludedItems.size(); i++)
      {
         if (dl.subscriptionIds != null && dl.subscriptionIds.contains(new StringBuilder(";").append(((Subscription) excludedItems.get(i)).subscriptionId).append(";").toString()))
            return false;
      }

      return true;
   }

   final ArrayList excludedItems;

}
