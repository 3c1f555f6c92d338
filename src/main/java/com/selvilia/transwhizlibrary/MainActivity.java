/*
 * The start: sets the paths the library reads, puts the data files in place, reads the speech
 * languages of the device and shows the pinyin and the conversion screens, with a button for
 * each. The screens' messages (DataPassListener) are handled here.
 */
package com.selvilia.transwhizlibrary;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.FileLib;
import com.selvilia.oteklibrary2.GlobalConstants;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements DataPassListener {
	/**
	 * iPinyinUsedType of TranswhizUserDatabase.createDataBase: 1 uses the traditional Chinese
	 * pinyin database.
	 */
	static final int kPinyinUsedType = 1;
	static final String kWordDBName = "TranswhizDict.sqlite";
	/**
	 * The speech languages looked for, and the codes readText maps them to.
	 */
	static final Locale[] kTTSLocales = {Locale.CHINESE, Locale.ENGLISH, Locale.JAPANESE};
	static final int[] kTTSLanguages = {1002, GlobalConstants.ENGLISH_LANGUAGE, GlobalConstants.JAPANESE_LANGUAGE};

	private TextToSpeech m_tts;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TranswhizUtilities.m_MainActivity = this;
		TranswhizUtilities.m_iAppTransLanguage = getResources().getInteger(R.integer.default_translang);
		// What the screens take from the window height when they size their editors.
		float fDensity = getResources().getDisplayMetrics().density;
		TranswhizUtilities.m_iTabHeight = (int) (getResources().getDimension(R.dimen.screen_buttons_height) / fDensity);
		int iStatusBarId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (iStatusBarId > 0)
			TranswhizUtilities.m_iStatusBarInDp = (int) (getResources().getDimension(iStatusBarId) / fDensity);
		TranswhizUtilities.isPad = getResources().getConfiguration().smallestScreenWidthDp >= 600;

		String sDataDir = FileLib.getExternalDataFileDir(this);
		TranswhizUtilities.m_sUserDBPath = sDataDir + "/UserData";
		TranswhizUtilities.DBPinyinInStorage = "PinyinTCh.sqlite";
		TranswhizUtilities.FILE_PATH = sDataDir + "/";
		MyEngine.m_sWordDBPath = getDatabasePath(kWordDBName).getPath();
		new File(TranswhizUtilities.m_sUserDBPath).mkdirs();
		try {
			new TranswhizUserDatabase(this).createDataBase(kPinyinUsedType);
		} catch (IOException e) {
			throw new Error("Unable to create the databases");
		}

		m_tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				readTTSLanguages();
			}
		});

		setContentView(R.layout.main);
		findViewById(R.id.btnPinyinScreen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showScreen(new ChineseToPinyin());
			}
		});
		findViewById(R.id.btnConvertScreen).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showScreen(new TCSCConvert());
			}
		});
		if (savedInstanceState == null)
			showScreen(new ChineseToPinyin());
	}

	@Override
	protected void onDestroy() {
		m_tts.shutdown();
		super.onDestroy();
	}

	private void showScreen(Fragment screen) {
		getSupportFragmentManager().beginTransaction().replace(R.id.layoutScreen, screen).commit();
	}

	/**
	 * Lists in TranswhizUtilities.arrayTTSEngine the languages the device's speech engine has.
	 */
	private void readTTSLanguages() {
		TranswhizUtilities.arrayTTSEngine.clear();
		for (int i = 0; i < kTTSLocales.length; i++) {
			if (m_tts.isLanguageAvailable(kTTSLocales[i]) >= TextToSpeech.LANG_AVAILABLE) {
				TTSEngineData engineData = new TTSEngineData();
				engineData.iLanguage = kTTSLanguages[i];
				TranswhizUtilities.arrayTTSEngine.add(engineData);
			}
		}
	}

	@Override
	public void passData(String tag, String card, String data, String requestType, Bundle itemResultDetail) {
		if (data.equals("LOAD_ENGINE")) {
			new TranswhizLib(this).loadEngine(this, Integer.parseInt(requestType));
		} else if (data.equals("CHECK_TTS")) {
			readTTSLanguages();
		} else if (data.equals("SAVE_LAST_FUNC_INDEX")) {
			SharedPreferences.Editor editor = getSharedPreferences("TranswhizPrefsFile", MODE_PRIVATE).edit();
			editor.putString("LastFuncIndex", requestType);
			editor.commit();
		}
	}
}
