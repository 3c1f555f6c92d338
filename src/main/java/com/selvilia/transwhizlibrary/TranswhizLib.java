/*
 * Glue between the app and the shared MyEngine singleton and the static OtekTransEngine fields. It
 * cleans English input for dictionary lookup and applies saved settings to the engine: language
 * pair, dictionary index and engine paths. It also resolves professional-dictionary names and
 * paths from per-language resources named "lang<N>_..." and reads the reading-language preference.
 * File paths are rooted at the app's external files directory, which becomes an empty string when
 * storage is removed or unavailable.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Environment;

import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;

public class TranswhizLib {
	
	private Context m_context;
	
	public TranswhizLib(Context context)
	{
		this.m_context = context;
	}
	
	/**
	 * Returns the language index unchanged, whatever bFromApp is.
	 */
	public int getAdjustedTransLang(int iTransLang, boolean bFromApp)
	{
		return iTransLang;
	}
	
	/**
	 * Normalizes the given English word so that the word can be recognized by the Transwhiz dictionary.
	 * Digits, letters, characters from 128 up, spaces, tabs, '.' and '\'' are kept as they are;
	 * any other character is surrounded by spaces (unless it is the first one),
	 * and runs of spaces are then collapsed into a single space.
	 * 
	 * @param  sSrcWord  the source English word 
	 * @return the filtered English words.
	 */
	public String normalizeEnglishWordForTranswhiz(String sSrcWord)
	{
		if (sSrcWord == null)
			return null;
		if (sSrcWord.trim().length() <= 0)
			return "";
		String sRet = sSrcWord.trim().toLowerCase();
		int ilen = sRet.length();
		char cCurChar;
		StringBuilder sTemp = new StringBuilder("");
		for (int i=0; i<ilen; i++)
		{
			cCurChar = sRet.charAt(i);
			if (cCurChar >= '0' && cCurChar <= '9' 
				|| cCurChar >= 'a' && cCurChar <= 'z'
				|| cCurChar >= 'A' && cCurChar <= 'Z'
				|| cCurChar >= 128
				|| cCurChar == ' ' || cCurChar == '\t')
			{
				sTemp.append(cCurChar);
			}
			else
			{
				if (cCurChar == '.' || cCurChar == '\'')
				{
					sTemp.append(cCurChar);
				}
				else
				{
					// A symbol is padded with spaces except as the very first character, so "a,b"
					// becomes "a , b" while "&ab" stays "&ab".
					if (sTemp.length() > 0)
					{
						sTemp.append(" ");
						sTemp.append(cCurChar);
						sTemp.append(" ");
					}
					else
					{
						sTemp.append(cCurChar);
					}
				}
			}
		}
		sRet = sTemp.toString();
		int iStrLen;
		// Repeats until no double space is left, because each replace pass only halves a run. For
		// example, "a, b" builds "a ,  b", which collapses to "a , b".
		do 
		{
			iStrLen = sRet.length();
			sRet = sRet.replace("  ", " ");
		}while (sRet.length() != iStrLen);
		return sRet;
	}
	
	/**
	 * Reads the saved engine settings and applies the translation language and dictionary index to the engine.
	 * 
	 * @param  aCurActivity  the Activity object
	 * @param  iIsTransPath  1 to use the translation dictionary, otherwise the lookup dictionary
	 * @return always 0
	 */
	public int loadEngine(Activity aCurActivity, int iIsTransPath)
	{
		Resources aRes = aCurActivity.getResources();
		EngineSetting engineSet = new EngineSetting();
        // The saved settings are read from "TranswhizPrefsFile", with R.integer.default_translang
        // as the fallback translation language.
        engineSet.ReadEngineSetting(aCurActivity, "TranswhizPrefsFile", aRes.getInteger(R.integer.default_translang));
        
        MyEngine engine = MyEngine.getInstance(); 
        
        int iCurTransLang = engineSet.iTransLang;
        
        // When the external directory is unavailable, this is the internal files directory, and the
        // dictionary path is then appended to it.
        String sTransDictPath = getExternalDataFileDir(aCurActivity)+"/";
        int iNewTransDictIndex = 0;
        if (iIsTransPath == 1)
        {
        	iNewTransDictIndex = engineSet.iDictIndex;
        	sTransDictPath += engineSet.sProDictPath;
        }
        else
        {
        	iNewTransDictIndex = engineSet.iLookupDictIndex;
        	sTransDictPath += engineSet.sLookupProDictPath;
        }
        
    	int iCurTransDictIndex = engine.m_iCurDictIndex;
        
        // Source and target languages are changed only when the saved language differs from the
        // engine's. For example, 1 sets source 1 and target 2, and 4 sets source 3 and target 1. A
        // value outside 1 to 8 leaves them unchanged but is still stored as the trans language.
        if (iCurTransLang != engine.m_iTransLang.intValue())
		{
			switch (iCurTransLang)
			{
			case GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS:
			case GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS:
				OtekTransEngine.m_iSourceLanguage = GlobalConstants.ENGLISH_LANGUAGE;
				if (iCurTransLang == GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS)
					OtekTransEngine.m_iTargetLanguage = GlobalConstants.T_CHINESE_LANGUAGE;
				else
					OtekTransEngine.m_iTargetLanguage = GlobalConstants.S_CHINESE_LANGUAGE;
				break;
			case GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS:
			case GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS:
				if (iCurTransLang == GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS)
					OtekTransEngine.m_iSourceLanguage = GlobalConstants.T_CHINESE_LANGUAGE;
				else
					OtekTransEngine.m_iSourceLanguage = GlobalConstants.S_CHINESE_LANGUAGE;
				OtekTransEngine.m_iTargetLanguage = GlobalConstants.ENGLISH_LANGUAGE;
				break;
			case GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS:
			case GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS:
				OtekTransEngine.m_iSourceLanguage = GlobalConstants.JAPANESE_LANGUAGE;
				if (iCurTransLang == GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS)
					OtekTransEngine.m_iTargetLanguage = GlobalConstants.T_CHINESE_LANGUAGE;
				else
					OtekTransEngine.m_iTargetLanguage = GlobalConstants.S_CHINESE_LANGUAGE;
				break;
			case GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS:
			case GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS:
				if (iCurTransLang == GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS)
					OtekTransEngine.m_iSourceLanguage = GlobalConstants.T_CHINESE_LANGUAGE;
				else
					OtekTransEngine.m_iSourceLanguage = GlobalConstants.S_CHINESE_LANGUAGE;
				OtekTransEngine.m_iTargetLanguage = GlobalConstants.JAPANESE_LANGUAGE;
				break;
			default:
				break;
			}
			OtekTransEngine.m_iTransLanguage = iCurTransLang;
			
			engine.setTransLangName(engineSet.sTransLangName, engineSet.sShortTransLangName, engineSet.sDictTransLangName, engineSet.iTransLang);
			engine.setDictName(engineSet.sTransDictName, engineSet.sLookupDictName, engineSet.iDictIndex, engineSet.iLookupDictIndex);
			// Resets the index first, so a zero or negative saved index leaves the engine on index
			// 0.
			engine.m_iCurDictIndex = 0;
			if (iNewTransDictIndex > 0)
				engine.m_iCurDictIndex = iNewTransDictIndex;
		}
		else if (iNewTransDictIndex != iCurTransDictIndex)
		{
			engine.setDictName(engineSet.sTransDictName, engineSet.sLookupDictName, engineSet.iDictIndex, engineSet.iLookupDictIndex);
			engine.m_iCurDictIndex = iNewTransDictIndex;
		}
		// Engine and counterpart paths are rewritten on every call, whether or not the language or
		// dictionary changed.
		OtekTransEngine.m_sEnginePath = engineSet.sEnginePath;
		OtekTransEngine.m_iCounterPartTransLanguage = engineSet.iCounterPartTransLang;
		OtekTransEngine.m_sCounterPartEnginePath = engineSet.sCounterPartBasicDictPath;
		
        return 0;
	}
	
	private String getExternalDataFileDir(Context aContext)
	{
		String sPath = aContext.getFilesDir().getPath();
		try
		{
			String sExternalStorageState = Environment.getExternalStorageState();
			// "removed" is the external-storage state for missing media. Any exception, such as
			// getExternalFilesDir failing, is swallowed and also yields the internal files directory.
			if (sExternalStorageState.equals("removed"))
			{
				return sPath;
			}
			
			sPath = aContext.getExternalFilesDir(null).getAbsolutePath();
		}catch (Exception exception)
		{
			
		}
		
		return sPath;
	}
	
	
	/**
	 * Does nothing when iDictIndex already equals MyEngine.m_iCurDictIndex. Otherwise it resolves
	 * the name (a positive index through the professional lists, anything else as the general
	 * dictionary). It stores that name and index in the translation or lookup fields, then makes
	 * the index current. The path filled into sDictPath is not used here.
	 */
	public void setProfDictPath(Activity aCurActivity, int iTransLang, int iDictIndex, int iIsTransPath) {
		int iCurDictIndex = MyEngine.m_iCurDictIndex;
		MyEngine engine = MyEngine.getInstance();
		String sDictName;
		if (iDictIndex != iCurDictIndex)
		{
			if (iDictIndex > 0) {
				StringBuffer sDictPath = new StringBuffer("");
				sDictName = getProfDictNameAndPath(aCurActivity, iTransLang, iDictIndex, sDictPath);
			} else
				sDictName = aCurActivity.getResources().getString(R.string.generaldict);
			
			if (iIsTransPath == 1)
			{
				engine.m_sTransDictName = sDictName;
				engine.m_iDictIndex = iDictIndex;
			}
			else
			{
				engine.m_sLookupDictName = sDictName;
				engine.m_iLookupDictIndex = iDictIndex;
			}
			
			engine.m_iCurDictIndex = iDictIndex;
		}
	}
	
	/**
	 * The names, indexes and paths arrays for a language are parallel, matched by position. For
	 * example, index 5 found at position 2 gives names[2], and the path external dir + "/" +
	 * enginepath + "/" + paths[2]. If no entry matches, the name is "" and sDictPath is left
	 * untouched. A null sDictPath skips all path work.
	 */
	public String getProfDictNameAndPath(Activity aCurActivity, Integer iTransLang, int iCurDictIndex, StringBuffer sDictPath)
	{
		Resources aRes = aCurActivity.getResources();
		String sExternalDataDir = getExternalDataFileDir(aCurActivity)+"/";
		// The resource id is looked up by name at runtime, for example "lang3_prodict_names" when
		// iTransLang is 3.
		String[] sDictNameArray = aRes.getStringArray(aRes.getIdentifier("lang" + iTransLang.toString() + "_prodict_names", "array", aCurActivity.getPackageName()));
		int[] iDictIndexArray = aRes.getIntArray(aRes.getIdentifier("lang" + iTransLang.toString() + "_prodict_indexes", "array", aCurActivity.getPackageName()));
		String sDictName = "";
		String sTempDictPath = "";
		String sEnginePath = "";
		String[] sDictPathArray = null;
		if (sDictPath != null) {
			sDictPathArray = aRes.getStringArray(aRes.getIdentifier("lang" + iTransLang.toString() + "_prodict_paths", "array", aCurActivity.getPackageName()));
			sEnginePath = aRes.getString(aRes.getIdentifier("lang" + iTransLang.toString() + "_enginepath", "string", aCurActivity.getPackageName()));
		}
		if (iCurDictIndex > 0) {
			for (int i=0; i<iDictIndexArray.length; i++) {
				if (iCurDictIndex == iDictIndexArray[i]) {
					sDictName = sDictNameArray[i];
					if (sDictPath != null) {
						if (sDictPath.length() > 0)
							sDictPath.delete(0, sDictPath.length());
						sTempDictPath = sEnginePath+"/"+sDictPathArray[i];
						sDictPath.append(sExternalDataDir+sTempDictPath);
					}
					break;
				}
			}
		} else {
			// An index of zero or less means the general dictionary, whose path comes from
			// "lang<N>_basicdictpath".
			sDictName = aCurActivity.getResources().getString(R.string.generaldict);
			if (sDictPath != null) {
				sTempDictPath = aRes.getString(aRes.getIdentifier("lang" + iTransLang.toString() + "_basicdictpath", "string", aCurActivity.getPackageName()));
				sTempDictPath = sExternalDataDir+sTempDictPath;
				if (sDictPath.length() > 0)
					sDictPath.delete(0, sDictPath.length());
				sDictPath.append(sTempDictPath);
			}
		}
		return sDictName;
	}
	
	/**
	 * Gets the reading language for the saved reading language index and the current translation language.
	 * 
	 * @return the index number of the reading language, or 0 if no reading engine was installed
	 */
	public int getReadLanguageSetting(Context aCurActivity)
	{
		int iReadLanguage = 0;
		// With no TTS engines listed, the method returns 0 without reading preferences. Otherwise
		// the saved index, defaulting to 2, is mapped through OtekLib using the app's translation
		// language.
		if (TranswhizUtilities.arrayTTSEngine.size() > 0)
		{
			SharedPreferences sharedPref = aCurActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			int iReadLanguageIndex = sharedPref.getInt("ReadLanguageIndex", 2);
			OtekLib otklib = new OtekLib(aCurActivity);
			iReadLanguage = otklib.getReadLanguage(iReadLanguageIndex, TranswhizUtilities.m_iAppTransLanguage);
		}
		return iReadLanguage;
	}
	
}
