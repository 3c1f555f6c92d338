/*
 * Dictionary lookups through WordDatabase on the copied sample word database, and the voice, pinyin
 * sound and suffix reads.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.POSData;
import com.selvilia.transwhizlibrary.data.SuffixItemData;
import com.selvilia.transwhizlibrary.data.WordAudioData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Each test gets a freshly started MainActivity from ScreensTest.start; the audio, pinyin and
 * suffix databases read here are used without being created in this class, so they must already
 * exist after that start.
 */
@RunWith(RobolectricTestRunner.class)
public class WordDatabaseTest {

	private MainActivity m_activity;
	private ArrayList<String> m_arrayWords = new ArrayList<String>();
	private ArrayList<String> m_arrayTrans = new ArrayList<String>();
	private ArrayList<Map<String, String>> m_arrayMaps = new ArrayList<Map<String, String>>();

	@Before
	public void setUp() {
		m_activity = ScreensTest.start().get();
	}

	/**
	 * createDataBase copies the word database to MyEngine.m_sWordDBPath; it has to run before a
	 * WordDatabase is opened on that path.
	 */
	private WordDatabase wordDB() throws IOException {
		new TranswhizDatabaseHelper(m_activity).createDataBase();
		return new WordDatabase(m_activity, MyEngine.m_sWordDBPath);
	}

	@Test
	public void createDataBaseCopiesTheWordDatabase() throws IOException {
		TranswhizDatabaseHelper helper = new TranswhizDatabaseHelper(m_activity);
		// A freshly started app does not hold the word database yet; only createDataBase puts it
		// in place.
		assertFalse(helper.checkDataBase());
		helper.createDataBase();
		assertTrue(helper.checkDataBase());
		assertEquals("3", new WordDatabase(m_activity, MyEngine.m_sWordDBPath).getRecordIndexForWord("book", 1, 1));
	}

	@Test
	public void japanesePrefixGivesWordsWithTranslationsAndCounts() throws IOException {
		WordDatabase wordDB = wordDB();
		// one dictionary: its entries are labelled with its number
		assertEquals(2, wordDB.getJCWordsWithPrefix("たべ", true, 10, m_arrayWords, m_arrayTrans, 1));
		assertEquals(Arrays.asList("たべもの;;食べ物^^1^^名  食物, 食品^^たべもの", "たべる;;食べる^^1^^動  吃, 食用^^たべる"), m_arrayWords);
		assertEquals(2, wordDB.getJpnWordCountWithPrefixInSingleDict("たべ", true, 1));
		// The limit of 1 keeps only the first match, and passing null for the translations leaves
		// the translation part empty, giving "^^^^" between the dictionary and the keyword.
		assertEquals(1, wordDB.getJCWordsWithPrefix("た", true, 1, m_arrayWords, null, 1));
		assertEquals("たべもの;;食べ物^^1^^^^たべもの", m_arrayWords.get(0));
		// the combined keyword tables: one row holds both readings of 今日
		assertEquals(1, wordDB.getJCWordsWithPrefix("今", false, 10, m_arrayWords, m_arrayTrans, 0));
		assertEquals("きょう;;今日^^1^^名  今天^^今日||こんにち;;今日^^1^^名  今日, 現今^^今日", m_arrayWords.get(0));
		assertEquals(2, wordDB.getJpnWordCountWithPrefix("食べ", false));
		assertEquals(0, wordDB.getJCWordsWithPrefix("ぬ", true, 10, m_arrayWords, m_arrayTrans, 0));
		assertTrue(m_arrayWords.isEmpty());
		assertEquals(0, wordDB.getJpnWordCountWithPrefix("ぬ", true));
		assertEquals(0, wordDB.getJpnWordCountWithPrefixInSingleDict("ぬ", false, 1));

		StringBuffer strBuff = new StringBuffer();
		// Only an exact keyword matches: "卵" returns 0 and fills the buffer, while "たま" returns -1
		// and empties it even though "たまご" exists.
		assertEquals(0, wordDB.getJCWordsWithKeyword("卵", false, strBuff));
		assertEquals("たまご;;卵^^1^^名  蛋, 卵", strBuff.toString());
		assertEquals(-1, wordDB.getJCWordsWithKeyword("たま", true, strBuff));
		assertEquals("", strBuff.toString());

		// a row of two entries gives two words with the row's number
		assertEquals(2, wordDB.getJCWordsByRecordIndex(7, 7, true, m_arrayMaps, 1));
		// Index 1 is the second entry of row 7, and both entries carry "7" as their rowid.
		assertEquals("はし;;橋", m_arrayMaps.get(1).get("word"));
		assertEquals("名  橋, 橋樑", m_arrayMaps.get(1).get("translation"));
		assertEquals("7", m_arrayMaps.get(1).get("rowid"));
		assertEquals("2", wordDB.getRecordIndexForKanzi("卵", 1));
		// A kana lookup also takes the kanzi, so たまご with 卵 gives 5, while the same kana with 玉子
		// gives "".
		assertEquals("5", wordDB.getRecordIndexForKana("たまご", "卵", 1));
		assertEquals("", wordDB.getRecordIndexForKana("たまご", "玉子", 1));
	}

