/*
 * The traditional/simplified form of one word.
 */
package com.selvilia.transwhizlibrary.data;

public class TChSChWordConversion {
	public String sWord = "";
	public String sTranslation = "";
}
