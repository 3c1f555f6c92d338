/*
 * Stand-in for the maker's translation engine, which can't be had: only the static fields that
 * the app sets and reads. It translates nothing.
 */
package com.selvilia.otektranslib;

public class OtekTransEngine {
	public static int m_iSourceLanguage;
	public static int m_iTargetLanguage;
	public static int m_iTransLanguage;
	public static String m_sEnginePath = "";
	public static int m_iCounterPartTransLanguage;
	public static String m_sCounterPartEnginePath = "";
}