	@Test
	public void generalDictionaryPrefixIndexAndCount() throws IOException {
		WordDatabase wordDB = wordDB();
		ArrayList<String> arrayKeywords = new ArrayList<String>();
		assertEquals(0, wordDB.SearchPrefix("app", 10, "ECDictionary1_NEW", 1, false, arrayKeywords, m_arrayWords, m_arrayTrans, 1));
		assertEquals(Arrays.asList("apple^^1^^n.  蘋果^^apple", "apply^^1^^vt.  應用, 塗; vi.  申請^^apply"), m_arrayWords);
		assertEquals(2, wordDB.getWordCountWithPrefix("app", "ECDictionary1_NEW"));
		assertEquals("2", wordDB.getRecordIndexForWord("水", 1, 3));
		assertEquals("2", wordDB.getRecordIndexForWord("筷子", 1, 7));
		// Rows 4 to 5 give three words, since a row can hold more than one entry, here "Polish"
		// along with others; the third one is "Polish".
		assertEquals(3, wordDB.getWordsByRecordIndex(4, 5, 1, m_arrayMaps, 1));
		assertEquals("Polish", m_arrayMaps.get(2).get("word"));
		assertEquals("adj.  波蘭的;  n.  波蘭語", m_arrayMaps.get(2).get("translation"));
		StringBuffer sDictType = new StringBuffer();
		// The dictionary type is written into the buffer only when word and keyword match a row;
		// "xyz" as the keyword gives -1.
		assertEquals(0, wordDB.getWordDictType("Polish", "polish", sDictType, "ECDictionary1_NEW"));
		assertEquals("1", sDictType.toString());
		assertEquals(-1, wordDB.getWordDictType("Polish", "xyz", sDictType, "ECDictionary1_NEW"));

		assertEquals(-1, wordDB.SearchPrefix("xyz", 10, "ECDictionary1_NEW", 1, false, arrayKeywords, m_arrayWords, m_arrayTrans, 1));
		assertTrue(m_arrayWords.isEmpty());
		assertEquals(0, wordDB.getWordCountWithPrefix("xyz", "ECDictionary1_NEW"));
		assertEquals("", wordDB.getRecordIndexForWord("xyz", 1, 1));
	}

