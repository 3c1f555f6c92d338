/*
 * One word of a bookmark list or a lookup history table.
 */
package com.selvilia.transwhizlibrary;

public class BookmarkItem {
	public String sWord = "";
	public String sKanzi = "";
	public String sTranslation = "";
	public int iProDictIndex;
	public String sCreateTime = "";
	public int iMemorizeStatus;
}
