/*
 * The saved engine settings of the app: the translation direction, the translation and lookup
 * dictionaries of that direction with their names and paths, the engine path and the
 * counterpart direction. Paths of dictionaries are relative to the external data directory.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;

public class EngineSetting {
	/**
	 * Preference key of the saved translation direction.
	 */
	public static final String kTransLangKey = "TransLang";
	/**
	 * The counterpart of each direction 1 to 12: the same pair of languages the other way.
	 */
	private static final int[] m_iCounterPartTransLangs = {3, 4, 1, 2, 7, 8, 5, 6, 10, 9, 12, 11};

	public int iTransLang;
	public int iDictIndex;
	public int iLookupDictIndex;
	public int iCounterPartTransLang;
	public String sProDictPath = "";
	public String sLookupProDictPath = "";
	public String sTransLangName = "";
	public String sShortTransLangName = "";
	public String sDictTransLangName = "";
	public String sTransDictName = "";
	public String sLookupDictName = "";
	public String sEnginePath = "";
	public String sCounterPartBasicDictPath = "";

	public void ReadEngineSetting(Activity aCurActivity, String sPrefsFileName, int iDefaultTransLang)
	{
		Resources aRes = aCurActivity.getResources();
		SharedPreferences settings = aCurActivity.getSharedPreferences(sPrefsFileName, Context.MODE_PRIVATE);
		iTransLang = settings.getInt(kTransLangKey, iDefaultTransLang);
		iDictIndex = settings.getInt(String.format(GlobalConstants.kTransProDictKey, iTransLang), 0);
		iLookupDictIndex = settings.getInt(String.format(GlobalConstants.kLastLookupProDictKey, iTransLang), 0);

		sTransLangName = aRes.getStringArray(R.array.translang_names)[iTransLang - 1];
		sShortTransLangName = aRes.getStringArray(R.array.translang_short_names)[iTransLang - 1];
		sDictTransLangName = sShortTransLangName;

		String sExternalDataDir = FileLib.getExternalDataFileDir(aCurActivity);
		TranswhizLib lib = new TranswhizLib(aCurActivity);
		StringBuffer sDictPath = new StringBuffer("");
		sTransDictName = lib.getProfDictNameAndPath(aCurActivity, iTransLang, iDictIndex, sDictPath);
		sProDictPath = getRelativePath(sExternalDataDir, sDictPath);
		sDictPath.setLength(0);
		sLookupDictName = lib.getProfDictNameAndPath(aCurActivity, iTransLang, iLookupDictIndex, sDictPath);
		sLookupProDictPath = getRelativePath(sExternalDataDir, sDictPath);

		sEnginePath = sExternalDataDir + "/" + getLangString(aCurActivity, iTransLang, "enginepath");
		iCounterPartTransLang = m_iCounterPartTransLangs[iTransLang - 1];
		sCounterPartBasicDictPath = sExternalDataDir + "/" + getLangString(aCurActivity, iCounterPartTransLang, "basicdictpath");
	}

	/**
	 * Returns the string resource "lang<N>_<sName>".
	 */
	private String getLangString(Activity aCurActivity, int iTransLang, String sName)
	{
		Resources aRes = aCurActivity.getResources();
		return aRes.getString(aRes.getIdentifier("lang" + iTransLang + "_" + sName, "string", aCurActivity.getPackageName()));
	}

	/**
	 * getProfDictNameAndPath gives "<external dir>/<path>", or leaves sDictPath empty for an
	 * unlisted dictionary; the part after the directory is kept.
	 */
	private String getRelativePath(String sExternalDataDir, StringBuffer sDictPath)
	{
		if (sDictPath.length() <= sExternalDataDir.length())
			return "";
		return sDictPath.substring(sExternalDataDir.length() + 1);
	}
}