	@Test
	public void readWordDataFillsPartsOfSpeechAndDetails() throws IOException {
		WordDatabase wordDB = wordDB();
		DictWordData data = new DictWordData();
		// Returns 0 and adds one POSData for each part of speech in stored order; the translation
		// parts of one part of speech are joined with "%%".
		assertEquals(0, wordDB.ReadWordData("ECDictionary1_NEW", 1, 1, "book", "", "book", false, true, data));
		assertEquals(2, data.arrayPOSData.size());
		POSData noun = data.arrayPOSData.get(0);
		POSData verb = data.arrayPOSData.get(1);
		assertEquals(1, noun.iPOSValue);
		assertEquals(0, noun.iPOSInfo);
		assertEquals("書%%書籍", noun.sTranslation);
		assertEquals("by the book 按規矩", noun.sPhrase);
		assertEquals("可數名詞", noun.sDetail);
		assertEquals(2, verb.iPOSValue);
		assertEquals(1, verb.iPOSInfo);
		assertEquals("vt.", verb.sPOSStrBrief);
		assertEquals("transitive verb", verb.sPOSStr);
		assertEquals("We booked a table. 我們訂了一張桌子。", verb.sExample);
		assertEquals("", verb.sDetail);
		// Forms with several values, such as synonyms and tenses, are joined with "||".
		assertEquals(3, data.iWordNumber);
		assertEquals("volume||reserve", data.sSynonym);
		assertEquals("booked||booked||booking", data.sTense);
		assertEquals("books", data.sPlural);

		// of several entries main_word picks one, and the details follow it
		data = new DictWordData();
		assertEquals(0, wordDB.ReadWordData("ECDictionary1_NEW", 1, 1, "Polish", "", "polish", false, true, data));
		// iTotalWord counts the entries under the keyword, here the two spellings Polish and
		// polish.
		assertEquals(2, data.iTotalWord);
		assertEquals("波蘭的", data.arrayPOSData.get(0).sTranslation);
		assertEquals("Polish cities 波蘭的城市", data.arrayPOSData.get(0).sExample);
		assertEquals("Poland", data.sDerivative);

		// Japanese: kana and kanzi pick the entry, bJapanese the kana or kanzi detail keys
		data = new DictWordData();
		assertEquals(0, wordDB.ReadWordData("JCDictionary1_NEW", 5, 1, "橋", "はし", "はし", true, true, data));
		assertEquals("橋%%橋樑", data.arrayPOSData.get(0).sTranslation);
		assertEquals("橋を渡る 過橋", data.arrayPOSData.get(0).sExample);
		data = new DictWordData();
		assertEquals(0, wordDB.ReadWordData("JCKanziDictionary1_NEW", 5, 1, "食べる", "たべる", "食べる", false, true, data));
		assertEquals(1, data.arrayPOSData.get(0).iPOSInfo);
		assertEquals("他動詞", data.arrayPOSData.get(0).sDetail);

		// A missing word returns -1 and leaves data as the previous read filled it, still holding
		// one part of speech.
		assertEquals(-1, wordDB.ReadWordData("ECDictionary1_NEW", 1, 1, "xyz", "", "xyz", false, true, data));
		assertEquals(1, data.arrayPOSData.size());
	}

	@Test
	public void additionalDataPhrasesFormsIdiomsAndKanas() throws IOException {
		WordDatabase wordDB = wordDB();
		StringBuffer strSynonyms = new StringBuffer(), strAntonyms = new StringBuffer(), strPhrases = new StringBuffer();
		assertEquals(0, wordDB.getAdditionalEngDictData("happy", strSynonyms, strAntonyms, strPhrases));
		assertEquals("glad||cheerful", strSynonyms.toString());
		assertEquals("sad||unhappy", strAntonyms.toString());
		assertEquals(0, wordDB.getAdditionalEngDictData("book", strSynonyms, strAntonyms, strPhrases));
		assertEquals("", strSynonyms.toString());
		assertEquals("by the book||book in||book up", strPhrases.toString());
		assertEquals(-1, wordDB.getAdditionalEngDictData("xyz", strSynonyms, strAntonyms, strPhrases));

		PhraseTypeWordData typeData = new PhraseTypeWordData();
		// The lookup ignores case, "Take Off" finding "take off"; sPhraseData separates entries
		// with "$$" and fields with "##".
		assertEquals(0, wordDB.getPhraseTypeWordData("Take Off", "", 1, typeData));
		assertEquals("take off", typeData.sWord);
		assertEquals("起飛；脫下", typeData.sTranslation);
		assertEquals("2:2##vi.##intransitive verb##起飛$$2:1##vt.##transitive verb##脫下", typeData.sPhraseData);
		assertEquals(0, wordDB.getPhraseTypeWordData("よろしくおねがいします", "よろしくお願いします", 5, typeData));
		assertEquals("請多關照", typeData.sTranslation);
		assertEquals("よろしくお願いします", typeData.sKanziWord);
		// A Japanese phrase needs its stored kanzi spelling: the same kana with another spelling
		// returns -1.
		assertEquals(-1, wordDB.getPhraseTypeWordData("よろしくおねがいします", "宜しくお願いします", 5, typeData));

		assertEquals("五段マ", wordDB.getWordConjugationTypes("飲む", "のむ"));
		// The conjugation type is found only when both the kanzi and the matching kana are given.
		assertEquals("", wordDB.getWordConjugationTypes("飲む", "たべる"));
		// Each idiom is the phrase and its translation joined with "##", idioms are separated by
		// "||", and a word without idioms gives "".
		assertEquals("水に流す##既往不咎||水の泡##化為泡影", wordDB.getJCIdioms("水", "みず"));
		assertEquals("", wordDB.getJCIdioms("卵", "たまご"));
		WordDatabase.FormChangeData changeData = new WordDatabase.FormChangeData();
		// A known type fills the suffix and fifteen form endings in a fixed order; an unknown type
		// returns -1.
		assertEquals(0, wordDB.getJapaneseFormChange("五段マ", changeData));
		assertEquals("む", changeData.sSuffix);
		assertEquals(Arrays.asList("まない", "みます", "む", "む", "めば", "め", "もう", "んで", "んでいる", "んだ", "める", "ませる", "まれる", "ませられる", "み"), changeData.arrayForm);
		assertEquals(-1, wordDB.getJapaneseFormChange("カ変", changeData));

		// All readings of a kanzi are joined with "||", and a kanzi without readings gives "".
		assertEquals("きょう||こんにち", wordDB.getKanasForKanzi("今日"));
		assertEquals("", wordDB.getKanasForKanzi("犬"));
	}

