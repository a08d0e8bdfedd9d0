/*
 * Plain record of a rank, a label and an integer value, with no behaviour.
 */
package com.EvriTia.BdBuzz.model;

public class Score
{
	public int rank;
	public String label;
	public int value;

}
