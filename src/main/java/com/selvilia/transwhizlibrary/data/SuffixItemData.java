/*
 * One row of the SuffixInfo table.
 */
package com.selvilia.transwhizlibrary.data;

public class SuffixItemData {
	public String m_sSuffix = "";
	public int m_iSuffixType;
	public int m_iAdjustSuffixLen;
}
