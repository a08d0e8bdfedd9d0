/*
 * Matches records whose downloadKey equals the target exactly; a null key or a null target never
 * matches, so lookups by null find nothing.
 */
package com.EvriTia.BdBuzz.download;

import com.EvriTia.BdBuzz.model.DownloadRecord;

class NameMatchPredicate implements com.google.common.base.Predicate
{
   final String targetName;

   NameMatchPredicate(DownloadRegistry registry, String s)
   {
      targetName = s;
   }

   @Override
   public boolean apply(Object dlRecord)
   {
      String s = ((DownloadRecord) dlRecord).downloadKey;
      return s != null && targetName != null && s.compareTo(targetName) == 0;
   }
}
