/*
 * A dictionary word with its parts of speech and details.
 */
package com.selvilia.transwhizlibrary.data;

import java.util.ArrayList;

public class DictWordData {
	public ArrayList<POSData> arrayPOSData = new ArrayList<POSData>();
	public int iWordNumber;
	public int iDictNo;
	public int iTotalWord;
	public String sWordDatas = "";
	public String sLookupWord = "";
	public String sSynonym = "";
	public String sAntonym = "";
	public String sDerivative = "";
	public String sTense = "";
	public String sPlural = "";
}
