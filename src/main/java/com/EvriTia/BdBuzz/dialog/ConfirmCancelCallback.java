/*
 * Forwards the confirmation answer; only a positive result makes AboParamDialog send the cancel
 * request for the stored index.
 */
package com.EvriTia.BdBuzz.dialog;

// Callback : proposition d'annulation d'abonnement
class ConfirmCancelCallback implements ConfirmCallback
{
	final AboParamDialog dialog;

	final int index;

	ConfirmCancelCallback(AboParamDialog p1, int p2)
	{
		dialog = p1;
		index = p2;
	}

	public void onResult(boolean result)
	{
		if(result)
		{
			AboParamDialog.requestCancel(dialog, index);
		}
	}
}
