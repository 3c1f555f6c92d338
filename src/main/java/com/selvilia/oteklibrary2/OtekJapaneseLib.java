/*
 * Turns marked-up Japanese text into HTML ruby markup. setRubyTagToJapaneseText rewrites each
 * <K>…</K>{suffix}…{marker} group into a ruby element, with the part before the suffix as rb and
 * the part before the marker as rt. It can hand the text between groups to
 * setRubyTagToPureKanaText, which wraps every run of plain text lying between tags in a ruby/span
 * pair. setRubyTagToTextWithSmallKanaCharacter uses the same wrapper on short stretches around the
 * characters that ifSmallKanaCharacter accepts. The static helpers classify one character by
 * Unicode range, by its Shift-JIS bytes, or against a fixed table.
 */
package com.selvilia.oteklibrary2;

import java.nio.charset.Charset;

public class OtekJapaneseLib {

    static char[] exclusiveJapaneseKanziArray = {'\u58f2', '\u8526'};

    /**
     * With suffix "|" and marker "#", the input "<K>X</K>|y#" becomes <ruby><rb
     * class="kanjiClass">X</rb><rt class="kanaClass">y</rt></ruby>. A lowercase <k> is accepted as
     * well.
     */
    public String setRubyTagToJapaneseText(String text, String suffix, String marker,
                                           String kanjiClass, String kanaClass, boolean bPureKanaClass) {

        // Text with no <K> or <k> comes back unchanged, so neither pure-kana wrapping nor <BREAK>
        // removal happens for it, even when bPureKanaClass is true.
        if (!text.contains("<K>") && !text.contains("<k>"))
            return text;

        int lenOfMarker = marker.length();
        String startKanjiString = String.format("<ruby><rb class=\"%s\">", kanjiClass);
        String middleKanjiString = String.format("</rb><rt class=\"%s\">", kanaClass);
        String endKanjiString = String.format("</K>%s", suffix);

        String newText = "";
        int leftBracketIndex, markerIndex;
        String tempStr;

        // Normalising first lets every later search look for one spelling. When bPureKanaClass is
        // false, <BREAK> stays in the output in upper case.
        String strForParsing = text.replace("<k>", "<K>").replace("<break>", "<BREAK>");
        while (true) {

            leftBracketIndex = strForParsing.indexOf("<K>");

            if (leftBracketIndex < 0) { //strForParsing contains no "<K>"
                // The remainder is passed as both text and run, so the positions
                // setRubyTagToPureKanaText reads line up. kanjiClass, not kanaClass, becomes the
                // span class here and below, and <BREAK> is dropped only after wrapping, so it
                // still splits runs.
                if (bPureKanaClass)
                    newText += setRubyTagToPureKanaText(strForParsing, strForParsing, kanjiClass).replace("<BREAK>", "");
                else
                    newText += strForParsing;

                break;
            }
            else {
                if (leftBracketIndex > 0) {
                    //start with pure kana
                    tempStr = strForParsing.substring(0, leftBracketIndex);
                    if (bPureKanaClass) { //add ruby tag for the pure kana
                        // tempStr is a prefix of strForParsing, so their positions agree as
                        // setRubyTagToPureKanaText requires.
                        newText += setRubyTagToPureKanaText(strForParsing, tempStr, kanjiClass).replace("<BREAK>", "");
                    }
                    else {
                        newText += tempStr;
                    }

                    strForParsing = strForParsing.substring(leftBracketIndex);
                }

                // The first marker after <K> closes the group, and everything up to it is
                // converted as one piece.
                markerIndex = strForParsing.indexOf(marker);

                // A group with no closing marker is appended unconverted, and parsing stops.
                if (markerIndex < 0) { //no marker after the "<K>"
                    newText += strForParsing;
                    break;
                }
                else {
                    tempStr = strForParsing.substring(0, markerIndex + lenOfMarker);
                    // When "</T" follows the marker, <T> opens right after the rb start and closes
                    // before the rt, so the base text sits inside <T>…</T>. The length test keeps
                    // the three charAt reads in range.
                    if (strForParsing.length() >= markerIndex + lenOfMarker + 3 && strForParsing.charAt(markerIndex + lenOfMarker) == '<'
                            && strForParsing.charAt(markerIndex + lenOfMarker + 1) == '/' && strForParsing.charAt(markerIndex + lenOfMarker + 2) == 'T') //marker followed by "</T"
                        tempStr = tempStr.replace("<K>", startKanjiString + "<T>").replace(endKanjiString, "</T>" + middleKanjiString);
                    else
                        tempStr = tempStr.replace("<K>", startKanjiString).replace(endKanjiString, middleKanjiString);

                    // tempStr ends at the first marker, so exactly one marker becomes the closing
                    // rt and ruby tags.
                    newText += tempStr.replace(marker, "</rt></ruby>");

                    // A marker at the very end of the text finishes the loop.
                    if (markerIndex + lenOfMarker < strForParsing.length()) //text remains after the marker
                        strForParsing = strForParsing.substring(markerIndex + lenOfMarker);
                    else
                        break;
                }
            }
        }

        return newText;
    }

