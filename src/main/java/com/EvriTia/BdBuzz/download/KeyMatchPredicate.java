/*
 * Matches records whose serieId equals the target exactly; a null serieId or a null target never
 * matches.
 */
package com.EvriTia.BdBuzz.download;

import com.EvriTia.BdBuzz.model.DownloadRecord;

class KeyMatchPredicate implements com.google.common.base.Predicate
{

   KeyMatchPredicate(DownloadRegistry registry, String s)
   {
      targetKey = s;
   }

   @Override
   public boolean apply(Object dlRecord)
   {
      String s = ((DownloadRecord) dlRecord).serieId;
      return s != null && targetKey != null && s.compareTo(targetKey) == 0;
   }

   final String targetKey;
}
