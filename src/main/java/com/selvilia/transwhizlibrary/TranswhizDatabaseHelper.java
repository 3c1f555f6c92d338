/*
 * Copies a word database bundled in the app assets to the place the engine opens it from, and
 * checks whether that copy can be opened. The constructor works out a databases directory and a
 * bare file name from MyEngine.m_sWordDBPath. createDataBase first opens the database through the
 * helper, then overwrites its file with the asset's bytes. Both the copy and the check write or
 * open the full MyEngine path on API 8 and above, and DB_PATH+DB_NAME below that.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TranswhizDatabaseHelper extends SQLiteOpenHelper{
	 /**
	  * These are static but reset by every constructor call, so the most recently built helper
	  * decides them for all instances.
	  */
	 private static String DB_PATH = null;
	 private static String DB_NAME = null;
	 private int m_iCurAPIVersion;
	 
	 private final Context myContext;
	 
	 /**
	  * Constructor
	  * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	  * @param context
	  */
	 public TranswhizDatabaseHelper(Context context) {
		 
		 super(context, MyEngine.m_sWordDBPath, null, 1);
		 this.myContext = context;
		 
		 m_iCurAPIVersion = Build.VERSION.SDK_INT;
		 
		 String sPath = context.getFilesDir().getPath();
		 // Swaps the last path segment for "databases/", for example "/a/b/files" becomes
		 // "/a/b/databases/".
		 DB_PATH = sPath.substring(0, sPath.lastIndexOf("/"))+"/databases/";
		 
		 // The part after the last slash is also the asset name that copyDataBase opens, so
		 // "x/y/word.db" gives "word.db"; a path with no slash is used whole.
		 int iPos = MyEngine.m_sWordDBPath.lastIndexOf("/");
		 if (iPos >= 0)
			 DB_NAME = MyEngine.m_sWordDBPath.substring(iPos+1);
		 else
			 DB_NAME = MyEngine.m_sWordDBPath; 
	 }	
	 /**
	  * Creates a empty database on the system and rewrites it with your own database.
	 * @throws IOException 
	  */
	 public void createDataBase() throws IOException
	 {
		 // Opening the database through the helper makes the target file exist before copyDataBase
		 // overwrites it; onCreate is empty, so no tables are written into it first.
		 getReadableDatabase();
		 try
		 {
			 // A failed copy surfaces as an Error, not as the IOException the method declares.
			 copyDataBase();
		 }
		 catch(IOException ex) { throw new Error("Error copying database");}
	 }
	 /**
	  * Checks whether the database can be opened.
	  * @return true if it exists, false if it doesn't
	  */
	 public boolean checkDataBase()
	 {
		 SQLiteDatabase checkDB = null;
		 
		 try{
		 String myPath = (m_iCurAPIVersion>=8)?MyEngine.m_sWordDBPath:(DB_PATH+DB_NAME);
		 // If the open fails, the SQLiteException is swallowed and checkDB stays null, so the
		 // method returns false.
		 checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		 }catch(SQLiteException exception)
		 {
			 
		 }
		 if (checkDB != null)
			 checkDB.close();
		 return (checkDB == null) ? false : true;
	 }
	 /**
	  * Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled. 
	  * This is done by transferring byte stream.
	  * */
	 private void copyDataBase() throws IOException {
		  InputStream myInput = myContext.getAssets().open(DB_NAME);
		  String outFileName = (m_iCurAPIVersion>=8)?MyEngine.m_sWordDBPath:(DB_PATH + DB_NAME);
		  OutputStream myOutput = new FileOutputStream(outFileName);
		  byte[] buffer = new byte[1024*650];
		  int length;
		  // Copies in chunks of up to 650 KB until read reports no more bytes.
		  while ((length = myInput.read(buffer))>0)
			  myOutput.write(buffer, 0, length);
		  myOutput.flush();
		  myOutput.close();
		  myInput.close();
	 }
	 @Override
	 public void onCreate(SQLiteDatabase db) {
		 
	 }
	 @Override
	 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	 }
}
