/*
 * Converts text typed into the source editor to pinyin on a background thread and shows the result
 * in the second editor, with buttons to clear, copy and read the source aloud through
 * TextToSpeech. The click listener copies the source into the static sOriginalText, calls
 * TranswhizUtilities.ChineseStrToPinyinNew on a worker thread, and hands sTranslationText back to
 * the UI thread through runOnUiThread, which also dismisses the shared progress dialog. Reading
 * aloud splits long text into chunks of at most 10000 characters and queues one utterance per
 * call. The utterance listener routes completion back through a Handler to reset the read button.
 * Both editors are saved to the "TranswhizPrefsFile" preferences in onStop and restored in
 * onCreateView. Editor heights are recomputed from screen metrics on creation, on tablet
 * configuration changes and when passData reports an ad load result. thisActivity is set in
 * onAttach and must be present before onCreateView or any listener runs.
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
import androidx.fragment.app.FragmentTransaction;

import com.selvilia.oteklibrary2.DataPassListener;
import com.selvilia.oteklibrary2.GlobalConstants;
import com.selvilia.oteklibrary2.OtekLib;
import com.selvilia.otektranslib.OtekTransEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class ChineseToPinyin extends Fragment implements DataPassListener {
	/**
	 * Text sizes in sp, chosen in onResume from the "fontSize" preference: 0 or any unknown value
	 * gives 19, 1 gives 20 and 2 gives 21.
	 */
	final int kTranslatorTextViewFontSize = 19;
	final int kTranslatorTextViewFontSizeBigger = 20;
	final int kTranslatorTextViewFontSizeBiggest = 21;
	final int kNormalWindowHeight = 156;
	final int kMinimizeWindowHeight = 38;
	final int kEnlargedWindowHeight = 270;
	/**
	 * Request code checked in onActivityResult; on RESULT_OK whatever is still left in
	 * m_sTextToRead is passed to readText again.
	 */
	final int READ_TEXT_ACTIVITY_ID = 111;
	/**
	 * Set only in onAttach, and only when the context is an Activity; onCreateView and every
	 * listener dereference it without a null check, so the fragment must be attached first.
	 */
	private Activity thisActivity;
	static ProgressThread progressThread;
	/**
	 * Shared by the translate listener and its worker thread: each click creates a new dialog here
	 * and the worker dismisses it on the UI thread.
	 */
	static ProgressDialog progressDialog;
	static final int PROGRESS_DIALOG = 0;
	/**
	 * Mirrors the selected state of the pinyin toggle and is persisted as "ShowPinyin".
	 */
	private boolean bPinyinChecked = false;
	private boolean bAutoDetectTransLang = true;
	private boolean bJustChangeLanguage = false;
	/**
	 * Starts at -1 so the first onResume never matches a stored size of 0, 1 or 2 and always
	 * applies a text size.
	 */
	private int m_iFontSize = -1;
	private boolean bSeeAlternateTrans = false;
	/**
	 * Set true when the mail dialog's OK is pressed and false each time the dialog opens; Cancel
	 * keeps the typed subjects only while it is still false.
	 */
	private boolean bSendMailClicked = false;
	private Dialog mailTranslationDialog;
	/**
	 * Subject drafts kept when the mail dialog is cancelled; the next opening puts them back into
	 * the dialog and then clears them, so they survive only one reopen.
	 */
	private String m_sSavedSubject = "";
	private String m_sSavedSubjectTranslation = "";
	/**
	 * Text still waiting to be spoken; each readText call removes up to 10000 characters from its
	 * front.
	 */
	private String m_sTextToRead = "";
	private int m_iScreenWidth;
	/**
	 * Placeholder until computeEditorWindowSize replaces it with the display height.
	 */
	private int m_iScreenHeight = 480;
	private int m_iNormalWindowHeight;
	/**
	 * Language code passed to readText; clickRead sets it to 1002, and onActivityResult reuses it
	 * to continue reading.
	 */
	private int m_iReadLanguage = 0;
	private int m_iSaveTransLanguage;
	/**
	 * True from onCreateView or onResume until onPause.
	 */
	private boolean m_bActivityIsVisible;
	
	private Button btnTrans;
	private Button btnClear;
	private Button btnCopyTranslation;
	private EditText txtSrc;
	private EditText txtTrans;
	private ImageButton btnRead;
	private Button btnSave;
	private Button btnSeeSavedTranslation;
	private Button btnMailTranslation;
	private Button btnSetting;
	
	RelativeLayout layoutButtonBar;
	TextView labelTitle;
	
	HorizontalScrollView scrollViewButton;
	ImageView leftBoundView;
	ImageView rightBoundView;
	
	/**
	 * Written on the UI thread just before the worker starts, so the worker reads a snapshot that
	 * later edits to txtSrc cannot change.
	 */
	static String sOriginalText = "";				//This is like a global variable between threads.
	/**
	 * Filled by the worker thread and read back inside its runOnUiThread block to set txtTrans.
	 */
	static String sTranslationText = "";
	
	int m_iTitleBarHeight = 0;
	int m_iScrollbarHeight = 0;
	
	final int MY_TTS_CHECK_CODE = 1;
	
	Handler getTaggedSourceHandler;
    /**
     * Created with no Looper argument, so it posts to the thread that constructs the fragment;
     * onDone arrives on a TextToSpeech thread and is moved here before any view is touched.
     */
    final Handler mDidFinishTTSHandler = new Handler();
	/**
	 * Null until onCreateView creates it; isSpeakingOrPlaying, stopRead and readText all check for
	 * null first.
	 */
	private TextToSpeech myTTS = null;
	Handler handler;
	
	HorizontalScrollView scrollView;
	
	//*******************************************Listeners
	
	View.OnFocusChangeListener focusChangeOnSourceText = new View.OnFocusChangeListener() {
		  public void onFocusChange(View v, boolean hasFocus) {
		  }
	};
	private View.OnClickListener clickLeftBoundView = new View.OnClickListener() {
		
		public void onClick(View v) {
			// Jumps the button strip back to its start and hides the left arrow at once; the
			// scroll listener set in findViews then re-evaluates both arrows.
			scrollViewButton.scrollTo(0,0);
			leftBoundView.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener clickRightBoundView = new View.OnClickListener() {
		
		public void onClick(View v) {
			// The furthest scroll offset is the content width minus the visible width; for content
			// 900 px wide in a 600 px viewport this scrolls to x = 300.
			scrollViewButton.scrollTo(scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth(),0);
			rightBoundView.setVisibility(View.INVISIBLE);
		}
	};
	
	private View.OnClickListener clickTranslate = new View.OnClickListener() {
		public void onClick(View v) {
			// Snapshot taken before the thread starts; the worker reads only this static copy.
			sOriginalText = txtSrc.getText().toString();
			
			InputMethodManager imm = (InputMethodManager) thisActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden for both editors because either one may hold focus.
			imm.hideSoftInputFromWindow(txtSrc.getWindowToken(), 0);			
			imm.hideSoftInputFromWindow(txtTrans.getWindowToken(), 0);			
			
            progressDialog = new ProgressDialog(thisActivity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The second setMessage call below replaces this text with the R.string.convert string
			// before the dialog is shown.
			progressDialog.setMessage("Processing...");
			progressDialog.setCancelable(true);
			String title = getResources().getString(R.string.convert);
			progressDialog.setMessage(title);
			// Cancelling only closes the dialog; the worker thread keeps running and still writes
			// its result into txtTrans when it finishes.
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
				}					
			});
			progressDialog.show();
			// This click's own dialog, so a worker still running after a cancel closes only its own.
			final ProgressDialog dialog = progressDialog;

			// The conversion runs off the UI thread; its result, also kept in the static
			// sTranslationText, is applied to the view by the nested Runnable.
			Thread thread = new Thread(new Runnable(){
				@Override
				public void run() {
					try {
						TranswhizUtilities utilities = new TranswhizUtilities(thisActivity);
						
						// The third argument is the format code the inline comment calls
						// iPinyinFormat; the same value 2 is used by every pinyin call in this
						// class.
						final String sResult = utilities.ChineseStrToPinyinNew(thisActivity, sOriginalText, 2/*iPinyinFormat*/);
						sTranslationText = sResult;
						
				    	//Do UI Changes
						thisActivity.runOnUiThread(new Runnable () {
						
				    		public void run () {
								dialog.dismiss();
		        				txtTrans.setText(sResult);
				    		}
				    	});							
					} catch (Exception e) {
						// A failed conversion still closes the dialog.
						thisActivity.runOnUiThread(new Runnable () {
				    		public void run () {
								dialog.dismiss();
				    		}
				    	});
					}
				}
	        });
	        thread.start();
		}
	};
		
	 private View.OnClickListener clickDialogCancel = new View.OnClickListener() {
		 public void onClick(View v) {
			// Drafts are stored only if the dialog is being closed without a send, so text already
			// sent is not offered again.
			if (bSendMailClicked == false) {
				 EditText editText = mailTranslationDialog.findViewById(R.id.txtSubject);
				 m_sSavedSubject = editText.getText().toString();
				 
				 editText = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
				 m_sSavedSubjectTranslation = editText.getText().toString();
			}
			 	
			mailTranslationDialog.dismiss();
		 }
	 };
	 private View.OnClickListener clickDialogOk = new View.OnClickListener() {
		 public void onClick(View v) {	
			 EditText editTextSubjectTrans = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			 // The mail subject comes from the translated-subject box, with newlines turned into
			 // spaces so it stays on one line.
			 String strMailSubject = editTextSubjectTrans.getText().toString();			
			 strMailSubject = strMailSubject.replace("\n", " ");
			 
			 // The mail body is the whole content of the translation editor.
			 String strMessage = txtTrans.getText().toString();	
			 
			 
			 SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);
			    
			 // With the switch on, each part that is not empty gets the R.string.original text,
			 // its source text and a closing "]" appended.
			 if (switchWithSource.isChecked() == true) {
				 // An empty translated subject gets no source subject appended, even when the
				 // source subject box has text.
				 if (strMailSubject.length() > 0)  {
					 strMailSubject += getResources().getString(R.string.original); 
					 editTextSubjectTrans = mailTranslationDialog.findViewById(R.id.txtSubject);
					 
					 String s = editTextSubjectTrans.getText().toString();
					 s = s.replace("\n", " ");
					 strMailSubject += s;
					 strMailSubject += "]";
				 }
				 if (strMessage.length() > 0) {
					 strMessage += getResources().getString(R.string.original); 
					 strMessage += txtSrc.getText();
					 strMessage += "]";
				 }
			 }
			 
			 // Marks the draft as sent so a later Cancel does not store it for the next opening.
			 bSendMailClicked = true;
			 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
			 emailIntent.setType("text/plain");
			 // EXTRA_EMAIL holds one empty string, so no recipient address is filled in by this
			 // code.
			 emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { "" });  
			 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strMailSubject);  
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strMessage);  
			 // Shared flag set just before the chooser activity is started.
			 TranswhizUtilities.m_bRunningActivity = true;
			 startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sendtranslation)));	 				
		 }
	 };
	 private View.OnClickListener clickDialogClear = new View.OnClickListener() {
		 public void onClick(View v) {
			 EditText editText = mailTranslationDialog.findViewById(R.id.txtSubject);
			 // Empties both subject boxes of the open mail dialog; the saved drafts are not
			 // touched here.
			 editText.setText("");
			 editText = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			 editText.setText("");
		 }
	 };
	 private View.OnClickListener clickDialogTranslate = new View.OnClickListener() {
		 public void onClick(View v) {	 
			 
		 }
	 };
	 private View.OnClickListener clickDialogSendWithSource = new View.OnClickListener() {
		 public void onClick(View v) {
			 SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);
			 // The switch state is written as soon as it is clicked, and clickMailTranslation
			 // reads it back to preset the switch the next time the dialog opens.
			 boolean bValue = switchWithSource.isChecked();
			    
			 SharedPreferences settings;
			 SharedPreferences.Editor editor;
			 
			 settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			 editor = settings.edit();
			 editor.putBoolean("SendWithOriginal", bValue);
			 // commit writes synchronously and returns only after the value is stored.
			 editor.commit();
		 }
	 };
	private View.OnClickListener clickClear = new View.OnClickListener() {
		public void onClick(View v) {
			// Only the views are cleared; the texts persisted under the LastChineseToPinyin keys
			// change only when onStop saves again.
			txtSrc.setText("");
			txtTrans.setText("");
		}
	};
	private View.OnClickListener clickCopyTranslation = new View.OnClickListener() {
		public void onClick(View v) {
			 ClipboardManager clipboard = (ClipboardManager) thisActivity.getSystemService(Context.CLIPBOARD_SERVICE);
			 // The translation is copied as plain text under the fixed label "label".
			 ClipData clip = ClipData.newPlainText("label", txtTrans.getText());
			 clipboard.setPrimaryClip(clip);
		}
	};
	
	
	private View.OnClickListener clickSave = new View.OnClickListener() {
		public void onClick(View v) {

			String strSource = txtSrc.getText().toString();
			String strTrans = txtTrans.getText().toString();
			// When both editors are empty an alert is shown and the method returns before any
			// result file is opened.
			if (strSource.length() <=0 && strTrans.length() <= 0) {				//To prevent unnecessary saving if nothing to save
				AlertDialog.Builder dlgAlert;
				dlgAlert  = new AlertDialog.Builder(v.getContext(), R.style.MyAlertDialogStyle);
				dlgAlert.setTitle("");
				dlgAlert.setMessage(v.getResources().getString(R.string.nosentencetosave));
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				    	
				     }
				};
				dlgAlert.setNeutralButton(R.string.ok, dialogClickListener);
				dlgAlert.show();
				return;
			}
			try {

				// Each translation language has its own result file in the app's files directory,
				// for example "TransResult3.xml" when m_iTransLang is 3.
				String strResultFileName = thisActivity.getFilesDir().getPath() + "/";
				// getInstance is called before MyEngine's static fields are read, here and
				// everywhere else in this class.
				MyEngine.getInstance();
				strResultFileName += "TransResult" + MyEngine.m_iTransLang.toString() + ".xml";
				
				File file = new File(strResultFileName);
				TranslationResults tResults;
				// An existing file is parsed first so new items are added to the saved ones; a
				// parse exception is ignored and whatever the handler collected is used.
				if (file.exists() == true) {
					FileInputStream fis = new FileInputStream(strResultFileName);
					
					TransResultXMLHandler transResultsXMLHandler = new TransResultXMLHandler();
					try {
						Xml.parse(fis, Xml.Encoding.UTF_8, transResultsXMLHandler);
					} catch (Exception e) {	
					}
					fis.close();
					
					tResults = transResultsXMLHandler.getResult();
				} else {
					tResults = new TranslationResults();
				}
				
				// Splits the source at each "\n" and pairs every source line with the next line of
				// the translation. Example: source "A\nB" and translation "a\nb" add ("A", "a") in
				// the loop, leaving "B" and "b" for the final step after it.
				while (true) {
					int nDelimiter = strSource.indexOf("\n");
					if (nDelimiter < 0)				//No more delimiter
						break;
					int nItemIndex;
					// A non-empty line comes before the newline, so it becomes an item and the
					// source is advanced past the newline.
					if (nDelimiter > 0) {	//Intermediate delimiter
						String strAddItem = strSource.substring(0, nDelimiter);
						nItemIndex = nDelimiter + 1;
						if (nItemIndex < strSource.length())
							strSource = strSource.substring(nItemIndex);
						else
							strSource = "";
						
						String strAddItemTrans = "";
						// The translation is advanced only when it also has a non-empty line
						// before its next newline; otherwise the item is saved with an empty
						// translation and strTrans is left as it was. For translation "\nx" the
						// index is 0, so nothing is taken.
						nDelimiter = strTrans.indexOf("\n");
						if (nDelimiter >= 0) {
							if (nDelimiter > 0) {	//Intermediate delimiter
								strAddItemTrans = strTrans.substring(0, nDelimiter);
								nItemIndex = nDelimiter + 1;
								if (nItemIndex < strTrans.length())
									strTrans = strTrans.substring(nItemIndex);
								else
									strTrans = "";
							}
						}
					
						tResults.AddItem(strAddItem, strAddItemTrans);
						
						// The most recent pair saved is also kept in TranswhizUtilities' static
						// fields.
						TranswhizUtilities.sLastSavedSourceSent = strAddItem;
						TranswhizUtilities.sLastSavedTransSent = strAddItemTrans;
					} else {						//Beginning delimiter
						if (strSource.length() > 1)
							strSource = strSource.substring(1);
						else
							strSource = "";
						
						nDelimiter = strTrans.indexOf("\n");
						if (nDelimiter >= 0) {
							if (nDelimiter == 0) {
								if (strTrans.length() > 1)
									strTrans = strTrans.substring(1);
								else
									strTrans = "";
							}
						}
					}
				}
				// Text after the last newline is saved as a final item if either side still has
				// characters.
				if (strSource.length() > 0 || strTrans.length() > 0) {
					tResults.AddItem(strSource, strTrans);
					TranswhizUtilities.sLastSavedSourceSent = strSource;
					TranswhizUtilities.sLastSavedTransSent = strTrans;
					
				}
				// The whole result set, old items plus new ones, is written back to the same file
				// name.
				tResults.SaveToFile(thisActivity, strResultFileName);
				tResults.Close();
				
				SharedPreferences tappedCellPosSettings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
				SharedPreferences.Editor tappedCellEditor = tappedCellPosSettings.edit();

				// Resets the stored list position to -1 after each save.
				int nPos = -1;		//Reset the saved position
				tappedCellEditor.putInt("TranslationResultLastIndex", nPos);
				tappedCellEditor.commit();							
				
				String title = getResources().getString(R.string.savingcompleted);
				Toast.makeText(v.getContext(), title, Toast.LENGTH_SHORT).show();	
			}
			catch (IOException e) {
				// An IOException while reading or writing the file is told to the user.
				Toast.makeText(v.getContext(), getResources().getString(R.string.savingfailed), Toast.LENGTH_SHORT).show();
			}
			
			//Reset the scroll position for read as well
			SharedPreferences tappedCellPosSettings;
			SharedPreferences.Editor tappedCellEditor;
			tappedCellPosSettings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			tappedCellEditor = tappedCellPosSettings.edit();
			// The key includes the language, for example "SavedTranslationScrollPositionLang3";
			// this step is skipped after the early return for empty editors and after an
			// IOException.
			String s = String.format("SavedTranslationScrollPositionLang%d", MyEngine.m_iTransLang);
			tappedCellEditor.remove(s);
			tappedCellEditor.commit();
			
		}
	};
	
	private View.OnClickListener clickSeeSavedTranslation = new View.OnClickListener() {
		public void onClick(View v) {
			// Shows SavedTranslationDialog through a new fragment transaction under the tag
			// "dialog".
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			SavedTranslationDialog savedTransDialog = new SavedTranslationDialog();
			savedTransDialog.show(ft, "dialog");
		}
	};
	
	
	private View.OnClickListener clickRead = new View.OnClickListener() {
		public void onClick(View v) {
			// The read button toggles: while speech is in progress a click stops it and restores
			// the read icon instead of starting again.
			if (isSpeakingOrPlaying()) {
				stopRead();
				return;
			}
			MyEngine.getInstance();
			
			//***************************
			//Make sure the necessary TTS language data is available
			int nTotalEngine = TranswhizUtilities.arrayTTSEngine.size();
			if (nTotalEngine <= 0) {
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(thisActivity);
		        dlgAlert.setTitle(v.getResources().getString(R.string.speech_function))
		        .setMessage(v.getResources().getString(R.string.NoTTS))
		        .setCancelable(false)
		        .setNegativeButton(v.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		             dialog.cancel();
		        }
		        });
		        dlgAlert.show();
				return;
			}
			
			if (nTotalEngine > 0) {
				boolean	bContain = false;

				// Looks for an engine entry with language code 1002, the code readText maps to
				// Locale.CHINESE; when none matches, the same alert is shown.
				for (int i = 0; i < nTotalEngine; i++) {
					if (TranswhizUtilities.arrayTTSEngine.get(i).iLanguage.intValue() == 1002) {
						bContain = true;
						break;
					}
				}
				if (bContain == false) {
					AlertDialog.Builder dlgAlert = new AlertDialog.Builder(thisActivity);	
		            dlgAlert.setTitle(v.getResources().getString(R.string.speech_function))
		            .setMessage(v.getResources().getString(R.string.NoTTS))
		            .setCancelable(false)
		            .setNegativeButton(v.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		                     dialog.cancel();
		            }
		            });
		            dlgAlert.show();
		            return;
				}
				
			}

			
			
			String strSrcText = txtSrc.getText().toString();
			// The source editor is always read with code 1002, and the value is kept for
			// onActivityResult.
			m_iReadLanguage = 1002;
			if (strSrcText.length() <= 0) {
				String notextininputwindow = getResources().getString(R.string.notextininputwindow);
				Toast.makeText(thisActivity, notextininputwindow, Toast.LENGTH_LONG).show(); 
				return;
			}
			// The whole source text is handed to readText, which speaks it chunk by chunk from the
			// front.
			m_sTextToRead = strSrcText;	
			
			readText(m_iReadLanguage);
			// Shows the stop icon while speaking; stopRead puts the read icon back.
			btnRead.setBackground(getResources().getDrawable(R.drawable.stop_read));
			
		}
	};
	
	/**
	 * Posted to mDidFinishTTSHandler so didFinishReadText runs on that handler's thread rather
	 * than the speech thread.
	 */
	final Runnable mUpdateResults = new Runnable() {
        public void run() {
        	didFinishReadText();
        }
    };
    
    //When tts is finished reading, this listener will handle the finished notification.
	UtteranceProgressListener listener = new UtteranceProgressListener() {
		
		@Override
		public void onStart(String utteranceId) {}
		
		@Override
		public void onError(String utteranceId) {}
		
		// Called once for each finished utterance; every readText call queues one utterance, so
		// this runs once per chunk spoken.
		@Override
		public void onDone(String utteranceId) {
        	// The background tts is completed, so post the notification to mDidFinishTTSHandler for callback.
            mDidFinishTTSHandler.post(mUpdateResults);
		}
	};
    
	private View.OnClickListener clickSetting = new View.OnClickListener() {
		public void onClick(View v) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			TransSettingDialogFragment newFragment = new TransSettingDialogFragment();
			Bundle args = new Bundle();
			// A Handler is passed to the ResultReceiver, so onReceiveResult is delivered on the
			// thread that handled this click.
			args.putParcelable("Receiver", new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Process the resultCode
                    if (resultCode == 1) {
						SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
                    	
                    	// On result code 1 the flag is reloaded from the "SeeAlternate" key; the
                    	// title is refreshed only when the dialog reports LanguageOrDictChanged as
                    	// true.
                    	bSeeAlternateTrans = settings.getBoolean("SeeAlternate", false);
						boolean bLanguageOrDictChanged = resultData.getBoolean("LanguageOrDictChanged", false);
						if (bLanguageOrDictChanged == true) {
							SetLanguageTitle();
						}
                    }
                }
            });
			newFragment.setArguments(args);
			newFragment.show(ft, "dialog");
		}
	};
	
	private View.OnClickListener clickMailTranslation = new View.OnClickListener() {
		public void onClick(View v) {
			
			// A new dialog is built every time, so the listeners and field values below are set up
			// again on each opening.
			mailTranslationDialog = new Dialog(thisActivity);
			mailTranslationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mailTranslationDialog.setContentView(R.layout.maindialog);
			mailTranslationDialog.setCancelable(true);
			EditText editText = mailTranslationDialog.findViewById(R.id.txtSubject);
			editText.setText(m_sSavedSubject); 
			editText = mailTranslationDialog.findViewById(R.id.txtSubjectTrans);
			editText.setText(m_sSavedSubjectTranslation); 
			// Drafts are consumed here, so a Cancel on this opening must store them again for them
			// to come back.
			m_sSavedSubject = "";
			m_sSavedSubjectTranslation = "";						//Reset it if saved for the next use.
			
			Button buttonTemp = mailTranslationDialog.findViewById(R.id.btnCancel);
			buttonTemp.setOnClickListener(clickDialogCancel);
			
			buttonTemp = mailTranslationDialog.findViewById(R.id.btnOK);
			buttonTemp.setOnClickListener(clickDialogOk);

			buttonTemp = mailTranslationDialog.findViewById(R.id.btnClear);
			buttonTemp.setOnClickListener(clickDialogClear);
			
			buttonTemp = mailTranslationDialog.findViewById(R.id.btnTrans);
			buttonTemp.setOnClickListener(clickDialogTranslate);
			
			SwitchCompat switchWithSource = mailTranslationDialog.findViewById(R.id.switchWithSource);
			SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			// The switch is preset from "SendWithOriginal"; when the key is missing it keeps its
			// layout default.
			Boolean bValue = settings.getBoolean("SendWithOriginal", false);
			if (bValue == true) {
				switchWithSource.setChecked(true);
			}
			switchWithSource.setOnClickListener(clickDialogSendWithSource);
			
						
			
			// A new opening has not been sent yet, so Cancel will store drafts again.
			bSendMailClicked = false;
			mailTranslationDialog.show();
		}
	};
	private View.OnClickListener clickHiraganaNotation = new View.OnClickListener() {
		public void onClick(View v) {
		}
	};
	
	private View.OnClickListener clickChangeLang = new View.OnClickListener() {
		public void onClick(View v) {
			ChangeTransLang();
			bJustChangeLanguage = true;
		}
	};
	//******************************************Pinyin or Hiragana notation for Japanese

	private View.OnClickListener clickPinyin = new View.OnClickListener() {
		public void onClick(View v) {
			// The view's selected state is the toggle; bPinyinChecked follows it and is persisted
			// at once.
			if (v.isSelected()) {
				v.setSelected(false);
				bPinyinChecked = false;				
			} else {
				v.setSelected(true);
				bPinyinChecked = true;
			}
			
			SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("ShowPinyin", bPinyinChecked);
			editor.commit();							
		}
	};
	
	/**
	 * Background worker that builds sTranslationText from sOriginalText and reports progress
	 * percentages to mHandler.
	 */
	private class ProgressThread extends Thread {        
		static final int STATE_DONE = 0;
	    static final int STATE_RUNNING = 1;        
	    int mState;        
	    int total;        
	    Handler mHandler;        
	    
	    ProgressThread(Handler h) {
	        mHandler = h;        
	    }        
	    
	    public void run() 
	    {
	    	mState = STATE_RUNNING;
	        total = 0;
	        MyEngine.getInstance();
	        
	       	TranswhizUtilities utilities = new TranswhizUtilities(thisActivity);
	        
	       	int nTotallength = sOriginalText.length();
			int m_iTransLang;
			int[] pnLangIndex = new int[2];
	        
			sTranslationText = "";

			m_iTransLang = OtekTransEngine.m_iTransLanguage;

   			String strRemained = sOriginalText;
   			int srcStrLength = strRemained.length();
			String strChunkFromJavaDict = "";

            // Three paths: with pinyin checked and m_iTransLang other than 4, 8, 3 or 7, text is
            // gathered line by line and a line containing a non-ASCII character gets " [" plus its
            // pinyin plus "]" appended; the other two paths copy whitespace characters straight
            // into the output.
            if (bPinyinChecked) {
                if (m_iTransLang != GlobalConstants.S_CHINESE_TO_ENGLISH_TRANS && m_iTransLang != GlobalConstants.S_CHINESE_TO_JAPANESE_TRANS && m_iTransLang != GlobalConstants.T_CHINESE_TO_ENGLISH_TRANS && m_iTransLang != GlobalConstants.T_CHINESE_TO_JAPANESE_TRANS) {
                    //Collect each line and append its pinyin in brackets if it has non-ASCII characters
                    String strSentence = "";
                    while (srcStrLength > 0) {

                        // A CR LF pair is treated as one line break: the collected line is
                        // flushed, "\r\n" is written and two characters are consumed.
                        if (strRemained.charAt(0) == '\r' && strRemained.charAt(1) == '\n') {
                            sTranslationText += strSentence;

                            boolean bHasChinese = false;
                            for (int k = 0; k < strSentence.length(); k++) {
                                if (strSentence.charAt(k) > '\u0080') {
                                    bHasChinese = true;
                                    break;
                                }
                            }
                            if (bHasChinese) {
                                sTranslationText += " [";
                                sTranslationText += utilities.ChineseStrToPinyin(thisActivity, strSentence, 2/*iPinyinFormat*/);
                                sTranslationText += "]";
                            }
                            sTranslationText += "\r\n";

                            if (srcStrLength > 2) {
                                strRemained = strRemained.substring(2);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= 2;
                            strSentence = "";
                            continue;
                        }

                        char c = strRemained.charAt(0);
                        // A single CR, LF or tab also ends the current line, and that same
                        // character is written after the line.
                        if (c == '\r' || c == '\n' || c == '\t') {
                            sTranslationText += strSentence;

                            boolean bHasChinese = false;
                            for (int k = 0; k < strSentence.length(); k++) {
                                if (strSentence.charAt(k) > '\u0080') {
                                    bHasChinese = true;
                                    break;
                                }
                            }
                            if (bHasChinese) {
                                sTranslationText += " [";
                                sTranslationText += utilities.ChineseStrToPinyin(thisActivity, strSentence, 2/*iPinyinFormat*/);
                                sTranslationText += "]";
                            }

                            switch (c) {
                                case '\t':
                                    sTranslationText += "\t";
                                    break;
                                case '\n':
                                    sTranslationText += "\n";
                                    break;
                                case '\r':
                                    sTranslationText += "\r";
                                    break;
                            }

                            if (srcStrLength > 1) {
                                strRemained = strRemained.substring(1);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= 1;
                            strSentence = "";
                            continue;
                        }

                        // Spaces stay inside the current line rather than ending it.
                        if (c == ' ') {
                            strSentence += " ";

                            if (srcStrLength > 1) {
                                strRemained = strRemained.substring(1);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= 1;
                            continue;
                        }

                        if (pnLangIndex[0] == 0) break;

                        if (strSentence.length() > 0) {
                            char oTmpChar = strSentence.charAt(strSentence.length() - 1);
                            if (oTmpChar != ' '
                                    && oTmpChar != '\t'
                                    && oTmpChar != '\r'
                                    && oTmpChar != '\n') {
                                //Add a space
                                strSentence += " ";
                            }
                        }

                        strChunkFromJavaDict = strRemained.substring(0, pnLangIndex[0]);
                        strSentence = "" + strSentence;

                        if (srcStrLength > pnLangIndex[0]) {
                            strRemained = strRemained.substring(pnLangIndex[0]);
                        } else {
                            strRemained = "";
                        }

                        srcStrLength -= pnLangIndex[0];

                        // Percentage of input consumed, in integer arithmetic: 150 of 200
                        // characters consumed gives (200 - 50) * 100 / 200 = 75. Values of 100 are
                        // held back so that 100 is sent only once, at the end.
                        total = (nTotallength - srcStrLength) * 100 / nTotallength;
                        if (total < 100) {
                            SendMessage(total);
                        }
                    }

                    // Text left after the last separator is flushed the same way as a finished
                    // line.
                    if (strSentence.length() > 0) {
                        sTranslationText += strSentence;

                        boolean bHasChinese = false;
                        for (int k = 0; k < strSentence.length(); k++) {
                            if (strSentence.charAt(k) > '\u0080') {
                                bHasChinese = true;
                                break;
                            }
                        }
                        if (bHasChinese) {
                            sTranslationText += " [";
                            sTranslationText += utilities.ChineseStrToPinyin(thisActivity, strSentence, 2/*iPinyinFormat*/);
                            sTranslationText += "]";
                        }
                    }
                } else {
                    while (srcStrLength > 0) {

                        if (strRemained.charAt(0) == '\r' && strRemained.charAt(1) == '\n') {
                            sTranslationText += "\r\n";

                            if (srcStrLength > 2) {
                                strRemained = strRemained.substring(2);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= 2;
                        } else {
                            char c = strRemained.charAt(0);
                            if (c == '\r' || c == '\n' || c == '\t' || c == ' ') {
                                switch (c) {
                                    case '\t':
                                        sTranslationText += "\t";
                                        break;
                                    case '\n':
                                        sTranslationText += "\n";
                                        break;
                                    case '\r':
                                        sTranslationText += "\r";
                                        break;
                                    case ' ':
                                        sTranslationText += " ";
                                        break;
                                }

                                if (srcStrLength > 1) {
                                    strRemained = strRemained.substring(1);
                                } else {
                                    strRemained = "";
                                }

                                srcStrLength -= 1;
                            } else {
                                if (pnLangIndex[0] == 0) break;

                                if (sTranslationText.length() > 0) {
                                    char oTmpChar = sTranslationText.charAt(sTranslationText.length() - 1);
                                    if (oTmpChar != ' '
                                            && oTmpChar != '\t'
                                            && oTmpChar != '\r'
                                            && oTmpChar != '\n') {
                                        //Add a space
                                        sTranslationText += " ";
                                    }
                                }

                                strChunkFromJavaDict = strRemained.substring(0, pnLangIndex[0]);

                                sTranslationText += utilities.ChineseStrToPinyin(thisActivity, strChunkFromJavaDict, 2/*iPinyinFormat*/);

                                if (srcStrLength > pnLangIndex[0]) {
                                    strRemained = strRemained.substring(pnLangIndex[0]);
                                } else {
                                    strRemained = "";
                                }

                                srcStrLength -= pnLangIndex[0];

                                total = (nTotallength - srcStrLength) * 100 / nTotallength;
                                if (total < 100) {
                                    SendMessage(total);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                while (srcStrLength > 0) {

                    if (strRemained.charAt(0) == '\r' && strRemained.charAt(1) == '\n') {
                        sTranslationText += "\r\n";

                        if (srcStrLength > 2) {
                            strRemained = strRemained.substring(2);
                        } else {
                            strRemained = "";
                        }

                        srcStrLength -= 2;
                    } else {
                        char c = strRemained.charAt(0);
                        if (c == '\r' || c == '\n' || c == '\t' || c == ' ') {
                            switch (c) {
                                case '\t':
                                    sTranslationText += "\t";
                                    break;
                                case '\n':
                                    sTranslationText += "\n";
                                    break;
                                case '\r':
                                    sTranslationText += "\r";
                                    break;
                                case ' ':
                                    sTranslationText += " ";
                                    break;
                            }

                            if (srcStrLength > 1) {
                                strRemained = strRemained.substring(1);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= 1;
                        } else {
                            if (pnLangIndex[0] == 0) break;

                            if (sTranslationText.length() > 0) {
                                char oTmpChar = sTranslationText.charAt(sTranslationText.length() - 1);
                                if (oTmpChar != ' '
                                        && oTmpChar != '\t'
                                        && oTmpChar != '\r'
                                        && oTmpChar != '\n') {
                                    //Add a space
                                    sTranslationText += " ";
                                }
                            }

                            if (strRemained.length() >= pnLangIndex[0]) {
                                strChunkFromJavaDict = strRemained.substring(0, pnLangIndex[0]);
                            } else {
                                srcStrLength = strRemained.length();
                            }

                            sTranslationText = "" + sTranslationText;

                            if (srcStrLength > pnLangIndex[0]) {
                                strRemained = strRemained.substring(pnLangIndex[0]);
                            } else {
                                strRemained = "";
                            }

                            srcStrLength -= pnLangIndex[0];

                            total = (nTotallength - srcStrLength) * 100 / nTotallength;
                            if (total < 100) {
                                SendMessage(total);
                            }
                        }
                    }
                }
            }

	        // Progress is always reported as 100 once the loops end, whichever path ran.
	        total = 100;
	        SendMessage(100);
	    }

	    /* sets the current state */
	    public void setState(int state) {
	        mState = state;
	    }
	    
	    /**
	     * The percentage travels in the message's Bundle under the key "total".
	     */
	    private void SendMessage(int nPercent) {
	        Message msg = mHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("total",nPercent);
	        msg.setData(b);
	        mHandler.sendMessage(msg);	    	
	    }
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	
    	OtekLib otekLib = new OtekLib(thisActivity);
    	otekLib.getDisplayLanguage();
    	
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.chinese_to_pinyin, container, false);

        // Keeps the soft keyboard hidden when the screen first appears.
        thisActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // findViews must run first because setViewListeners attaches listeners to the views it
        // stores in fields.
        findViews(view);
        setViewListeners();
        // The tailored button bar background is applied only when TranswhizUtilities.isPad is set.
        if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();
        }

        computeEditorWindowSize();		//This must be called before setEditWindowSize
		SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);

		computeEditorWindowSize();

		// Recomputes both editor heights in dp from the screen size; passData and
		// onConfigurationChanged call it again later.
		setEditorWindowSize();
		switchSourceWindowSize();

		m_bActivityIsVisible = true;
    	
    	// Both scroll arrows start hidden; the scroll listener shows them once the strip reports a
    	// scroll change.
    	leftBoundView.setVisibility(View.INVISIBLE);
    	rightBoundView.setVisibility(View.INVISIBLE);
    	
        // onInit does nothing, so readiness of the engine is not tracked; readText relies only on
        // myTTS not being null.
        myTTS = new TextToSpeech(thisActivity, new TextToSpeech.OnInitListener() {

    		@Override
    		public void onInit(int status) {

    		}
        });
        
        // Restores the texts saved by onStop; the translation is restored only when the source key
        // exists.
        if (settings.contains("LastChineseToPinyinSent") == true) {
        	String strLast = settings.getString("LastChineseToPinyinSent", "");
        	txtSrc.setText(strLast);
        	strLast = settings.getString("LastChineseToPinyinTrans", "");
        	txtTrans.setText(strLast);
        }
        
        
        return view;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        
        // Any other Context leaves thisActivity unset.
        if (activity instanceof Activity){
        	thisActivity =(Activity) activity;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    	
    }

    @Override
    public void onStop()  {
		// Speech is stopped before the fragment stops, and stopRead also puts the read icon back.
		stopRead();

      	// txtSrc is null when the fragment stops before its view was created; in that case nothing
      	// is saved.
      	if (txtSrc != null) {
	        SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
	        SharedPreferences.Editor editor = settings.edit();
	        String strLast = txtSrc.getText().toString();
	        editor.putString("LastChineseToPinyinSent", strLast);
	
	        String strLastTrans = txtTrans.getText().toString();
	        editor.putString("LastChineseToPinyinTrans", strLastTrans);
	        
	        editor.commit();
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
     * Stores screen size and derives m_iNormalWindowHeight as half of the height left after the
     * title bar, button bar, tab, ad view and a 31 dp gap. Example: 1920 px screen, 168 title, 144
     * bar, 0 tab, 0 ad, density 3 (93 px gap) gives (1920 - 168 - 144 - 93) / 2 = 757.
     */
    private void computeEditorWindowSize() {
        Display display = thisActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        m_iScreenWidth = display.getWidth();
        m_iScreenHeight = display.getHeight();
		int nTabHeight = TranswhizUtilities.m_iTabHeight;
		m_iTitleBarHeight = (int) getResources().getDimension(R.dimen.navigation_bar_height);
		m_iScrollbarHeight = (int) getResources().getDimension(R.dimen.translate_control_button_bar_height);

        m_iNormalWindowHeight = (m_iScreenHeight - m_iTitleBarHeight - m_iScrollbarHeight - nTabHeight - TranswhizUtilities.m_iAdViewHeight - (int) (metrics.density * 31.0f)) / 2;
    }
    
	private void findViews(View view) {
		btnTrans = view.findViewById(R.id.btnTrans);
		btnClear = view.findViewById(R.id.btnClear);
		btnCopyTranslation = view.findViewById(R.id.btnCopyTranslation);
    	txtSrc = view.findViewById(R.id.txtSrc);
    	txtTrans = view.findViewById(R.id.txtTrans);
    	btnRead = view.findViewById(R.id.btnRead);
    	btnSave = view.findViewById(R.id.btnSave);
    	btnSeeSavedTranslation = view.findViewById(R.id.btnSeeSavedTranslation);
    	btnMailTranslation = view.findViewById(R.id.btnMailTranslation);
    	btnSetting = view.findViewById(R.id.btnSetting);
    	layoutButtonBar = view.findViewById(R.id.layoutButtonBar);
    	labelTitle =  view.findViewById(R.id.labelTitle);
    	scrollViewButton = view.findViewById(R.id.scrollviewButton);
        leftBoundView = view.findViewById(R.id.leftBoundView);
        rightBoundView = view.findViewById(R.id.rightBoundView);

        leftBoundView.setOnClickListener(clickLeftBoundView);
        rightBoundView.setOnClickListener(clickRightBoundView);
        
        // Shows the left arrow once the strip is scrolled more than 1 px and the right arrow while
        // more than 1 px is left to the right. Example: content 900 px, view 600 px, so the end is
        // 300; at x = 100 both show, at x = 299 only the left one.
        scrollViewButton.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

        	@Override
        	public void onScrollChanged() {
        		// Don't do anything if we haven't been fully layed out.
        		int nWidth = scrollViewButton.getWidth();
        		// Before layout the width is 0 and getChildAt(0) sizes are not usable, so the
        		// check is skipped.
        		if (nWidth <= 0)
        		    return;
        		
        		int nPos = scrollViewButton.getScrollX();
            	if (nPos > 1)
            		leftBoundView.setVisibility(View.VISIBLE);
            	else
            		leftBoundView.setVisibility(View.INVISIBLE);
            	
            	if (nPos < (scrollViewButton.getChildAt(0).getMeasuredWidth() - scrollViewButton.getWidth() - 1))
            		rightBoundView.setVisibility(View.VISIBLE);
            	else
            		rightBoundView.setVisibility(View.INVISIBLE);
        	}
    	});
	}

	private void setViewListeners() {
		btnTrans.setOnClickListener(clickTranslate);
		btnClear.setOnClickListener(clickClear);
		btnCopyTranslation.setOnClickListener(clickCopyTranslation);
		txtSrc.setOnFocusChangeListener(focusChangeOnSourceText);
		btnRead.setOnClickListener(clickRead);
		btnSave.setOnClickListener(clickSave);
		btnSeeSavedTranslation.setOnClickListener(clickSeeSavedTranslation);
		btnMailTranslation.setOnClickListener(clickMailTranslation);
		btnSetting.setOnClickListener(clickSetting);
	}

	private void stopRead() {
        // getResources on a detached fragment throws IllegalStateException, so the method returns
        // before touching anything when there is no activity or window.
        if (getActivity() == null) return;
        if (getActivity().getWindow() == null) return;

        if  (myTTS != null) {
		    // stop is called only while speaking, but the read icon is reset either way.
		    if (myTTS.isSpeaking()) {
    		    myTTS.stop();
    		}
    	}
		if (btnRead != null) {
			btnRead.setBackground(getResources().getDrawable(R.drawable.read_text));
		}
        
    }

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Result of a speech data check: the main activity is told that TTS status may have
    	// changed.
    	if (requestCode == MY_TTS_CHECK_CODE) {
    		//Broadcast that status of TTS has been changed
        	((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "CHECK_TTS", "", null);
    	}
    	// Continues reading when the read-text activity returns RESULT_OK and text is still
    	// waiting.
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
    
	private void ChangeTransLang() {
	}
	
	public void onInit(int status) {
	}

	@Override
	public void onResume() {
		
		super.onResume();
		m_bActivityIsVisible = true;
		
		SharedPreferences settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);

		// Settings are reloaded on every resume so changes made elsewhere take effect.
		bAutoDetectTransLang = settings.getBoolean("AutoDetectTransLang", true);
		bSeeAlternateTrans = settings.getBoolean("SeeAlternate", false);
		
		int iFontSize = settings.getInt("fontSize", 0);
		// Text sizes are changed only when the stored size differs from the one applied last.
		if (iFontSize != m_iFontSize) {
			int nFontSize;
			switch (iFontSize) {
			case 2:
				nFontSize = kTranslatorTextViewFontSizeBiggest;
				break;
			case 1:
				nFontSize = kTranslatorTextViewFontSizeBigger;
				break;
			case 0:
			default:
				nFontSize = kTranslatorTextViewFontSize;
				break;
			}
			txtSrc.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			txtTrans.setTextSize(TypedValue.COMPLEX_UNIT_SP, nFontSize);
			m_iFontSize = iFontSize;
		}

		((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Dictionary", "", "LOAD_ENGINE", String.valueOf(1), null);
		((DataPassListener)TranswhizUtilities.m_MainActivity).passData("Translate", "", "SAVE_LAST_FUNC_INDEX", "translate", null);
	}

	@Override
	public void onPause() {
		m_bActivityIsVisible = false;
		super.onPause();
	}

	private void switchSourceWindowSize() {		
	}
	/**
	 * Works in dp: screen height minus status bar, tab, ad view and title bar, minus 94 dp for the
	 * button, separator and margins, split evenly between the editors. Example: 760 - 24 - 0 - 50
	 * - 56 = 630, minus 94 = 536, so each editor gets 268 dp; an odd total loses 1 dp to integer
	 * division.
	 */
	private void setEditorWindowSize() {
		//This is especially to make the edit window fit the screen since the size of the actual navigation bar can't be obtained properly.
		//So the size has to be set again.
        Point dimensionsInDp = OtekLib.getScreenSizeInDp(thisActivity);
        
        float nDensity = thisActivity.getResources().getDisplayMetrics().density;

		int nTopTitleHeightInDp = (int)(thisActivity.getResources().getDimensionPixelSize(R.dimen.navigation_bar_height)/nDensity);
		int nWindowHeightInDp = dimensionsInDp.y - TranswhizUtilities.m_iStatusBarInDp - TranswhizUtilities.m_iTabHeight - TranswhizUtilities.m_iAdViewHeight - nTopTitleHeightInDp;
        nWindowHeightInDp -= 50;	//button_translate height in dp
        nWindowHeightInDp -= 32;	//view to separate translation button from edit windows
		nWindowHeightInDp -= 12;	//edit windows margins
		
        //The main editing window
        LinearLayout.LayoutParams pSrcText = (LinearLayout.LayoutParams)txtSrc.getLayoutParams();
        LinearLayout.LayoutParams pTransText = (LinearLayout.LayoutParams)txtTrans.getLayoutParams();
        
        pSrcText.height = OtekLib.convDpToPx(thisActivity, nWindowHeightInDp/2);
        pTransText.height = OtekLib.convDpToPx(thisActivity, nWindowHeightInDp/2);
        	
        	
        // The edited LayoutParams are set back on each view so the new heights take effect.
        txtSrc.setLayoutParams(pSrcText);
        txtTrans.setLayoutParams(pTransText);
	}
	
    private boolean isSpeakingOrPlaying() {
    	// Without a TTS instance nothing can be speaking, so the result is false.
    	if (myTTS == null) return false;
    	return myTTS.isSpeaking();
    }
    
    private void readText(int nLang) {
    	// Nothing happens when no text is waiting or the TTS instance has not been created.
    	if (m_sTextToRead.length() <= 0) return;
		if (myTTS == null) return;
		
    	//Separate text to 10000 chunks
    	String strTextToRead = "";
    	int nChunkLen = m_sTextToRead.length();
    	boolean bMoreProcessingLater = false;
    	int nMaxChunkLen = 10000;
    	// Text longer than 10000 characters is cut at a natural pause inside the first 10000. The
    	// scan goes backward from index 9999 and stops at the first CR, LF, tab, "!", "?", ";",
    	// ":", a "." followed by space or tab or in the last position, or, for nLang other than 1,
    	// a full-width stop, exclamation, question, semicolon or colon.
    	if (nChunkLen > nMaxChunkLen) {
    		bMoreProcessingLater = true;
    		strTextToRead = m_sTextToRead.substring(0, nMaxChunkLen);
    		
    		//Small steps to find a proper delimiter so that the speech pauses properly between texts
    		int nLen = strTextToRead.length();
    		char []pszBuf = strTextToRead.toCharArray();
    		int i;
			int nBreakPos = -1;
			for (i = nLen - 1; i >= 0; i--) {
				if (pszBuf[i] == '\r' ||
						pszBuf[i] == '\n' ||
						pszBuf[i] == '\t') {
					nBreakPos = i;
					break;
				}
				if (pszBuf[i] == '!' ||
						pszBuf[i] == '?' ||
						pszBuf[i] == ';' ||
						pszBuf[i] == ':') {
					nBreakPos = i;
					break;
				}
				
				if (pszBuf[i] == '.') {
					if (i < nLen -1) {
						if (pszBuf[i + 1] == ' ' || pszBuf[i + 1] == '\t') {
							nBreakPos = i;
							break;
						}
					} else {
						nBreakPos = i;
						break;
					}
				}
				if (nLang != GlobalConstants.ENGLISH_LANGUAGE) {	//Full-width punctuation for languages other than 1
					if (pszBuf[i] == '\u3002' || pszBuf[i] == '\uFF01' || pszBuf[i] == '\uFF1F' || pszBuf[i] == '\uFF1B' ||
							pszBuf[i] == '\uFF1A' ) {
						nBreakPos = i;
						break;
					}
				}
				
			}
			//No delimiter found, so take the whole chunk.
			if (nBreakPos < 0)
				nBreakPos = nLen - 1;
    		if (bMoreProcessingLater == true) {
    			// The chunk ends just after the break character, and the rest stays queued.
    			// Example: 12000 characters with a newline at index 9500 speaks 9501 characters
    			// and leaves 2499; with no break at all the full 10000 are taken.
    			strTextToRead = m_sTextToRead.substring(0, nBreakPos + 1);
    			m_sTextToRead = m_sTextToRead.substring(nBreakPos + 1);
    		}
    	} else {
    		// Short text is taken whole and the queue is emptied.
    		strTextToRead = m_sTextToRead;
    		m_sTextToRead = "";
    	}
    	
    	
    	//Start initializing Text to speech
    	int m_nSpeechLang;
		if (nLang == GlobalConstants.T_CHINESE_LANGUAGE || nLang == GlobalConstants.S_CHINESE_LANGUAGE) {		//Languages 2 and 3 are read with the neutral Chinese voice (1002)
			m_nSpeechLang = 1002;
		} else {
			m_nSpeechLang = nLang;
		}
		int iUKCountry = 0;
    	// Uses the first engine entry whose language matches; if none matches, the loop ends
    	// without speaking anything.
    	for (int i = 0; i < TranswhizUtilities.arrayTTSEngine.size(); i++) {
    		if (TranswhizUtilities.arrayTTSEngine.get(i).iLanguage.intValue() != m_nSpeechLang) {
    			continue;
    		}

			SharedPreferences settings;
			settings = thisActivity.getSharedPreferences("TranswhizPrefsFile", Context.MODE_PRIVATE);
			// For code 1 a nonzero "SpeechCountry" setting selects Locale.UK instead of Locale.US.
			if (m_nSpeechLang == GlobalConstants.ENGLISH_LANGUAGE && settings.getInt("SpeechCountry", 0) != 0) {
				iUKCountry = 1;
			}

			// Maps the stored speed 0 to 10 onto a rate of 0.35 to 1.0: the default 9 gives 9 *
			// 0.065 + 0.35 = 0.935.
			float flSpeed = settings.getInt("PlaySpeed", 9) * 0.65f / 10.0f + 0.35f;			//These are the value from experimentation

			// Locale.ENGLISH is the fallback; code 4 selects Japanese and 1002 selects Chinese.
			Locale locale = Locale.ENGLISH;
			if (m_nSpeechLang == GlobalConstants.JAPANESE_LANGUAGE) {
				locale = Locale.JAPANESE;
			} else if (m_nSpeechLang == 1002) {
				locale = Locale.CHINESE;
			}
			
			//Set the language for the voice
			if (m_nSpeechLang == GlobalConstants.ENGLISH_LANGUAGE) {
				if (iUKCountry == 0) {
					myTTS.setLanguage(Locale.US);
				} else {
					myTTS.setLanguage(Locale.UK);
				}
			} else {
				myTTS.setLanguage(locale);
			}
			
			myTTS.setSpeechRate(flSpeed);
            // The listener is set again before every utterance so that each finished chunk reaches
            // onDone.
            myTTS.setOnUtteranceProgressListener(listener);		//For giving notice after TTS is finished

            // All chunks share one utterance ID built from this fragment's hash code.
            String strUtteranceId = "" + this.hashCode();

            String strTextRead = TranswhizUtilities.replaceSymbolsForTTS(strTextToRead, nLang);

            // QUEUE_ADD puts this chunk after anything already queued instead of interrupting it;
            // the break then stops the search after the first matching engine.
            myTTS.speak(strTextRead, TextToSpeech.QUEUE_ADD, null, strUtteranceId);
			break;
    	}
    }
    
    private void didFinishReadText() {
		// The next chunk is queued while text is left; the last one resets the read state through
		// stopRead.
		if (m_sTextToRead.length() > 0)
			readText(m_iReadLanguage);
		else
			stopRead();
    }	

	@Override
	public void passData(String tag, String card, String data, String requestType, Bundle itemResultDetail) {
		
		
		// Both ad outcomes change the space left on screen, so editor heights are recomputed;
		// other values of data are ignored, and the match ignores case.
		if (data.equalsIgnoreCase("onAdLoaded")) {

			setEditorWindowSize();		//With ad loaded, window size needs to be rearrange.
		}
		if (data.equalsIgnoreCase("onAdFailedToLoad")) {

			setEditorWindowSize();		//Even with ad fails to load, window size needs to be rearrange.
		}
	}

    private void setButtonBarBackgroundImage() {
        OtekLib otekLib = new OtekLib(thisActivity);

        Point dimensionsInDp = OtekLib.getScreenSizeInDp(thisActivity);
        float nDensity = thisActivity.getResources().getDisplayMetrics().density;
        int nWidth = dimensionsInDp.x;
        // The height is converted from pixels to dp so that width and height passed to
        // getTailoredDrawable are both in dp.
        int nHeight = (int)(getResources().getDimensionPixelSize(R.dimen.TranslateButtonBarHeight)/nDensity);

        int rId = R.drawable.dict_button_bar_bkground_tablet;
        Drawable tailoredDrawable = otekLib.getTailoredDrawable(thisActivity, rId, nWidth, nHeight, 2.0f);
        layoutButtonBar.setBackground(tailoredDrawable);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only on tablets is the background rebuilt and the editors resized after a rotation or
        // other configuration change.
        if (TranswhizUtilities.isPad) {
            setButtonBarBackgroundImage();

            computeEditorWindowSize();
            setEditorWindowSize();
        }
    }

    private void SetLanguageTitle() {

        String strLangDictLabel;
        MyEngine.getInstance();
        strLangDictLabel = MyEngine.m_sShortLangName;

        MyEngine.getInstance();
        strLangDictLabel += (", " + MyEngine.m_sTransDictName);
        // Labels longer than 38 characters are cut to 35 plus "...", giving exactly 38; a
        // 40-character label becomes its first 35 characters and "...".
        if (strLangDictLabel.length() > 38)
            strLangDictLabel = strLangDictLabel.substring( 0, 35) + "...";
        labelTitle.setText(strLangDictLabel);
    }
}
