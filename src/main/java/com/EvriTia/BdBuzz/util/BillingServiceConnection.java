/*
 * Connects Android service binding to BillingManager. On connect it wraps the binder as
 * IInAppBillingService and stores it in the manager. On disconnect it clears that field, so
 * restoreBdMe returns false.
 */
package com.EvriTia.BdBuzz.util;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
	final BillingManager billing;

	BillingServiceConnection(BillingManager billing) {
		super();
		this.billing = billing;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.billing.billingService = IInAppBillingService.Stub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.billing.billingService = null;
	}
}
