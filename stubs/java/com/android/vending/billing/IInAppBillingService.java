/*
 * Stand-in for the store's billing service (the Play in-app billing AIDL interface), which no
 * package registry serves. It holds only the members the app calls. The service it hands out
 * always answers unpaid: no purchases, response code 4 (item unavailable), empty lists.
 * Nothing here can grant a purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService
{
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	abstract class Stub implements IInAppBillingService
	{
		/** Response code "item unavailable": the caller treats any code other than 0 as no purchase. */
		static final int RESPONSE_ITEM_UNAVAILABLE = 4;

		public static IInAppBillingService asInterface(IBinder binder)
		{
			return new Unpaid();
		}

		private static final class Unpaid extends Stub
		{
			@Override
			public Bundle getPurchases(int apiVersion, String packageName, String type,
					String continuationToken) throws RemoteException
			{
				Bundle answer = new Bundle();
				answer.putInt("RESPONSE_CODE", RESPONSE_ITEM_UNAVAILABLE);
				answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
				answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
				return answer;
			}
		}
	}
}
