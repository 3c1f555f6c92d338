/*
 * The result of a phrase lookup.
 */
package com.selvilia.transwhizlibrary;

public class PhraseTypeWordData {
	public String sWord = "";
	public String sTranslation = "";
	public String sPhraseData = "";
	public String sKanziWord = "";
}
