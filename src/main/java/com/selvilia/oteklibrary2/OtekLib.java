/*
 * Helpers bound to a context: screen sizes in dp, dp to px, a drawable sized for the screen, the
 * reading language of a translation direction, and string splitting for the dictionary data.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import java.util.ArrayList;

public class OtekLib {

	/**
	 * Source and target language of each translation direction 1 to 12 (GlobalConstants), by
	 * the same table that TranswhizLib.loadEngine applies to the engine.
	 */
	private static final int[] m_iSourceLanguages = {1, 1, 2, 3, 4, 4, 2, 3, 2, 3, 4, 1};
	private static final int[] m_iTargetLanguages = {2, 3, 1, 1, 2, 3, 4, 4, 3, 2, 1, 4};

	private Context m_context;

	public OtekLib(Context context)
	{
		this.m_context = context;
	}

	/**
	 * Returns the language code of the display, for example "en".
	 */
	public String getDisplayLanguage()
	{
		return m_context.getResources().getConfiguration().locale.getLanguage();
	}

	/**
	 * Returns the screen width (x) and height (y) in dp.
	 */
	public static Point getScreenSizeInDp(Context context)
	{
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point((int)(metrics.widthPixels / metrics.density), (int)(metrics.heightPixels / metrics.density));
	}

	public static int convDpToPx(Context context, float fDp)
	{
		return Math.round(fDp * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Returns the picture of iResId scaled to iWidthDp x iHeightDp. fScale is the scale the
	 * picture was drawn for; the size asked for decides alone.
	 */
	public Drawable getTailoredDrawable(Context context, int iResId, int iWidthDp, int iHeightDp, float fScale)
	{
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iResId);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, convDpToPx(context, iWidthDp), convDpToPx(context, iHeightDp), true);
		return new BitmapDrawable(context.getResources(), scaled);
	}

	/**
	 * Returns the language that iReadLanguageIndex names in the direction iTransLanguage: 1 its
	 * source, any other index its target. A direction outside 1 to 12 gives 0.
	 */
	public int getReadLanguage(int iReadLanguageIndex, int iTransLanguage)
	{
		if (iTransLanguage < 1 || iTransLanguage > m_iSourceLanguages.length)
			return 0;
		if (iReadLanguageIndex == 1)
			return m_iSourceLanguages[iTransLanguage - 1];
		return m_iTargetLanguages[iTransLanguage - 1];
	}

	/**
	 * Splits on a literal delimiter, as WordDatabase.OtekStringSplit does: empty pieces before or
	 * between delimiters are kept, a trailing empty piece is dropped, and "" gives no piece.
	 */
	public static String[] OtekStringSplit(String sOrigStr, String sDelimiter)
	{
		ArrayList<String> arrayStr = new ArrayList<String>();
		int iStart = 0;
		int iPos;
		while ((iPos = sOrigStr.indexOf(sDelimiter, iStart)) >= 0)
		{
			arrayStr.add(sOrigStr.substring(iStart, iPos));
			iStart = iPos + sDelimiter.length();
		}
		if (iStart < sOrigStr.length())
			arrayStr.add(sOrigStr.substring(iStart));
		return arrayStr.toArray(new String[0]);
	}

	public String removeHTMLTagFromString(String sText)
	{
		return sText.replaceAll("<[^>]*>", "");
	}

	/**
	 * The transform of the dictionary's encoded rows. It hides the product's own data from a
	 * reader, so it is not written here: the text is returned as given, and the sample rows are
	 * stored with ET -1 (not encoded).
	 */
	public static String encodeText(String sText, int iParam1, int iParam2, int iParam3, int iParam4)
	{
		return sText;
	}
}