	@Test
	public void voiceDataIsWrittenToFilePath() throws IOException {
		// the voice database that the start put in place
		String sDataDir = FileLib.getExternalDataFileDir(m_activity);
		WordDatabase voiceDB = new WordDatabase(m_activity, sDataDir, false);
		// The voice blob is written to FILE_PATH plus the wav name, and the bytes are compared
		// with the blob read straight from the database.
		assertEquals(0, voiceDB.getWordVoiceData(1, "hello_2", "a.wav", "a.mp3"));
		assertArrayEquals(storedVoice(sDataDir, "EnglishVoiceData", "hello_2"), Files.readAllBytes(new File(TranswhizUtilities.FILE_PATH + "a.wav").toPath()));
		assertEquals(0, voiceDB.getWordVoiceData(2, "nihao_1", "b.wav", "b.mp3"));
		assertArrayEquals(storedVoice(sDataDir, "TChineseVoiceData", "nihao_1"), Files.readAllBytes(new File(TranswhizUtilities.FILE_PATH + "b.wav").toPath()));
		assertEquals(-1, voiceDB.getWordVoiceData(1, "bye_1", "c.wav", "c.mp3"));
		// An unknown voice id, or language 5 with no voice table here, returns -1 and writes no
		// file.
		assertEquals(-1, voiceDB.getWordVoiceData(5, "hello_1", "c.wav", "c.mp3"));
		assertFalse(new File(TranswhizUtilities.FILE_PATH + "c.wav").exists());

		WordAudioData audioData = new WordAudioData();
		// The lookup finds the row stored under "hello", giving the default voice and the
		// additional ones as label##id.
		assertEquals(0, voiceDB.getWordAudioData(1, "Hello", false, audioData, 0));
		assertEquals("hello_1", audioData.sDefaultVoiceID);
		assertEquals("UK##hello_2", audioData.sAdditional);
		// a row of a newer version than the caller's counts as absent
		assertEquals(-1, voiceDB.getWordAudioData(2, "你好", false, audioData, 0));
		assertEquals(0, voiceDB.getWordAudioData(2, "你好", false, audioData, 1));
		assertEquals("nihao_1", audioData.sDefaultVoiceID);
		assertEquals(-1, voiceDB.getWordAudioData(2, "再見", false, audioData, 1));

		WordDatabase pinyinDB = new WordDatabase(m_activity, TranswhizUtilities.FILE_PATH + TranswhizUtilities.DBPinyinInStorage);
		// This call returns 1 when it writes the file and 0 when the sound is missing; the written
		// file starts with the RIFF header of a WAV file.
		assertEquals(1, pinyinDB.getVoiceData("zhong1", "zhong1.wav"));
		byte[] wave = Files.readAllBytes(new File(TranswhizUtilities.FILE_PATH + "zhong1.wav").toPath());
		assertEquals("RIFF", new String(wave, 0, 4));
		assertEquals(0, pinyinDB.getVoiceData("zhong2", "zhong2.wav"));
		assertFalse(new File(TranswhizUtilities.FILE_PATH + "zhong2.wav").exists());
	}

