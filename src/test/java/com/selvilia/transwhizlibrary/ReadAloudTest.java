/*
 * Tests the read button on the pinyin screen. A TextToSpeech shadow reports speaking from speak()
 * until stop(), so the button's switch between the read and stop icons can be seen. It covers the
 * case where no Chinese voice is available and the case of an empty source.
 */
package com.selvilia.transwhizlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.speech.tts.TextToSpeech;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

/**
 * Reading the source aloud on the pinyin screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReadAloudTest.ShadowSpeakingTextToSpeech.class)
public class ReadAloudTest {

	/**
	 * Speaks from speak() until stop(), as a device's engine does while it reads.
	 */
	@Implements(TextToSpeech.class)
	public static class ShadowSpeakingTextToSpeech extends ShadowTextToSpeech {
		/**
		 * True once any text has been spoken and stop() has not been called since.
		 */
		@Implementation
		protected boolean isSpeaking() {
			return getLastSpokenText() != null && !isStopped();
		}
	}

	/**
	 * Compares constant states rather than drawables, because two drawables loaded from the same
	 * resource are distinct objects that share one constant state.
	 */
	static boolean shows(View button, int iDrawableId) {
		return button.getBackground().getConstantState() == button.getResources().getDrawable(iDrawableId).getConstantState();
	}

	@Test
	public void readSpeaksTheSourceAndASecondClickStops() {
		MainActivity activity = ScreensTest.start(Locale.CHINESE).get();
		View btnRead = activity.findViewById(R.id.btnRead);
		ScreensTest.type(activity, R.id.txtSrc, "中国#银行");
		btnRead.performClick();
		ShadowTextToSpeech tts = Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The '#' in the typed source becomes ',' in the spoken text, and the voice uses the
		// Chinese locale the screen was started with.
		assertEquals("中国,银行", tts.getLastSpokenText());
		assertEquals(Locale.CHINESE, tts.getCurrentLanguage());
		assertTrue(shows(btnRead, R.drawable.stop_read));
		// A second click while speaking stops the speech and restores the read icon.
		btnRead.performClick();
		assertTrue(tts.isStopped());
		assertTrue(shows(btnRead, R.drawable.read_text));
	}

	@Test
	public void noChineseVoiceShowsTheAlertAndReadsNothing() {
		// An English start lists one TTS engine; reading then shows the NoTTS alert, speaks
		// nothing and keeps the read icon.
		MainActivity activity = ScreensTest.start(Locale.ENGLISH).get();
		assertEquals(1, TranswhizUtilities.arrayTTSEngine.size());
		View btnRead = activity.findViewById(R.id.btnRead);
		ScreensTest.type(activity, R.id.txtSrc, "中国");
		btnRead.performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.NoTTS), Shadows.shadowOf(alert).getMessage().toString());
		assertNull(((ShadowTextToSpeech) Shadow.extract(ShadowTextToSpeech.getLastTextToSpeechInstance())).getLastSpokenText());
		assertTrue(shows(btnRead, R.drawable.read_text));

		// Once Chinese is available, the "CHECK_TTS" pass rechecks the engine and stores 1002 as
		// its language.
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		activity.passData("Dictionary", "", "CHECK_TTS", "", null);
		assertEquals(1002, TranswhizUtilities.arrayTTSEngine.get(0).iLanguage.intValue());
	}

	@Test
	public void emptySourceShowsTheToast() {
		// With nothing typed, the read button only shows the notextininputwindow toast.
		MainActivity activity = ScreensTest.start(Locale.CHINESE).get();
		ScreensTest.click(activity, R.id.btnRead);
		assertNotNull(ShadowToast.getLatestToast());
		assertEquals(activity.getString(R.string.notextininputwindow), ShadowToast.getTextOfLatestToast());
	}
}
