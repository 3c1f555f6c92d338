/*
 * Provides a screen fragment that converts Chinese text between two scripts, with the direction
 * held in m_iTransLanguage as 9 or 10. The conversion runs through TranswhizUtilities on a
 * background thread, and the result appears in a second editor. The editor heights are computed
 * from the screen, status, tab, ad and navigation bar sizes, and are recomputed when ads load or,
 * on tablets, when the configuration changes. The last source and result text and the chosen
 * direction live in the preferences file TranswhizPrefsFile: they are written in onStop and by the
 * language toggle, and restored in onCreateView. The fragment also offers chunked text-to-speech
 * reading, an email-sharing dialog, saving of line-paired results to an XML file, and a
 * ProgressThread that builds pinyin output and reports percentages to a Handler; thisActivity, set
 * in onAttach, must be present before onCreateView and every listener runs.
 */
package com.selvilia.transwhizlibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Implements DataPassListener so the host can report ad events; TranswhizUtilities.m_MainActivity
 * is cast to the same interface without a check, so it must implement it too.
 */
public class TCSCConvert extends Fragment implements DataPassListener {
    private Button btnTrans;
    private Button btnClear;
    private Button btnCopyTranslation;
    private EditText txtSrc;
    private EditText txtTrans;

    /**
     * Preference key for the conversion direction; onCreateView reads it with a default of 9, and
     * ChangeTransLang writes it.
     */
    final static String LAST_TCSC_CONVERT_LANGUAGE_KEY = "LastTCSCConvertLanguage";

    private ImageButton btnChangeLang;
    private Button btnSave;
    private Button btnSeeSavedTranslation;
    private Button btnMailTranslation;
    private Button btnSetting;

    /**
     * Direction passed straight to TraditionalSimplifedChineseConversion; ChangeTransLang only
     * ever stores 9 or 10, and SetLanguageTitle treats every value other than 10 alike.
     */
    private int m_iTransLanguage;

    /**
     * Static, so the text handed to the worker thread in clickTranslate is shared by every
     * instance of this fragment and is read by the worker instead of the editor.
     */
    static String sOriginalText = "";
    /**
     * Written by the worker thread or by ProgressThread, then read on the UI thread in the posted
     * Runnable; static like sOriginalText.
     */
    static String sTranslationText = "";
    private boolean m_bActivityIsVisible;
    /**
     * Chooses the pinyin path in ProgressThread.run; toggled by clickPinyin, which also stores it
     * as ShowPinyin.
     */
    private boolean bPinyinChecked      = false;

    private Dialog mailTranslationDialog;

    private boolean bAutoDetectTransLang = true;

    private boolean bJustChangeLanguage = false;

    /**
     * Font-size choice last applied; -1 matches none of the stored values 0, 1 or 2, so the first
     * onResume always sets the text size.
     */
    private int m_iFontSize = -1;
    private boolean bSeeAlternateTrans = false;
    private boolean bSendMailClicked = false;

    private Activity thisActivity;

    /**
     * Sizes in sp picked in onResume for the stored fontSize values 0, 1 and 2 respectively.
     */
    final int kTranslatorTextViewFontSize = 19;
    final int kTranslatorTextViewFontSizeBigger = 20;
    final int kTranslatorTextViewFontSizeBiggest = 21;

    /**
     * Pixel height per editor after removing title bar, button bar, tab bar and a 31 dp margin,
     * halved; set by computeEditorWindowSize.
     */
    private int m_iNormalWindowHeight;
    private int m_iScreenWidth;
    private int m_iScreenHeight = 480;
    int m_iTitleBarHeight = 0;
    int m_iScrollbarHeight = 0;

    final int kNormalWindowHeight = 156;
    final int kMinimizeWindowHeight = 38;
    final int kEnlargedWindowHeight = 270;

    RelativeLayout layoutButtonBar;
    TextView labelTitle;
    ImageView leftBoundView;
    ImageView rightBoundView;
    HorizontalScrollView scrollView;
    HorizontalScrollView scrollViewButton;

    //progress status
    static ProgressDialog progressDialog;
    static final int PROGRESS_DIALOG = 0;
    static ProgressThread progressThread;
    Handler handler;
    Handler getTaggedSourceHandler;

    public TCSCConvert() {
        // Required empty public constructor
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final OtekLib lib = new OtekLib(thisActivity);

        lib.getDisplayLanguage();

        View sourceView = inflater.inflate(R.layout.tcscconvert, container, false);

        // Keeps the soft keyboard hidden when the fragment's window first appears.
        thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Views must be bound before listeners are attached and before any sizing, since those
        // later steps dereference the view fields.
        findViews(sourceView);
        setViewListeners();

        // Tablets get a button bar background scaled to the screen width; phones keep the layout's
        // own background.
        if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();
        }

        computeEditorWindowSize();

        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        // Restores the conversion direction; 9 is used when nothing was saved yet, so the title
        // then shows language_tc_sc.
        m_iTransLanguage = settings.getInt(LAST_TCSC_CONVERT_LANGUAGE_KEY, GlobalConstants.T_CHINESE_TO_S_CHINESE_TRANS);

        computeEditorWindowSize();
        // setEditorWindowSize works from dp values of its own rather than from
        // m_iNormalWindowHeight.
        setEditorWindowSize();
        switchSourceWindowSize();

        m_bActivityIsVisible = true;

        // Both scroll hint arrows start hidden; the scroll listener set in findViews shows them
        // once the button row scrolls.
        leftBoundView.setVisibility(View.INVISIBLE);
        rightBoundView.setVisibility(View.INVISIBLE);

