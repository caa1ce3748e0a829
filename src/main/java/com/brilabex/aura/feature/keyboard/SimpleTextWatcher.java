/*
 * Turns changes in an edit field into key messages for BrilabexMain by comparing the new text's
 * length with that of the text it last saw. Growth sends the characters past the old length,
 * shrinking sends one delete per removed character, and equal lengths send nothing and leave the
 * remembered text unchanged. The IME's Done action is sent as Enter. With sending off, the
 * remembered text is still updated.
 */
package com.brilabex.aura.feature.keyboard;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.view.inputmethod.EditorInfo;

import com.brilabex.aura.BrilabexMain;

public class SimpleTextWatcher implements TextWatcher, View.OnKeyListener, TextView.OnEditorActionListener, OnEditTextResetListener {
    private OnEditTextModifiedListener mListener;
    private String oldText = "";
    private boolean mSendChars = true;

    SimpleTextWatcher(OnEditTextModifiedListener listener) {
        mListener = listener;
    }

    void setSendChars(boolean send) {
        mSendChars = send;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        int iOldLength = oldText.length();
        int iNewLength = s.length();
        String newText = s.toString();
        // Only lengths are compared, so replacing ab with ac sends nothing and ab stays
        // remembered.
        if (iOldLength == iNewLength)
            return;

        // a character inserted in front of the old text is moved to its end
        boolean swap = false;
        // For example, old ab and new cab becomes abc, sends c and hands abc to the listener. New
        // aab is kept as it is, since its first character equals the old one, and it sends b.
        if (iNewLength == iOldLength + 1 && iOldLength > 0 && newText.substring(1).equals(oldText)) {
            char startChar = newText.charAt(0);
            char oldFirstChar = oldText.charAt(0);
            if (startChar != oldFirstChar) {
                String swappedText = newText.substring(1) + startChar;
                newText = swappedText;
                swap = true;
            }
        }

        int iLengthDifference = iNewLength - iOldLength;

        if (mSendChars) {
            if (iLengthDifference > 0) {
                // Characters are sent by position, not by what was inserted, so ab growing to axb
                // sends b.
                for (int i = iOldLength; i < iNewLength; i++) {
                    sendKey(newText.charAt(i), true);
                }
            } else {
                for (int i = 0; i < iLengthDifference * -1; i++) {
                    sendKey(KeyEvent.KEYCODE_DEL, false);
                }
            }
        }

        oldText = newText;
        if (swap) {
            if (mListener != null) {
                mListener.onEditTextModified(oldText);
            }
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Consumes every key event given to this listener, so the field never handles one itself.
        return true;

    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            sendKey(KeyEvent.KEYCODE_ENTER, false);
            return true;
        }

        return false;
    }

    /**
     * Sends a press and then a release, state 0 then 1; requires that BrilabexMain exists.
     */
    static void sendKey(int nKey, boolean bUserInput) {
        BrilabexMain.getInstance().KeyMessage(nKey, 0, bUserInput);
        BrilabexMain.getInstance().KeyMessage(nKey, 1, bUserInput);
    }

    @Override
    public void onTextReset() {
        this.oldText = "";
    }

    public interface OnEditTextModifiedListener {
        void onEditTextModified(String newText);
    }
}
