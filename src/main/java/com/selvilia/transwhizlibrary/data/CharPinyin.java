/*
 * The pinyin readings of one character and its default reading.
 */
package com.selvilia.transwhizlibrary.data;

public class CharPinyin {
	public String sChar = "";
	public String sCharPinyin = "";
	public String sDefaultPinyin = "";
}
