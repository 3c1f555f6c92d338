/*
 * Checks that loading the translation engine fills the static direction, language, path and
 * dictionary fields of OtekTransEngine and MyEngine from the "TranswhizPrefsFile" preferences.
 * Each test opens the main screen through ScreensTest.start, writes preferences, calls
 * TranswhizLib.loadEngine or setProfDictPath, and then reads the static fields. The fields are
 * static, so every assertion sees whatever the latest load left in them. The order of steps inside
 * a test therefore matters. The last test exercises TranswhizLib's English word normalization with
 * no context at all.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.otektranslib.OtekTransEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/**
 * The engine settings that the screens load through the start, and TranswhizLib's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineSettingsTest {

	@Test
	public void startLoadsTheDefaultDirection() {
		// Zeroing the static field removes any direction left by an earlier test, so the values
		// below can only come from the start, which loads direction 3.
		MyEngine.m_iTransLang = 0;
		ScreensTest.start();
		assertEquals(2, OtekTransEngine.m_iSourceLanguage);
		assertEquals(1, OtekTransEngine.m_iTargetLanguage);
		assertEquals(3, OtekTransEngine.m_iTransLanguage);
		assertEquals(3, MyEngine.m_iTransLang.intValue());
		assertEquals("TC→E", MyEngine.m_sShortLangName);
		assertEquals(1, OtekTransEngine.m_iCounterPartTransLanguage);
	}

	@Test
	public void savedDirectionAndDictionaryAreApplied() {
		MainActivity activity = ScreensTest.start().get();
		// Saves direction 4 and dictionary index 3 under a key that names direction 4 and ends in
		// 1, the same 1 that is passed to loadEngine below.
		activity.getSharedPreferences("TranswhizPrefsFile", 0).edit().putInt("TransLang", 4).putInt("TransLang4DictIndex1", 3).commit();
		new TranswhizLib(activity).loadEngine(activity, 1);
		assertEquals(3, OtekTransEngine.m_iSourceLanguage);
		assertEquals(1, OtekTransEngine.m_iTargetLanguage);
		assertEquals(4, OtekTransEngine.m_iTransLanguage);
		assertEquals("Law (SC→E)", MyEngine.m_sTransDictName);
		assertEquals(3, MyEngine.m_iCurDictIndex);
		String sDir = FileLib.getExternalDataFileDir(activity);
		// The engine folder is named after the direction, and the counterpart path points at
		// Basic.dic in ESC, the folder of the reverse direction.
		assertEquals(sDir + "/SCE", OtekTransEngine.m_sEnginePath);
		assertEquals(sDir + "/ESC/Basic.dic", OtekTransEngine.m_sCounterPartEnginePath);

		// Index 0 for the same key makes the next load fall back to the general dictionary name
		// and index 0.
		activity.getSharedPreferences("TranswhizPrefsFile", 0).edit().putInt("TransLang4DictIndex1", 0).commit();
		new TranswhizLib(activity).loadEngine(activity, 1);
		assertEquals(activity.getString(R.string.generaldict), MyEngine.m_sTransDictName);
		assertEquals(0, MyEngine.m_iCurDictIndex);
	}

	@Test
	public void everyDirectionLoadsWithItsGeneralDictionary() {
		MainActivity activity = ScreensTest.start().get();
		String sDir = FileLib.getExternalDataFileDir(activity);
		// Direction i + 1 uses entry i of each array, so direction 4 expects "SCE", source 3 and
		// target 1, which matches the previous test.
		String[] sEnginePaths = {"ETC", "ESC", "TCE", "SCE", "JTC", "JSC", "TCJ", "SCJ", "TCSC", "SCTC", "JE", "EJ"};
		// 9 to 12 keep the source and target of the direction before.
		int[] iSources = {1, 1, 2, 3, 4, 4, 2, 3, 3, 3, 3, 3};
		int[] iTargets = {2, 3, 1, 1, 2, 3, 4, 4, 4, 4, 4, 4};
		// Only TransLang is rewritten on each pass, so every direction is expected to load with
		// the general dictionary.
		for (int i = 0; i < 12; i++) {
			activity.getSharedPreferences("TranswhizPrefsFile", 0).edit().putInt("TransLang", i + 1).commit();
			new TranswhizLib(activity).loadEngine(activity, 1);
			assertEquals(i + 1, OtekTransEngine.m_iTransLanguage);
			assertEquals(iSources[i], OtekTransEngine.m_iSourceLanguage);
			assertEquals(iTargets[i], OtekTransEngine.m_iTargetLanguage);
			assertEquals(sDir + "/" + sEnginePaths[i], OtekTransEngine.m_sEnginePath);
			assertEquals(activity.getString(R.string.generaldict), MyEngine.m_sTransDictName);
		}
		// After the loop the last direction loaded is 12 ("EJ"), and for it the settings dialog's
		// dictionary spinner lists a single entry.
		ScreensTest.click(activity, R.id.btnSetting);
		Spinner spinnerDict = SaveMailSettingsTest.shownDialog(activity).findViewById(R.id.spinnerDict);
		assertEquals(1, spinnerDict.getCount());
	}

	@Test
	public void dictionaryNamesAndPathsComeFromTheLanguageResources() {
		MainActivity activity = ScreensTest.start().get();
		TranswhizLib lib = new TranswhizLib(activity);
		// With a third argument of 1 the call sets m_sTransDictName, and with 2 it sets
		// m_sLookupDictName; the second argument picks the dictionary of direction 3.
		lib.setProfDictPath(activity, 3, 2, 1);
		assertEquals("Medicine (TC→E)", MyEngine.m_sTransDictName);
		lib.setProfDictPath(activity, 3, 0, 1);
		assertEquals(activity.getString(R.string.generaldict), MyEngine.m_sTransDictName);
		lib.setProfDictPath(activity, 3, 1, 2);
		assertEquals("Computer (TC→E)", MyEngine.m_sLookupDictName);

		// The buffer is pre-filled so the test can tell whether the path is written; index 7
		// yields an empty name and leaves the buffer unchanged.
		StringBuffer sPath = new StringBuffer("untouched");
		assertEquals("Computer (TC→E)", lib.getProfDictNameAndPath(activity, 3, 1, sPath));
		assertEquals(FileLib.getExternalDataFileDir(activity) + "/TCE/Computer.dic", sPath.toString());
		sPath = new StringBuffer("untouched");
		assertEquals("", lib.getProfDictNameAndPath(activity, 3, 7, sPath));
		assertEquals("untouched", sPath.toString());
	}

	@Test
	public void readLanguageIsTheTargetWhenAVoiceIsListed() {
		MainActivity activity = ScreensTest.start().get();
		// The default start reads 0, an English start reads 1, and a saved ReadLanguageIndex of 1
		// gives 2; 1 and 2 are the target and source ids that direction 3 loaded in the first
		// test.
		assertEquals(0, new TranswhizLib(activity).getReadLanguageSetting(activity));
		activity = ScreensTest.start(Locale.ENGLISH).get();
		assertEquals(1, new TranswhizLib(activity).getReadLanguageSetting(activity));
		activity.getSharedPreferences("TranswhizPrefsFile", 0).edit().putInt("ReadLanguageIndex", 1).commit();
		assertEquals(2, new TranswhizLib(activity).getReadLanguageSetting(activity));
	}

	@Test
	public void englishWordsAreNormalized() {
		// Built with a null context, because the methods checked here use none.
		TranswhizLib lib = new TranswhizLib(null);
		// Leading spaces are dropped, letters are lowercased, and each ',' or '!' stands as its
		// own token followed by a space, so the trailing space survives.
		assertEquals("hello , world ! ! ", lib.normalizeEnglishWordForTranswhiz(" Hello,World!! "));
		assertEquals("a , b", lib.normalizeEnglishWordForTranswhiz("a, b"));
		// Apostrophes and decimal points stay inside words, a leading '&' stays attached, and
		// input of blanks only becomes "".
		assertEquals("o'clock 3.5", lib.normalizeEnglishWordForTranswhiz("o'clock 3.5"));
		assertEquals("&ab", lib.normalizeEnglishWordForTranswhiz("&ab"));
		assertEquals("", lib.normalizeEnglishWordForTranswhiz("  "));
		assertEquals(3, lib.getAdjustedTransLang(3, true));
		assertTrue(lib.normalizeEnglishWordForTranswhiz(null) == null);
	}
}
