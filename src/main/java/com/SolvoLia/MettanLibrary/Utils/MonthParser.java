/*
 * Turns a French month name into its month number from 1 to 12, or 0 when the name is not
 * recognised.
 */
package com.SolvoLia.MettanLibrary.Utils;

import java.util.Calendar;

public class MonthParser 
{
	public int parseMonth(String month)
	{
		// Calendar months start at 0, so adding 1 gives 1 for Janvier and 12 for Decembre.
		// Matching ignores case but not accents, so only the spellings written here match; a null
		// name throws NullPointerException.
		if(month.compareToIgnoreCase("Janvier") == 0)
			return Calendar.JANUARY + 1 ;
		else if(month.compareToIgnoreCase("Fevrier") == 0)
			return Calendar.FEBRUARY + 1 ;
		else if(month.compareToIgnoreCase("Mars") == 0)
			return Calendar.MARCH + 1 ;
		else if(month.compareToIgnoreCase("Avril") == 0)
			return Calendar.APRIL + 1 ;
		else if(month.compareToIgnoreCase("Mai") == 0)
			return Calendar.MAY + 1 ;
		else if(month.compareToIgnoreCase("Juin") == 0)
			return Calendar.JUNE + 1 ;
		else if(month.compareToIgnoreCase("Juillet") == 0)
			return Calendar.JULY + 1 ;
		else if(month.compareToIgnoreCase("Août") == 0)
			return Calendar.AUGUST + 1 ;
		else if(month.compareToIgnoreCase("Septembre") == 0)
			return Calendar.SEPTEMBER + 1 ;
		else if(month.compareToIgnoreCase("Octobre") == 0)
			return Calendar.OCTOBER + 1;
		else if(month.compareToIgnoreCase("Novembre") == 0)
			return Calendar.NOVEMBER + 1 ;
		else if(month.compareToIgnoreCase("Decembre") == 0)
			return Calendar.DECEMBER + 1;
		else
			return 0;
	}
}
