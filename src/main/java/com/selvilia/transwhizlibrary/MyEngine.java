/*
 * The app's one engine: the translation direction, its language names, the dictionaries in use
 * and the path of the word database. TranswhizLib.loadEngine fills it from the saved settings.
 */
package com.selvilia.transwhizlibrary;

import com.selvilia.otektranslib.OtekTransEngine;

public class MyEngine {
	private static MyEngine m_instance = null;

	public static OtekTransEngine engine = null;
	public static Integer m_iTransLang = 0;
	public static int m_iCurDictIndex = 0;
	/**
	 * Full path of the word database in the app's databases folder; the start sets it.
	 */
	public static String m_sWordDBPath = null;
	public static String m_sTransLangName = "";
	public static String m_sShortLangName = "";
	public static String m_sDictTransLangName = "";
	public static String m_sTransDictName = "";
	public static String m_sLookupDictName = "";
	public static int m_iDictIndex = 0;
	public static int m_iLookupDictIndex = 0;

	public static MyEngine getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new MyEngine();
			engine = new OtekTransEngine();
		}
		return m_instance;
	}

	public void setTransLangName(String sTransLangName, String sShortTransLangName, String sDictTransLangName, int iTransLang)
	{
		m_sTransLangName = sTransLangName;
		m_sShortLangName = sShortTransLangName;
		m_sDictTransLangName = sDictTransLangName;
		m_iTransLang = iTransLang;
	}

	public void setDictName(String sTransDictName, String sLookupDictName, int iDictIndex, int iLookupDictIndex)
	{
		m_sTransDictName = sTransDictName;
		m_sLookupDictName = sLookupDictName;
		m_iDictIndex = iDictIndex;
		m_iLookupDictIndex = iLookupDictIndex;
	}
}
