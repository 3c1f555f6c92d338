/*
 * The default voice id of a word and its additional voice list.
 */
package com.selvilia.transwhizlibrary.data;

public class WordAudioData {
	public String sAdditional = "";
	public String sDefaultVoiceID = "";
}
