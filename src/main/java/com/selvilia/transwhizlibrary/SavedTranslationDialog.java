package com.selvilia.transwhizlibrary;

import androidx.fragment.app.DialogFragment;

public class SavedTranslationDialog extends DialogFragment {
}
