package com.EvriTia.BdBuzz.download;

import com.EvriTia.BdBuzz.model.DownloadRecord;

class KeyMatchPredicate implements d.d.b.a.a_2
{

   KeyMatchPredicate(DownloadRegistry registry, String s)
   {
      targetKey = s;
   }

   @Override
   public boolean apply(Object dlRecord)
   {
      String s = ((DownloadRecord) dlRecord).serieId;
      // Matches on serieId. A null on either side never matches.
      return s != null && targetKey != null && s.compareTo(targetKey) == 0;
   }

   final String targetKey;
}