    //not consider ruby tag, like <K> and marker
    public String setRubyTagToTextWithSmallKanaCharacter(String text, String kanaClass) {

        String newText = "";

        while (true) {
            char[] charArray = text.toCharArray();

            int j = 0;
            while (j < charArray.length) { //find the first small kana character.
                if (ifSmallKanaCharacter(charArray[j])) //found
                    break;

                j++;
            }

            if (j >= charArray.length) { //no small kana character.
                newText += text;
                break;
            } else {
                // k ends at the first character after the run, or at the length if the run reaches
                // the end.
                int k = j + 1;
                while (k < charArray.length) { //find the end of the small kana run.
                    if (ifSmallKanaCharacter(charArray[k]) == false)
                        break;

                    k++;
                }

                String upperPureKana;
                if (j == 0) { //start with small kana character
                    newText += text.substring(0, k);
                    if (k < charArray.length) {
                        text = text.substring(k);
                    } else
                        break;
                } else {
                    // Steps back one so that the character before the run joins the wrapped chunk.
                    j--;
                    newText += text.substring(0, j);

                    // The character at k joins the chunk unless it is the base of the next run;
                    // then the chunk stops before it, and the text resumes at it.
                    if (k + 1 < charArray.length && ifSmallKanaCharacter(charArray[k + 1]))
                        k--;

                    if (k >= charArray.length)
                        upperPureKana = text.substring(j, k);
                    else
                        upperPureKana = text.substring(j, k + 1);

                    // Passing text from j aligns both arguments at index 0. With no tags inside,
                    // the chunk of at least two characters becomes one wrapped span.
                    upperPureKana = setRubyTagToPureKanaText(text.substring(j), upperPureKana, kanaClass);
                    newText += upperPureKana;

                    // Resumes after the character at k, which has already been consumed into the
                    // chunk.
                    if (k < charArray.length)
                        text = text.substring(k + 1);
                    else
                        break;
                }
            }
        }

        return newText;
    }

    /**
     * Wraps each plain-text run of pureKana between tags in <ruby><span
     * class="kanaClass">…</span></ruby>, reading characters from text. pureKana must therefore
     * match text position for position over its length. The method works right to left so that
     * each insertion only shifts characters already handled, keeping earlier indices valid. For
     * example, "ab<BREAK>cd" becomes
     * <ruby><span>ab</span></ruby><BREAK><ruby><span>cd</span></ruby>. An empty or one-character
     * pureKana comes back unwrapped.
     */
    public String setRubyTagToPureKanaText(String text, String pureKana, String kanaClass) {

        String rightBracketString = "</span></ruby>";
        String leftBracketString = "<ruby><span class=\"" + kanaClass + "\">";

        String newText, tempStr;

        int rightBracketIndex = pureKana.length() - 1;

        newText = pureKana;

        boolean bTagBefore;
        int x;

        // walk backwards, wrapping each run of text between tags in ruby/span tags
        while (true) {
            bTagBefore = false;

            // On a '>', the index jumps to that tag's '<'. If another tag ends right before it,
            // bTagBefore skips wrapping so the next step lands straight on that tag.
            if (rightBracketIndex > 0 && text.charAt(rightBracketIndex) == '>') {
                x = rightBracketIndex - 1;
                while (x >= 0) { //find the matching '<'
                    if (text.charAt(x) == '<') {
                        break;
                    }
                    x--;
                }

                rightBracketIndex = x;

                if (x > 0 && text.charAt(x - 1) == '>') { //another tag directly precedes this one
                    bTagBefore = true;
                }
            }

            if (bTagBefore == false) {
                // An index of 0 or less means the scan has passed the start, or has stopped on a
                // tag that opens the string, so nothing remains to wrap.
                if (rightBracketIndex <= 0)
                    break;

                // A run at the very end closes after the last character; any other run closes just
                // before the '<' of the tag that ends it.
                if (rightBracketIndex == pureKana.length() - 1)
                    tempStr = newText + rightBracketString;
                else
                    tempStr = newText.substring(0, rightBracketIndex) + rightBracketString + newText.substring(rightBracketIndex);

                rightBracketIndex--;
                // Walks back to the previous '>' (or to -1) and then forward one, so the open tag
                // lands at the start of the run.
                while (rightBracketIndex >= 0) {
                    if (text.charAt(rightBracketIndex) == '>') {
                        break;
                    }
                    rightBracketIndex--;
                }

                rightBracketIndex++; //insert after the '>' found, or at the start if none

                newText = tempStr.substring(0, rightBracketIndex) + leftBracketString + tempStr.substring(rightBracketIndex);
            }

            // Moves onto the '>' before the run, or below 0 when the run began the string, which
            // ends the loop next time.
            rightBracketIndex--;
        }

        return newText;
    }

