/*
 * One row of the Bookmarks table; sTable stays empty when no list was found.
 */
package com.selvilia.transwhizlibrary;

public class BookmarkData {
	public String sName = "";
	public String sTable = "";
	public int iSystemProvided;
}
