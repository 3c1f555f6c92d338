/*
 * State the screens and the library share (paths, speech languages, screen measures, the host
 * activity), and the Chinese text conversions: to pinyin, and between traditional and
 * simplified characters. Both conversions read the pinyin database at DBPinyinInStorage through
 * WordDatabase: at each place the longest word the database holds, else the character's own
 * entry; any other character is kept as it is.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.data.CharPinyin;
import com.selvilia.transwhizlibrary.data.TChSChCharConversion;
import com.selvilia.transwhizlibrary.data.TChSChWordConversion;
import com.selvilia.transwhizlibrary.data.WordPinyin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class TranswhizUtilities {
	/**
	 * Directory of userdata.db, without a trailing "/".
	 */
	public static String m_sUserDBPath = "";
	/**
	 * File name of the pinyin database, relative to the external data directory.
	 */
	public static String DBPinyinInStorage = "PinyinTCh.sqlite";
	/**
	 * Build number of the bundled pinyin databases; an older copy is replaced.
	 */
	public static int m_iPinyinDBBuildNumber = 3;
	public static String m_sAudioDBName = "VoiceData.sqlite";
	/**
	 * Directory, with a trailing "/", that voice data is written to.
	 */
	public static String FILE_PATH = "";
	public static ArrayList<TTSEngineData> arrayTTSEngine = new ArrayList<TTSEngineData>();
	public static int m_iAppTransLanguage = 0;
	public static Activity m_MainActivity = null;
	public static boolean isPad = false;
	public static int m_iTabHeight = 0;
	public static int m_iAdViewHeight = 0;
	public static int m_iStatusBarInDp = 0;
	public static boolean m_bRunningActivity = false;
	public static String sLastSavedSourceSent = "";
	public static String sLastSavedTransSent = "";

	/**
	 * Characters a speech engine reads out by name; each is read as a pause.
	 */
	private static final String kSymbolsForPause = "*#_~^|\\/<>[]{}=+@&\"";
	/**
	 * Most characters bound in one query.
	 */
	private static final int kMaxQueryChars = 500;

	private Activity m_activity;

	public TranswhizUtilities(Activity activity)
	{
		m_activity = activity;
	}

	/**
	 * Replaces each symbol a speech engine would name by a comma, so it is read as a pause.
	 */
	public static String replaceSymbolsForTTS(String sText, int iLang)
	{
		StringBuilder sResult = new StringBuilder(sText);
		for (int i = 0; i < sResult.length(); i++)
		{
			if (kSymbolsForPause.indexOf(sResult.charAt(i)) >= 0)
				sResult.setCharAt(i, ',');
		}
		return sResult.toString();
	}

	public String ChineseStrToPinyin(Activity activity, String sText, int iPinyinFormat)
	{
		return ChineseStrToPinyinNew(activity, sText, iPinyinFormat);
	}

	/**
	 * Returns the pinyin of sText with its syllables spaced, for example "中国 ok" gives
	 * "zhōng guó ok". A character with several readings takes its default one, else its first.
	 * iPinyinFormat is 2 at every caller, the one format given.
	 */
	public String ChineseStrToPinyinNew(Activity activity, String sText, int iPinyinFormat)
	{
		WordDatabase wordDB = getPinyinDatabase(activity);
		List<String> arrayChars = getChineseChars(sText);
		Map<String, String> mapWords = new HashMap<String, String>();
		Map<String, String> mapChars = new HashMap<String, String>();
		for (int iStart = 0; iStart < arrayChars.size(); iStart += kMaxQueryChars)
		{
			List<String> arrayPart = arrayChars.subList(iStart, Math.min(iStart + kMaxQueryChars, arrayChars.size()));
			ArrayList<WordPinyin> arrayWordPinyins = new ArrayList<WordPinyin>();
			wordDB.readWordPinyins(arrayPart, arrayWordPinyins);
			for (WordPinyin pinyin : arrayWordPinyins)
				mapWords.put(pinyin.sWord, pinyin.sPinyin);
			ArrayList<CharPinyin> arrayCharPinyins = new ArrayList<CharPinyin>();
			wordDB.readCharPinyins(arrayPart, arrayCharPinyins);
			for (CharPinyin pinyin : arrayCharPinyins)
				mapChars.put(pinyin.sChar, pinyin.sDefaultPinyin.length() > 0 ? pinyin.sDefaultPinyin : OtekLib.OtekStringSplit(pinyin.sCharPinyin, "||")[0]);
		}
		return convertByLongestWord(sText, mapWords, mapChars, true);
	}

	/**
	 * Converts sText from traditional to simplified characters (iTransLanguage 9) or from
	 * simplified to traditional (10). A simplified character with several traditional forms
	 * takes the one that makes a word of TChWordForMultiConversion with its neighbours, else its
	 * default form, else its first.
	 */
	public String TraditionalSimplifedChineseConversion(Activity activity, String sText, int iTransLanguage)
	{
		WordDatabase wordDB = getPinyinDatabase(activity);
		List<String> arrayChars = getChineseChars(sText);
		Map<String, String> mapWords = new HashMap<String, String>();
		Map<String, String> mapChars = new HashMap<String, String>();
		Map<String, String[]> mapCharForms = new HashMap<String, String[]>();
		for (int iStart = 0; iStart < arrayChars.size(); iStart += kMaxQueryChars)
		{
			List<String> arrayPart = arrayChars.subList(iStart, Math.min(iStart + kMaxQueryChars, arrayChars.size()));
			ArrayList<TChSChWordConversion> arrayWords = new ArrayList<TChSChWordConversion>();
			wordDB.readTChSChWordConversions(arrayPart, arrayWords, iTransLanguage);
			for (TChSChWordConversion conversion : arrayWords)
				mapWords.put(conversion.sWord, conversion.sTranslation);
			ArrayList<TChSChCharConversion> arrayConversions = new ArrayList<TChSChCharConversion>();
			wordDB.readTChSChCharConversions(arrayPart, arrayConversions, iTransLanguage);
			for (TChSChCharConversion conversion : arrayConversions)
			{
				String[] arrayForms = OtekLib.OtekStringSplit(conversion.sConversion, "||");
				mapChars.put(conversion.sChar, conversion.sDefaultConversion.length() > 0 ? conversion.sDefaultConversion : arrayForms[0]);
				mapCharForms.put(conversion.sChar, arrayForms);
			}
		}
		if (iTransLanguage == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS)
			addMultiConversionWords(wordDB, sText, arrayChars, mapCharForms, mapWords);
		return convertByLongestWord(sText, mapWords, mapChars, false);
	}

	/**
	 * Adds to mapWords each piece of sText that, character by character, can take the forms of
	 * a TChWordForMultiConversion word, mapped to that word. Only pieces holding a character of
	 * several forms need it. The words are read by their first character, which is one of
	 * arrayChars or one of their forms.
	 */
	private void addMultiConversionWords(WordDatabase wordDB, String sText, List<String> arrayChars, Map<String, String[]> mapCharForms, Map<String, String> mapWords)
	{
		LinkedHashSet<String> setForms = new LinkedHashSet<String>(arrayChars);
		boolean bMultiForms = false;
		for (String[] arrayForms : mapCharForms.values())
		{
			for (String sForm : arrayForms)
				setForms.add(sForm);
			if (arrayForms.length > 1)
				bMultiForms = true;
		}
		if (!bMultiForms)
			return;
		ArrayList<String> arrayForms = new ArrayList<String>(setForms);
		ArrayList<String> arrayMultiWords = new ArrayList<String>();
		for (int iStart = 0; iStart < arrayForms.size(); iStart += kMaxQueryChars)
		{
			ArrayList<String> arrayPartWords = new ArrayList<String>();
			wordDB.readTChWordForMultiConversion(arrayForms.subList(iStart, Math.min(iStart + kMaxQueryChars, arrayForms.size())), arrayPartWords);
			arrayMultiWords.addAll(arrayPartWords);
		}
		for (int i = 0; i < sText.length(); i++)
		{
			for (String sWord : arrayMultiWords)
			{
				if (i + sWord.length() > sText.length())
					continue;
				String sPiece = sText.substring(i, i + sWord.length());
				boolean bMatch = true;
				for (int j = 0; j < sWord.length() && bMatch; j++)
				{
					String[] arrayCharForms = mapCharForms.get(sPiece.substring(j, j + 1));
					bMatch = sPiece.charAt(j) == sWord.charAt(j)
							|| arrayCharForms != null && Arrays.asList(arrayCharForms).contains(sWord.substring(j, j + 1));
				}
				if (bMatch && !mapWords.containsKey(sPiece))
					mapWords.put(sPiece, sWord);
			}
		}
	}

	/**
	 * Walks sText taking at each place the longest word of mapWords, else the character of
	 * mapChars, else the character as it is. With bSpaced every converted piece stands apart
	 * from its neighbours by one space.
	 */
	private String convertByLongestWord(String sText, Map<String, String> mapWords, Map<String, String> mapChars, boolean bSpaced)
	{
		int iMaxWordLen = 1;
		for (String sWord : mapWords.keySet())
			iMaxWordLen = Math.max(iMaxWordLen, sWord.length());
		StringBuilder sResult = new StringBuilder();
		boolean bLastConverted = false;
		int i = 0;
		while (i < sText.length())
		{
			String sConverted = null;
			int iLen;
			for (iLen = Math.min(iMaxWordLen, sText.length() - i); iLen > 0; iLen--)
			{
				sConverted = mapWords.get(sText.substring(i, i + iLen));
				if (sConverted != null)
					break;
			}
			if (sConverted == null)
			{
				iLen = 1;
				sConverted = mapChars.get(sText.substring(i, i + 1));
			}
			char cChar = sText.charAt(i);
			if (sConverted == null)
			{
				if (bSpaced && bLastConverted && Character.isLetterOrDigit(cChar))
					sResult.append(' ');
				sResult.append(cChar);
				bLastConverted = false;
				i++;
				continue;
			}
			if (bSpaced && sResult.length() > 0 && !Character.isWhitespace(sResult.charAt(sResult.length() - 1))
					&& (bLastConverted || Character.isLetterOrDigit(sResult.charAt(sResult.length() - 1))))
				sResult.append(' ');
			sResult.append(sConverted);
			bLastConverted = true;
			i += iLen;
		}
		return sResult.toString();
	}

	private WordDatabase getPinyinDatabase(Activity activity)
	{
		return new WordDatabase(activity, FileLib.getExternalDataFileDir(activity) + "/" + DBPinyinInStorage);
	}

	/**
	 * The Chinese characters of sText, each once, in the order they come.
	 */
	private List<String> getChineseChars(String sText)
	{
		LinkedHashSet<String> setChars = new LinkedHashSet<String>();
		for (int i = 0; i < sText.length(); i++)
		{
			if (Character.UnicodeScript.of(sText.charAt(i)) == Character.UnicodeScript.HAN)
				setChars.add(sText.substring(i, i + 1));
		}
		return new ArrayList<String>(setChars);
	}
}
