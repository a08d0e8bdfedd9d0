/*
 * Creating an instance fills six static resource ids, choosing one of two fixed sets by whether
 * MettanTabActivity.sdkVersion exceeds 10; until then the fields stay zero.
 */
package com.EvriTia.BdBuzz;

import com.SolvoLia.MettanLibrary.Utils.MettanTabActivity;

public class ResourceIds
{
	public static int resIdA;
	public static int resIdB;
	public static int resIdC;
	public static int resIdD;
	public static int resIdE;
	public static int resIdF;
	
	public ResourceIds()
	{
		if (MettanTabActivity.sdkVersion > 10)
		{
			resIdB = 2131820574;
			resIdA = 2131820576;
			resIdD = 2131820594;
			resIdC = 2131820596;
			resIdE = 2131820615;
			resIdF = 2131820560;
		}
		else
		{
			resIdB = 2131820573;
			resIdA = 2131820575;
			resIdD = 2131820593;
			resIdC = 2131820595;
			resIdE = 2131820614;
			resIdF = 2131820559;
		}
	}
}
