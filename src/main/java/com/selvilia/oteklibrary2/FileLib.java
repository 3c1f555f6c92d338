/*
 * File helpers shared by the libraries.
 */
package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Environment;

public class FileLib {

	/**
	 * Returns the app's external files directory without a trailing "/", or the internal files
	 * directory when the storage is removed or the directory can't be had.
	 */
	public static String getExternalDataFileDir(Context aContext)
	{
		String sPath = aContext.getFilesDir().getPath();
		try
		{
			if (Environment.getExternalStorageState().equals("removed"))
				return sPath;
			sPath = aContext.getExternalFilesDir(null).getAbsolutePath();
		}catch (Exception exception)
		{
		}
		return sPath;
	}
}
