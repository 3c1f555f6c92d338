/*
 * The pinyin of one word.
 */
package com.selvilia.transwhizlibrary.data;

public class WordPinyin {
	public String sWord = "";
	public String sPinyin = "";
}
