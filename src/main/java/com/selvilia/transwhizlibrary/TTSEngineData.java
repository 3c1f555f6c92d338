/*
 * One language that the device's speech engine offers, by the codes readText maps (1002 Chinese, 1 English, 4 Japanese).
 */
package com.selvilia.transwhizlibrary;

public class TTSEngineData {
	public Integer iLanguage;
}
