/*
 * Runs save, the saved-results list, mail and settings on both screens listed in SCREENS. A shadow
 * replaces android.util.Xml.parse with the JDK's SAX parser, so the saved TransResult3.xml can be
 * read back through TransResultXMLHandler. Dialogs are reached through the "dialog" fragment tag
 * or ShadowDialog. Results are checked through the "TranswhizPrefsFile" preferences, the started
 * chooser intent and the editors' text.
 */
package com.selvilia.transwhizlibrary;

import static com.selvilia.transwhizlibrary.ScreensTest.click;
import static com.selvilia.transwhizlibrary.ScreensTest.start;
import static com.selvilia.transwhizlibrary.ScreensTest.text;
import static com.selvilia.transwhizlibrary.ScreensTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.util.Xml;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Arrays;

import javax.xml.parsers.SAXParserFactory;

/**
 * Save, the saved results, mail and settings, on both screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SaveMailSettingsTest.ShadowXml.class)
public class SaveMailSettingsTest {
	/**
	 * The host has no native Expat behind android.util.Xml.parse: the JDK's SAX parser, namespace
	 * aware as Expat is there, reads the result files instead.
	 */
	@Implements(Xml.class)
	public static class ShadowXml {
		/**
		 * Sets the parser to namespace aware, as Expat is there, and turns the enum name into a
		 * charset name for SAX, so UTF_8 becomes "UTF-8".
		 */
		@Implementation
		protected static void parse(InputStream in, Xml.Encoding encoding, ContentHandler contentHandler) throws Exception {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(contentHandler);
			InputSource source = new InputSource(in);
			source.setEncoding(encoding.name().replace('_', '-'));
			reader.parse(source);
		}
	}

	/**
	 * Each test repeats its steps on the pinyin screen first and the conversion screen second.
	 */
	static final int[] SCREENS = {R.id.btnPinyinScreen, R.id.btnConvertScreen};

	/**
	 * Deletes the result file so each round starts with no saved results, then types two source
	 * lines and two result lines that pair up by position.
	 */
	static MainActivity startOn(int iScreen) {
		MainActivity activity = start().get();
		click(activity, iScreen);
		new File(activity.getFilesDir(), "TransResult3.xml").delete();
		type(activity, R.id.txtSrc, "中国\n你好");
		type(activity, R.id.txtTrans, "zhōng guó\nnǐ hǎo");
		return activity;
	}

	/**
	 * Expects a fragment tagged "dialog" to be shown; the cast fails if there is none.
	 */
	static Dialog shownDialog(MainActivity activity) {
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
	}

	static EditText field(Dialog dialog, int iId) {
		return dialog.findViewById(iId);
	}

	/**
	 * Idles the main looper after dismissing, so the dismiss handling has run before the next
	 * assertion reads preferences or reopens a dialog.
	 */
	static void close(Dialog dialog) {
		dialog.dismiss();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void saveWritesTheLinesAddsToTheFileAndRefusesEmptyEditors() throws Exception {
		for (int iScreen : SCREENS) {
			MainActivity activity = startOn(iScreen);
			File file = new File(activity.getFilesDir(), "TransResult3.xml");
			// Two saves append to the same file, so four pairs come back in saved order.
			click(activity, R.id.btnSave);
			click(activity, R.id.btnSave);
			TransResultXMLHandler handler = new TransResultXMLHandler();
			try (FileInputStream fis = new FileInputStream(file)) {
				Xml.parse(fis, Xml.Encoding.UTF_8, handler);
			}
			assertEquals(Arrays.asList("中国", "你好", "中国", "你好"), handler.getResult().arraySource);
			assertEquals(Arrays.asList("zhōng guó", "nǐ hǎo", "zhōng guó", "nǐ hǎo"), handler.getResult().arrayTrans);

			file.delete();
			// After Clear, saving shows the nosentencetosave alert and no file is created.
			click(activity, R.id.btnClear);
			click(activity, R.id.btnSave);
			assertEquals(activity.getString(R.string.nosentencetosave), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			assertFalse(file.exists());
		}
	}

	@Test
	public void savedResultsListThePairsAndKeepTheTappedOneUntilTheNextSave() {
		for (int iScreen : SCREENS) {
			MainActivity activity = startOn(iScreen);
			SharedPreferences settings = activity.getSharedPreferences("TranswhizPrefsFile", 0);
			click(activity, R.id.btnSeeSavedTranslation);
			// The list is empty before any save; after one save it holds two items, each the
			// source line and its result joined by a newline.
			assertEquals(0, ((AlertDialog) shownDialog(activity)).getListView().getCount());
			close(shownDialog(activity));
			click(activity, R.id.btnSave);
			click(activity, R.id.btnSeeSavedTranslation);
			ListView list = ((AlertDialog) shownDialog(activity)).getListView();
			assertEquals(2, list.getCount());
			assertEquals("中国\nzhōng guó", list.getItemAtPosition(0));
			assertEquals("你好\nnǐ hǎo", list.getItemAtPosition(1));
			// Tapping item 1 stores 1 as TranslationResultLastIndex and writes a scroll position
			// key for direction 3; reopening the list shows item 1 checked.
			shadowOf(list).performItemClick(1);
			close(shownDialog(activity));
			assertEquals(1, settings.getInt("TranslationResultLastIndex", -1));
			assertTrue(settings.contains("SavedTranslationScrollPositionLang3"));

			click(activity, R.id.btnSeeSavedTranslation);
			assertEquals(1, ((AlertDialog) shownDialog(activity)).getListView().getCheckedItemPosition());
			close(shownDialog(activity));
			// The next save removes the scroll key, and the list of four items shows nothing
			// checked.
			click(activity, R.id.btnSave);
			assertFalse(settings.contains("SavedTranslationScrollPositionLang3"));
			click(activity, R.id.btnSeeSavedTranslation);
			list = ((AlertDialog) shownDialog(activity)).getListView();
			assertEquals(4, list.getCount());
			assertEquals(ListView.INVALID_POSITION, list.getCheckedItemPosition());
		}
	}

	@Test
	public void mailKeepsCancelledSubjectsClearEmptiesThemAndOkSharesWithTheSource() {
		for (int iScreen : SCREENS) {
			MainActivity activity = start().get();
			click(activity, iScreen);
			type(activity, R.id.txtSrc, "中国");
			type(activity, R.id.txtTrans, "zhōng guó");
			click(activity, R.id.btnMailTranslation);
			Dialog dialog = ShadowDialog.getLatestDialog();
			field(dialog, R.id.txtSubject).setText("主题");
			field(dialog, R.id.txtSubjectTrans).setText("Subject");
			// Cancel keeps the typed subjects for the next opening, while Clear empties both
			// fields.
			dialog.findViewById(R.id.btnCancel).performClick();
			click(activity, R.id.btnMailTranslation);
			dialog = ShadowDialog.getLatestDialog();
			assertEquals("主题", field(dialog, R.id.txtSubject).getText().toString());
			assertEquals("Subject", field(dialog, R.id.txtSubjectTrans).getText().toString());
			dialog.findViewById(R.id.btnClear).performClick();
			assertEquals("", field(dialog, R.id.txtSubject).getText().toString());
			assertEquals("", field(dialog, R.id.txtSubjectTrans).getText().toString());

			field(dialog, R.id.txtSubject).setText("主题");
			field(dialog, R.id.txtSubjectTrans).setText("Sub\nject");
			((SwitchCompat) dialog.findViewById(R.id.switchWithSource)).setChecked(true);
			// With switchWithSource on, OK starts a chooser whose mail adds the original in
			// brackets, and the newline in the translated subject becomes a space.
			dialog.findViewById(R.id.btnOK).performClick();
			Intent chooser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals("Sub ject [Original: 主题]", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("zhōng guó [Original: 中国]", mail.getStringExtra(Intent.EXTRA_TEXT));
			// After OK, Cancel keeps nothing.
			dialog.findViewById(R.id.btnCancel).performClick();
			click(activity, R.id.btnMailTranslation);
			assertEquals("", field(ShadowDialog.getLatestDialog(), R.id.txtSubject).getText().toString());
		}
	}

	@Test
	public void settingsApplyTheFontSizeOnResumeAndTheDictionaryToTheTitle() {
		for (int i = 0; i < SCREENS.length; i++) {
			// A fresh start on each pass still finds what the previous pass saved, because the
			// preferences carry over within the test.
			ActivityController<MainActivity> controller = start();
			MainActivity activity = controller.get();
			click(activity, SCREENS[i]);
			click(activity, R.id.btnSetting);
			Dialog dialog = shownDialog(activity);
			SeekBar seekFontSize = dialog.findViewById(R.id.seekFontSize);
			Spinner spinnerDict = dialog.findViewById(R.id.spinnerDict);
			// The second opening shows what the first one saved.
			assertEquals(i == 0 ? 0 : 2, seekFontSize.getProgress());
			assertEquals(i, spinnerDict.getSelectedItemPosition());
			// Pass 0 saves font progress 2 and dictionary 1 (Computer); pass 1 reads those back
			// and saves progress 1 and dictionary 2 (Medicine).
			seekFontSize.setProgress(2 - i);
			((SeekBar) dialog.findViewById(R.id.seekPlaySpeed)).setProgress(5);
			spinnerDict.setSelection(i + 1);
			close(dialog);
			// The pinyin screen's title shows the dictionary; the other one keeps its direction.
			assertEquals(i == 0 ? "TC→E, Computer (TC→E)" : activity.getString(R.string.language_tc_sc), text(activity, R.id.labelTitle));

			// The font size is applied on resume: progress 2 gives 21 sp on pass 0 and progress 1
			// gives 20 sp on pass 1.
			controller.pause().resume();
			float fSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 21 - i, activity.getResources().getDisplayMetrics());
			assertEquals(fSize, ((EditText) activity.findViewById(R.id.txtSrc)).getTextSize(), 0.01);
			SharedPreferences settings = activity.getSharedPreferences("TranswhizPrefsFile", 0);
			// A fallback of 9 ensures that the 5 read here was written by the dialog.
			assertEquals(5, settings.getInt("PlaySpeed", 9));
			assertEquals(i + 1, settings.getInt("TransLang3DictIndex1", 0));
		}
		assertEquals("Medicine (TC→E)", MyEngine.m_sTransDictName);
	}
}
