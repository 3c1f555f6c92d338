/*
 * Lists the saved pairs of TransResult<N>.xml of the current direction, newest last. The tapped
 * item is kept under "TranslationResultLastIndex" and the scroll place under
 * "SavedTranslationScrollPositionLang<N>"; the screens reset both after each save.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Xml;

import androidx.fragment.app.DialogFragment;

import java.io.FileInputStream;

public class SavedTranslationDialog extends DialogFragment {
	private SharedPreferences m_settings;
	private String m_sScrollKey;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity thisActivity = getActivity();
		m_settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		MyEngine.getInstance();
		m_sScrollKey = String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang);

		// A missing file lists nothing; a damaged one lists the pairs read before the error.
		TransResultXMLHandler transResultXMLHandler = new TransResultXMLHandler();
		try (FileInputStream fis = new FileInputStream(thisActivity.getFilesDir().getPath() + "/TransResult" + MyEngine.m_iTransLang.toString() + ".xml")) {
			Xml.parse(fis, Xml.Encoding.UTF_8, transResultXMLHandler);
		} catch (Exception e) {
		}
		TranslationResults tResults = transResultXMLHandler.getResult();
		final String[] sItems = new String[tResults.arraySource.size()];
		for (int i = 0; i < sItems.length; i++)
			sItems[i] = tResults.arraySource.get(i) + "\n" + tResults.arrayTrans.get(i);

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(R.string.saved);
		builder.setSingleChoiceItems(sItems, m_settings.getInt("TranslationResultLastIndex", -1), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_settings.edit().putInt("TranslationResultLastIndex", which).commit();
			}
		});
		builder.setNegativeButton(R.string.ok, null);
		final AlertDialog dialog = builder.create();
		// Without a kept place the list opens at its newest pair.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialogInterface) {
				dialog.getListView().setSelection(m_settings.getInt(m_sScrollKey, sItems.length - 1));
			}
		});
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		m_settings.edit().putInt(m_sScrollKey, ((AlertDialog) dialog).getListView().getFirstVisiblePosition()).commit();
		super.onDismiss(dialog);
	}
}
