package com.selvilia.transwhizlibrary;

import androidx.fragment.app.DialogFragment;

public class TransSettingDialogFragment extends DialogFragment {
}
