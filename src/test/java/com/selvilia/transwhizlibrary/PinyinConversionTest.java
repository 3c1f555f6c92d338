/*
 * Drives the pinyin and traditional/simplified screens by typing into the source editor, pressing
 * the translate button and polling for the result. It also checks that the start creates the data
 * files. It then checks how TranswhizUserDatabase.createDataBase treats them on a second run: user
 * notes survive, and the pinyin file is replaced only when its stored build number is older than
 * TranswhizUtilities.m_iPinyinDBBuildNumber. Helpers open the SQLite files directly to plant
 * marker rows and count them.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.oteklibrary2.FileLib;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * Pinyin and traditional/simplified conversion on the screens, over the data files the start
 * puts in place.
 */
@RunWith(RobolectricTestRunner.class)
public class PinyinConversionTest {

	/**
	 * Clears the result editor first, so the polling can tell a fresh result from the previous
	 * one.
	 */
	static String convert(MainActivity activity, String sSource) throws InterruptedException {
		ScreensTest.type(activity, R.id.txtSrc, sSource);
		ScreensTest.type(activity, R.id.txtTrans, "");
		ScreensTest.click(activity, R.id.btnTrans);
		// Polls up to 200 times at 20 ms, about four seconds, idling the main looper each time so
		// that a posted result reaches the editor; after a timeout it returns the empty text.
		for (int i = 0; i < 200 && ScreensTest.text(activity, R.id.txtTrans).isEmpty(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		return ScreensTest.text(activity, R.id.txtTrans);
	}

	@Test
	public void pinyinScreenReadsEachWordAsAWhole() throws Exception {
		MainActivity activity = ScreensTest.start().get();
		// As one word, 银行 reads "yín háng"; split by a space, 行 is read on its own as "xíng".
		assertEquals("zhōng guó yín háng", convert(activity, "中国银行"));
		assertEquals("yín xíng", convert(activity, "银 行"));
	}

	@Test
	public void pinyinScreenKeepsWhatTheDataLacks() throws Exception {
		MainActivity activity = ScreensTest.start().get();
		// Latin letters, punctuation with its spaces, the newline and 字 (which has no reading in
		// the data) all pass through unchanged between the converted characters.
		assertEquals("nǐ hǎo abc, 字 zhōng\nrén!", convert(activity, "你好abc, 字中\n人!"));
	}

	@Test
	public void conversionScreenConvertsBothWays() throws Exception {
		MainActivity activity = ScreensTest.start().get();
		ScreensTest.click(activity, R.id.btnConvertScreen);
		// The first direction turns traditional into simplified and keeps the 'x'; btnChangeLang
		// then reverses it, so 发 alone becomes 發 and 理发 becomes 理髮.
		assertEquals("头发 中国x", convert(activity, "頭髮 中國x"));
		ScreensTest.click(activity, R.id.btnChangeLang);
		assertEquals("頭髮", convert(activity, "头发"));
		assertEquals("發", convert(activity, "发"));
		assertEquals("理髮學生", convert(activity, "理发学生"));
	}

	@Test
	public void withoutExternalStorageTheFilesGoToTheInternalFolder() throws Exception {
		// Bypasses ScreensTest.start, so the user database is expected under getFilesDir, and
		// conversion still works from there.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(new File(activity.getFilesDir(), "UserData/userdata.db").exists());
		assertEquals("nǐ hǎo", convert(activity, "你好"));
	}

	@Test
	public void createDataBaseCopiesOnceAndRenewsAnOlderPinyinFile() throws Exception {
		MainActivity activity = ScreensTest.start().get();
		String sDir = FileLib.getExternalDataFileDir(activity);
		for (String sFile : new String[] {"UserData/userdata.db", "UserData/MyDatas.sqlite", "PinyinTCh.sqlite", "SuffixInfo.sqlite", "VoiceData.sqlite"})
			assertTrue(sFile, new File(sDir + "/" + sFile).exists());

		// A note row planted in the user database must survive createDataBase.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sDir + "/UserData/MyDatas.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues values = new ContentValues();
		values.put("WORD", "你好");
		values.put("NOTE", "kept");
		db.insert("MyNotes", null, values);
		db.close();
		// Keeping the current build number together with a marker character should leave the
		// pinyin file in place; one build lower should make createDataBase replace it, which
		// removes the marker and writes the current number into VERINFO.
		setPinyinBuildNumber(sDir, TranswhizUtilities.m_iPinyinDBBuildNumber, "自");
		new TranswhizUserDatabase(activity).createDataBase(1);
		assertEquals(1, count(sDir + "/UserData/MyDatas.sqlite", "select * from MyNotes"));
		assertEquals(1, count(sDir + "/PinyinTCh.sqlite", "select * from CharPinyin where CHAR = '自'"));

		setPinyinBuildNumber(sDir, TranswhizUtilities.m_iPinyinDBBuildNumber - 1, "自");
		new TranswhizUserDatabase(activity).createDataBase(1);
		assertEquals(0, count(sDir + "/PinyinTCh.sqlite", "select * from CharPinyin where CHAR = '自'"));
		assertEquals(1, count(sDir + "/PinyinTCh.sqlite", "select * from VERINFO where BLDNUM = " + TranswhizUtilities.m_iPinyinDBBuildNumber));
	}

	/**
	 * The update has no where clause, so it sets every VERINFO row; the marker row shows
	 * afterwards whether the file was copied over.
	 */
	static void setPinyinBuildNumber(String sDir, int iBuildNumber, String sMarkChar) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sDir + "/PinyinTCh.sqlite", null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("update VERINFO set BLDNUM = ?", new Object[] {String.valueOf(iBuildNumber)});
		db.execSQL("insert into CharPinyin values (?, 'zì')", new Object[] {sMarkChar});
		db.close();
	}

	/**
	 * Returns the number of rows the query yields, taken from the cursor's getCount.
	 */
	static int count(String sPath, String sQuery) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(sPath, null, SQLiteDatabase.OPEN_READONLY);
		int iCount = db.rawQuery(sQuery, null).getCount();
		db.close();
		return iCount;
	}
}
