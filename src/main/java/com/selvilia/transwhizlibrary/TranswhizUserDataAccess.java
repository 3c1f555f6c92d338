/*
 * Stores and reads a user's word lists (bookmarks), free-text notes on words and lookup history in
 * one SQLite file. The Bookmarks table is an index: each row holds a list's NAME, its
 * TRANS_LANGUAGE, a SYSTEM_PROVIDED flag and the TABLENAME of a separate table that holds that
 * list's words. Every method opens the file itself, runs its queries and closes it in a finally
 * block, so no connection stays open between calls and calls need no set order. Most writes report
 * success as 0 and failure as -1, and lookups fill caller-supplied objects or lists.
 */
package com.selvilia.transwhizlibrary;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.transwhizlibrary.data.MyNoteData;

import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;

public class TranswhizUserDataAccess{

	/**
	 * Holds only the connection of the method now running; each method reassigns it on entry and
	 * closes it before returning.
	 */
	SQLiteDatabase db;
	String db_path;
	Context mycontext; 
	public TranswhizUserDataAccess(Context context){
		mycontext = context;
		// Points at DB_NAME inside the directory held in TranswhizUtilities.m_sUserDBPath.
		db_path = TranswhizUtilities.m_sUserDBPath + "/" + TranswhizUserDatabase.DB_NAME;
	}
	
	public TranswhizUserDataAccess(Context context, String database_subpath, String database_filename){
		
		mycontext = context;
		String FILE_PATH = FileLib.getExternalDataFileDir(context);
		String db_subpath_or_empty = database_subpath;
		
		// An empty subpath puts the file straight in the external data directory; for example
		// subpath "UserData" with filename "MyDatas.sqlite" gives <external
		// dir>/UserData/MyDatas.sqlite, the same layout TranswhizUserDatabase.checkDataBase and
		// copyDataBase use.
		if (database_subpath.length()>0)
			db_subpath_or_empty = FILE_PATH + "/" + db_subpath_or_empty;
		else
			db_subpath_or_empty = FILE_PATH;
		
		db_path = db_subpath_or_empty + "/" + database_filename;
	}
	
	public Boolean checkIfSystemProvidedBookmarkExist(int iTransLanguage){
		int iCount = 0;
		try{
			Cursor cursor;
			String sSQL;
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);	
			
			// Counts only the bookmarks of the language flagged SYSTEM_PROVIDED = 1, so a user's own
			// list in that language does not count.
			sSQL = String.format("SELECT COUNT(*) FROM Bookmarks where TRANS_LANGUAGE = %d and SYSTEM_PROVIDED = 1", iTransLanguage);
			cursor = db.rawQuery(sSQL, null);
			cursor.moveToFirst();
			// COUNT(*) always yields one row; the getCount check only keeps iCount at 0 if the
			// cursor comes back empty.
			if(cursor.getCount() > 0){
				iCount = cursor.getInt(0);				
			}
			cursor.close();
		}
		finally {
			if (db != null)
				db.close();
		}

