/*
 * Matches records whose semicolon-delimited subscriptionIds contain the target id as a whole
 * entry: 42 matches ";7;42;" but not ";142;". A null record or null ids never match.
 */
package com.EvriTia.BdBuzz.download;

import com.EvriTia.BdBuzz.model.DownloadRecord;

class IdMatchPredicate implements com.google.common.base.Predicate
{

   IdMatchPredicate(DownloadRegistry registry, int i)
   {
      targetId = i;

   }

   @Override
   public boolean apply(Object dlRecord)
   {
      DownloadRecord dr = (DownloadRecord) dlRecord;
      String s = new StringBuilder(";").append(targetId).append(";").toString();
      return dr != null && dr.subscriptionIds != null && dr.subscriptionIds.contains(s);
   }

   final int targetId;
}