        // The init callback is empty, so nothing records whether the engine became ready; readText
        // only checks that myTTS is not null.
        myTTS = new TextToSpeech(thisActivity, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
            }
        });

        // Restores the text saved in onStop; only the source key is checked, so the result editor
        // gets an empty string if its own key is absent.
        if (settings.contains("LastTCSCConvertSent")) {
            String lastSent = settings.getString("LastTCSCConvertSent", "");
            txtSrc.setText(lastSent);
            String lastTrans = settings.getString("LastTCSCConvertTrans", "");
            txtTrans.setText(lastTrans);
        }

        return sourceView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the context is not an Activity, thisActivity stays null, and every later use of it
        // depends on that.
        if (context instanceof Activity) {
            thisActivity = (Activity) context;
        }
    }

    @Override
    public void onStop() {
        // Speech is stopped first so reading does not continue after the fragment stops.
        stopRead();

        // txtSrc is null when onCreateView never ran, so there is nothing to save; commit writes
        // synchronously, so the text is stored before super.onStop runs.
        if (txtSrc != null) {
            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            final SharedPreferences.Editor prefsPrivateEditor = settings.edit();
            prefsPrivateEditor.putString("LastTCSCConvertSent", txtSrc.getText().toString());
            prefsPrivateEditor.putString("LastTCSCConvertTrans", txtTrans.getText().toString());
            prefsPrivateEditor.commit();

        }

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // The speech engine made in onCreateView goes with its view.
        myTTS.shutdown();
        super.onDestroyView();
    }

    /**
     * Computes m_iNormalWindowHeight in pixels. For example, a 1920 px tall display with a 168 px
     * title bar, a 150 px button bar, a tab height of 0 and density 3 (31 dp is 93 px) gives (1920
     * - 168 - 150 - 0 - 93) / 2 = 754.
     */
    private void computeEditorWindowSize() {
        Display display = (thisActivity.getWindowManager()).getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        m_iScreenWidth = display.getWidth();
        m_iScreenHeight = display.getHeight();
        int iTabHeight = TranswhizUtilities.m_iTabHeight;

        m_iTitleBarHeight = (int) this.getResources().getDimension(R.dimen.navigation_bar_height);
        m_iScrollbarHeight = (int)this.getResources().getDimension(R.dimen.translate_control_button_bar_height);

        m_iNormalWindowHeight = (m_iScreenHeight - m_iTitleBarHeight - m_iScrollbarHeight - iTabHeight - (int)(metrics.density * 31)) / 2;
    }

    /**
     * Binds the layout widgets and wires the two scroll hint arrows; every id must exist in
     * R.layout.tcscconvert, or the later calls on these fields see null.
     */
    private void findViews(View sourceView) {
        btnTrans = sourceView.findViewById(R.id.btnTrans);
        btnClear = sourceView.findViewById(R.id.btnClear);
        btnCopyTranslation = sourceView.findViewById(R.id.btnCopyTranslation);
        txtSrc = sourceView.findViewById(R.id.txtSrc);
        txtTrans = sourceView.findViewById(R.id.txtTrans);
        btnChangeLang = sourceView.findViewById(R.id.btnChangeLang);
        btnSave = sourceView.findViewById(R.id.btnSave);
        btnSeeSavedTranslation = sourceView.findViewById(R.id.btnSeeSavedTranslation);
        btnMailTranslation = sourceView.findViewById(R.id.btnMailTranslation);
        btnSetting = sourceView.findViewById(R.id.btnSetting);

        layoutButtonBar = sourceView.findViewById(R.id.layoutButtonBar);
        labelTitle = sourceView.findViewById(R.id.labelTitle);

        scrollViewButton = sourceView.findViewById(R.id.scrollviewButton);
        leftBoundView = sourceView.findViewById(R.id.leftBoundView);
        rightBoundView = sourceView.findViewById(R.id.rightBoundView);
        leftBoundView.setOnClickListener(clickLeftBoundView);
        rightBoundView.setOnClickListener(clickRightBoundView);

        final ViewTreeObserver vto = scrollViewButton.getViewTreeObserver();

        // Fires on every scroll change in the view tree, so each call reads the button row's
        // current offset afresh.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Skips the update before the row has been laid out, while its width is still
                // zero.
                if (scrollViewButton.getWidth() <= 0) return;

                int x = scrollViewButton.getScrollX();

                // The left arrow appears once the row is scrolled more than 1 px from its start.
                if (x > 1) {
                    leftBoundView.setVisibility(View.VISIBLE);
                }else{
                    leftBoundView.setVisibility(View.INVISIBLE);
                }

                // The right arrow stays visible while more than 1 px of scroll remains. For
                // example, a 900 px content row in a 600 px view can scroll to 300, so the arrow
                // shows for x below 299.
                if (x < scrollViewButton.getChildAt(0).getMeasuredWidth() -  scrollViewButton.getWidth() - 1) {
                    rightBoundView.setVisibility(View.VISIBLE);
                }else{
                    rightBoundView.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Wires the buttons of this layout to their click handlers.
     */
    private void setViewListeners() {
        btnTrans.setOnClickListener(clickTranslate);
        btnChangeLang.setOnClickListener(clickChangeLang);
        btnClear.setOnClickListener(clickClear);
        btnCopyTranslation.setOnClickListener(clickCopyTranslation);
        btnSave.setOnClickListener(clickSave);
        btnSeeSavedTranslation.setOnClickListener(clickSeeSavedTranslation);
        btnMailTranslation.setOnClickListener(clickMailTranslation);
        btnSetting.setOnClickListener(clickSetting);
    }

    /**
     * Request code compared in onActivityResult to relay the result to the main activity as
     * CHECK_TTS.
     */
    final int MY_TTS_CHECK_CODE = 1;

    /**
     * Returns early when the fragment is detached or its activity has no window, then stops speech
     * only if something is speaking.
     */
    private void stopRead() {
        if (getActivity() == null) return;

        if (getActivity().getWindow() == null) return;
        if (myTTS != null && myTTS.isSpeaking()) {
            myTTS.stop();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result for MY_TTS_CHECK_CODE, whatever its resultCode, is forwarded to the main
        // activity.
        if (requestCode == MY_TTS_CHECK_CODE) {
            DataPassListener activity = (DataPassListener) TranswhizUtilities.m_MainActivity;
            activity.passData("Dictionary", "", "CHECK_TTS", "", null);
        }

        // After a successful return from the reading activity with text still queued, this waits
        // one second on the calling thread and then speaks the next chunk in m_iReadLanguage.
        if (requestCode == READ_TEXT_ACTIVITY_ID && resultCode == Activity.RESULT_OK) {
            if (m_sTextToRead.length() > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                readText(m_iReadLanguage);
            }
        }
    }

    final int READ_TEXT_ACTIVITY_ID = 111;
    /**
     * Text not yet spoken; each readText call cuts one chunk from its front.
     */
    private String m_sTextToRead = "";
    private int m_iReadLanguage = 0;

    /**
     * Cuts one chunk off the front of m_sTextToRead and queues it for speech. A chunk is at most
     * 120 characters, or 600 for language 1, and ends at the last line break, tab, sentence mark,
     * or period followed by a space, tab or the chunk end. For example, with 300 characters in
     * language 0 and a period followed by a space at index 80 as the last break before 120, the
     * first 81 characters are spoken and 219 remain.
     */
    private void readText(int language) {
        if (m_sTextToRead.length() <= 0) return;
        if (myTTS == null) return;

        int iMaxLetters = 120;
        if (language == GlobalConstants.ENGLISH_LANGUAGE) {
            iMaxLetters = 600;
        }
        String sOne;
        if (m_sTextToRead.length() > iMaxLetters) {
            String sPart = m_sTextToRead.substring(0, iMaxLetters);
            char[] chText = sPart.toCharArray();
            int position = -1;
            // search backwards for the last sentence break inside the chunk
            for (int i = sPart.length() - 1; i >= 0; i--) {
                char ch = chText[i];
                if (ch == '\r' || ch == '\n' || ch == '\t') {
                    position = i;
                    break;
                }else if (ch == '!' || ch == '?' || ch == ';' || ch == ':') {
                    position = i;
                    break;
                }else if (ch == '.') {
                    // A period at the chunk's last index counts as a break, since the character
                    // after it lies outside the chunk and cannot be checked.
                    if (i >= sPart.length() - 1) {
                        position = i;
                        break;
                    }
                    char chNext = chText[i+1];
                    if (chNext == ' ' || chNext == '\t') {
                        position = i;
                        break;
                    }
                }

                // Full-width punctuation is only checked for languages other than 1, so for
                // language 1 a chunk breaks only at ASCII marks or at the length limit.
                if (language != GlobalConstants.ENGLISH_LANGUAGE) {
                    if (ch == '。' || ch == '！' || ch == '？' || ch == '；' || ch == '：') {
                        position = i;
                        break;
                    }
                }
            }

            // With no break found, the chunk is cut hard at the limit, so a word or sentence may
            // be split.
            if (position < 0) position = sPart.length() - 1;
            sOne = m_sTextToRead.substring(0, position + 1);
            m_sTextToRead = m_sTextToRead.substring(position + 1);
        }else{
            sOne = m_sTextToRead;
            m_sTextToRead = "";
        }

        // Languages 2 and 3 share the engine entry 1002; 1002 gets Locale.CHINESE, 4 gets
        // Locale.JAPANESE, 1 gets US or UK from SpeechCountry, and everything else gets English.
        int lang = language;
        if (language == GlobalConstants.T_CHINESE_LANGUAGE || language == GlobalConstants.S_CHINESE_LANGUAGE) {
            lang = 1002;
        }
        // Speech happens only when arrayTTSEngine holds an entry for lang; otherwise the chunk has
        // already been removed from m_sTextToRead and nothing is spoken.
        for (int i = 0; i < TranswhizUtilities.arrayTTSEngine.size(); i++) {
            if (TranswhizUtilities.arrayTTSEngine.get(i).iLanguage.intValue() == lang) {
                float fPlaySpeed = 0.35f;

                SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                int iPlaySpeed = settings.getInt("PlaySpeed", DEFAULT_SPEED);
                Locale locale = Locale.ENGLISH;
                if (lang == GlobalConstants.JAPANESE_LANGUAGE) {
                    locale = Locale.JAPANESE;
                }else if (lang == 1002) {
                    locale = Locale.CHINESE;
                }
                // Maps PlaySpeed 0..10 onto a rate of 0.35..1.0; the default 9 gives 0.35 + 9 *
                // 0.65 / 10 = 0.935.
                fPlaySpeed += iPlaySpeed * 0.65f / 10f;

                if (lang == GlobalConstants.ENGLISH_LANGUAGE) {
                    int iSpeechCountry                      = settings.getInt("SpeechCountry", 0);

                    if (iSpeechCountry == 0) {
                        myTTS.setLanguage(Locale.US);
                    }else{
                        myTTS.setLanguage(Locale.UK);
                    }
                }else{
                    myTTS.setLanguage(locale);
                }

                myTTS.setSpeechRate(fPlaySpeed);
                // The listener's onDone posts mUpdateResults, which stops reading; every chunk
                // uses the same id, this fragment's hash code.
                myTTS.setOnUtteranceProgressListener(listener);
                String id = this.hashCode() + "";
                String sTTSText = TranswhizUtilities.replaceSymbolsForTTS(sOne, language);
                // QUEUE_ADD appends after anything already queued instead of interrupting it.
                myTTS.speak(sTTSText, TextToSpeech.QUEUE_ADD, null, id);
                break;
            }
        }
    }

    private boolean isSpeakingOrPlaying() {
        if (myTTS != null && myTTS.isSpeaking()) return true;
        return false;
    }

    /**
     * Created on the thread that constructs the fragment, so the TTS engine's onDone callbacks are
     * moved back onto that thread.
     */
    final Handler mDidFinishTTSHandler = new Handler();

    private void didFinishReadText() {
        stopRead();
    }

    /**
     * Reloads settings that may have changed while another screen was in front, then asks the main
     * activity to load the engine and to record this screen as the last used function.
     */
    @Override
    public void onResume() {
        super.onResume();

        m_bActivityIsVisible = true;

        SharedPreferences globalSettings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        this.bAutoDetectTransLang = globalSettings.getBoolean("AutoDetectTransLang", true);

        this.bSeeAlternateTrans = globalSettings.getBoolean("SeeAlternate", false);

        //depends on the setting variables
        int iSetFontSize = globalSettings.getInt("fontSize", 0);
        // The text size is reset only when the stored choice differs from the one last applied;
        // values other than 0, 1 or 2 fall back to 19 sp.
        if (iSetFontSize != this.m_iFontSize) {
            int fontsize = kTranslatorTextViewFontSize;
            if (iSetFontSize == 0) {
                fontsize = kTranslatorTextViewFontSize;
            }else if (iSetFontSize == 1) {
                fontsize = kTranslatorTextViewFontSizeBigger;
            }else if (iSetFontSize == 2) {
                fontsize = kTranslatorTextViewFontSizeBiggest;
            }
            this.txtSrc.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            this.txtTrans.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
            this.m_iFontSize = iSetFontSize;
        }

        // TranswhizUtilities.m_MainActivity must be set before this fragment resumes.
        final DataPassListener activity = (DataPassListener) TranswhizUtilities.m_MainActivity;
        activity.passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(1), null);
        this.SetLanguageTitle();

        activity.passData("Translate", "", "SAVE_LAST_FUNC_INDEX", "translate", null);
    }

    @Override
    public void onPause() {
        m_bActivityIsVisible = false;
        super.onPause();
    }

    /**
     * Splits the remaining screen height in dp evenly between the two editors. For example, a 640
     * dp screen with a 24 dp status bar, 48 dp tabs, a 50 dp ad and a 56 dp navigation bar gives
     * (640 - 24 - 48 - 50 - 56 - 94) / 2 = 184 dp per editor, where 94 is the fixed 50 + 32 + 12.
     */
    private void setEditorWindowSize() {
        Point size = OtekLib.getScreenSizeInDp(thisActivity);
        float scale = this.thisActivity.getResources().getDisplayMetrics().density;
        int navbar = thisActivity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height);
        // The compound division turns the pixel navigation bar height into dp and truncates the
        // result to an int.
        navbar /= scale;
        int iHeight = (size.y - TranswhizUtilities.m_iStatusBarInDp - TranswhizUtilities.m_iTabHeight - TranswhizUtilities.m_iAdViewHeight - navbar - 50 - 32 - 12) / 2;

        LinearLayout.LayoutParams paramSource = (LinearLayout.LayoutParams)txtSrc.getLayoutParams();
        LinearLayout.LayoutParams paramDest = (LinearLayout.LayoutParams)txtTrans.getLayoutParams();

        // Both editors get the same pixel height; their layout params must be LinearLayout params,
        // or the casts above throw.
        paramSource.height = OtekLib.convDpToPx(thisActivity, iHeight);
        paramDest.height = OtekLib.convDpToPx(thisActivity, iHeight);

        txtSrc.setLayoutParams(paramSource);
        txtTrans.setLayoutParams(paramDest);
    }

    private void switchSourceWindowSize() {
    }

    /**
     * Asks OtekLib for the tablet bar image sized to the full screen width in dp and the bar
     * height in dp.
     */
    private void setButtonBarBackgroundImage() {
        final OtekLib lib = new OtekLib(thisActivity);

        Point size =OtekLib.getScreenSizeInDp(thisActivity);
        float scale = this.thisActivity.getResources().getDisplayMetrics().density;
        int width = size.x;
        int height = (int)(getResources().getDimensionPixelSize(R.dimen.TranslateButtonBarHeight) / scale);
        int background_res = R.drawable.dict_button_bar_bkground_tablet;
        Drawable drawable = lib.getTailoredDrawable(thisActivity, background_res, width, height, 2f);
        layoutButtonBar.setBackground(drawable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only tablets redo the bar background and the editor sizes here.
        if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();

            computeEditorWindowSize();
            setEditorWindowSize();
        }
    }

    /**
     * Toggles between 10 and 9, with any other value becoming 10, then saves the choice at once so
     * it survives a restart, and updates the title.
     */
    private void ChangeTransLang() {
        if (m_iTransLanguage == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS)
            m_iTransLanguage = GlobalConstants.T_CHINESE_TO_S_CHINESE_TRANS;
        else
            m_iTransLanguage = GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS;

        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsPrivateEditor = settings.edit();
        prefsPrivateEditor.putInt(LAST_TCSC_CONVERT_LANGUAGE_KEY, m_iTransLanguage);

        prefsPrivateEditor.commit();

        SetLanguageTitle();
    }

    /**
     * labelTitle shows language_sc_tc for 10 and language_tc_sc for every other value.
     */
    private void SetLanguageTitle() {
        String str = "";
        if (m_iTransLanguage == GlobalConstants.S_CHINESE_TO_T_CHINESE_TRANS) {
            str = getResources().getString(R.string.language_sc_tc);
        }else {
            str = getResources().getString(R.string.language_tc_sc);
        }
        labelTitle.setText(str);
    }

    /**
     * Handles only ad events from the host; both success and failure resize the editors, because
     * setEditorWindowSize subtracts TranswhizUtilities.m_iAdViewHeight.
     */
    @Override
    public void passData(String target, String subject, String data, String dataAlt, Bundle DataBundle) {
        if (data.equalsIgnoreCase("onAdLoaded")) {
            setEditorWindowSize();
        }

        if (data.equalsIgnoreCase("onAdFailedToLoad")) {
            setEditorWindowSize();
        }
    }

    View.OnFocusChangeListener focusChangeOnSourceText = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(final View v, final boolean hasFocus) {
        }
    };

    /**
     * Jumps the button row back to its start; the scroll listener then keeps both arrow states in
     * step.
     */
    private View.OnClickListener clickLeftBoundView = new View.OnClickListener() {
        public void onClick(View v) {
            scrollViewButton.scrollTo(0, 0);
            leftBoundView.setVisibility(View.INVISIBLE);
        }
    };

    private View.OnClickListener clickRightBoundView = new View.OnClickListener() {
        public void onClick(View v) {
            // Maximum scroll offset, content width minus visible width, so the row lands at its
            // end.
            scrollViewButton.scrollTo(scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth(), 0);
            rightBoundView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Copies the source into the static sOriginalText, hides the keyboard, shows a progress dialog
     * and runs the conversion on a new thread; the result reaches the editor through the UI
     * thread.
     */
    private View.OnClickListener clickTranslate = new View.OnClickListener() {
        public void onClick(View v) {

            sOriginalText = txtSrc.getText().toString();

            InputMethodManager imm = (InputMethodManager)thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(txtSrc.getWindowToken(), 0);

            imm.hideSoftInputFromWindow(txtTrans.getWindowToken(), 0);

            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Processing...");
            progressDialog.setCancelable(true);
            progressDialog.setMessage(getResources().getString(R.string.translate));
            // Cancelling only closes the dialog; the worker thread keeps running and still sets
            // the result.
            progressDialog.setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
            progressDialog.show();
            // This click's own dialog, so a worker still running after a cancel closes only its own.
            final ProgressDialog dialog = progressDialog;

            // m_iTransLanguage is read when the worker runs, not when the button is pressed.
            Thread thr = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);
                        final String sResult = transUtil.TraditionalSimplifedChineseConversion(thisActivity, sOriginalText, m_iTransLanguage);
                        sTranslationText = sResult;

                        // Views may only be touched on the UI thread, so dismissal and setText are
                        // posted there.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                txtTrans.setText(sResult);
                            }
                        });
                    } catch (Exception e) {
                        // A failed conversion still closes the dialog.
                        thisActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            });
            thr.start();
        }
    };

    /**
     * Worker that builds sTranslationText from sOriginalText and reports progress percentages to
     * mHandler in a Bundle under total. Its path depends on bPinyinChecked and on the engine's
     * m_iTransLanguage.
     */
    private class ProgressThread extends Thread {
        // Class constants defining state of the thread

        final static int STATE_DONE = 0;
        final static int STATE_RUNNING = 1;

        Handler mHandler;

        // Current state of the thread

        int mState;

        /**
         * Last percentage computed, from 0 to 100.
         */
        int total;

        /**
         * Constructor with an argument that specifies Handler on main thread
         * to which messages will be sent by this thread.
         *  */
        ProgressThread(Handler h) {
            mHandler = h;
        }

        /**
         * Builds the converted text from the source text and reports the
         * progress (0 - 100) to the handler.
         */

        @Override
        public void run() {
            mState = STATE_RUNNING;
            total = 0;

            MyEngine.getInstance();
            // MyEngine.engine is read right after getInstance and must be non-null here.
            OtekTransEngine engine = MyEngine.engine;
            TranswhizUtilities transUtil = new TranswhizUtilities(thisActivity);

            // Total length, used as the progress divisor; when it is zero the loops never run, so
            // no division by zero happens.
            int iAllDataLenCount = sOriginalText.length();
            // arrSplitted[0] is the length of the next chunk to consume; a value of 0 ends the
            // loop and leaves the rest of the text unprocessed.
            int[] arrSplitted    = new int[2];

            sTranslationText  = "";

            int iTransLanguage = engine.m_iTransLanguage;          //current dictionary language

            String unSplitted = sOriginalText;
            int totalCount = unSplitted.length();

            if (bPinyinChecked) {
                // For dictionary languages 4, 8, 3 and 7, each chunk is replaced by its pinyin;
                // other languages take the branch that appends bracketed pinyin after the text.
                if (iTransLanguage == GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS || iTransLanguage == GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS || iTransLanguage == GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS || iTransLanguage == GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS) {
                    while (totalCount > 0) {
                        // A CR LF pair is copied as one line break and consumes two characters.
                        if (unSplitted.charAt(0) == 13 && unSplitted.charAt(1) == 10) {
                            sTranslationText += "\r\n";
                            if (totalCount > 2) {
                                unSplitted = unSplitted.substring(2);
                            }else{
                                unSplitted = "";
                            }
                            totalCount -= 2;
                            continue;
                        }

                        char ch = unSplitted.charAt(0);
                        // Whitespace falls through and is copied below; any other character starts
                        // a chunk.
                        if ((ch == 13) || (ch == 10) || (ch == 0x09) || (ch == 0x20)) {
                        }else{
                            if (arrSplitted[0] == 0) {          //Can't translate this character
                                break;
                            }
                            // Adds one space between consecutive chunks unless the output already
                            // ends in whitespace.
                            if (sTranslationText.length() > 0) {
                                char ch2 = sTranslationText.charAt(sTranslationText.length() - 1);
                                if (ch2 != 0x20 && ch2 != 0x09 && ch2 != 13 && ch2 != 10) {
                                    sTranslationText += " ";
                                }
                            }

                            String s = unSplitted.substring(0, arrSplitted[0]);
                            // Mode 2 of ChineseStrToPinyin is used for every pinyin conversion in
                            // this thread.
                            sTranslationText += transUtil.ChineseStrToPinyin(thisActivity, s, 2);

                            if (totalCount > arrSplitted[0]) {
                                unSplitted = unSplitted.substring(arrSplitted[0]);
                            }else{
                                unSplitted = "";
                            }
                            totalCount -= arrSplitted[0];

                            // Progress is the consumed share of the input. For example, with 50
                            // characters and 20 left, (50 - 20) * 100 / 50 = 60; 100 itself is
                            // held back and sent once after the loop.
                            total = ((iAllDataLenCount - totalCount) * 100) / iAllDataLenCount;
                            if (total < 100) {
                                SendMessage(total);
                            }
                            continue;
                        }

                        if (ch == 13){
                            sTranslationText += "\r";
                        }else if (ch == 10){
                            sTranslationText += "\n";
                        }else if (ch == 0x09)
                            sTranslationText += "\t";
                        else if (ch == 0x20)
                            sTranslationText += " ";

                        if (totalCount > 1) {
                            unSplitted = unSplitted.substring(1);
                        }else{
                            unSplitted = "";
                        }
                        totalCount--;
                    }
                }else {
                    // Text since the last break is held in sSentence and copied to the
                    // output at each break, followed by its pinyin in brackets when it holds any
                    // character above 0x80.
                    String sSentence = "";
                    while (totalCount > 0) {
                        if (unSplitted.charAt(0) == 13 && unSplitted.charAt(1) == 10) {
                            sTranslationText += sSentence;

                            int nLen = sSentence.length();
                            boolean bHasChinese = false;
                            for (int i = 0; i < nLen; i++) {
                                char ch2 = sSentence.charAt(i);
                                if (ch2 > 0x80) {
                                    bHasChinese = true;
                                    break;
                                }
                            }

                            if (bHasChinese) {
                                String sPinyin = transUtil.ChineseStrToPinyin(thisActivity, sSentence, 2);
                                sTranslationText += " [";
                                sTranslationText += sPinyin;
                                sTranslationText += "]";
                            }

                            sTranslationText += "\r\n";
                            if (totalCount > 2) {
                                unSplitted = unSplitted.substring(2);
                            } else {
                                unSplitted = "";
                            }
                            totalCount -= 2;
                            sSentence = "";
                            continue;
                        }

                        char ch = unSplitted.charAt(0);
                        // A lone CR, LF or tab also flushes the pending text, and then the break
                        // itself is copied.
                        if ((ch == 13) || (ch == 10) || (ch == 0x09)) {
                            sTranslationText += sSentence;

                            int nLen = sSentence.length();
                            boolean bHasChinese = false;
                            for (int i = 0; i < nLen; i++) {
                                char ch2 = sSentence.charAt(i);
                                if (ch2 > 0x80) {
                                    bHasChinese = true;
                                    break;
                                }
                            }

                            if (bHasChinese) {
                                String sPinyin = transUtil.ChineseStrToPinyin(thisActivity, sSentence, 2);
                                sTranslationText += " [";
                                sTranslationText += sPinyin;
                                sTranslationText += "]";
                            }

                            if (ch == 13) {
                                sTranslationText += "\r";
                            } else if (ch == 10) {
                                sTranslationText += "\n";
                            } else
                                sTranslationText += "\t";

                            if (totalCount > 1) {
                                unSplitted = unSplitted.substring(1);
                            } else {
                                unSplitted = "";
                            }
                            totalCount--;
                            sSentence = "";
                            continue;
                        }

                        // Spaces are kept in the pending text rather than flushing it, so a line
                        // stays together until the next break.
                        if (ch == 0x20) {
                            sSentence += " ";
                            if (totalCount > 1) {
                                unSplitted = unSplitted.substring(1);
                            } else {
                                unSplitted = "";
                            }
                            totalCount--;
                            continue;
                        }

                        if (arrSplitted[0] == 0) {          //Can't translate this character
                            break;
                        }

                        // Adds a separating space before the next chunk unless the pending text
                        // already ends in whitespace.
                        if (sSentence.length() > 0) {
                            char ch2 = sSentence.charAt(sSentence.length() - 1);
                            if (ch2 != 0x20 && ch2 != 0x09 && ch2 != 13 && ch2 != 10) {
                                sSentence += " ";
                            }
                        }

                        if (totalCount > arrSplitted[0]) {
                            unSplitted = unSplitted.substring(arrSplitted[0]);
                        } else {
                            unSplitted = "";
                        }
                        totalCount -= arrSplitted[0];

                        total = ((iAllDataLenCount - totalCount) * 100) / iAllDataLenCount;
                        if (total < 100) {
                            SendMessage(total);
                        }
                    }
                    // Flushes text still pending when the input ends without a final break.
                    int nLen = sSentence.length();
                    if (nLen > 0) {

                        sTranslationText += sSentence;
                        String sPinyin = "";

                        boolean bHasChinese = false;
                        for (int i=0; i< nLen; i++) {
                            char ch2 = sSentence.charAt(i);
                            if (ch2 > 0x80) {
                                bHasChinese = true;
                                break;
                            }
                        }

                        if (bHasChinese) {
                            sPinyin = transUtil.ChineseStrToPinyin(thisActivity, sSentence, 2);
                            sTranslationText += " [";
                            sTranslationText += sPinyin;
                            sTranslationText += "]";
                        }
                    }
                }
            }else{
                // Without pinyin, whitespace is copied through, and each chunk of arrSplitted[0]
                // characters is consumed with a space separator added to the output.
                while (totalCount > 0) {
                    if (unSplitted.charAt(0) == 13 && unSplitted.charAt(1) == 10) {
                        sTranslationText += "\r\n";
                        if (totalCount > 2) {
                            unSplitted = unSplitted.substring(2);
                        }else{
                            unSplitted = "";
                        }
                        totalCount -= 2;
                        continue;
                    }

                    char ch = unSplitted.charAt(0);
                    if ((ch == 13) || (ch == 10) || (ch == 0x09) || (ch == 0x20)) {
                    }else{
                        if (arrSplitted[0] == 0) {          //Can't translate this character
                            break;
                        }

                        if (sTranslationText.length() > 0) {
                            char ch2 = sTranslationText.charAt(sTranslationText.length() - 1);
                            if (ch2 != 0x20 && ch2 != 0x09 && ch2 != 13 && ch2 != 10) {
                                sTranslationText += " ";
                            }
                        }

                        // When fewer characters remain than the chunk length, the count is clamped
                        // so that subtracting the chunk drops it to zero or below and the loop
                        // ends; for example, 3 left with a chunk of 5 gives 3 - 5 = -2.
                        if (unSplitted.length() < arrSplitted[0]) {
                            totalCount = unSplitted.length();
                        }

                        if (totalCount > arrSplitted[0]) {
                            unSplitted = unSplitted.substring(arrSplitted[0]);
                        }else{
                            unSplitted = "";
                        }
                        totalCount -= arrSplitted[0];

                        total = ((iAllDataLenCount - totalCount) * 100) / iAllDataLenCount;
                        if (total < 100) {
                            SendMessage(total);
                        }
                        continue;
                    }

                    if (ch == 13){
                        sTranslationText += "\r";
                    }else if (ch == 10){
                        sTranslationText += "\n";
                    }else if (ch == 0x09)
                        sTranslationText += "\t";
                    else if (ch == 0x20)
                        sTranslationText += " ";

                    if (totalCount > 1) {
                        unSplitted = unSplitted.substring(1);
                    }else{
                        unSplitted = "";
                    }
                    totalCount--;
                }
            }

            // The final 100 is always sent, so the handler sees completion even when the loop
            // ended early.
            total = 100;
            SendMessage(100);
        }

        public void setState(int state) {
            mState = state;
        }

        /**
         * Each call sends a new Message whose Bundle carries the percentage under the key total;
         * mHandler comes from the constructor.
         */
        private void SendMessage(int nTotal) {
            Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total", nTotal);
            msg.setData(b);
            mHandler.sendMessage(msg);
        }

    }  //progress thread

    /**
     * Only onDone acts; start and error events are ignored.
     */
    UtteranceProgressListener listener = new UtteranceProgressListener() {
        @Override
        public void onStart(String utteranceId){

        }
        @Override
        public void onDone(String utteranceId){
            mDidFinishTTSHandler.post(mUpdateResults);
        }

        @Override
        public void onError(String utteranceId) {
        }

    };

    /**
     * Runs on mDidFinishTTSHandler's thread after each utterance finishes.
     */
    final Runnable mUpdateResults = new Runnable() {
        public void run() {
            didFinishReadText();
        }

    };

    /**
     * Opens TransSettingDialogFragment with a ResultReceiver whose callback runs through the
     * Handler created here. Result code 1 reloads bSeeAlternateTrans and, when
     * LanguageOrDictChanged is true, refreshes the title.
     */
    private View.OnClickListener clickSetting = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentManager fmanager = getFragmentManager();
            FragmentTransaction ft = fmanager.beginTransaction();
            TransSettingDialogFragment newFragment = new TransSettingDialogFragment();
            Bundle bundle = new Bundle();

            ResultReceiver receiver = new ResultReceiver(new Handler()) {
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    if (resultCode == 1) {
                        SharedPreferences pref = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                        bSeeAlternateTrans = pref.getBoolean("SeeAlternate", false);

                        boolean bLanguageDicChanged = resultData.getBoolean("LanguageOrDictChanged", false);
                        if (bLanguageDicChanged) {
                            SetLanguageTitle();
                        }
                    }
                }
            };

            bundle.putParcelable("Receiver", receiver);
            newFragment.setArguments(bundle);

            newFragment.show(ft, "dialog");
        }
    };

    /**
     * Before the mail dialog closes, keeps both subject fields so clickMailTranslation can refill
     * them next time, unless OK was pressed during this dialog session.
     */
    private View.OnClickListener clickDialogCancel = new View.OnClickListener() {
        public void onClick(View v) {
            if (!bSendMailClicked) {
                EditText editTextSubject = mailTranslationDialog.findViewById(R.id.txtSubject);
                m_sSavedSubject = editTextSubject.getText().toString();

                EditText editTextTranslation = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
                m_sSavedSubjectTranslation = editTextTranslation.getText().toString();
            }

            mailTranslationDialog.dismiss();
        }
    };

    private String m_sSavedSubject = "";
    private String m_sSavedSubjectTranslation = "";

    public void onInit(int status) {

    }

    /**
     * Created in onCreateView; readText, stopRead and isSpeakingOrPlaying all check it for null
     * first.
     */
    private TextToSpeech myTTS = null;
    /**
     * Default PlaySpeed on a 0 to 10 scale, turned into a speech rate in readText.
     */
    private final static int DEFAULT_SPEED = 9;

    /**
     * Builds the subject from the translated subject field and the message from the result editor.
     * When the switch is on and a part is non-empty, the original string, the source text and a
     * closing bracket are appended to that part.
     */
    private View.OnClickListener clickDialogOk = new View.OnClickListener() {
        public void onClick(View v) {
            String txtSubject = ((EditText)mailTranslationDialog.findViewById(R.id.txtSubjectTrans)).getText().toString();
            // Line breaks in the subject become spaces.
            txtSubject = txtSubject.replace("\n", " ");
            String txtMessage = txtTrans.getText().toString();

            SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);
            boolean bAddOriginal = switchWithSource.isChecked();

            if (bAddOriginal) {
                if (txtSubject.length() > 0) {
                    txtSubject += getResources().getString(R.string.original);
                    txtSubject += ((EditText) mailTranslationDialog.findViewById(R.id.txtSubject)).getText().toString().replace("\n", " ");

                    txtSubject += "]";
                }
                if (txtMessage.length() > 0) {
                    txtMessage += getResources().getString(R.string.original);
                    txtMessage += txtSrc.getText();

                    txtMessage += "]";
                }
            }

            // Marks that OK was pressed, so a later cancel does not keep the subject fields.
            bSendMailClicked = true;

            // Shares through a chooser with MIME type text/plain and an EXTRA_EMAIL array holding
            // one empty address; the mail dialog itself stays open.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("text/plain");
            String[] TO = {""};
            i.putExtra(android.content.Intent.EXTRA_EMAIL, TO);
            i.putExtra(Intent.EXTRA_SUBJECT, txtSubject);
            i.putExtra(Intent.EXTRA_TEXT, txtMessage);

            // Tells TranswhizUtilities that an external activity is being started.
            TranswhizUtilities.m_bRunningActivity = true;
            startActivity(Intent.createChooser(i, getResources().getString(R.string.sendtranslation)));
        }
    };

    /**
     * Clears both subject fields in the open dialog; the copies kept by clickDialogCancel are not
     * touched.
     */
    private View.OnClickListener clickDialogClear = new View.OnClickListener() {
        public void onClick(View v) {
            EditText editText = mailTranslationDialog.findViewById(R.id.txtSubject);
            editText.setText("");

            editText = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
            editText.setText("");

        }
    };

    private View.OnClickListener clickDialogTranslate = new View.OnClickListener() {
        public void onClick(View v) {

        }
    };

    /**
     * Clears both editors; the stored preferences keep the old text until the next onStop.
     */
    private View.OnClickListener clickClear = new View.OnClickListener() {
        public void onClick(View v) {
            txtSrc.setText("");
            txtTrans.setText("");
        }
    };

    private View.OnClickListener clickCopyTranslation = new View.OnClickListener() {
        public void onClick(View v) {
                // Copies the result editor text to the clipboard as a plain-text clip.
                ClipboardManager clipboard = (ClipboardManager) thisActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("label", txtTrans.getText());
                clipboard.setPrimaryClip(clip);
        }
    };

    /**
     * Appends the source and result editors to the XML file for the current MyEngine.m_iTransLang,
     * one item per source line paired with the result line taken at the same step; with both
     * editors empty, a notice is shown instead.
     */
    private View.OnClickListener clickSave = new View.OnClickListener() {
        public void onClick(View v) {
            String txtSaveSrc = txtSrc.getText().toString();
            String txtSaveTrans = txtTrans.getText().toString();

            if ((txtSaveSrc.length() > 0) || (txtSaveTrans.length() > 0)) {
				try {
					String szDicPath = thisActivity.getFilesDir().getPath() + "/";
					String fileName;

					MyEngine.getInstance();
					fileName = szDicPath + "TransResult" + MyEngine.m_iTransLang.toString() + ".xml";

                    TranslationResults resultsList;
					File file = new File(fileName);

                    // An existing file is parsed first so new items are appended to the earlier
                    // ones; a parse error is ignored, and the handler's result is used as it
                    // stands.
                    if (file.exists()) {
						FileInputStream fIn = new FileInputStream(fileName);

						TransResultXMLHandler transResultXMLHandler = new TransResultXMLHandler();

						try { Xml.parse(fIn, Xml.Encoding.UTF_8, transResultXMLHandler); }
						catch (Exception ex) {  }

						fIn.close();

                        resultsList = transResultXMLHandler.getResult();
					}else{
                        resultsList = new TranslationResults();
					}
                    int len;
                    String s;
					// Each pass takes the next source line and pairs it with the result's first
					// line when that line is non-empty, or with an empty string otherwise. For
					// example, source A\nB and result a\nb add (A, a) here and (B, b) after the
					// loop.
					while ((len = txtSaveSrc.indexOf("\n")) >= 0) {
						if (len > 0) {
							String s2 = txtSaveSrc.substring(0, len);
							if (len + 1 < txtSaveSrc.length()) {
								txtSaveSrc = txtSaveSrc.substring(len + 1);
							}else{
								txtSaveSrc = "";
							}

							int len2 = txtSaveTrans.indexOf("\n");
							if (len2 >= 0 && len2 > 0) {
								s = txtSaveTrans.substring(0, len2);
								if (len2 + 1 < txtSaveTrans.length()) {
									txtSaveTrans = txtSaveTrans.substring(len2 + 1);
								}else{
									txtSaveTrans = "";
								}
							}else{
								s = "";
							}
							resultsList.AddItem(s2, s);

							TranswhizUtilities.sLastSavedSourceSent = s2;
							TranswhizUtilities.sLastSavedTransSent = s;

						}else{  //only "\n"
							// A blank source line is dropped, and one leading line break is
							// dropped from the result only if the result starts with one, which
							// keeps the two texts in step.
							if (txtSaveSrc.length() > 1) {
								txtSaveSrc = txtSaveSrc.substring(1);
							}else{
								txtSaveSrc = "";
							}

							int len2 = txtSaveTrans.indexOf("\n");
							if (len2 >= 0 && len2 == 0) {
								if (txtSaveTrans.length() > 1) {
									txtSaveTrans = txtSaveTrans.substring(1);
								}else{
									txtSaveTrans = "";
								}
							}
						}
					}

                    // Text after the last source line break is added as a final pair.
                    if ((txtSaveSrc.length() > 0) || (txtSaveTrans.length() > 0)) {
                        resultsList.AddItem(txtSaveSrc, txtSaveTrans);
                        TranswhizUtilities.sLastSavedSourceSent = txtSaveSrc;
                        TranswhizUtilities.sLastSavedTransSent = txtSaveTrans;
                    }

                    resultsList.SaveToFile(thisActivity, fileName);
                    resultsList.Close();

					SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
					SharedPreferences.Editor prefsPrivateEditor = settings.edit();

					// Every successful save sets TranslationResultLastIndex to -1.
					prefsPrivateEditor.putInt("TranslationResultLastIndex", -1);
					prefsPrivateEditor.commit();

					Toast.makeText(v.getContext(), getResources().getString(R.string.savingcompleted), Toast.LENGTH_SHORT).show();
				} catch (IOException e) {
					// Any IOException while reading or writing is told to the user.
					Toast.makeText(v.getContext(), getResources().getString(R.string.savingfailed), Toast.LENGTH_SHORT).show();
				}
            } else {
                // With nothing to save, an alert is shown and the method returns before the scroll
                // position key is removed.
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
                alertDialog.setTitle("");
                alertDialog.setMessage(v.getResources().getString(R.string.nosentencetosave));
                DialogInterface.OnClickListener clickDialogOK = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int arg1) {
                    }
                };
                alertDialog.setNeutralButton(R.string.ok, clickDialogOK);
                alertDialog.show();
                return;
            }

            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = settings.edit();
            // Removes the stored scroll position of the saved list, keyed by
            // MyEngine.m_iTransLang.
            prefsPrivateEditor.remove(String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang));
            prefsPrivateEditor.commit();
        }
    };

    /**
     * Shows SavedTranslationDialog through the fragment manager under the tag dialog.
     */
    private View.OnClickListener clickSeeSavedTranslation = new View.OnClickListener() {
        public void onClick(View v) {
            FragmentManager fmanager = getFragmentManager();
            FragmentTransaction ft = fmanager.beginTransaction();
            SavedTranslationDialog newFragment = new SavedTranslationDialog();
            newFragment.show(ft, "dialog");
        }
    };

    /**
     * bJustChangeLanguage is set after the toggle has been saved.
     */
    private View.OnClickListener clickChangeLang = new View.OnClickListener() {
        public void onClick(View v) {
            ChangeTransLang();
            bJustChangeLanguage = true;
        }
    };

    /**
     * Flips the view's selected state and bPinyinChecked together, then stores the choice as
     * ShowPinyin.
     */
    private View.OnClickListener clickPinyin = new View.OnClickListener() {
        public void onClick(View v) {

            if (v.isSelected())
            {
                v.setSelected(false);
                bPinyinChecked = false;
            }else{
                v.setSelected(true);
                bPinyinChecked = true;
            }

            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            SharedPreferences.Editor prefsPrivateEditor = settings.edit();
            prefsPrivateEditor.putBoolean("ShowPinyin", bPinyinChecked);
            prefsPrivateEditor.commit();
        }
    };

    /**
     * Builds a fresh mail dialog on every click, refills its subject fields from the text kept by
     * clickDialogCancel and then clears that copy, so the text is restored only once.
     */
    private View.OnClickListener clickMailTranslation = new View.OnClickListener() {
        public void onClick(View v) {
            mailTranslationDialog = new Dialog(thisActivity);
            mailTranslationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mailTranslationDialog.setContentView(R.layout.maindialog);
            mailTranslationDialog.setCancelable(true);

            ((EditText)mailTranslationDialog.findViewById(R.id.txtSubject)).setText(m_sSavedSubject);
            ((EditText)mailTranslationDialog.findViewById(R.id.txtSubjectTrans)).setText(m_sSavedSubjectTranslation);
            m_sSavedSubject = "";
            m_sSavedSubjectTranslation = "";

            Button button = mailTranslationDialog.findViewById(R.id.btnCancel);
            button.setOnClickListener(clickDialogCancel);

            button = mailTranslationDialog.findViewById(R.id.btnOK);
            button.setOnClickListener(clickDialogOk);

            button = mailTranslationDialog.findViewById(R.id.btnClear);
            button.setOnClickListener(clickDialogClear);

            button = mailTranslationDialog.findViewById(R.id.btnTrans);
            button.setOnClickListener(clickDialogTranslate);

            SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);

            SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
            boolean isAddOriginal = settings.getBoolean("SendWithOriginal", false);
            // The switch starts from SendWithOriginal; clickDialogSendWithSource saves each
            // change.
            if (isAddOriginal) {
                switchWithSource.setChecked(true);
            }
            switchWithSource.setOnClickListener(clickDialogSendWithSource);

            // Reset for each dialog so clickDialogCancel can tell whether OK was pressed during
            // this session.
            bSendMailClicked = false;
            mailTranslationDialog.show();
        }
    };

    /**
     * Saves the switch state as SendWithOriginal right away on each click.
     */
    private View.OnClickListener clickDialogSendWithSource = new View.OnClickListener() {
        public void onClick(View v) {
                SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);

                boolean isChecked = switchWithSource.isChecked();

                SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefsPrivateEditor = settings.edit();
                prefsPrivateEditor.putBoolean("SendWithOriginal", isChecked);
                prefsPrivateEditor.commit();
        }
    };
}
