/*
 * The traditional/simplified forms of one character and its default form.
 */
package com.selvilia.transwhizlibrary.data;

public class TChSChCharConversion {
	public String sChar = "";
	public String sConversion = "";
	public String sDefaultConversion = "";
}
