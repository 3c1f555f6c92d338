/*
 * The text of a note on a word.
 */
package com.selvilia.transwhizlibrary.data;

public class MyNoteData {
	public String sNote = "";
}