		if(iCount > 0)
			return true;
		else
			return false;
	}
	
	//return 0: OK
	//return -1: Fail
	public int addBookmark(String sName, int iTransLanguage, int iSystemProvided){
		int iCount = 0;
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);			
			//check duplication
			String sSQL = "SELECT COUNT(*) FROM Bookmarks where NAME=?";
			Cursor cursor = db.rawQuery(sSQL, new String[]{sName});
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				iCount = cursor.getInt(0);				
			}
			cursor.close();
			
			if(iCount > 0){
				return -1;
			}
			else{
				//use datetime as db table name for uniqueness
				//however there could be several executions within one second and there might be key duplication issue.
				//Use a random number to minimize duplication
				String sTableName;
				Random r = new Random();
				// The name is "Table" plus the current time to the second plus "_" and a random
				// value from 0 to 99, and it is regenerated until no Bookmarks row uses it. iCount
				// is 0 on entry, because a nonzero count already returned above.
				do{
					Date currentDate = new Date(System.currentTimeMillis());
					DateFormat df = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
					String sDateTime = df.format(currentDate);
					int iRandom = r.nextInt(100);
					sTableName = String.format("Table%s_%d", sDateTime, iRandom);
					sSQL = "SELECT COUNT(*) FROM Bookmarks where TABLENAME=?";
					cursor = db.rawQuery(sSQL, new String[]{sTableName});
					cursor.moveToFirst();
					if(cursor.getCount() > 0){
						iCount = cursor.getInt(0);				
					}
					cursor.close();
				}while(iCount > 0);
				
				//create new
				sSQL = String.format("CREATE TABLE IF NOT EXISTS %s(\"WORD\" NVARCHAR2(100), \"KANZIWORD\" NVARCHAR2(100), \"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"PRODICTINDEX\" INTEGER DEFAULT (0), \"MEMORIZE_STATUS\" INTEGER DEFAULT (0), \"DELETED\" INTEGER DEFAULT (0) )", sTableName);
				
				// The word table is created before the index row is inserted, so a failed insert
				// leaves a table with no Bookmarks row pointing to it.
				db.execSQL(sSQL);
				
				ContentValues args = new ContentValues();
				args.put("NAME", sName);
				args.put("TABLENAME", sTableName);				
				args.put("TRANS_LANGUAGE", iTransLanguage);				
				args.put("SYSTEM_PROVIDED", iSystemProvided);
				
				long iRowIndex = db.insert("Bookmarks", null, args);
				
				if(iRowIndex != -1){
					return 0;
				}
				else
				{
					return -1;
				}
			}
		}
		finally {
			if (db != null)
				db.close();
		}
	}
	
	//return 0: OK
	//return -1: Fail
	public int deleteBookmark(String sTableName){
		int iRowCount = 0;
		try{
			String sSQL;
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);	
			
			// The table is dropped first and the index row removed second; the result depends only
			// on the row delete, so -1 means no Bookmarks row had this TABLENAME, even though any
			// table of that name is gone.
			sSQL = String.format("DROP TABLE IF EXISTS %s", sTableName);
			
			db.execSQL(sSQL);
			
			String sSelection = "TABLENAME = ?";
			String[] sSelectionArgs = {""};
			sSelectionArgs[0] = sTableName;
			iRowCount = db.delete("Bookmarks", sSelection, sSelectionArgs);			
		}
		finally {
			if (db != null)
				db.close();
		}
		
		if(iRowCount > 0)
			return 0;
		else
			return -1;
	}
	
	//return 0: OK
	//return -1: Fail
	public int addItemToBookmark(String sTableName, String sWord, String sKanzi, String sTranslation, int iProDictIndex){
		long iRowIndex = 0;
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);	
			
			// CREATE_TIME is stored as text in year/month/day hour:minute:second form, which sorts
			// in time order as a string and is what readBookmarkItems orders by.
			Date currentDate = new Date(System.currentTimeMillis());
			DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			String sDateTime = df.format(currentDate);
				
			ContentValues args = new ContentValues();
			args.put("WORD", sWord);
			args.put("KANZIWORD", sKanzi);				
			args.put("TRANSLATION", sTranslation);
			args.put("CREATE_TIME", sDateTime);				
			// MEMORIZE_STATUS and DELETED are not set here and take the column defaults of 0, so
			// the new item is visible to readBookmarkItems.
			args.put("PRODICTINDEX", iProDictIndex);
			
			iRowIndex = db.insert(sTableName, null, args);
				
		}
		finally {
			if (db != null)
				db.close();
		}
		
		if(iRowIndex != -1)
			return 0;
		else
			return -1;
	}
	
	//return 0: at least one item inserted
	//return -1: nothing inserted
	public int addItemsToBookmark(String sTableName, ArrayList<BookmarkItem> refAryBookItems, Boolean bReverseOrder){
		int iResult = -1;
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);				
			int iSize = refAryBookItems.size();
			Integer iIndex = 0;
			Integer iIndexToUse = 0;
			// Each item is inserted on its own; a failed insert does not stop the loop, and one
			// success is enough to return 0.
			while(iIndex < iSize)
			{
				if(bReverseOrder)
					iIndexToUse = iSize -1 - iIndex; //display in reverse order of insertion
				else
					iIndexToUse = iIndex;
				
				BookmarkItem bookItem = refAryBookItems.get(iIndexToUse);
				
				String sWord = bookItem.sWord;
				String sKanzi = bookItem.sKanzi;
				String sTranslation = bookItem.sTranslation;
				int iProDictIndex = bookItem.iProDictIndex;
				Date currentDate = new Date(System.currentTimeMillis());
				DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				String sDateTime = df.format(currentDate);
				// The suffix comes from the loop counter, not the list index, so it rises in
				// insertion order and breaks ties among items stored in the same second. For
				// example a counter of 7 gives "-007" and 42 gives "-042".
				String sIndex = iIndex.toString();
				if(sIndex.length() == 1)
					sIndex = String.format("00%s", sIndex);
				else if(sIndex.length() == 2)
					sIndex = String.format("0%s", sIndex);
				// With bReverseOrder a three-item list stores item 2 as "-000" and item 0 as
				// "-002"; readBookmarkItems sorts CREATE_TIME descending, so it returns them in
				// the list's own order. Without it, the order comes back reversed.
				sDateTime = String.format("%s-%s", sDateTime, sIndex);
				
				ContentValues args = new ContentValues();
				args.put("WORD", sWord);
				args.put("KANZIWORD", sKanzi);				
				args.put("TRANSLATION", sTranslation);
				args.put("CREATE_TIME", sDateTime);				
				args.put("PRODICTINDEX", iProDictIndex);
				
				long iRowIndex = db.insert(sTableName, null, args);	
				if(iRowIndex != -1)
					iResult = 0;
				
				//continue loop
				iIndex = iIndex + 1;
			}			
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return iResult;
	}
	
	//if no bookmark found, sName and sTable will return empty
	public void getBookmarkTableName(String sName, BookmarkData bookmarkdata){
		String sReturnedName = "";
		String sTableName = "";
		int iSystemProvided = 0;
		
		try{
		    db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);			
			//find specific bookmark table name
			String sSQL = "SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where NAME = ?";
			Cursor cursor = db.rawQuery(sSQL, new String[]{sName});
			cursor.moveToFirst();
			
			//only return the first found item, should be only 1 in db anyway.
			if(cursor.getCount() > 0){
				sReturnedName = cursor.getString(0);
				sTableName = cursor.getString(1);
				iSystemProvided = cursor.getInt(2);
			}
			cursor.close();
			
			// The output fields are always overwritten, so a caller can test for an empty sTable
			// to detect a missing bookmark.
			bookmarkdata.sName = sReturnedName;
			bookmarkdata.sTable = sTableName;
			bookmarkdata.iSystemProvided = iSystemProvided;
			
		}
		finally {
			if (db != null)
				db.close();
		}
		
	}	
	//if no system provided bookmark found in the specific language, sName and sTable will return empty
	public void getSystemProvidedBookmark(Integer iTransLanguage, BookmarkData bookmarkdata){
		String sReturnedName = "";
		String sTableName = "";
		int iSystemProvided = 0;
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);			
			//find specific bookmark table name
			String sSQL = "SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where TRANS_LANGUAGE = ? and SYSTEM_PROVIDED = 1";
			// Only rows flagged SYSTEM_PROVIDED = 1 match; the language number is passed as a
			// string bind argument.
			Cursor cursor = db.rawQuery(sSQL, new String[]{iTransLanguage.toString()});
			cursor.moveToFirst();
			
			//only return the first found item, should be only 1 in db anyway.
			if(cursor.getCount() > 0){
				sReturnedName = cursor.getString(0);
				sTableName = cursor.getString(1);
				iSystemProvided = cursor.getInt(2);
			}
			
			cursor.close();
			
			bookmarkdata.sName = sReturnedName;
			bookmarkdata.sTable = sTableName;
			bookmarkdata.iSystemProvided = iSystemProvided;
			
		}
		finally {
			if (db != null)
				db.close();
		}
		
	}
	
	public int readBookmarkItems(String sTableName, ArrayList<BookmarkItem> refAryBookItems){		
		int iID = 0;
		// The list is emptied before the database is opened, so a caller never sees items from an
		// earlier call.
		refAryBookItems.clear();
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);		
			//find all bookmark items in table
			String sSQL = String.format("SELECT WORD, KANZIWORD, TRANSLATION, PRODICTINDEX, CREATE_TIME, MEMORIZE_STATUS FROM %s where DELETED = 0 order by CREATE_TIME desc", sTableName);
			Cursor cursor = db.rawQuery(sSQL, null);
			cursor.moveToFirst();
			for(int i =0; i < cursor.getCount(); i++){
				iID++;
				BookmarkItem bookItem = new BookmarkItem();
				bookItem.sWord = cursor.getString(0);
				bookItem.sKanzi = cursor.getString(1);
				bookItem.sTranslation = cursor.getString(2);
				bookItem.iProDictIndex = cursor.getInt(3);
				bookItem.sCreateTime = cursor.getString(4);
				bookItem.iMemorizeStatus = cursor.getInt(5);
				refAryBookItems.add(bookItem);
				cursor.moveToNext();
			}
			cursor.close();
		}
		finally {
			if (db != null)
				db.close();
		}
		
		// The count equals the number of items added to the list.
		return iID;
	}
	
	//return 0: OK
	//return -1: Fail
	public int removeItemFromBookmark(String sTableName, String sWord, String sKanzi, Integer iProDictIndex){
		int iRowCount = 0;
		try{
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);	
			
			// All three columns must match; the same word stored from another PRODICTINDEX is left
			// in place.
			String sSelection = "WORD = ? and KANZIWORD = ? and PRODICTINDEX = ?";
			String[] sSelectionArgs = {"", "", ""};
			sSelectionArgs[0] = sWord;
			sSelectionArgs[1] = sKanzi;
			sSelectionArgs[2] = iProDictIndex.toString();
			iRowCount = db.delete(sTableName, sSelection, sSelectionArgs);	
				
		}
		finally {
			if (db != null)
				db.close();
		}
		
		if(iRowCount > 0)
			return 0;
		else
			return -1;
	}
	
	//return 0: OK
	public int removeAllItemsFromBookmark(String sTableName){
		String sSQL = "delete from " + sTableName;
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);			
			// Empties the word table but keeps it and its Bookmarks row, so the list still exists;
			// 0 is returned whenever no exception is thrown.
			db.execSQL(sSQL);			
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return 0;
	}
	
	//return 0: Item not exist
	//return -1: Fail
	public int ifItemInBookmark(String sTableName, String sWord, String sKanzi, Integer iProDictIndex){
		int iCount = 0;
		try{
			
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);
			String sSQL = String.format("SELECT COUNT(*) FROM %s where WORD = ? and KANZIWORD = ? and PRODICTINDEX = ?", sTableName);
			Cursor cursor = db.rawQuery(sSQL, new String[]{sWord, sKanzi, iProDictIndex.toString()});
			cursor.moveToFirst();
			if(cursor.getCount() > 0){
				iCount = cursor.getInt(0);				
			}else{
				// A positive result is the number of matching rows, so callers treat anything
				// above 0 as present.
				iCount = -1;
			}
			cursor.close();
			
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return iCount;
	}
	
	//return index of total bookmarks
	//if no any bookmark found, iID = 0 will return
	public int readBookmarks(ArrayList<BookmarkData> refAryBookItems, int iTransLanguage){
		int iID = 0;
		// The list is emptied first, so a language with no bookmarks returns 0 and an empty list.
		refAryBookItems.clear();
		try{
		    db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);			
			//find all bookmarks in table Bookmarks
			String sSQL = String.format("SELECT NAME, TABLENAME, SYSTEM_PROVIDED FROM Bookmarks where TRANS_LANGUAGE = %d order by NAME", iTransLanguage);
			Cursor cursor = db.rawQuery(sSQL, null);
			cursor.moveToFirst();
			for(int i =0; i < cursor.getCount(); i++){
				iID++;
				BookmarkData bookData = new BookmarkData();
				bookData.sName = cursor.getString(0);
				bookData.sTable = cursor.getString(1);
				bookData.iSystemProvided = cursor.getInt(2);
				refAryBookItems.add(bookData);
				cursor.moveToNext();
			}
			cursor.close();
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return iID;
	}
	
	//update MyNoteData
	//return 0: OK
	//return -1: Fail
	public int updateMyNoteData(String sWord, String sKanzi, Integer iProDictIndex, String sNote){
		int iResult = 0;
		int iRowCount = 0;
		Cursor cursor;
		String sSQL;
		
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);	
			
			// The row is looked up by the same word, KANZIWORD and PRODICTINDEX key that the
			// update, delete and insert below use.
			sSQL = "SELECT NOTE FROM MyNotes where WORD=? and KANZIWORD=? and PRODICTINDEX=?";
			cursor = db.rawQuery(sSQL, new String[]{sWord, sKanzi, iProDictIndex.toString()});
			cursor.moveToFirst();
			Boolean bFound = false;
			if(cursor.getCount() > 0)
				bFound = true;
			
			cursor.close();
						
			if(bFound){
				
				// A note that is empty after trimming removes the stored note instead of saving
				// blank text.
				if(sNote.trim().length() > 0)
				{
					//update existing Note row
					ContentValues values = new ContentValues();
					values.put("NOTE", sNote);
					String whereClause = "WORD=? and KANZIWORD=? and PRODICTINDEX=?";
					String whereArgs[] = {sWord, sKanzi, iProDictIndex.toString()};
					iRowCount = db.update("MyNotes", values, whereClause, whereArgs);			
					
					if(iRowCount != -1)
					{
						iResult = 0;
					}
					else
					{
						//update fails
						iResult = -1;
					}
				}
				else
				{
					//delete Note row
					String whereClause = "WORD=? and KANZIWORD=? and PRODICTINDEX=?";
					String whereArgs[] = {sWord, sKanzi, iProDictIndex.toString()};
					iRowCount = db.delete("MyNotes", whereClause, whereArgs);	
					if(iRowCount != -1)
					{
						iResult = 0;
					}
					else
					{
						//delete fails
						iResult = -1;
					}					
				}
				
			}else{
				//insert new Note row if string not empty
				if(sNote.trim().length() > 0){
					ContentValues args = new ContentValues();
					args.put("WORD", sWord);
					args.put("KANZIWORD", sKanzi);				
					args.put("PRODICTINDEX", iProDictIndex);
					args.put("NOTE", sNote);
					long iRowIndex = db.insert("MyNotes", null, args);
					if(iRowIndex != -1){
						iResult = 0;
					}
					else
					{
						//error in insert a new myNote row
						iResult = -1;
					}
				}
				else
				{
					//nothing to insert
					iResult = -1;
				}
			}
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return iResult;
	}
	
	//read MyNoteData
	//return 0: OK
	//return -1: Fail
	public int readMyNoteData(String sWord, String sKanzi, Integer iProDictIndex, MyNoteData mynote){
		
		// Cleared first, so the caller sees an empty note when no row exists.
		mynote.sNote = "";
		
		int iResult = 0;
		
		try{
			db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READONLY);		
			
			Cursor cursor;
			String sSQL;
				
			sSQL = "SELECT NOTE FROM MyNotes where WORD=? and KANZIWORD=? and PRODICTINDEX=?";
			cursor = db.rawQuery(sSQL, new String[]{sWord, sKanzi, iProDictIndex.toString()});
			cursor.moveToFirst();
			
			if(cursor.getCount() > 0){
				mynote.sNote = cursor.getString(0);
				iResult = 0;
			}else{
				//error no existing MyNote row in db
				iResult = -1;
			}
			cursor.close();
			
		}
		finally {
			if (db != null)
				db.close();
		}
		
		return iResult;
	}
	
	public void createLookupHistoryTableIfNotExist(String sTableName){
		// Uses the same columns as the bookmark word tables, so addItemToBookmark and
		// readBookmarkItems can work on a history table too.
		String sSQL = "CREATE TABLE IF NOT EXISTS " + sTableName + "(\"WORD\" NVARCHAR2(100), \"KANZIWORD\" NVARCHAR2(100), \"TRANSLATION\" NVARCHAR2(100),\"CREATE_TIME\" NVARCHAR2(50) DEFAULT (('')) ,\"PRODICTINDEX\" INTEGER DEFAULT (0), \"MEMORIZE_STATUS\" INTEGER DEFAULT (0), \"DELETED\" INTEGER DEFAULT (0) )";
		try{
		    db = SQLiteDatabase.openDatabase(db_path, null, SQLiteDatabase.OPEN_READWRITE);			
			db.execSQL(sSQL);			
		}
		finally {
			if (db != null)
				db.close();
		}		
	}	
}
