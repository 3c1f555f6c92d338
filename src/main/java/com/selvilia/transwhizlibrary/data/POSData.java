/*
 * One part of speech of a dictionary word with its translation and details.
 */
package com.selvilia.transwhizlibrary.data;

public class POSData {
	public int iPOSValue;
	public int iPOSInfo;
	public String sPOSStr = "";
	public String sPOSStrBrief = "";
	public String sTranslation = "";
	public String sPhrase = "";
	public String sExample = "";
	public String sDetail = "";
}
