/*
 * Prepares the app's SQLite files on the device by copying bundled asset files into the external
 * data directory from FileLib.getExternalDataFileDir, or the internal files directory when that
 * is unavailable. createDataBase is the entry point: for each
 * expected file it calls checkDataBase, which tries a read-only open, and when that fails it calls
 * copyDataBase to stream the asset into place. The user-data and notes files go under a "UserData"
 * subdirectory, and a Pinyin file, a suffix file and the voice file go directly in the external directory. The
 * Pinyin file is also recopied when its stored build number is older than
 * TranswhizUtilities.m_iPinyinDBBuildNumber. The SQLiteOpenHelper callbacks are empty, so the
 * helper creates no tables itself.
 */
package com.selvilia.transwhizlibrary;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;

import com.selvilia.oteklibrary2.FileLib;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TranswhizUserDatabase extends SQLiteOpenHelper{

	private int m_iCurAPIVersion;

	public static String DB_NAME = "userdata.db";
	public static String DB_NAME_SRC = "userdata.sqlite.mp3";
	public String FILE_PATH;
	private final Context myContext;

	public TranswhizUserDatabase(Context context) { 
		// Registers DB_NAME at schema version 1 with the helper; onCreate and onUpgrade are empty,
		// so the version number triggers no schema work.
		super(context, DB_NAME, null, 1);
		this.myContext = context;
		m_iCurAPIVersion = Build.VERSION.SDK_INT;
		context.getFilesDir();

		if (m_iCurAPIVersion >= 8 ){
			String sPath = context.getFilesDir().getPath();
			sPath = sPath.substring(0, sPath.lastIndexOf("/"));
			
			String sExternalPath = FileLib.getExternalDataFileDir(context);
			if(sExternalPath.length()>0){
				sExternalPath = sExternalPath + "/";
			}else{ //fall back to internal path
				sExternalPath = context.getFilesDir().getPath() + "/";
			}
			// On API level 8 and above FILE_PATH is the internal files directory with a trailing
			// slash.
			this.FILE_PATH = context.getFilesDir().getPath() + "/";
		}else{
			// Below API level 8 the same kind of path is built by hand from the package name.
			this.FILE_PATH = "/data/data/" + context.getPackageName() + "/files/";
		}
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase(int iPinyinUsedType) throws IOException{
		boolean dbExist = true;
		// Lets the helper open or create DB_NAME in its own database location before any files are
		// checked or copied.
		getReadableDatabase();
		try {
			dbExist = checkDataBase("UserData", DB_NAME);
			if(!dbExist){
				//copy userdata.db from src sqlite file 
				copyDataBase(DB_NAME_SRC, "UserData", DB_NAME);
			}

			// Notes and other user files live in UserData/MyDatas.sqlite, the layout the second
			// TranswhizUserDataAccess constructor opens with subpath "UserData".
			dbExist = checkDataBase("UserData", "MyDatas.sqlite");
			if(!dbExist){
				//copy MyDatas.sqlite db from src sqlite file
				copyDataBase("MyDatas.sqlite.mp3", "UserData", "MyDatas.sqlite");
			}

			//Copy Pinyin database under external path instead of /data/data path
			if(iPinyinUsedType == 1 || iPinyinUsedType == 5){
				//delete file under old /data/data path
				String sOldDBPath = TranswhizUtilities.m_sUserDBPath + "/PinyinTCh.sqlite";
				// Removes any copy left under m_sUserDBPath, since the file is now kept in the
				// external directory.
				File dbOldFile = new File(sOldDBPath); 
				if(dbOldFile.exists()){
					dbOldFile.delete();
				}
				
				dbExist = checkDataBase("", "PinyinTCh.sqlite");
				//check db version upgrade for Pinyin db as well
				if(dbExist){						
					// The build number is read from the VERINFO table's BLDNUM value of the
					// database at DBPinyinInStorage.
					String sFullPath = FileLib.getExternalDataFileDir(myContext) + "/" + TranswhizUtilities.DBPinyinInStorage;
					WordDatabase wordDBController = new WordDatabase(myContext, sFullPath);
					String sOldBuildNumber = wordDBController.getDBBuildNumber("VERINFO", "BLDNUM");						
					
					if(sOldBuildNumber.length()>0){
						//upgrade everything when oldBuildNumber lower than newBuildNumber
						int iOldBuildNumber = Integer.parseInt(sOldBuildNumber);									
						//if original version lower than now, upgrade
						if(iOldBuildNumber < TranswhizUtilities.m_iPinyinDBBuildNumber)		
							dbExist = false;
						//else keep dbExist = true. We will use current.
					}
					else{
						//no build number, upgrade
						dbExist = false;
					}
				}

				if(!dbExist){
					//copy PinyinTCh.sqlite db from src sqlite file
					copyDataBase("PinyinTCh.sqlite.mp3", "", "PinyinTCh.sqlite");
				}
			}
			else{
				String sOldDBPath = TranswhizUtilities.m_sUserDBPath + "/PinyinSCh.sqlite";
				File dbOldFile = new File(sOldDBPath); 
				if(dbOldFile.exists()){
					dbOldFile.delete();
				}
				
				dbExist = checkDataBase("", "PinyinSCh.sqlite");
				//check db version upgrade for Pinyin db as well
				if(dbExist){						
					String sFullPath = FileLib.getExternalDataFileDir(myContext) + "/" + TranswhizUtilities.DBPinyinInStorage;
					WordDatabase wordDBController = new WordDatabase(myContext, sFullPath);
					String sOldBuildNumber = wordDBController.getDBBuildNumber("VERINFO", "BLDNUM");						
					
					if(sOldBuildNumber.length()>0){
						//upgrade everything when oldBuildNumber lower than newBuildNumber
						int iOldBuildNumber = Integer.parseInt(sOldBuildNumber);									
						//if original version lower than now, upgrade
						if(iOldBuildNumber < TranswhizUtilities.m_iPinyinDBBuildNumber)		
							dbExist = false;
						//else keep dbExist = true. We will use current.
					}
					else{
						//no build number, upgrade
						dbExist = false;
					}
				}						

				if(!dbExist){
					//copy PinyinSCh.sqlite db from src sqlite file
					copyDataBase("PinyinSCh.sqlite.mp3", "", "PinyinSCh.sqlite");
				}
			}
			
			dbExist = checkDataBase("", "SuffixInfo.sqlite");
			if(!dbExist){
				//copy SuffixInfo.sqlite db from src sqlite file
				copyDataBase("SuffixInfo.sqlite.mp3", "", "SuffixInfo.sqlite");
			}

			dbExist = checkDataBase("", TranswhizUtilities.m_sAudioDBName);
			if(!dbExist){
				//copy VoiceData.sqlite db from src sqlite file
				copyDataBase("VoiceData.sqlite.mp3", "", TranswhizUtilities.m_sAudioDBName);
			}
		} catch (IOException e) {
			// Any copy failure is rethrown as an unchecked Error, so callers see no IOException
			// from this block.
			throw new Error("Error copying database");
		}
	}

	/**
	 * Check if the database already exist
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase(String sSubpath, String sDBFileName){
		SQLiteDatabase checkDB = null;
		boolean bSuccess = true;
		
		try{
			String FILE_PATH = FileLib.getExternalDataFileDir(myContext);
			String sSubpathOrEmpty = sSubpath;						
			// Uses the same path rule as copyDataBase: an empty subpath means the external
			// directory itself.
			if(sSubpath.length()>0)
				sSubpathOrEmpty = FILE_PATH + "/" + sSubpathOrEmpty;
			else
				sSubpathOrEmpty = FILE_PATH;
			
			String myPath = sSubpathOrEmpty + "/" + sDBFileName;
			// Opening read-only creates nothing, so a missing or unreadable file raises
			// SQLiteException instead of leaving an empty database behind.
			checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
		}catch(SQLiteException e){
			//database does't exist yet.
			bSuccess = false;
		}

		if(checkDB != null){
			checkDB.close();
		}
		// Returns true only when the open succeeded; the handle is closed at once because it is
		// used only as a probe.
		return (checkDB == null ? false : bSuccess);
	}

	/**
	 * Copies the database from the assets folder into the external data folder.
	 * This is done by transfering bytestream.
	 */
	private void copyDataBase(String sSourceDBFileName, String sSubPath, String sTargetDBFileName) throws IOException{
		/*---open your local db as the input stream---*/
		InputStream myInput = myContext.getAssets().open(sSourceDBFileName);

		/*---open the empty db as the output stream---*/
		String FILE_PATH = FileLib.getExternalDataFileDir(myContext);

		String sSubPathOrEmpty = sSubPath;						
		// The subpath directory must already exist, or FileOutputStream throws
		// FileNotFoundException, which createDataBase turns into an Error.
		if(sSubPath.length()>0)
			sSubPathOrEmpty = FileLib.getExternalDataFileDir(myContext) + "/" + sSubPathOrEmpty;
		else
			sSubPathOrEmpty = FILE_PATH;


		String outFileName = sSubPathOrEmpty + "/" + sTargetDBFileName;

		// FileOutputStream truncates an existing target, so an outdated file is fully replaced
		// instead of appended to.
		OutputStream myOutput = null;
		try {
			myOutput = new FileOutputStream(outFileName);

			/*---transfer bytes from the input file to the output file---*/
			byte[] buffer = new byte[665600];
			int length;
			// Copies in buffer-sized chunks until read returns -1 at the end of the asset.
			while ((length = myInput.read(buffer))>0){
				myOutput.write(buffer, 0, length);
			}
			myOutput.flush();
		} finally {
			/*---close the streams, also when the copy fails ---*/
			if (myOutput != null)
				myOutput.close();
			myInput.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}	
}
