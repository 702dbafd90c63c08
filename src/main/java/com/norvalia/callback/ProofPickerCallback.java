package com.norvalia.callback;

/** Implemented by a screen that lets BasePage's choice dialog start the chosen proof picker (0 PDF, 1 image). */
public interface ProofPickerCallback {

    void openProofPicker(int type);
}
