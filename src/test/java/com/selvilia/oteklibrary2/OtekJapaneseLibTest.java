package com.selvilia.oteklibrary2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The Japanese ruby markup and character classes (plain JUnit: the class uses no Android API).
 */
public class OtekJapaneseLibTest {

	OtekJapaneseLib m_Lib = new OtekJapaneseLib();

	static final String RUBY_KANJI = "<ruby><rb class=\"kj\">漢字</rb><rt class=\"kn\">かんじ</rt></ruby>";

	String ruby(String sText, boolean bPureKana) {
		return m_Lib.setRubyTagToJapaneseText(sText, "|", "#", "kj", "kn", bPureKana);
	}

	String small(String sText) {
		return m_Lib.setRubyTagToTextWithSmallKanaCharacter(sText, "sk");
	}

	static String span(String sClass, String sText) {
		return "<ruby><span class=\"" + sClass + "\">" + sText + "</span></ruby>";
	}

	@Test
	public void rubyMarkup() {
		assertEquals(RUBY_KANJI, ruby("<K>漢字</K>|かんじ#", false));
		assertEquals(span("sk", "きょう") + "は", small("きょうは"));
	}

	@Test
	public void rubyGroups() {
		assertEquals(RUBY_KANJI, ruby("<k>漢字</K>|かんじ#", false));
		// No <K>: unchanged, even with pure-kana wrapping asked for
		assertEquals("ひら<break>がな", ruby("ひら<break>がな", true));
		// No closing marker: that group stays as it is, after the converted ones
		assertEquals(RUBY_KANJI + "<K>字</K>|じ", ruby("<K>漢字</K>|かんじ#<K>字</K>|じ", false));
		// "</T" after the marker puts <T> inside the base; a shorter "</" does not
		assertEquals("<T><ruby><rb class=\"kj\"><T>漢字</T></rb><rt class=\"kn\">かんじ</rt></ruby></T>",
				ruby("<T><K>漢字</K>|かんじ#</T>", false));
		assertEquals(RUBY_KANJI + "</", ruby("<K>漢字</K>|かんじ#</", false));
		// A marker of several characters
		assertEquals(RUBY_KANJI + "い", m_Lib.setRubyTagToJapaneseText("<K>漢字</K>(かんじ)]]い", "(", ")]]", "kj", "kn", false));
	}

	@Test
	public void rubyPlainRuns() {
		String sText = "あい<K>漢字</K>|かんじ#うえ<break>おか";
		assertEquals("あい" + RUBY_KANJI + "うえ<BREAK>おか", ruby(sText, false));
		// The runs take the kanji class; <BREAK> splits them and then goes
		assertEquals(span("kj", "あい") + RUBY_KANJI + span("kj", "うえ") + span("kj", "おか"), ruby(sText, true));
		// A one-character run before a group is left bare
		assertEquals("あ" + RUBY_KANJI, ruby("あ<K>漢字</K>|かんじ#", true));
	}

	@Test
	public void smallKanaRuns() {
		assertEquals("あいう", small("あいう"));
		// A run opening the text has no character before it and stays bare
		assertEquals("ゃあ" + span("sk", "きょう"), small("ゃあきょう"));
		// A longer run, one at the end, and two in a row
		assertEquals(span("sk", "ちょっと"), small("ちょっと"));
		assertEquals("あ" + span("sk", "きょ"), small("あきょ"));
		assertEquals("とう" + span("sk", "きょう") + span("sk", "きょう") + "と", small("とうきょうきょうと"));
		// Runs one character apart: each keeps its own base
		assertEquals(span("sk", "きょ") + span("sk", "きょ"), small("きょきょ"));
	}

	@Test
	public void kanzi() {
		assertTrue(OtekJapaneseLib.IsKanzi("漢"));
		assertFalse(OtekJapaneseLib.IsKanzi("あ"));
		assertFalse(OtekJapaneseLib.IsKanzi("ア"));
		assertFalse(OtekJapaneseLib.IsKanzi("ー"));
	}

	@Test
	public void characterRanges() {
		assertTrue(OtekJapaneseLib.IsHiraganaChar('\u3041') && OtekJapaneseLib.IsHiraganaChar('\u309f'));
		assertFalse(OtekJapaneseLib.IsHiraganaChar('\u3040') || OtekJapaneseLib.IsHiraganaChar('\u30a0'));
		assertTrue(OtekJapaneseLib.IsKatakanaChar('\u30a1') && OtekJapaneseLib.IsKatakanaChar('\u30ff'));
		assertFalse(OtekJapaneseLib.IsKatakanaChar('\u30a0') || OtekJapaneseLib.IsKatakanaChar('\u3100'));
		assertTrue(OtekJapaneseLib.IsExclusiveJapaneseKanzi('売') && OtekJapaneseLib.IsExclusiveJapaneseKanzi('蔦'));
		assertFalse(OtekJapaneseLib.IsExclusiveJapaneseKanzi('\u58f1'));
		for (char c : "っッゃゅょャュョ".toCharArray())
			assertTrue(m_Lib.ifSmallKanaCharacter(c));
		assertFalse(m_Lib.ifSmallKanaCharacter('つ') || m_Lib.ifSmallKanaCharacter('ぁ'));
	}
}
