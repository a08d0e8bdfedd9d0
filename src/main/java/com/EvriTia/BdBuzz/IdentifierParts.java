package com.EvriTia.BdBuzz;

import java.util.StringTokenizer;

public class IdentifierParts{
	/** The raw value from the calling method (it is not processed) */
	public String rawValue;
	/** First token of the identifier, or the whole identifier */
	public String prefix;
	/** Second token of the identifier, lower-cased */
	public String secondPart;
	/** Third token of the identifier, lower-cased */
	public String thirdPart;
	/** Value given alongside the identifier */
	public String extra;

	/**
	 * Splits an identifier made of five tokens separated by '-'. An
	 * identifier starting with 'I' is kept whole as the prefix.
	 * 
	 * @param inputIdentifier the identifier given in input
	 * @param inputIdentifierType the identifier's type
	 */
	public IdentifierParts(String inputIdentifier, String inputIdentifierType){
		rawValue = inputIdentifier;

		if(inputIdentifier != null && inputIdentifier.charAt(0) == 'I'){
			prefix = rawValue;
			secondPart = thirdPart = null;
		}else{
			StringTokenizer st = new StringTokenizer(inputIdentifier, "-");
			prefix = st.nextToken();
			secondPart = st.nextToken().toLowerCase();
			thirdPart = st.nextToken().toLowerCase();
			if(thirdPart != null){
				thirdPart = thirdPart.toLowerCase();
			}
			st.nextToken(); // This token is ignored
			st.nextToken(); // This token is ignored
		}
		this.extra = inputIdentifierType;
	}

	/**
	 * Keeps the identifier whole as the prefix
	 * 
	 * @param inputIdentifier the identifier given in input
	 * @param IdentifierTyp the identifier's type
	 * @param thirdPart the third part, lower-cased
	 * @param cpl not used (ignored)
	 */
	public IdentifierParts(String inputIdentifier, String IdentifierTyp,
			String thirdPart, String cpl){
		this.rawValue = inputIdentifier;
		this.prefix = inputIdentifier;
		this.secondPart = null;
		this.thirdPart = thirdPart;
		if(thirdPart != null){
			this.thirdPart = thirdPart.toLowerCase();
		}
		this.extra = IdentifierTyp;
	}
}
