/*
 * A web chrome client that answers each app cache quota request by granting twice the storage the
 * cache now needs.
 */
package com.EvriTia.BdBuzz;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

class AppCacheQuotaClient extends WebChromeClient
{
	final PubDialog owner;

	AppCacheQuotaClient(PubDialog owner)
	{
		this.owner = owner;
	}

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
					WebStorage.QuotaUpdater quotaUpdater)
	{
		// Doubling leaves headroom: 3 MB required grants a 6 MB quota.
		quotaUpdater.updateQuota(requiredStorage * 2);
	}
}