	/**
	 * Reads the blob straight from the audio database to compare with what getWordVoiceData wrote;
	 * it is only called with ids whose write succeeded, and the cursor and the database are both
	 * closed.
	 */
	private static byte[] storedVoice(String sDataDir, String sTable, String sVoiceID) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sDataDir + "/" + TranswhizUtilities.m_sAudioDBName, null, SQLiteDatabase.OPEN_READONLY);
		try (Cursor cursor = db.rawQuery("select VDATA from " + sTable + " where VID = ?", new String[] {sVoiceID})) {
			cursor.moveToFirst();
			return cursor.getBlob(0);
		} finally {
			db.close();
		}
	}

	@Test
	public void pinyinSoundListsAndCharacters() {
		WordDatabase pinyinDB = new WordDatabase(m_activity, TranswhizUtilities.FILE_PATH + TranswhizUtilities.DBPinyinInStorage);
		ArrayList<String> arrayIds = new ArrayList<String>(), arrayNames = new ArrayList<String>();
		// The return value is not the number of names: the first call returns 2 with three
		// entries, the second 0 with one, and an unknown group gives -1.
		assertEquals(2, pinyinDB.readPinyinSoundList(1, 0, arrayIds, arrayNames));
		assertEquals(Arrays.asList("1", "2", "3"), arrayIds);
		assertEquals(Arrays.asList("b", "m", "zh"), arrayNames);
		assertEquals(0, pinyinDB.readPinyinSoundList(2, 1, arrayIds, arrayNames));
		assertEquals(Arrays.asList("a"), arrayNames);
		assertEquals(-1, pinyinDB.readPinyinSoundList(2, 9, arrayIds, arrayNames));

		ArrayList<ArrayList<String>> arrayLists = new ArrayList<ArrayList<String>>();
		for (int i = 0; i < 10; i++)
			arrayLists.add(new ArrayList<String>());
		// The first five lists take the characters of tones 1 to 5, and the last five their pinyin
		// with the tone number.
		assertEquals(0, pinyinDB.getCharactersByConsonantAndVowel(1, 1, arrayLists.get(0), arrayLists.get(1), arrayLists.get(2), arrayLists.get(3), arrayLists.get(4),
				arrayLists.get(5), arrayLists.get(6), arrayLists.get(7), arrayLists.get(8), arrayLists.get(9)));
		// 吧 (tone 5) is marked and left out
		assertEquals("[[八], [拔], [把], [爸], [], [ba1], [ba2], [ba3], [ba4], []]", arrayLists.toString());
		// With no characters for this pair the call returns -1 and clears all ten lists.
		assertEquals(-1, pinyinDB.getCharactersByConsonantAndVowel(3, 1, arrayLists.get(0), arrayLists.get(1), arrayLists.get(2), arrayLists.get(3), arrayLists.get(4),
				arrayLists.get(5), arrayLists.get(6), arrayLists.get(7), arrayLists.get(8), arrayLists.get(9)));
		assertEquals("[[], [], [], [], [], [], [], [], [], []]", arrayLists.toString());
	}

	@Test
	public void suffixTableIsReadHighestOrderFirst() {
		ArrayList<SuffixItemData> array = new ArrayList<SuffixItemData>();
		// Loads every row of the suffix table into the array, with the highest order first, so
		// "ies" is tried before "s".
		new WordDatabase(m_activity, TranswhizUtilities.FILE_PATH + "SuffixInfo.sqlite").loadSuffixTable(array);
		assertEquals(4, array.size());
		assertEquals("ies", array.get(0).m_sSuffix);
		assertEquals(3, array.get(0).m_iSuffixType);
		assertEquals(2, array.get(0).m_iAdjustSuffixLen);
		assertEquals("ed", array.get(1).m_sSuffix);
		assertEquals("s", array.get(3).m_sSuffix);
	}
}
