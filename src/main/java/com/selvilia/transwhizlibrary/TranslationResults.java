/*
 * The saved pairs of source and translation lines of one translation direction, written to and
 * read back (by TransResultXMLHandler) from TransResult<N>.xml.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TranslationResults {
	public static final String kResultsTag = "TransResults";
	public static final String kItemTag = "Item";
	public static final String kSourceTag = "Source";
	public static final String kTransTag = "Trans";

	public ArrayList<String> arraySource = new ArrayList<String>();
	public ArrayList<String> arrayTrans = new ArrayList<String>();

	public void AddItem(String sSource, String sTrans)
	{
		arraySource.add(sSource);
		arrayTrans.add(sTrans);
	}

	/**
	 * Writes every pair to sFullPath in UTF-8, replacing what the file held.
	 */
	public void SaveToFile(Activity activity, String sFullPath) throws IOException
	{
		FileOutputStream fos = new FileOutputStream(sFullPath);
		try {
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(fos, "UTF-8");
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, kResultsTag);
			for (int i = 0; i < arraySource.size(); i++) {
				serializer.startTag(null, kItemTag);
				serializer.startTag(null, kSourceTag).text(arraySource.get(i)).endTag(null, kSourceTag);
				serializer.startTag(null, kTransTag).text(arrayTrans.get(i)).endTag(null, kTransTag);
				serializer.endTag(null, kItemTag);
			}
			serializer.endTag(null, kResultsTag);
			serializer.endDocument();
		} finally {
			fos.close();
		}
	}

	public void Close()
	{
		arraySource.clear();
		arrayTrans.clear();
	}
}
