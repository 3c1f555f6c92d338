/*
 * The settings the screens read: font size ("fontSize" 0 to 2), speech speed ("PlaySpeed" 0 to
 * 10) and the translation dictionary of the current direction. Closing saves them and sends
 * result 1, with "LanguageOrDictChanged", through the ResultReceiver in argument "Receiver".
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.selvilia.oteklibrary2.GlobalConstants;

/**
 * Shows the saved font size, speech speed and translation dictionary of MyEngine's current
 * direction, and saves whatever is on screen however the dialog closes. The spinner lists the
 * general dictionary and then the direction's own dictionaries; m_iDictIndexes maps each spinner
 * position back to a dictionary index. A changed dictionary gets its path set through TranswhizLib
 * before its index is stored. The caller must pass a ResultReceiver under "Receiver"; it is sent
 * result 1.
 */
public class TransSettingDialogFragment extends DialogFragment {
	private SeekBar seekFontSize;
	private SeekBar seekPlaySpeed;
	private Spinner spinnerDict;
	/**
	 * Dictionary index of each spinner position: 0 (general) first, then lang<N>_prodict_indexes.
	 */
	private int[] m_iDictIndexes;
	/**
	 * The dictionary index saved when the dialog opened; onDismiss compares the choice against it
	 * to tell whether the dictionary changed.
	 */
	private int m_iDictIndex;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity thisActivity = getActivity();
		SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
		View view = thisActivity.getLayoutInflater().inflate(R.layout.transsetting, null);
		seekFontSize = view.findViewById(R.id.seekFontSize);
		seekPlaySpeed = view.findViewById(R.id.seekPlaySpeed);
		spinnerDict = view.findViewById(R.id.spinnerDict);
		seekFontSize.setProgress(settings.getInt("fontSize", 0));
		// A speed that was never saved starts at 9.
		seekPlaySpeed.setProgress(settings.getInt("PlaySpeed", 9));

		Resources aRes = getResources();
		MyEngine.getInstance();
		String sLang = "lang" + MyEngine.m_iTransLang.toString();
		// The arrays are named by direction, so direction 3 reads lang3_prodict_names and
		// lang3_prodict_indexes. The index array needs at least as many entries as the name array.
		String[] sProDictNames = aRes.getStringArray(aRes.getIdentifier(sLang + "_prodict_names", "array", thisActivity.getPackageName()));
		int[] iProDictIndexes = aRes.getIntArray(aRes.getIdentifier(sLang + "_prodict_indexes", "array", thisActivity.getPackageName()));
		String[] sDictNames = new String[sProDictNames.length + 1];
		// Position 0 keeps the array's default 0, the index of the general dictionary.
		m_iDictIndexes = new int[sDictNames.length];
		sDictNames[0] = aRes.getString(R.string.generaldict);
		for (int i = 0; i < sProDictNames.length; i++) {
			sDictNames[i + 1] = sProDictNames[i];
			m_iDictIndexes[i + 1] = iProDictIndexes[i];
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(thisActivity, android.R.layout.simple_spinner_item, sDictNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDict.setAdapter(adapter);
		m_iDictIndex = settings.getInt(String.format(GlobalConstants.kTransProDictKey, MyEngine.m_iTransLang), 0);
		// If the saved index is not listed, the spinner stays at position 0. Closing then picks
		// index 0, which differs from the saved one and counts as a change.
		for (int i = 0; i < m_iDictIndexes.length; i++) {
			if (m_iDictIndexes[i] == m_iDictIndex)
				spinnerDict.setSelection(i);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
		builder.setTitle(R.string.setting);
		builder.setView(view);
		// The OK button only closes the dialog; the saving happens in onDismiss, which also runs
		// on back or an outside tap.
		builder.setPositiveButton(R.string.ok, null);
		return builder.create();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		Activity thisActivity = getActivity();
		SharedPreferences.Editor editor = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE).edit();
		editor.putInt("fontSize", seekFontSize.getProgress());
		editor.putInt("PlaySpeed", seekPlaySpeed.getProgress());
		int iDictIndex = m_iDictIndexes[spinnerDict.getSelectedItemPosition()];
		boolean bDictChanged = (iDictIndex != m_iDictIndex);
		if (bDictChanged) {
			new TranswhizLib(thisActivity).setProfDictPath(thisActivity, MyEngine.m_iTransLang, iDictIndex, 1);
			editor.putInt(String.format(GlobalConstants.kTransProDictKey, MyEngine.m_iTransLang), iDictIndex);
		}
		editor.commit();

		Bundle resultData = new Bundle();
		resultData.putBoolean("LanguageOrDictChanged", bDictChanged);
		// Without a "Receiver" argument this call fails.
		ResultReceiver receiver = getArguments().getParcelable("Receiver");
		receiver.send(1, resultData);
		super.onDismiss(dialog);
	}
}
