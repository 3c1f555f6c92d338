/*
 * Messages between the host activity and its screens: the screens ask the host to check speech,
 * load the engine or store the last function, and the host reports ad events to the screens.
 */
package com.selvilia.oteklibrary2;

import android.os.Bundle;

public interface DataPassListener {
	public void passData(String tag, String card, String data, String requestType, Bundle itemResultDetail);
}