    public static boolean IsExclusiveJapaneseKanzi(char kanziChar) {

        // Matching against the static table is exact char equality.
        for (int i = 0; i < exclusiveJapaneseKanziArray.length; i++) {
            if (kanziChar == exclusiveJapaneseKanziArray[i])
                return true;
        }

        return false;
    }

    public static boolean IsKanzi(String chineseString) {
        boolean isKanzi = false;
        boolean isKata = false;
        boolean isHira = false;

        //入：汉字
        //出：布尔值，true＝汉字，false＝非汉字
        byte[] strBytes = null;

        // Only the first one or two encoded bytes are examined, so only the first character
        // matters. An empty string leaves sbyte without an element 0.
        strBytes = chineseString.getBytes(Charset.forName("SHIFT-JIS"));

        int[] sbyte = new int[strBytes.length];

        for (int i = 0; i < strBytes.length; i++) {
            // Masking turns Java's signed bytes into 0–255 so that the comparisons with hex values
            // work.
            sbyte[i] = strBytes[i] & 0xff;
        }

        // 判断是不是平假名
        if (sbyte[0] == 0x82 && sbyte[1] >= 0x9f && sbyte[1] <= 0xf1)
            isHira = true;

        // 判断是不是片假名
        if (isHira != true) {
            if (sbyte[0] == 0x83 && sbyte[1] >= 0x40 && sbyte[1] <= 0x96)
                isKata = true;
            // Half-width katakana is one byte, 0xa1 to 0xdf.
            if (sbyte[0] >= 0xa1 && sbyte[0] <= 0xdf)
                isKata = true;

            // 判断是不是长音符号
            if (isKata != true) {
                if (sbyte[0] == 0x81 && sbyte[1] == 0x5b) {
                    isKata = true;
                }
            }
        }

        // 判断是不是漢字
        if (isHira != true && isKata != true) {
            // Anything not caught as hiragana, katakana or the long mark counts as kanji when its
            // first byte is at least 0x88.
            isKanzi = sbyte[0] >= 0x88;
        }

        return isKanzi;
    }

    /**
     * This tests a single UTF-16 char directly, unlike IsKanzi, which encodes a string.
     */
    public static boolean IsHiraganaChar(char nextChar) {
        return (nextChar >= 12353 && nextChar <= 12447); //U+3041 ~ U+309f
    }

    public static boolean IsKatakanaChar(char nextChar) {
        return (nextChar >= 12449 && nextChar <= 12543); //U+30A1 ~ U+30FF
    }

    /**
     * Only the eight listed code points return true; every other char returns false, and no fields
     * are read.
     */
    public boolean ifSmallKanaCharacter(char text) {
        if (text == '\u3063' || text == '\u30c3' || text == '\u3083' || text == '\u3085'
                || text == '\u3087' || text == '\u30e3' || text == '\u30e5' || text == '\u30e7')
            return true;
        else
            return false;
    }
}
