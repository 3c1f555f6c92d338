/*
 * Drives MainActivity under Robolectric with native graphics so that views are really measured and
 * drawn. start() mounts external storage, registers the requested speech voices, builds and sets
 * up the activity, fires the speech engine's init callback with SUCCESS and idles the main looper;
 * the other test classes reuse it. click, text and type then act on views by id, and the tests
 * move between the two screens with btnPinyinScreen and btnConvertScreen before checking layout,
 * clipboard, kept texts, engine shutdown, font size and the conversion direction. Each test's
 * @Config qualifiers set the window size and density, and with them the value of
 * TranswhizUtilities.isPad.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

/**
 * The start and both screens, as the app joins them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {

	/**
	 * Starts the app with its external storage mounted and a speech engine that has the given
	 * voices, as on a device; the engine reports that it is ready.
	 */
	static ActivityController<MainActivity> start(Locale... voices) {
		// The state is set before setup() so the activity already sees mounted storage while it is
		// being created.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Each locale is marked as available in the shadow engine; when no locales are given, none
		// is marked.
		for (Locale voice : voices)
			ShadowTextToSpeech.addLanguageAvailability(voice);
		// setup() runs the whole lifecycle up to a resumed, visible activity, so the views exist
		// when this returns.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// The private field m_tts is read by name through reflection, so renaming that field
		// breaks this helper only when the tests run, not when they compile.
		TextToSpeech tts = ReflectionHelpers.getField(controller.get(), "m_tts");
		((ShadowTextToSpeech) Shadow.extract(tts)).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		// Runs everything that setup or the init callback posted to the main thread before the
		// caller starts checking views.
		ShadowLooper.idleMainLooper();
		return controller;
	}

	/**
	 * performClick calls the listener at once; the idle afterwards runs whatever it posted, so a
	 * committed screen change is finished before the next lookup by id.
	 */
	static void click(MainActivity activity, int iId) {
		activity.findViewById(iId).performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * The cast to TextView also covers the EditText editors, because EditText extends TextView.
	 */
	static String text(MainActivity activity, int iId) {
		return ((TextView) activity.findViewById(iId)).getText().toString();
	}

	/**
	 * Only sets the text and does not idle the looper, so nothing the app posts in response has
	 * run yet.
	 */
	static void type(MainActivity activity, int iId, String sText) {
		((EditText) activity.findViewById(iId)).setText(sText);
	}

	/**
	 * The README's start command: writes a picture of each screen to target/.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void startShowsBothScreens() throws Exception {
		MainActivity activity = start().get();
		// Taken before any click, so this picture shows the screen the app opens on.
		writePicture(activity, "target/pinyin-screen.png");
		click(activity, R.id.btnConvertScreen);
		// In a fresh start the conversion screen's title shows language_tc_sc, which is the
		// default direction.
		assertEquals(activity.getString(R.string.language_tc_sc), text(activity, R.id.labelTitle));
		writePicture(activity, "target/conversion-screen.png");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void editorsFitThePhoneWindow() {
		MainActivity activity = start().get();
		for (int iScreen : new int[] {R.id.btnPinyinScreen, R.id.btnConvertScreen}) {
			click(activity, iScreen);
			View txtTrans = activity.findViewById(R.id.txtTrans);
			int[] iLocation = new int[2];
			txtTrans.getLocationInWindow(iLocation);
			// The bottom edge of txtTrans, its window y plus its height, must not go below the
			// decor view, so the second editor is never pushed out of a 360 by 640 dp window.
			assertTrue(iLocation[1] + txtTrans.getHeight() <= activity.getWindow().getDecorView().getHeight());
		}
		// isPad is read only after start(), because it is set while the activity starts for the
		// configured window.
		assertFalse(TranswhizUtilities.isPad);
	}

	@Test
	@Config(qualifiers = "sw800dp-w800dp-h1280dp")
	public void tabletButtonBarHasTheTabletBackground() {
		MainActivity activity = start().get();
		// A smallest width of 800dp is enough for the app to set isPad.
		assertTrue(TranswhizUtilities.isPad);
		for (int iScreen : new int[] {R.id.btnPinyinScreen, R.id.btnConvertScreen}) {
			click(activity, iScreen);
			assertTrue(activity.findViewById(R.id.layoutButtonBar).getBackground() instanceof BitmapDrawable);
		}
	}

	/**
	 * Measures and lays out the decor view at exactly 1080 by 1920 pixels, whatever the configured
	 * window is, then draws it into an ARGB_8888 bitmap and writes it as a PNG; the quality of 100
	 * has no effect on PNG output. The path is relative to the working directory, and
	 * FileOutputStream throws if target/ does not exist.
	 */
	static void writePicture(MainActivity activity, String sPath) throws Exception {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(sPath))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void clearEmptiesBothEditorsAndCopyTakesTheResult() {
		// Each screen gets a freshly started activity, so both passes begin with empty editors and
		// an empty clipboard.
		for (int iScreen : new int[] {R.id.btnPinyinScreen, R.id.btnConvertScreen}) {
			MainActivity activity = start().get();
			click(activity, iScreen);
			type(activity, R.id.txtSrc, "中国");
			type(activity, R.id.txtTrans, "zhōng guó");
			// Copy takes the text of txtTrans, the result editor, not the source text.
			click(activity, R.id.btnCopyTranslation);
			ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
			assertEquals("zhōng guó", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
			click(activity, R.id.btnClear);
			assertEquals("", text(activity, R.id.txtSrc));
			assertEquals("", text(activity, R.id.txtTrans));
		}
	}

	@Test
	public void textsComeBackWhenAScreenIsReopened() {
		MainActivity activity = start().get();
		type(activity, R.id.txtSrc, "你好");
		type(activity, R.id.txtTrans, "nǐ hǎo");
		// The source text typed here belongs to the conversion screen only; the pinyin screen's
		// texts must remain as they were typed.
		click(activity, R.id.btnConvertScreen);
		type(activity, R.id.txtSrc, "頭髮");
		click(activity, R.id.btnPinyinScreen);
		assertEquals("你好", text(activity, R.id.txtSrc));
		assertEquals("nǐ hǎo", text(activity, R.id.txtTrans));
		click(activity, R.id.btnConvertScreen);
		assertEquals("頭髮", text(activity, R.id.txtSrc));
	}

	@Test
	public void aClosedScreenShutsItsSpeechEngineDown() {
		MainActivity activity = start().get();
		for (int iNext : new int[] {R.id.btnConvertScreen, R.id.btnPinyinScreen}) {
			// The engine has to be read before the click, because afterwards layoutScreen holds
			// the fragment of the newly opened screen.
			TextToSpeech tts = ReflectionHelpers.getField(activity.getSupportFragmentManager().findFragmentById(R.id.layoutScreen), "myTTS");
			click(activity, iNext);
			assertTrue(((ShadowTextToSpeech) Shadow.extract(tts)).isShutdown());
		}
	}

	@Test
	public void fontSizeSettingChangesTheEditorsTextSize() {
		float[] fSizes = new float[3];
		// fontSize values 0 to 2 are tried, each with a newly started activity.
		for (int iFontSize = 0; iFontSize <= 2; iFontSize++) {
			ActivityController<MainActivity> controller = start();
			// Mode 0 is MODE_PRIVATE; the file name and key must match the ones the app reads.
			SharedPreferences settings = controller.get().getSharedPreferences("TranswhizPrefsFile", 0);
			// commit() writes synchronously, so the value is stored before the pause and resume
			// that follow.
			settings.edit().putInt("fontSize", iFontSize).commit();
			// The new size only has to be in place after onPause and onResume; the activity is not
			// recreated.
			controller.pause().resume();
			EditText txtSrc = controller.get().findViewById(R.id.txtSrc);
			fSizes[iFontSize] = txtSrc.getTextSize();
			assertEquals(fSizes[iFontSize], ((EditText) controller.get().findViewById(R.id.txtTrans)).getTextSize(), 0.01);
		}
		// A larger setting must give a strictly larger text size, for example 0 smaller than 1 and
		// 1 smaller than 2.
		assertTrue(fSizes[0] < fSizes[1] && fSizes[1] < fSizes[2]);
	}

	@Test
	public void directionButtonSwitchesTitleAndKeepsTheChoice() {
		MainActivity activity = start().get();
		click(activity, R.id.btnConvertScreen);
		click(activity, R.id.btnChangeLang);
		assertEquals(activity.getString(R.string.language_sc_tc), text(activity, R.id.labelTitle));
		// A second activity started in the same test has to show the reversed direction, so the
		// choice outlives the first activity.
		MainActivity restarted = start().get();
		click(restarted, R.id.btnConvertScreen);
		assertEquals(activity.getString(R.string.language_sc_tc), text(restarted, R.id.labelTitle));
		click(restarted, R.id.btnChangeLang);
		assertEquals(activity.getString(R.string.language_tc_sc), text(restarted, R.id.labelTitle));
	}
}
