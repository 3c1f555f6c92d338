/*
 * Reads dictionary, pronunciation, pinyin and script-conversion data from one SQLite file whose
 * path is fixed when the object is built. Every public method opens that file read-only into the
 * shared db field, runs one or two queries, and copies the results into lists, buffers or data
 * objects that the caller supplies. Each method closes the connection in a finally block, so no
 * connection outlives a call and calls on one instance should not overlap. Most dictionary rows
 * hold a packed WORDDATAS string: entries are separated by "||", an entry's fields by "^^",
 * part-of-speech items by "$$" and their fields by "##", and OtekLib.OtekStringSplit unpacks them.
 * Columns stored encoded pass through decodeTranslation, chosen by the row's ET value, and most
 * integer results mean 0 for found and -1 for not found.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.transwhizlibrary.data.CharPinyin;
import com.selvilia.transwhizlibrary.data.DictWordData;
import com.selvilia.transwhizlibrary.data.POSData;
import com.selvilia.transwhizlibrary.data.SuffixItemData;
import com.selvilia.transwhizlibrary.data.TChSChCharConversion;
import com.selvilia.transwhizlibrary.data.TChSChWordConversion;
import com.selvilia.transwhizlibrary.data.WordAudioData;
import com.selvilia.transwhizlibrary.data.WordPinyin;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WordDatabase {
    
    /**
     * Holds one conjugation pattern filled by getJapaneseFormChange: the suffix and fifteen form
     * strings in the fixed order that method appends them. The list is appended to and never reset
     * here, so a reused object keeps growing.
     */
    static public class FormChangeData {
        public String sSuffix = "";
        public ArrayList<String> arrayForm = new ArrayList<String>();
    }
    
    private TranswhizDatabaseHelper helper;
    /**
     * Connection of the current call. Each method reassigns it and closes it in its finally block,
     * so it holds no open database between calls.
     */
    SQLiteDatabase             db;
    /**
     * Full path of the SQLite file that every query opens; set once by a constructor.
     */
    String                     db_path;
    /**
     * Used to build the OtekLib helpers that strip HTML tags from translations.
     */
    Context                    mContext;
    
    /**
     * Builds the path from a folder. bFolderType true selects the word database named by
     * MyEngine.m_sWordDBPath and false the audio database named by
     * TranswhizUtilities.m_sAudioDBName, each joined to the folder with a slash.
     */
    public WordDatabase(Context context, String dbfolder, boolean bFolderType) {
        if (bFolderType )
            db_path = dbfolder + "/" + MyEngine.m_sWordDBPath;
        else
            db_path = dbfolder + "/" + TranswhizUtilities.m_sAudioDBName;
        helper = new TranswhizDatabaseHelper(context);
        mContext = context;
    }
    
    /**
     * Uses the given path as the full database path; the external-data directory call's return
     * value is discarded.
     */
    public WordDatabase(Context context, String external_data_path) {
        FileLib.getExternalDataFileDir(context);

        db_path = external_data_path;
        helper = new TranswhizDatabaseHelper(context);
        mContext = context;
    }

    
    /**
     * Fills arrayWords with up to iMaxWords Japanese keyword rows that start with prefix, one
     * string per row, and returns how many were added (0 when none match). A dict_no above zero
     * reads that dictionary's JCDictionary or JCKanziDictionary table; otherwise it reads the
     * combined KanaKeywords or KanziKeywords table, which also has an ET column. Each string
     * rebuilds the row's entries as word^^dictionary^^translation^^keyword joined by "||".
     * Translations are built only when arrayTranslation is non-null, and that list is only
     * cleared.
     */
    public int getJCWordsWithPrefix(String prefix, boolean bKanaKeywords, Integer iMaxWords, ArrayList<String> arrayWords, ArrayList<String> arrayTranslation, int dict_no) {
        arrayWords.clear();
        String sQuery;
        String sWordTableName;
        String sKeyword;
        String sWordDatas;
        String[] sArrayWords;
        String sTranslation;
        String[] sSingleWordDatas;
        String sWord;
        String sDictionary = "";
        int iWordCount = 0;
        int iEncodeType = -1;
        OtekLib  otek = new OtekLib(mContext);
        
        // With a fixed dictionary every entry is labelled with that number; in the combined tables
        // the label comes from each entry's second field instead.
        if (dict_no > 0)
            sDictionary = String.format("%d", dict_no);
        if (arrayTranslation != null)
            arrayTranslation.clear();
        
        try {
            // Opened read-only with NO_LOCALIZED_COLLATORS, so nothing is written to the file and
            // Android does not set up its LOCALIZED collator for it.
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (dict_no > 0) {
                if (bKanaKeywords) {
                    sWordTableName = String.format("JCDictionary%d_NEW", dict_no); // kana dictionary
                } else {
                    sWordTableName = String.format("JCKanziDictionary%d_NEW", dict_no); // kanzi dictionary
                }
            } else {
                if (bKanaKeywords)
                    sWordTableName = "KanaKeywords_NEW";
                else
                    sWordTableName = "KanziKeywords_NEW";    
            }

            if (dict_no > 0)
                sQuery = String.format("select KEYWORD, WORDDATAS from %s where KEYWORD like ? limit %d", sWordTableName, iMaxWords);
            else
                sQuery = String.format("select KEYWORD, WORDDATAS, ET from %s where KEYWORD like ? limit %d", sWordTableName, iMaxWords);
            // LIKE pattern: two trailing % signs match the same as one, so every keyword that
            // begins with prefix matches; prefix "ab" gives "ab%%".
            String wildcard = prefix + "%%";
            Cursor cursor = db.rawQuery(sQuery, new String[] { wildcard });
            
            if (cursor.getCount() > 0) {
                iEncodeType = -1;
                cursor.moveToFirst();
                iWordCount = 0;
                // Stops after iMaxWords rows or when moveToNext reports no further row, whichever
                // comes first; the SQL limit already caps the rows at iMaxWords.
                while (iWordCount < iMaxWords) {
                    sKeyword = cursor.getString(0);
                    sWordDatas = cursor.getString(1);
                    // Only the combined tables carry ET, the selector decodeTranslation needs;
                    // with dict_no above zero iEncodeType stays -1.
                    if (dict_no <= 0) {
                        // get ET
                        iEncodeType = cursor.getInt(2);
                    }
                    // The "^^" fields of each entry are [0] word, [1] dictionary label and [2]
                    // translation data.
                    sArrayWords = OtekLib.OtekStringSplit(sWordDatas, "||");
                    sWord = "";
                    for (int j = 0; j < sArrayWords.length; j++) {
                        sSingleWordDatas = OtekLib.OtekStringSplit(sArrayWords[j], "^^");
                        if (dict_no <= 0) {
                            sDictionary = sSingleWordDatas[1];
                        }
                        sTranslation = "";
                        if (arrayTranslation != null) {
                            if (dict_no > 0) {
                                // Dictionary-table translation data is a "$$" list of
                                // part-of-speech items whose "##" fields are [1] brief label and
                                // [3] meanings separated by "%%". They become "label  meanings"
                                // items joined with "; ", so "0##n##noun##a%%b" gives "n  a, b"
                                // once HTML tags are removed.
                                String[] arraySingleDictWords = OtekLib.OtekStringSplit(sSingleWordDatas[2], "$$");
                                for (int k = 0; k < arraySingleDictWords.length; k++) {
                                    String[] arrayPOSItems = OtekLib.OtekStringSplit(arraySingleDictWords[k], "##");
                                    String s = otek.removeHTMLTagFromString(arrayPOSItems[3].replace("%%", ", " ));
                                    // The full-width macron U+FFE3 is shown as the full-width
                                    // tilde U+FF5E.
                                    s = s.replace("\uffe3", "\uff5e");
                                    s = String.format("%s  %s", arrayPOSItems[1], s);
                                    if (k > 0)
                                        sTranslation += "; ";
                                    sTranslation += s;
                                }
                            } else {
                                // Combined-table translations are stored encoded and are decoded
                                // with the row's ET value before the same macron-to-tilde swap.
                                sTranslation = decodeTranslation(sSingleWordDatas[2], iEncodeType, false);
                                sTranslation = sTranslation.replace("\uffe3", "\uff5e");
                            }
                        }
                        // Field [0] is overwritten with the four-part string, and only that
                        // rebuilt form goes into sWord.
                        sSingleWordDatas[0] = String.format("%s^^%s^^%s^^%s", sSingleWordDatas[0], sDictionary, sTranslation, sKeyword);
                        if (j > 0) {
                            sWord += "||";
                        }
                        sWord += sSingleWordDatas[0];
                    }
                    arrayWords.add(sWord);
                    iWordCount++;
                    if (!cursor.moveToNext())
                        break;
                }
            }
            cursor.close();
        } finally {
            // Closing in finally releases the connection even when a query throws or an entry has
            // fewer fields than the code indexes.
            if (db != null)
                db.close();
        }
        return iWordCount;
    }

    /**
     * Looks up an exact keyword in the combined kana or kanzi keyword table and appends its raw
     * WORDDATAS to strBuff. Returns 0 when a row exists and -1 otherwise; only the first matching
     * row is read.
     */
    public int getJCWordsWithKeyword(String prefix, boolean bKanaKeywords, StringBuffer strBuff) {
        String sQuery;
        String sWordDatas;
        int iWordCount = 0;
        
        // Emptied first, so a miss leaves the buffer empty rather than holding an earlier result.
        strBuff.delete(0, strBuff.length());
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            if (bKanaKeywords) {
                sQuery = "select WORDDATAS from KanaKeywords_NEW where KEYWORD = ?";
            } else {
                sQuery = "select WORDDATAS from KanziKeywords_NEW where KEYWORD = ?";
            }
            Cursor cursor = db.rawQuery(sQuery, new String[] { prefix });
            
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sWordDatas = cursor.getString(0);
                strBuff.append(sWordDatas);                
                iWordCount = 0;
            } else {
                iWordCount = -1;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return iWordCount;
    }
        
    
    /**
     * Reads the rows whose WORD_NUMBER lies in the inclusive range iFromIndex..iToIndex from one
     * JC dictionary table and adds one map per packed entry, not per row. The return value can
     * therefore exceed the row count: a row with two "||" entries adds two maps with the same
     * rowid. Each map holds word, translation, dict_no and rowid.
     */
    public int getJCWordsByRecordIndex(Integer iFromIndex, Integer iToIndex, boolean bKanaKeywords, 
            ArrayList<Map<String, String>> arrayWords, Integer dictionary) {
        String sWordDatas;
        String sOneSentence;
        String sTranslation;
        String[] sArrayWords;
        String[] sSingleWordDatas;
        String[] sArrayKanasKanzis;
        String sQuery;
        String sDictNo;
        int iRetWordCount;
        int iRowIdIndex;
        OtekLib  otek = new OtekLib(mContext);
        
        arrayWords.clear();
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            // dict_no in every map is the requested dictionary number as text.
            sDictNo = dictionary.toString();
            iRetWordCount = 0;
            if (bKanaKeywords) {
                // The dictionary number and range are integers formatted straight into the SQL, so
                // this query needs no bound arguments.
                sQuery = String.format("select WORD_NUMBER, WORDDATAS from JCDictionary%d_NEW where WORD_NUMBER >= %d and WORD_NUMBER <= %d", dictionary, iFromIndex, iToIndex);
            } else {
                sQuery = String.format("select WORD_NUMBER, WORDDATAS from JCKanziDictionary%d_NEW where WORD_NUMBER >= %d and WORD_NUMBER <= %d", dictionary, iFromIndex, iToIndex);
            }
            Cursor cursor = db.rawQuery(sQuery, null);
            
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iRetWordCount = 0;
                do {
                    iRowIdIndex = cursor.getInt(0);
                    sWordDatas = cursor.getString(1);
                    sArrayWords = OtekLib.OtekStringSplit(sWordDatas, "||");
                    for (int i = 0; i < sArrayWords.length; i++) {
                        sSingleWordDatas = OtekLib.OtekStringSplit(sArrayWords[i], "^^");
                        // Field [0] is kana and kanzi separated by ";;". A missing kanzi part
                        // yields "kana;;", so readers always find the separator.
                        sArrayKanasKanzis = OtekLib.OtekStringSplit(sSingleWordDatas[0], ";;");
                        sOneSentence = String.format("%s;;%s", sArrayKanasKanzis[0], (sArrayKanasKanzis.length>1)?sArrayKanasKanzis[1]:"");
                        String[] arraySingleDictWords = OtekLib.OtekStringSplit(sSingleWordDatas[2], "$$");
                        sTranslation = "";
                        for (int j = 0; j < arraySingleDictWords.length; j++) {
                            String[] arrayPOSItems = OtekLib.OtekStringSplit(arraySingleDictWords[j], "##");
                            String s = otek.removeHTMLTagFromString(arrayPOSItems[3].replace("%%", ", " ));
                            s = String.format("%s  %s", arrayPOSItems[1], s);
                            // Items are joined with a semicolon and two spaces, unlike the "; "
                            // used by the prefix searches.
                            if (sTranslation.length() > 0)
                                sTranslation += ";  ";
                            sTranslation += s;
                        }
                        
                        Map<String, String> datum = new HashMap<String, String>();
                        datum.put("word", sOneSentence);
                        datum.put("translation", sTranslation);
                        datum.put("dict_no", sDictNo);
                        // rowid holds WORD_NUMBER, which every entry unpacked from the same row
                        // shares.
                        datum.put("rowid", String.valueOf(iRowIdIndex));
                        arrayWords.add(datum);
                        iRetWordCount++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        
        return iRetWordCount;        
    }

    /**
     * Does the same range read as getJCWordsByRecordIndex for the EC (types 1 and 2), CE (3 and 4)
     * and CJ (7 and 8) tables, keeping each entry's first field whole as the word. Other dictType
     * values leave the table name empty.
     */
    public int getWordsByRecordIndex(Integer iFromIndex, Integer iToIndex, Integer dictType,
            ArrayList<Map<String, String>> arrayWords, Integer dictionary) {
        String sQuery = "";
        String sWordDatas;
        String sTranslation;
        String sDictNo;
        String[] sArrayWords;
        int iRetWordCount = 0;
        OtekLib  otek = new OtekLib(mContext);
        
        arrayWords.clear();
        
        // sQuery first holds only the table name; inside the try it becomes the full statement.
        switch (dictType)
        {
        case GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS:
        case GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS:
            sQuery = String.format("ECDictionary%d_NEW", dictionary);
            break;
        case GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS:
        case GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS:
            sQuery = String.format("CEDictionary%d_NEW", dictionary);                
            break;
        case GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS:
        case GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS:
            sQuery = String.format("CJDictionary%d_NEW", dictionary);
            break;
        }
        
        int iRowIdIndex;
        try {
            sDictNo = String.format("%d", dictionary);
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = String.format("select WORD_NUMBER, WORDDATAS from %s where WORD_NUMBER >= %d and WORD_NUMBER <= %d", sQuery, iFromIndex, iToIndex);
            Cursor cursor = db.rawQuery(sQuery, null);

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iRetWordCount = 0;
                do {
                    iRowIdIndex = cursor.getInt(0);
                    sArrayWords = OtekLib.OtekStringSplit(cursor.getString(1), "||");
                    for (int i = 0; i < sArrayWords.length; i++) {
                        String[] sSingleWordDatas = OtekLib.OtekStringSplit(sArrayWords[i], "^^");
                        sWordDatas = sSingleWordDatas[0];
                        String[] arraySingleDictWords = OtekLib.OtekStringSplit(sSingleWordDatas[2], "$$");
                        sTranslation = "";
                        for (int j = 0; j < arraySingleDictWords.length; j++) {
                            String[] arrayPOSItems = OtekLib.OtekStringSplit(arraySingleDictWords[j], "##");
                            String trans_def = otek.removeHTMLTagFromString(arrayPOSItems[3].replace("%%", ", " ));
                            String pos = String.format("%s  %s", arrayPOSItems[1], trans_def);
                            // Builds "brief  meaning" items joined with ";  ", the same layout as
                            // the JC range reader.
                            sTranslation = ((sTranslation.length() > 0) ? sTranslation + ";  " : sTranslation) + pos;
                        }
                        Map<String, String> datum = new HashMap<String, String>();
                        datum.put("word", sWordDatas);
                        datum.put("translation", sTranslation);
                        datum.put("dict_no", sDictNo);
                        datum.put("rowid", String.valueOf(iRowIdIndex));
                        arrayWords.add(datum);
                        iRetWordCount++;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        
        return iRetWordCount;        
    }
    
    
    /**
     * Runs a prefix search over a table the caller names and produces the same
     * word^^dictionary^^translation^^keyword strings as getJCWordsWithPrefix. The result is not a
     * count: -1 when no row matched and 0 when at least one did, so callers take the count from
     * arrayWords. dict_no above zero means the table has no ET column and every entry is labelled
     * with that number.
     */
    public int SearchPrefix(String prefix, Integer iMaxWords, String sWordTableName,
            int native_lang, boolean bJapaneseKeywords, 
            ArrayList<String> arrayKeywords, ArrayList<String> arrayWords, ArrayList<String> arrayTranslation, int dict_no) {

        arrayKeywords.clear();
        arrayWords.clear();
        if (arrayTranslation != null)
            arrayTranslation.clear();
        int iEncodeType = -1;
        String sDictionary = "";
        OtekLib  otek = new OtekLib(mContext);
        
        int iRetWordCount = -1;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String query;
            if (dict_no > 0)
                query = "select KEYWORD, WORDDATAS from " + sWordTableName + " where KEYWORD like ? limit " + iMaxWords.toString();
            else
                query = "select KEYWORD, WORDDATAS, ET from " + sWordTableName + " where KEYWORD like ? limit " + iMaxWords.toString();
            if (dict_no > 0)
                sDictionary = String.format("%d", dict_no);
            // A single % here matches the same keywords as the double % in getJCWordsWithPrefix.
            String wildcard = prefix + "%";
            Cursor cursor = db.rawQuery(query, new String[] { wildcard });
            
            String sKeyword, sWordDatas, sTranslation;
            // On an empty cursor moveToFirst just returns false; an iCount of 0 then skips the
            // loop and the result stays -1.
            cursor.moveToFirst();
            int iCount = cursor.getCount();
            int iWordCount;
            if (iCount > 0)
                iRetWordCount = 0;
            // Stops after iMaxWords rows or when moveToNext finds no further row.
            for (iWordCount = 0; iWordCount < iCount; iWordCount++){
                if (iWordCount >= iMaxWords)
                    break;
                
                sKeyword = cursor.getString(0);
                sWordDatas = cursor.getString(1);
                if (dict_no <= 0) {
                    // get ET
                    iEncodeType = cursor.getInt(2);
                }
                String[] arraySrcWords = OtekLib.OtekStringSplit(sWordDatas, "||");
                sWordDatas = "";
                for (int i = 0; i < arraySrcWords.length; i++) {
                    String[] sSingleWordDatas = OtekLib.OtekStringSplit(arraySrcWords[i], "^^");
                    if (dict_no <= 0) {
                        sDictionary = sSingleWordDatas[1];
                    }
                    sTranslation = "";
                    if (arrayTranslation != null) {
                        if (dict_no > 0) {
                            String[] arraySingleDictWords = OtekLib.OtekStringSplit(sSingleWordDatas[2], "$$");
                            String[] arrayPOSItems;
                            for (int k = 0; k < arraySingleDictWords.length; k++) {
                                arrayPOSItems = OtekLib.OtekStringSplit(arraySingleDictWords[k], "##");
                                String s = otek.removeHTMLTagFromString(arrayPOSItems[3].replace("%%", ", " ));
                                s = s.replace("\uffe3", "\uff5e");
                                s = String.format("%s  %s", arrayPOSItems[1], s);
                                if (k > 0)
                                    sTranslation += "; ";
                                sTranslation += s;
                            }
                        } else {
                            // Same decoding and macron-to-tilde substitution as
                            // getJCWordsWithPrefix uses for the combined tables.
                            sTranslation = decodeTranslation(sSingleWordDatas[2], iEncodeType, false);
                            sTranslation = sTranslation.replace("\uffe3", "\uff5e");
                        }
                    }
                    sSingleWordDatas[0] = String.format("%s^^%s^^%s^^%s", sSingleWordDatas[0], sDictionary, sTranslation, sKeyword);
                    if (i > 0) {
                        sWordDatas += "||";
                    }
                    sWordDatas += sSingleWordDatas[0];
                }
                arrayWords.add(sWordDatas);
                if (!cursor.moveToNext())
                    break;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return iRetWordCount;
    }
    
    /**
     * Splits on a literal, possibly multi-character delimiter without regular expressions. Empty
     * pieces before or between delimiters are kept, but a trailing empty piece is dropped.
     * "a||b||" gives ["a","b"], "||a" gives ["","a"], "a||||b" gives ["a","","b"], and an empty
     * input gives an empty array. getKanasForKanzi uses this copy; the other methods call
     * OtekLib.OtekStringSplit.
     */
    public String[] OtekStringSplit(String sOrigStr, String sDelimiter) {
        String[] sReturnStr;
        String sSrcStr = sOrigStr;
        ArrayList<String> arrayStr = new ArrayList<String>();
        
        int iDelimCount = sDelimiter.length();
        int iPos;
        while (true) {
            iPos = sSrcStr.indexOf(sDelimiter);
            if (iPos < 0)
                break;
            if (iPos == 0) // empty string
                arrayStr.add("");
            else
                arrayStr.add(sSrcStr.substring(0, iPos));
            // Skips the whole delimiter. If that reaches the end nothing remains to add, which is
            // why a trailing delimiter produces no empty last piece.
            iPos = iPos+iDelimCount;
            if (iPos >= sSrcStr.length()) {
                sSrcStr = "";
                break;
            }
            sSrcStr = sSrcStr.substring(iPos);
        }
        if (sSrcStr.length() > 0)  
            arrayStr.add(sSrcStr);
        sReturnStr = new String[arrayStr.size()];
        for (int i = 0; i < arrayStr.size(); i++)
            sReturnStr[i] = arrayStr.get(i);
        return sReturnStr;
    }

    /**
     * Finds the keyword's row in sTableName and appends to strBuff the second "^^" field of the
     * entry whose first field equals sDictType. When no entry matches, or there is only one, the
     * last entry is used. For "1^^x||2^^y", sDictType "1" appends "x" and "3" appends "y". strBuff
     * is not cleared, and the result is 0 when the keyword is found and -1 when not.
     */
    public int getWordDictType(String sDictType, String sKeyword, StringBuffer strBuff, String sTableName) {
        String sQuery;
        String sWordDatas;
        int iWordCount = 0;
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select WORDDATAS from " + sTableName + " where KEYWORD = ?";
            Cursor cursor = db.rawQuery(sQuery, new String[] {sKeyword});
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                sWordDatas = cursor.getString(0);
                String[] sArrayWords = OtekLib.OtekStringSplit(sWordDatas, "||");
                String sDictWord = sArrayWords[sArrayWords.length-1];
                if (sArrayWords.length > 1) { // has more one dictionary
                    for (int i = 0; i < sArrayWords.length; i++) {
                        String[] sArrayDict = OtekLib.OtekStringSplit(sArrayWords[i], "^^");
                        if (sDictType.compareTo(sArrayDict[0]) == 0) {
                            sDictWord = sArrayWords[i];
                            break;
                        }
                    }
                }
                String[] sArrayWords1 = OtekLib.OtekStringSplit(sDictWord, "^^");
                strBuff.append(sArrayWords1[1]);
                iWordCount = 0;
            } else {
                iWordCount = -1;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        
        return iWordCount;        
    }

    /**
     * Returns the NUMBER column as text for the first JCKanziDictionary<n> row whose KEYWORD
     * equals sKanzi, or an empty string when there is none.
     */
    public String getRecordIndexForKanzi(String sKanzi, Integer dictionary) {
        String sQuery;
        String sRecordIndex = "";
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select NUMBER from JCKanziDictionary" + dictionary.toString();
            sQuery += " where KEYWORD = ?";
            Cursor cursor = db.rawQuery(sQuery, new String[] { sKanzi });
            
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sRecordIndex = cursor.getString(0);                
            } 
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sRecordIndex;
    }
    
    /**
     * Returns, as text, the SQLite rowid of the first JCDictionary<n> row that matches both kana
     * and kanzi, or an empty string.
     */
    public String getRecordIndexForKana(String sKana, String sKanzi, Integer dictionary) {
        String sQuery;
        String sRecordIndex = "";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select rowid from JCDictionary" + dictionary.toString();
            sQuery += " where KANA = ? and KANZI = ?";
            Cursor cursor = db.rawQuery(sQuery, new String[] { sKana, sKanzi });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sRecordIndex = cursor.getString(0);                
            } 
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sRecordIndex;
    }
    
    /**
     * Returns WORD_NUMBER as text for an exact keyword in the EC, CE or CJ table chosen by
     * dictionaryType and numbered by dictionary, or an empty string. The type picks a template,
     * and its %d is filled inside the try.
     */
    public String getRecordIndexForWord(String sKeyword, Integer dictionary, Integer dictionaryType) {
        String sQuery = "";
        String sRecordIndex = "";

        switch (dictionaryType)
        {
        case GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS:
        case GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS:
            sQuery = "select WORD_NUMBER from ECDictionary%d_NEW where KEYWORD = ?";
            break;
        case GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS:
        case GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS:
            sQuery = "select WORD_NUMBER from CEDictionary%d_NEW where KEYWORD = ?";
            break;
        case GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS:
        case GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS:
            sQuery = "select WORD_NUMBER from CJDictionary%d_NEW where KEYWORD = ?";
            break;
        }
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = String.format(sQuery, dictionary);            
            Cursor cursor = db.rawQuery(sQuery, new String[] {sKeyword });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sRecordIndex = cursor.getString(0);                
            } 
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sRecordIndex;
    }
    

    /**
     * Returns the CONJUGATIONTYPES value of the WordFormChange row for this kana and kanzi pair,
     * or an empty string. The arguments are bound kana first to follow the order of the WHERE
     * clause.
     */
    public String getWordConjugationTypes(String sEntryWordKanzi, String sEntryWordKana) {        
        String sQuery;
        String sConjugationTypes = "";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select CONJUGATIONTYPES from WordFormChange where KANA=? and KANZI=?";
            Cursor cursor = db.rawQuery(sQuery, new String[] {sEntryWordKana, sEntryWordKanzi });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sConjugationTypes = cursor.getString(0);                
            } 
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sConjugationTypes;
    }

    /**
     * Returns the IDIOMS text of the JCIDIOMS row for this kana and kanzi pair, or an empty
     * string; arguments are bound kana first.
     */
    public String getJCIdioms(String sEntryWordKanzi, String sEntryWordKana) {        
        String sQuery;
        String sIdioms = "";

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select IDIOMS from JCIDIOMS where KANA=? and KANZI=?";
            Cursor cursor = db.rawQuery(sQuery, new String[] {sEntryWordKana, sEntryWordKanzi });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sIdioms = cursor.getString(0);                
            } 
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sIdioms;
    }

    
    
    /**
     * Loads the conjugation pattern for sConjugationType: the suffix goes into changeData.sSuffix
     * and fifteen form strings are appended to arrayForm. Returns 0 when a row exists and -1
     * otherwise, leaving changeData unchanged on a miss.
     */
    public int getJapaneseFormChange(String sConjugationType, FormChangeData changeData) {
         
        String sQuery;
        int iRetWordCount = -1;
        String sSuffix, sNegative, sMasu, sTerminal, sAttributive, sConditional, sImperative, sPresumptive, sTe, sTa;
        String sPresent, sAdverb , sCapable, sCausative, sPassive, sCausativePassive;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "select SUFFIX, NEGATIVE, MASU, TERMINAL, ATTRIBUTIVE, CONDITIONAL, IMPERATIVE, PRESUMPTIVE, TE, TA, PRESENT, CAPABLE, PASSIVE, CAUSATIVE, CAUSATIVE_PASSIVE, ADVERB from JapaneseFormChange where CONJUGATION_TYPE=?";
            Cursor cursor = db.rawQuery(sQuery, new String[] { sConjugationType });

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iRetWordCount = 0;
                sSuffix = cursor.getString(0);
                sNegative = cursor.getString(1);
                sMasu = cursor.getString(2);
                sTerminal = cursor.getString(3);
                sAttributive = cursor.getString(4);
                sConditional = cursor.getString(5);
                sImperative = cursor.getString(6);
                sPresumptive = cursor.getString(7);
                sTe = cursor.getString(8);
                sTa = cursor.getString(9);
                sPresent = cursor.getString(10);
                sCapable = cursor.getString(11);
                sPassive = cursor.getString(12);
                sCausative = cursor.getString(13);
                sCausativePassive = cursor.getString(14);
                sAdverb = cursor.getString(15);
                
                // The list order differs from the SELECT order: 0 negative, 1 masu, 2 terminal, 3
                // attributive, 4 conditional, 5 imperative, 6 presumptive, 7 te, 8 present, 9 ta,
                // 10 capable, 11 causative, 12 passive, 13 causative-passive, 14 adverb. Code that
                // reads arrayForm by index depends on this order.
                changeData.sSuffix = sSuffix;                
                changeData.arrayForm.add(sNegative);
                changeData.arrayForm.add(sMasu);               
                changeData.arrayForm.add(sTerminal);
                changeData.arrayForm.add(sAttributive);
                changeData.arrayForm.add(sConditional);
                changeData.arrayForm.add(sImperative);
                changeData.arrayForm.add(sPresumptive);
                changeData.arrayForm.add(sTe);
                changeData.arrayForm.add(sPresent);
                changeData.arrayForm.add(sTa);
                changeData.arrayForm.add(sCapable);
                changeData.arrayForm.add(sCausative);
                changeData.arrayForm.add(sPassive);
                changeData.arrayForm.add(sCausativePassive);
                changeData.arrayForm.add(sAdverb);
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return iRetWordCount;
    }    

    /**
     * Clears the three buffers, then appends synonyms and antonyms from SynonymAntonym and phrases
     * from PhraseData for the exact word. Returns 0 if either table had a row and -1 if neither
     * did; a table without a row leaves its buffers empty.
     */
    public int getAdditionalEngDictData(String sWord, StringBuffer strBuffSynonyms, 
            StringBuffer strBuffAntonyms, StringBuffer strBuffPhrases) {
        String sQuery;
        String sPhraseList;
        int iRetWordCount = -1;
        
        strBuffSynonyms.delete(0, strBuffSynonyms.length()); // clear data
        strBuffAntonyms.delete(0, strBuffAntonyms.length()); // clear data
        strBuffPhrases.delete(0, strBuffPhrases.length()); // clear data
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            sQuery = "SELECT SYNONYMS, ANTONYMS FROM SynonymAntonym where WORD=?";
            Cursor cursor = db.rawQuery(sQuery, new String[] { sWord });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String sSynonym = cursor.getString(0);
                String sAntonyms = cursor.getString(1);
                strBuffSynonyms.append(sSynonym);
                strBuffAntonyms.append(sAntonyms);
                iRetWordCount = 0;
            }
            cursor.close();
            
            sQuery = "SELECT PHRASES FROM PhraseData where WORD=?";
            // Reusing the cursor variable is safe because the first cursor was closed just above.
            cursor = db.rawQuery(sQuery, new String[] { sWord });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sPhraseList = cursor.getString(0); 
                strBuffPhrases.append(sPhraseList);
                iRetWordCount = 0;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iRetWordCount;
    }


    /**
     * Counts the rows whose KEYWORD starts with prefix in the given table. An aggregate COUNT
     * always returns one row, so no match gives 0, not the initial -1. This opens without
     * NO_LOCALIZED_COLLATORS.
     */
    public int getWordCountWithPrefix(String prefix, String sWordTableName) {
        
        String sQuery = String.format("SELECT COUNT(WORDDATAS) FROM %s where KEYWORD like ?", sWordTableName);
        int iWordCount = -1; // not found
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String wildcard = prefix + "%%";
            Cursor cursor = db.rawQuery(sQuery, new String[] { wildcard });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iWordCount = cursor.getInt(0);
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iWordCount;
    }

    /**
     * Same count over the combined kana or kanzi keyword table chosen by bKanaKeywords; a null
     * Boolean would throw when unboxed.
     */
    public int getJpnWordCountWithPrefix(String prefix, Boolean bKanaKeywords) {
        String sQuery;
        String sTableName = "KanziKeywords_NEW";

        if (bKanaKeywords)
            sTableName = "KanaKeywords_NEW";

        sQuery = String.format("SELECT COUNT(WORDDATAS) FROM %s where KEYWORD like ?", sTableName);

        int iWordCount = -1; // not found
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String wildcard = prefix + "%%";
            Cursor cursor = db.rawQuery(sQuery, new String[] { wildcard });

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iWordCount = cursor.getInt(0);
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iWordCount;
    }
    
    /**
     * Count over the kana (JCDictionary) or kanzi (JCKanziDictionary) table of dictionary iDict;
     * no match gives 0.
     */
    public int getJpnWordCountWithPrefixInSingleDict(String prefix, Boolean bKanaKeywords, int iDict) {
        String sQuery;

        String sTableName = String.format("JCKanziDictionary%d_NEW", iDict);
        if (bKanaKeywords)
            sTableName = String.format("JCDictionary%d_NEW", iDict);

        sQuery = String.format("SELECT COUNT(keyword) FROM %s where keyword like ?", sTableName);

        int iWordCount = -1; // not found
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String wildcard = prefix + "%%";
            Cursor cursor = db.rawQuery(sQuery, new String[] { wildcard });

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iWordCount = cursor.getInt(0);
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iWordCount;
    }
    
    /**
     * Fetches an exact phrase from ECPhraseList (types 1 and 2) or JCPhraseList (types 5 and 6,
     * matched on both phrase and kanzi). It decodes translation and phrasedata with the row's ET
     * value and stores them, with the stored phrase spelling, in typeData. Returns 0 when found
     * and -1 otherwise, leaving typeData untouched on a miss.
     */
    public int getPhraseTypeWordData(
        String sPhrase,
        String sKanzi,
        int iDictType,
        PhraseTypeWordData typeData) {
        
        String sQuery;
        String sTableName = "";
        String sEngPhrase;
        String sTranslation;
        String sPhraseData;
        int iEncodeType;
        int iRetValue = 0;
        
        switch (iDictType)
        {
        case GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS:
        case GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS:
            sTableName = "ECPhraseList";
            break;
        case GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS:
        case GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS:
            sTableName = "JCPhraseList";
            break;
        }
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String[] arrayArg = null;
            if (iDictType == GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS) {
                sQuery = String.format("select phrase, translation, phrasedata, et, phrase_kanzi from %s where phrase = ? and phrase_kanzi = ?", sTableName);
                arrayArg = new String[] { sPhrase, sKanzi };
            } else {
                if (iDictType == GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS || iDictType == GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS) {
                    sQuery = String.format("select phrase, translation, phrasedata, et from %s where lower(phrase)= ?", sTableName);
                    // Both the column and the argument are lowered, so "Take Off" matches a stored
                    // "take off", and typeData.sWord then receives the stored spelling.
                    arrayArg = new String[] { sPhrase.toLowerCase() };
                }
                else {
                    sQuery = String.format("select phrase, translation, phrasedata, et from %s where phrase= ?", sTableName);
                    arrayArg = new String[] { sPhrase };
                }
            }
            Cursor cursor = db.rawQuery(sQuery, arrayArg);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sEngPhrase = cursor.getString(0);
                sTranslation = cursor.getString(1);
                sPhraseData = cursor.getString(2);
                iEncodeType = cursor.getInt(3);
                sTranslation = decodeTranslation(sTranslation, iEncodeType, false); 
                sPhraseData = decodeTranslation(sPhraseData, iEncodeType, false); 
                typeData.sWord = sEngPhrase;
                typeData.sTranslation = sTranslation;
                typeData.sPhraseData = sPhraseData;
                if (iDictType == GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS || iDictType == GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS) {
                    // Only the JC query selects column 4, so it is read only for those types.
                    typeData.sKanziWord = cursor.getString(4);
                }
            } else { // not found
                iRetValue = -1;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iRetValue;        
    }            

    /**
     * Lists the characters (the example column) and their sound-bank ids for one consonant and
     * vowel pair, taking only rows with mark 0. Rows are sorted into five tone lists by the tone
     * column, and each tone's character and bank-id lists stay index-aligned. Tone values outside
     * 1..5 are skipped. All ten lists are cleared first, and the result is 0 when any row matched
     * and -1 otherwise.
     */
    public int getCharactersByConsonantAndVowel(int consonant, int vowel, 
            ArrayList<String> arrayTone1, ArrayList<String> arrayTone2,
            ArrayList<String> arrayTone3, ArrayList<String> arrayTone4, 
            ArrayList<String> arrayTone5,
            ArrayList<String> arrayBankId1, ArrayList<String> arrayBankId2,
            ArrayList<String> arrayBankId3, ArrayList<String> arrayBankId4, 
            ArrayList<String> arrayBankId5) {
        
        String sQuery;
        String sCharacter;
        String sBankId;
        int iRetValue = 0;
        int iTone;
        
        arrayTone1.clear();
        arrayBankId1.clear();
        arrayTone2.clear();
        arrayBankId2.clear();
        arrayTone3.clear();
        arrayBankId3.clear();
        arrayTone4.clear();
        arrayBankId4.clear();
        arrayTone5.clear();
        arrayBankId5.clear();
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            String[] arrayArg = null;
            sQuery = "select bankid, example, tone from pinyin where consonant_id = ? and vowel_id = ? and mark= 0";
            // The ids are bound as decimal strings, so consonant 3 becomes "3".
            arrayArg = new String[] { String.format("%d",consonant), String.format("%d",vowel) };
             
            Cursor cursor = db.rawQuery(sQuery, arrayArg);
            cursor.moveToFirst();
            int iCount = cursor.getCount();
            if (iCount > 0) {
                for (int i=0; i<iCount; i++) {
                    sBankId = cursor.getString(0);
                    sCharacter = cursor.getString(1);
                    iTone = cursor.getInt(2);
                    switch (iTone) {
                    case 1:
                        arrayTone1.add(sCharacter);
                        arrayBankId1.add(sBankId);
                        break;
                    case 2:
                        arrayTone2.add(sCharacter);
                        arrayBankId2.add(sBankId);
                        break;
                    case 3:
                        arrayTone3.add(sCharacter);
                        arrayBankId3.add(sBankId);
                        break;
                    case 4:
                        arrayTone4.add(sCharacter);
                        arrayBankId4.add(sBankId);
                        break;
                    case 5:
                        arrayTone5.add(sCharacter);
                        arrayBankId5.add(sBankId);
                        break;
                    }
                    // Advanced explicitly because the loop counts rows rather than testing
                    // moveToNext.
                    cursor.moveToNext();
                }
            } else { // not found
                iRetValue = -1;
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iRetValue;        
    }            
    
    /**
     * listType 1 lists every consonant; any other value lists the distinct vowels that occur with
     * consonantType in unmarked pinyin rows. Ids and names go into index-aligned lists. The result
     * is the last index, count minus one: three rows return 2 and no rows return -1.
     */
    public int readPinyinSoundList(int listType, int consonantType, List<String> arrayId, List<String> arrayNames) {
        
        int iCount;
        int iMax = -1;
        String sQuery;
        String sItemId;
        String sItemName;
        
        arrayId.clear();
        arrayNames.clear();

        if (listType == 1) // consonant
            sQuery = "select consonant_id, consonant_name from consonant";
        else
            sQuery = String.format("select distinct vowel.vowel_id, vowel.vowel_name from vowel, pinyin where pinyin.consonant_id=%d and pinyin.vowel_id=vowel.vowel_id and pinyin.mark=0", consonantType);

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            Cursor cursor = db.rawQuery(sQuery, null);            

            cursor.moveToFirst();
            iCount = cursor.getCount();            
            for (int i = 0; i < iCount; i++) {
                iMax++;
                sItemId = cursor.getString(0);

                sItemName = cursor.getString(1);
                arrayId.add(sItemId);
                arrayNames.add(sItemName);                
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }  
        return iMax;         
    }

    /**
     * Writes the blob of the pinyinbank row with this ID to TranswhizUtilities.FILE_PATH plus
     * sFileName, replacing any existing file. Returns 1 when the row exists and is written, and 0
     * when it does not exist or the file can't be written; file errors are printed and not rethrown.
     */
    public int getVoiceData(String sVoiceID, String sFileName)
    {
        int iRetValue = 0;
        Cursor cursor = null;

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            String sQuery = "SELECT data FROM pinyinbank WHERE ID = ?";
            cursor = db.rawQuery(sQuery, new String[] { sVoiceID });

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iRetValue = 1; 

                // write data
                byte[] b = cursor.getBlob(0);

                String keyfile = TranswhizUtilities.FILE_PATH + sFileName;
                try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(keyfile))) {
                    outStream.write(b);
                    outStream.flush();
                }

                // goto next voice data
                cursor.moveToNext();
                iRetValue = 1;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iRetValue = 0;
        } catch (IOException e) {
            e.printStackTrace();
            iRetValue = 0;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return iRetValue;        
    }

    /**
     * Picks the voice table by iDictType (1 English, 2 traditional Chinese, 3 simplified Chinese,
     * 4 Japanese) and writes the VDATA blob for this VID under TranswhizUtilities.FILE_PATH.
     * Returns the row's FILE_TYPE, which tells the caller which of the two names was written, or
     * -1 for an unknown type, a missing row or a file that can't be written. I/O errors are printed
     * and not rethrown.
     */
    public int getWordVoiceData(int iDictType, String sVoiceID, String sFileName, String sFileName1)
    {
        int iVoiceFileType = -1;

        String sTableName = "";
        switch (iDictType)
        {
        case GlobalConstants.ENGLISH_LANGUAGE:
            sTableName = "EnglishVoiceData";
            break;
        case GlobalConstants.T_CHINESE_LANGUAGE:
            sTableName = "TChineseVoiceData";
            break;
        case GlobalConstants.S_CHINESE_LANGUAGE:
            sTableName = "SChineseVoiceData";
            break;
        case GlobalConstants.JAPANESE_LANGUAGE:
            sTableName = "JapaneseVoiceData";
            break;
        }
        
        if (sTableName.length() <= 0)
            return -1;        

        String sQuery = String.format("SELECT VDATA, FILE_TYPE FROM %s WHERE VID = ?", sTableName);

        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);

            cursor = db.rawQuery(sQuery, new String[] { sVoiceID });

            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                iVoiceFileType = cursor.getInt(1);

                // write data
                byte[] b = cursor.getBlob(0);

                // the file type selects which of the two file names is written
                String keyfile;
                if (iVoiceFileType == 0)
                    keyfile = TranswhizUtilities.FILE_PATH + sFileName;
                else
                    keyfile = TranswhizUtilities.FILE_PATH + sFileName1;

                try (BufferedOutputStream outStream = new BufferedOutputStream(new FileOutputStream(keyfile))) {
                    outStream.write(b);
                    outStream.flush();
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            iVoiceFileType = -1;
        } catch (IOException e) {
            e.printStackTrace();
            iVoiceFileType = -1;
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return iVoiceFileType;        
    }

    /**
     * Returns sText unchanged when it is three characters or shorter, or when iEncodeType is -1.
     * Otherwise it applies two nested OtekLib.encodeText passes, with one parameter set for type 0
     * and another for every other value. With bMultiItems each "||" item is transformed on its own
     * and rejoined with "||", so the separators are never transformed. Every call in this class
     * passes false.
     */
    String decodeTranslation(String sText, int iEncodeType, Boolean bMultiItems) {
        if (sText.length() > 3 && iEncodeType != -1) {
            String sResult;
            if (bMultiItems) {
                // decode each "||" separated item on its own
                String[] arrayItems = OtekLib.OtekStringSplit(sText, "||");
                sResult = "";
                for (int i = 0; i < arrayItems.length; i++) {
                    String sItem = arrayItems[i];
                    String sDecoded;
                    if (iEncodeType == 0)
                        sDecoded = OtekLib.encodeText(OtekLib.encodeText(sItem, 2, 3, 1, 2), 1, 3, 0, 2);
                    else
                        sDecoded = OtekLib.encodeText(OtekLib.encodeText(sItem, 2, 3, 0, 2), 0, 3, 0, 1);
                    if (sResult.length() > 0)
                        sResult += "||";
                    sResult += sDecoded;
                }
            } else {
                if (iEncodeType == 0)
                    sResult = OtekLib.encodeText(OtekLib.encodeText(sText, 2, 3, 1, 2), 1, 3, 0, 2);
                else
                    sResult = OtekLib.encodeText(OtekLib.encodeText(sText, 2, 3, 0, 2), 0, 3, 0, 1);
            }
            return sResult;
        }
        return sText;
    }

    /**
     * Replaces the list contents with every SuffixInfo row, highest OrderIndex first, so callers
     * scanning from the front meet higher-ordered suffixes first.
     */
    public void loadSuffixTable(List<SuffixItemData> array) {
        String sQuery;
        String sSuffix;
        SuffixItemData data;
        
        array.clear();
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            sQuery = "select Suffix, Type, AdjustSuffixLength from SuffixInfo order by OrderIndex desc";
            Cursor cursor = db.rawQuery(sQuery, null);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                sSuffix = cursor.getString(0);
                int iSuffixType = cursor.getInt(1);
                int iAdjustSuffixLen = cursor.getInt(2);
                data = new SuffixItemData();
                data.m_sSuffix = sSuffix;               
                data.m_iSuffixType = iSuffixType;
                data.m_iAdjustSuffixLen = iAdjustSuffixLen;
                array.add(data);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
    }
    
    /**
     * Looks up a word's pronunciation index row: language 1 English, 2 traditional Chinese, 3
     * simplified Chinese, and 4 Japanese, where bJapanese picks the kanzi index over the kana
     * index. Rows whose PRO_VERSION exceeds iProVersion count as absent. On success data receives
     * the default voice id and the additional list and 0 is returned; otherwise -1 is returned and
     * data is untouched.
     */
    public int getWordAudioData(int iLanguage, String sWord, boolean bJapanese, WordAudioData data, int iProVersion) {
        String sQuery;
        String sTableName = "";
        String sDefaultPronounce;
        String sAdditionalList;
        String sAdditionalTrans = "";
        String[] arrayAdditionalWords;
        int iEncodeType;
        int iRetValue = -1;
        int package_version;
        
        switch (iLanguage)
        {
        case GlobalConstants.ENGLISH_LANGUAGE:
            sTableName = "EnglishVoiceIndex";
            // The English word is lowered before the exact match, so only lowercase stored words
            // can match.
            sWord = sWord.toLowerCase();
            break;
        case GlobalConstants.T_CHINESE_LANGUAGE:
            sTableName = "TChineseVoiceIndex";
            break;
        case GlobalConstants.S_CHINESE_LANGUAGE:
            sTableName = "SChineseVoiceIndex";
            break;
        case GlobalConstants.JAPANESE_LANGUAGE:
            if (bJapanese)
                sTableName = "KanziVoiceIndex";
            else
                sTableName = "KanaVoiceIndex";
            break;
        }

        if (sTableName.length() <= 0)
            return -1;        

        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String[] arrayArg = null;
            sQuery = String.format("select ADDITIONALS, DEFAULT_ID, ET, PRO_VERSION from %s where WORD=?", sTableName);

            arrayArg = new String[] { sWord };
            Cursor cursor = db.rawQuery(sQuery, arrayArg);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iEncodeType = cursor.getInt(2);
                package_version = cursor.getInt(3);
                sAdditionalList = cursor.getString(0);
                sDefaultPronounce = cursor.getString(1);
                // A row from a newer package version than iProVersion leaves the result at -1 even
                // though the row exists.
                if (package_version <= iProVersion) {
                    // When ET is not -1, the default id and the text half of each "symbol##text"
                    // item are decoded and the symbols stay as stored. "s1##e1||s2##e2" becomes
                    // "s1##d1||s2##d2", where each d is decodeTranslation of the matching e.
                    if (iEncodeType != -1)  {
                        sDefaultPronounce = decodeTranslation(sDefaultPronounce, iEncodeType, false); 
                        // An empty list is kept as an empty string instead of being split.
                        if (sAdditionalList.length() > 0) {
                            arrayAdditionalWords = OtekLib.OtekStringSplit(sAdditionalList, "||");
                            for (int i = 0; i < arrayAdditionalWords.length; i++) {
                                String[] arraySymbolText = OtekLib.OtekStringSplit(arrayAdditionalWords[i], "##");
                                if (sAdditionalTrans.length() > 0) {
                                    sAdditionalTrans += "||";
                                }
                                String sText = decodeTranslation(arraySymbolText[1], iEncodeType, false);
                                sAdditionalTrans += arraySymbolText[0] + "##" + sText;
                            }
                            sAdditionalList = sAdditionalTrans;    
                        }
                    }
                    
                    data.sAdditional = sAdditionalList;
                    data.sDefaultVoiceID = sDefaultPronounce;                
                    iRetValue = 0;
                } 
            }

            cursor.close();
        } finally {
            if (db != null)
                db.close();
        } 
        return iRetValue;
    }
    
    /**
     * Loads one dictionary word in two steps: the packed row for entry_keyword in sTableName, from
     * which the matching entry and its position are chosen, then, with bLoadExtraInfo, the tagged
     * detail record keyed by the row's WORD_NUMBER and that position. One POSData per
     * part-of-speech item is appended to dictWordData.arrayPOSData without clearing it, and the
     * word-level fields are filled. Returns 0 when the keyword exists and -1 otherwise, leaving
     * dictWordData untouched.
     */
    public int ReadWordData(String sTableName, int iDictionaryType, int dict_index, 
            String main_word, String suffix, String entry_keyword,
            boolean bJapanese, boolean bLoadExtraInfo, DictWordData dictWordData) {
        
        String sQuery;
        String sWordDatas;
        String sPlural = "";
        String sTense = ""; 
        String sAntonym = ""; 
        String sDerivative = ""; 
        String sSynonym = ""; 
        String sDetails = ""; 
        String sExamples = "";
        String sPhrase = "";
        int iRetWordCount = 0;
        int iTotalWord = 0;
        
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            
            // Both branches build the same statement; only the dictionary type matters, and the EC
            // types 1 and 2 also select TOTAL_WORD.
            if (bLoadExtraInfo) 
            {
                if (iDictionaryType == GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS || iDictionaryType == GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS) {
                    sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS, TOTAL_WORD from %s as DICT where KEYWORD=?", sTableName);
                } else {
                    sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS from %s as DICT where KEYWORD=?", sTableName);
                }
            } else {
                if (iDictionaryType == GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS || iDictionaryType == GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS) {
                    sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS, TOTAL_WORD from %s as DICT where KEYWORD=?", sTableName);
                } else {
                    sQuery = String.format("select DICT.WORD_NUMBER, WORDDATAS from %s as DICT where KEYWORD=?", sTableName);
                }
            }
            int iWordNumberDataBase;
            int iDictWordIndexDataBase = 0;        
            boolean bFound;
            String sArrayWordsDataBase[];
            sWordDatas = "";
            Cursor cursor = db.rawQuery(sQuery, new String[] { entry_keyword });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                iWordNumberDataBase = cursor.getInt(0);
                sWordDatas = cursor.getString(1); // only have one record for each main word
                iTotalWord = 0;
                if (iDictionaryType == GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS || iDictionaryType == GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS)
                    iTotalWord = cursor.getInt(2);
                
                // Entry choice: the last entry by default, or, when there are several, the first
                // whose word matches. JC types 5 and 6 compare suffix with the kana part and
                // main_word with the kanzi part of "kana;;kanzi"; other types compare main_word
                // with field [0]. For entries a, b and c, main_word "b" picks index 1 and "z"
                // keeps index 2.
                sArrayWordsDataBase = OtekLib.OtekStringSplit(sWordDatas, "||");        
                sWordDatas = sArrayWordsDataBase[sArrayWordsDataBase.length-1];
                // default to the last entry
                iDictWordIndexDataBase = sArrayWordsDataBase.length-1;
                if (sArrayWordsDataBase.length > 1) {
                    for (int l2 = 0; l2 < sArrayWordsDataBase.length; l2++) {
                        bFound = false;
                        String[] sTemp = OtekLib.OtekStringSplit(sArrayWordsDataBase[l2], "^^");
                        if (iDictionaryType == GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS || iDictionaryType == GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS) {
                            String[] sArrayKanaKanzi = OtekLib.OtekStringSplit(sTemp[0], ";;");
                            String sKana = sArrayKanaKanzi[0];
                            String sKanzi = (sArrayKanaKanzi.length > 1) ? sArrayKanaKanzi[1] : "";
                            if (suffix.compareTo(sKana)==0 && main_word.compareTo(sKanzi)==0)
                                bFound = true;
                        } else {
                            if (main_word.compareTo(sTemp[0])==0)
                                bFound = true;
                        }
                        if (bFound) {
                            sWordDatas = sArrayWordsDataBase[l2];
                            iDictWordIndexDataBase = l2;
                            break;
                        }
                    }
                } 
                iRetWordCount = 0;
            } else {
                iWordNumberDataBase = -1;
                iRetWordCount = -1;
            }
            cursor.close();
    
            // The detail table is chosen by dictionary type and numbered by dict_index. For JC,
            // bJapanese true keys on the KANA word-number columns and false on the KANZI ones.
            // This block runs only after a successful first step, so it always binds a real word
            // number and entry index.
            if (iRetWordCount == 0 && bLoadExtraInfo) {
                switch (iDictionaryType) {
                case GlobalConstants.ENGLISH_TO_T_CHINESE_TRANS:
                case GlobalConstants.ENGLISH_TO_S_CHINESE_TRANS:
                    sQuery = String.format("select DETAILDATA.DETAILS from ECDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", dict_index, "WORD_NUMBER", "DICT_WORD_INDEX");
                    break;
                case GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS:
                case GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS:
                    sQuery = String.format("select DETAILDATA.DETAILS from CEDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", dict_index, "WORD_NUMBER", "DICT_WORD_INDEX");
                    break;
                case GlobalConstants.JAPANESE_TO_T_CHINESE_TRANS:
                case GlobalConstants.JAPANESE_TO_S_CHINESE_TRANS:
                    if (!bJapanese)
                        sQuery = String.format("select DETAILDATA.DETAILS from JCDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", dict_index, "KANZI_WORD_NUMBER", "KANZI_DICT_WORD_INDEX");
                    else
                        sQuery = String.format("select DETAILDATA.DETAILS from JCDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", dict_index, "KANA_WORD_NUMBER", "KANA_DICT_WORD_INDEX");
                    break;
                case GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS:
                case GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS:
                    sQuery = String.format("select DETAILDATA.DETAILS from CJDetailData%d as DETAILDATA where DETAILDATA.%s=? and DETAILDATA.%s=?", dict_index, "WORD_NUMBER", "DICT_WORD_INDEX");
                    break;
                default:
                    break;
                }
                cursor = db.rawQuery(sQuery, new String[] { String.valueOf(iWordNumberDataBase), String.valueOf(iDictWordIndexDataBase) });
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String detail = cursor.getString(0); // only have one record for each main word

                    int startIndex;
                    int endIndex;
                    int TAG_LEN = 6; // length of an opening tag such as <PHRS>
                    
                    // Phrase
                    startIndex = detail.indexOf("<PHRS>");
                    // Each section is the text between its opening tag and its closing tag, and
                    // TAG_LEN skips the six-character opening tag: "<PHRS>ab</PHRS>" gives start
                    // 6, end 8 and "ab". Only the first occurrence of each tag is used, and a
                    // missing closing tag leaves the section empty.
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</PHRS>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sPhrase = detail.substring(startIndex, endIndex);
                        }
                    }
                    
                    // Examples
                    startIndex = detail.indexOf("<EXMP>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</EXMP>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sExamples = detail.substring(startIndex, endIndex);
                        }                                    
                    }
                    
                    // Details
                    startIndex = detail.indexOf("<DETL>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</DETL>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sDetails = detail.substring(startIndex, endIndex);
                        }                                            
                    }
                    
                    // Synonyms, antonyms, derivatives, tenses and plurals use the same tag
                    // pattern. Unlike the three sections above, they are stored whole on
                    // dictWordData and are not split per part of speech.
                    startIndex = detail.indexOf("<SYNM>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</SYNM>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sSynonym = detail.substring(startIndex, endIndex);
                        }
                    }
                    
                    startIndex = detail.indexOf("<ANTM>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</ANTM>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sAntonym = detail.substring(startIndex, endIndex);
                        }
                    }
                    
                    startIndex = detail.indexOf("<DERI>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</DERI>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sDerivative = detail.substring(startIndex, endIndex);
                        }
                    }
                    
                    startIndex = detail.indexOf("<TNSE>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</TNSE>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sTense = detail.substring(startIndex, endIndex);
                        }
                    }
                    
                    startIndex = detail.indexOf("<PLUR>");
                    if (startIndex >= 0) {
                        endIndex = detail.indexOf("</PLUR>");
                        if (endIndex > 0) {
                            startIndex += TAG_LEN;
                            sPlural = detail.substring(startIndex, endIndex);
                        }
                    }
    
                } else {
                    // With no detail record, every section stays empty.
                    sDetails = "";
                }
                cursor.close();
            }
            
            // Phrases, examples and details are "||" lists of "index@@text" items, where index is
            // the zero-based position of the part-of-speech item they belong to.
            if (iRetWordCount == 0) {
                String[] arrayPhrase = null;
                if (sPhrase.length() > 0)
                    arrayPhrase = OtekLib.OtekStringSplit(sPhrase, "||");
                
                String[] arrayExample = null;
                if (sExamples.length() > 0)
                    arrayExample = OtekLib.OtekStringSplit(sExamples, "||");
                
                String[] arrayDetail = null;
                if (sDetails.length() > 0)
                    arrayDetail = OtekLib.OtekStringSplit(sDetails, "||");
                
                // The chosen entry's third "^^" field holds "$$" part-of-speech items with "##"
                // fields [0] "code" or "code:info", [1] brief label, [2] full label and [3]
                // translation. "3:7##..." gives iPOSValue 3 and iPOSInfo 7, while "3##..." gives
                // info 0. A non-numeric code throws NumberFormatException, and the finally still
                // closes the database.
                String[] arrayWords = OtekLib.OtekStringSplit(sWordDatas, "^^");
                
                arrayWords = OtekLib.OtekStringSplit(arrayWords[2], "$$");
                
                for (int l2 = 0; l2 < arrayWords.length; l2++) {
                    String[] sArrayEntryDataBack = OtekLib.OtekStringSplit(arrayWords[l2], "##");
                    String[] sArrayPOS = OtekLib.OtekStringSplit(sArrayEntryDataBack[0], ":");
                    int iRealPOS = 0;
                    if (sArrayPOS.length > 1)
                        iRealPOS = Integer.parseInt(sArrayPOS[1]);
                    int iPOS = Integer.parseInt(sArrayPOS[0]);    
                    String sPOS_Brief = sArrayEntryDataBack[1];
                    String sPOS = sArrayEntryDataBack[2];
                    String sTransT = sArrayEntryDataBack[3];
                    
                    // For item l2, takes the text of the first "index@@text" whose index equals
                    // l2, or nothing. "0@@p0||2@@p2" gives p0 for item 0, none for item 1 and p2
                    // for item 2. sPhrase is reused here: it held the whole section and now holds
                    // one item's phrase.
                    if (arrayPhrase != null) {
                        sPhrase = "";
                        for (int i = 0; i < arrayPhrase.length; i++) {
                            String[] arrPhraseItems = OtekLib.OtekStringSplit(arrayPhrase[i], "@@");
                            if (Integer.parseInt(arrPhraseItems[0]) == l2) {
                                sPhrase = arrPhraseItems[1];
                                break;
                            }
                        }
                    }                                
                                
                    String sExample = "";
                    if (arrayExample != null) {
                        sExample = "";
                        for (int i = 0; i < arrayExample.length; i++) {
                            String[] arrExample = OtekLib.OtekStringSplit(arrayExample[i], "@@");
                            if (Integer.parseInt(arrExample[0]) == l2) {
                                sExample = arrExample[1];
                                break;
                            }
                        }
                    }    
                    
                    String sDetail = "";
                    if (arrayDetail != null) {
                        sDetail = "";
                        for (int i = 0; i < arrayDetail.length; i++) {
                            String[] arrDetail = OtekLib.OtekStringSplit(arrayDetail[i], "@@");
                            if (Integer.parseInt(arrDetail[0]) == l2) {
                                sDetail = arrDetail[1];
                                break;
                            }
                        }
                    }                                
                                
                    POSData posData = new POSData();
                    posData.iPOSValue = iPOS; 
                    posData.iPOSInfo = iRealPOS;
                    posData.sPOSStr = sPOS;
                    posData.sPOSStrBrief = sPOS_Brief;
                    posData.sTranslation = sTransT;
                    posData.sPhrase = sPhrase;
                    posData.sExample = sExample;
                    posData.sDetail = sDetail;
                    
                    dictWordData.arrayPOSData.add(posData);
                }
                    
                dictWordData.iWordNumber = iWordNumberDataBase;
                dictWordData.iDictNo = dict_index;
                dictWordData.iTotalWord = iTotalWord;
                // sWordDatas keeps the whole chosen entry string, not only its translation field.
                dictWordData.sWordDatas = sWordDatas;
                // For JC types this puts main_word, matched against the kanzi part, before suffix,
                // matched against the kana part, the reverse of the entry's own "kana;;kanzi"
                // order.
                dictWordData.sLookupWord = String.format("%s;;%s", main_word, suffix);
                dictWordData.sSynonym = sSynonym;
                dictWordData.sAntonym = sAntonym;
                dictWordData.sDerivative = sDerivative;
                dictWordData.sTense = sTense;
                dictWordData.sPlural = sPlural;
            }
        } finally {
            if (db != null)
                db.close();
        } 
        return iRetWordCount;
    }

    /**
     * Finds the longest stored word that begins the text. Each prefix of up to five characters is
     * bound as one alternative of a single OR query, and the longest returned WORD wins, the first
     * on a tie. "ABCDEF" queries A, AB, ABC, ABCD and ABCDE; if AB and ABC both exist, ABC is
     * returned with its pinyin. With no match both fields are empty.
     */
    public WordPinyin getWordPinyin(String sText) {
        String sWord = "";
        String sPinyin = "";
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            int iLength = sText.length();
            if (iLength > 5)
                iLength = 5;
            String sCondition = "";
            // Builds " WORD=? or  WORD=? ..." with one placeholder per prefix, matching the
            // argument array filled below.
            for (int i = 0; i < iLength; i++) {
                if (i > 0)
                    sCondition += " or ";
                sCondition += " WORD=?";
            }
            String sQuery = "select WORD, PINYIN from WordPinyin where " + sCondition;
            // look up every prefix of the text, up to five characters
            String[] arrayArg = new String[iLength];
            for (int i = 0; i < iLength; i++)
                arrayArg[i] = sText.substring(0, i + 1);
            Cursor cursor = db.rawQuery(sQuery, arrayArg);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int iMaxLength = 0;
                for (int i = 0; i < cursor.getCount(); i++) {
                    String sFoundWord = cursor.getString(0);
                    // keep the longest matching prefix
                    if (sFoundWord.length() > iMaxLength) {
                        iMaxLength = sFoundWord.length();
                        sPinyin = cursor.getString(1);
                        sWord = sFoundWord;
                    }
                    cursor.moveToNext();
                }
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        WordPinyin pinyin = new WordPinyin();
        pinyin.sWord = sWord;
        pinyin.sPinyin = sPinyin;
        return pinyin;
    }

    /**
     * Returns a character's pinyin readings and its default reading. CharPinyin.PINYIN may hold
     * several readings joined by "||": the first is shown and the rest follow in brackets joined
     * by "/", so "a||b||c" becomes "a [b/c]", while a single reading is kept as is. The left join
     * yields a null default when DefaultCharPinyin has no row, and that becomes an empty string.
     */
    public CharPinyin getCharPinyin(String sChar) {
        String sOtherPinyins = "";
        String sCharPinyin;
        String sDefaultPinyin;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sQuery = "select CharPinyin.PINYIN, DefaultCharPinyin.PINYIN from CharPinyin left join DefaultCharPinyin on DefaultCharPinyin.CHAR = CharPinyin.CHAR where CharPinyin.CHAR = ?";
            Cursor cursor = db.rawQuery(sQuery, new String[] { sChar });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sCharPinyin = cursor.getString(0);
                sDefaultPinyin = !cursor.isNull(1) ? cursor.getString(1) : "";
            } else {
                sCharPinyin = "";
                sDefaultPinyin = "";
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        if (sCharPinyin.length() > 0) {
            String[] arrayPinyin = OtekLib.OtekStringSplit(sCharPinyin, "||");
            if (arrayPinyin.length > 1) {
                for (int i = 1; i < arrayPinyin.length; i++) {
                    if (sOtherPinyins.length() > 0)
                        sOtherPinyins += "/";
                    sOtherPinyins += arrayPinyin[i];
                }
                sCharPinyin = String.format("%s [%s]", arrayPinyin[0], sOtherPinyins);
            }
        }
        CharPinyin pinyin = new CharPinyin();
        pinyin.sCharPinyin = sCharPinyin;
        pinyin.sDefaultPinyin = sDefaultPinyin;
        return pinyin;
    }

    /**
     * Reads the named column from the first row of the named table as text, or an empty string
     * when the table has no rows. Both names are formatted into the SQL.
     */
    public String getDBBuildNumber(String sTableName, String sColumnName) {
        String sBuildNumber;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sQuery = String.format("select %s from %s", sColumnName, sTableName);
            Cursor cursor = db.rawQuery(sQuery, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sBuildNumber = cursor.getString(0);
            } else {
                sBuildNumber = "";
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return sBuildNumber;
    }

    /**
     * Lists the kana readings of a kanzi keyword from dictionary 1's kanzi table: the part before
     * ";;" in the first field of each "||" entry, joined by "||". Entries "k1;;X^^..||k2;;X^^.."
     * give "k1||k2", and a missing keyword gives an empty string. The splitting is done after the
     * connection is closed.
     */
    public String getKanasForKanzi(String sKanzi) {
        String sKanas = "";
        String sWordDatas;
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY|SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            String sQuery = String.format("select WORDDATAS from %s where KEYWORD = ?", "JCKanziDictionary1_NEW");
            Cursor cursor = db.rawQuery(sQuery, new String[] { sKanzi });
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                sWordDatas = cursor.getString(0);
            } else {
                sWordDatas = "";
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        if (sWordDatas.length() > 0) {
            String[] sArrayWords = OtekStringSplit(sWordDatas, "||");
            for (int i = 0; i < sArrayWords.length; i++) {
                String sKana = OtekStringSplit(OtekStringSplit(sArrayWords[i], "^^")[0], ";;")[0];
                if (sKanas.length() > 0)
                    sKanas += "||";
                sKanas += sKana;
            }
        }
        return sKanas;
    }

    /**
     * Builds one IN placeholder per character, so three characters give "in (?,?,?)", and adds one
     * CharPinyin per returned row. Characters without a CharPinyin row produce nothing, so the
     * result can be shorter than the input, and its order follows the query rather than
     * arrayChars. Returns the list size.
     */
    public int readCharPinyins(List<String> arrayChars, List<CharPinyin> arrayPinyins) {
        arrayPinyins.clear();
        StringBuffer strQuery = new StringBuffer("SELECT CharPinyin.CHAR, CharPinyin.PINYIN, DefaultCharPinyin.PINYIN FROM CharPinyin left join DefaultCharPinyin  on CharPinyin.CHAR=DefaultCharPinyin.CHAR where CharPinyin.CHAR in (");
        StringBuffer strCondition = new StringBuffer();
        String[] arrayArg = new String[arrayChars.size()];
        for (int i = 0; i < arrayChars.size(); i++) {
            if (strCondition.length() > 0)
                strCondition.append(",");
            strCondition.append("?");
            arrayArg[i] = arrayChars.get(i);
        }
        strQuery.append(strCondition.toString() + ")");
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(strQuery.toString(), arrayArg);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String sChar = cursor.getString(0);
                String sPinyin = cursor.getString(1);
                String sDefault = cursor.getString(2);
                String sDefaultPinyin = "";
                // A null or empty default from the left join becomes an empty string, so
                // sDefaultPinyin is never null.
                if (sDefault != null && sDefault.length() > 0)
                    sDefaultPinyin = sDefault;
                CharPinyin pinyin = new CharPinyin();
                pinyin.sChar = sChar;
                pinyin.sCharPinyin = sPinyin;
                pinyin.sDefaultPinyin = sDefaultPinyin;
                arrayPinyins.add(pinyin);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return arrayPinyins.size();
    }

    /**
     * Returns every WordPinyin row whose word starts with any of the prefixes. Each prefix adds
     * one "WORD like ?" alternative, so ["ab","c"] gives "WORD like ? or WORD like ?" bound to
     * "ab%" and "c%". A row that matches several prefixes is still returned once.
     */
    public int readWordPinyins(List<String> arrayPrefixes, List<WordPinyin> arrayPinyins) {
        arrayPinyins.clear();
        StringBuffer strQuery = new StringBuffer("SELECT WORD, PINYIN FROM WordPinyin where ");
        StringBuffer strCondition = new StringBuffer();
        String[] arrayArg = new String[arrayPrefixes.size()];
        for (int i = 0; i < arrayPrefixes.size(); i++) {
            if (strCondition.length() > 0)
                strCondition.append(" or ");
            strCondition.append("WORD like ?");
            arrayArg[i] = arrayPrefixes.get(i) + "%";
        }
        strQuery.append(strCondition.toString());
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(strQuery.toString(), arrayArg);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                WordPinyin pinyin = new WordPinyin();
                pinyin.sWord = cursor.getString(0);
                pinyin.sPinyin = cursor.getString(1);
                arrayPinyins.add(pinyin);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return arrayPinyins.size();
    }

    /**
     * iConversionType 10 reads SChTChChar joined with its default table. Any other value reads
     * TChSChChar, which selects no default column, so sDefaultConversion stays empty. Placeholders
     * are built as in readCharPinyins.
     */
    public int readTChSChCharConversions(List<String> arrayChars, List<TChSChCharConversion> arrayConversions, int iConversionType) {
        arrayConversions.clear();
        StringBuffer strQuery = new StringBuffer();
        if (iConversionType == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS) {
            strQuery.append("SELECT SChTChChar.CHAR, SChTChChar.CONVERSION, SChTChCharDefault.CONVERSION FROM SChTChChar left join SChTChCharDefault  on SChTChChar.CHAR=SChTChCharDefault.CHAR where SChTChChar.CHAR in (");
        } else {
            strQuery.append("SELECT TChSChChar.CHAR, TChSChChar.CONVERSION FROM TChSChChar  where TChSChChar.CHAR in (");
        }
        StringBuffer strCondition = new StringBuffer();
        String[] arrayArg = new String[arrayChars.size()];
        for (int i = 0; i < arrayChars.size(); i++) {
            if (strCondition.length() > 0)
                strCondition.append(",");
            strCondition.append("?");
            arrayArg[i] = arrayChars.get(i);
        }
        strQuery.append(strCondition.toString() + ")");
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(strQuery.toString(), arrayArg);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                String sChar = cursor.getString(0);
                String sConversion = cursor.getString(1);
                String sDefaultConversion = "";
                // Column 2 is read only for type 10, the only query that selects three columns; a
                // null or empty default stays an empty string.
                if (iConversionType == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS && cursor.getString(2) != null && cursor.getString(2).length() > 0)
                    sDefaultConversion = cursor.getString(2);
                TChSChCharConversion conversion = new TChSChCharConversion();
                conversion.sChar = sChar;
                conversion.sConversion = sConversion;
                conversion.sDefaultConversion = sDefaultConversion;
                arrayConversions.add(conversion);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return arrayConversions.size();
    }

    /**
     * Word-level counterpart that returns the rows of SChTChDict (type 10) or TChSChDict whose
     * WORD starts with any prefix. An empty prefix list returns 0 before any query is built,
     * because the WHERE clause would have no condition.
     */
    public int readTChSChWordConversions(List<String> arrayPrefixes, List<TChSChWordConversion> arrayConversions, int iConversionType) {
        arrayConversions.clear();
        if (arrayPrefixes.size() <= 0)
            return 0;
        StringBuffer strQuery = new StringBuffer();
        if (iConversionType == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS) {
            strQuery.append("SELECT WORD, TRANSLATION FROM SChTChDict where ");
        } else {
            strQuery.append("SELECT WORD, TRANSLATION FROM TChSChDict where ");
        }
        StringBuffer strCondition = new StringBuffer();
        String[] arrayArg = new String[arrayPrefixes.size()];
        for (int i = 0; i < arrayPrefixes.size(); i++) {
            if (strCondition.length() > 0)
                strCondition.append(" or ");
            strCondition.append("WORD like ?");
            arrayArg[i] = arrayPrefixes.get(i) + "%";
        }
        strQuery.append(strCondition.toString());
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(strQuery.toString(), arrayArg);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                TChSChWordConversion conversion = new TChSChWordConversion();
                conversion.sWord = cursor.getString(0);
                conversion.sTranslation = cursor.getString(1);
                arrayConversions.add(conversion);
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return arrayConversions.size();
    }

    /**
     * Returns the TChWordForMultiConversion words that start with any prefix, using the same OR of
     * LIKE alternatives. An empty prefix list returns 0 without opening the database.
     */
    public int readTChWordForMultiConversion(List<String> arrayPrefixes, List<String> arrayWords) {
        arrayWords.clear();
        if (arrayPrefixes.size() <= 0)
            return 0;
        StringBuffer strQuery = new StringBuffer("SELECT WORD FROM TChWordForMultiConversion where ");
        StringBuffer strCondition = new StringBuffer();
        String[] arrayArg = new String[arrayPrefixes.size()];
        for (int i = 0; i < arrayPrefixes.size(); i++) {
            if (strCondition.length() > 0)
                strCondition.append(" or ");
            strCondition.append("WORD like ?");
            arrayArg[i] = arrayPrefixes.get(i) + "%";
        }
        strQuery.append(strCondition.toString());
        try {
            db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
            Cursor cursor = db.rawQuery(strQuery.toString(), arrayArg);
            cursor.moveToFirst();
            for (int i = 0; i < cursor.getCount(); i++) {
                arrayWords.add(cursor.getString(0));
                cursor.moveToNext();
            }
            cursor.close();
        } finally {
            if (db != null)
                db.close();
        }
        return arrayWords.size();
    }
}
