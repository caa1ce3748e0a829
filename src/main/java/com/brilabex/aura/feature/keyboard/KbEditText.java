/*
 * An EditText that passes send switching and text resets to its attached SimpleTextWatcher; both
 * calls do nothing until a watcher is set.
 */
package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class KbEditText extends EditText {

    private SimpleTextWatcher mTextWatcher = null;

    public KbEditText(Context context) {
        super(context);
    }

    public KbEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KbEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The keyboard feature hands over here the same watcher it registers for text, key and editor
     * events.
     */
    void setTextWatcher(SimpleTextWatcher watcher) {
        mTextWatcher = watcher;
    }

    /**
     * With send off, text changes are still tracked but no key messages go to BrilabexMain.
     */
    void setSendChars(boolean send) {
        if (mTextWatcher != null) {
            mTextWatcher.setSendChars(send);
        }
    }

    void onTextReset() {
        if (mTextWatcher != null) {
            mTextWatcher.onTextReset();
        }
    }
}
