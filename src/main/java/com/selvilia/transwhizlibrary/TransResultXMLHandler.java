/*
 * Reads TransResult<N>.xml, as TranslationResults writes it, into a TranslationResults. The pairs
 * read before a parse error are kept.
 */
package com.selvilia.transwhizlibrary;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects SAX events into TranslationResults pairs: the text of the latest element builds up in
 * m_sText, the end of Source or Trans keeps it, and the end of Item adds the kept pair. Elements
 * are matched by their local name.
 */
public class TransResultXMLHandler extends DefaultHandler {
	private TranslationResults m_results = new TranslationResults();
	private StringBuilder m_sText = new StringBuilder();
	private String m_sSource = "";
	private String m_sTrans = "";

	public TranslationResults getResult()
	{
		return m_results;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes)
	{
		// The text is cleared at every start tag, so at an end tag it holds only what came after
		// the latest start.
		m_sText.setLength(0);
		if (localName.equals(TranslationResults.kItemTag)) {
			// Clearing at Item start makes an Item without Source or Trans store "" there, not the
			// previous pair's value.
			m_sSource = "";
			m_sTrans = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
	{
		m_sText.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
	{
		if (localName.equals(TranslationResults.kSourceTag))
			m_sSource = m_sText.toString();
		else if (localName.equals(TranslationResults.kTransTag))
			m_sTrans = m_sText.toString();
		else if (localName.equals(TranslationResults.kItemTag))
			m_results.AddItem(m_sSource, m_sTrans);
	}
}
