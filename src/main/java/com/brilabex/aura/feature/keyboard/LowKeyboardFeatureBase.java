/*
 * Connects BrilabexMain to the soft keyboard through two edit fields, and setKeyboardLayout makes
 * one of them current. Typing there reaches BrilabexMain as key messages through each field's
 * SimpleTextWatcher, while appendChar, removeLastChar and setEditString edit the field from the
 * other side. mEditLock guards the fields, and showing, whole-string and rewrite updates are
 * posted to mHandler. Once the keyboard is shown with the hardware keyboard hidden, a Timer polls
 * the surface's visible frame to report the keyboard height. cancelTimer reports it hidden only
 * after more than a second has passed since the frame was first seen uncovered. With an SDL
 * service present, showing is passed to that service instead.
 */
package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import com.brilabex.aura.BrilabexMain;
import com.brilabex.aura.feature.connectivity.sdl.SmartDeviceLinkService;

import java.util.Timer;
import java.util.TimerTask;

class LowKeyboardFeatureBase extends LowKeyboardFeature
        implements SimpleTextWatcher.OnEditTextModifiedListener {
    private final Handler mHandler;
    private final InputMethodManager mInputMethodManager;
    private final Resources mResources;

    /**
     * mCurrentEdit is whichever field setKeyboardLayout last chose, and it is null until then;
     * edit methods skip the field while it is null.
     */
    private KbEditText mEditText = null, mEditNumber = null, mCurrentEdit = null;
    private boolean m_bKeyboardVisible = false;
    private int m_nKeyboardHeight = 0;
    private WindowManager mWindowManager;
    private Timer mTimerKeybCheck;
    private final Object mEditLock = new Object();
    /**
     * Holds the time polling first found the frame uncovered, or 0 if not yet; it is cleared only
     * when the timer is cancelled, not when the keyboard covers the frame again.
     */
    private long mKbHiddenTime = 0;
    private View mSurface;

    LowKeyboardFeatureBase(Context context, Handler handler) {
        super(context, handler);
        mHandler = handler;
        mInputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        mResources = context.getResources();
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    @Override
    public void showKeyboard(boolean bShow) {
        // Without a current field nothing happens, so a layout must be chosen before showing.
        if (mInputMethodManager == null || mCurrentEdit == null) {
            return;
        }

        m_bKeyboardVisible = bShow;

        if (bShow) {
            SmartDeviceLinkService sync = BrilabexMain.getSdlService();
            // This return skips the visibility check, so no height is measured for the SDL
            // keyboard.
            if (sync != null) {
                sync.showKeyboard();
                return;
            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        synchronized (mEditLock) {
                            if (mCurrentEdit == null)
                                return;

                            // A view that is not VISIBLE cannot take focus, so the field is shown
                            // just long enough to focus it and attach the soft input, then hidden
                            // again.
                            mCurrentEdit.setVisibility(View.VISIBLE);
                            mCurrentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);

                            mCurrentEdit.requestFocus();
                            mInputMethodManager.showSoftInput(mCurrentEdit, InputMethodManager.SHOW_IMPLICIT);

                            mCurrentEdit.setVisibility(View.INVISIBLE);
                        }
                    }
                });
            }
        } else {
            // While polling runs, this first call only records the time; the timer's own uncovered
            // polls finish the hiding once more than a second has passed.
            cancelTimer();
            synchronized (mEditLock) {
                mInputMethodManager.hideSoftInputFromWindow(mCurrentEdit.getWindowToken(), 0);
            }
        }

        runKeyboardVisibilityCheck();
    }

    @Override
    public void setEditText(@NonNull KbEditText editText) {

        synchronized (mEditLock) {
            mEditText = editText;
            mEditText.setInputType(EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS | EditorInfo.TYPE_TEXT_FLAG_AUTO_COMPLETE |
                    EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            addNewEdit(mEditText);
        }
    }

    @Override
    public void setEditNumber(KbEditText editNumber) {
        synchronized (mEditLock) {
            mEditNumber = editNumber;
            addNewEdit(mEditNumber);
        }
    }

    private void addNewEdit(KbEditText edit) {
        // Each field gets its own watcher, which reports reordered text back through
        // onEditTextModified. addTextChangedListener adds rather than replaces, so registering a
        // field twice attaches two watchers that both send keys.
        SimpleTextWatcher watcher = new SimpleTextWatcher(this);
        edit.addTextChangedListener(watcher);
        edit.setOnKeyListener(watcher);
        edit.setOnEditorActionListener(watcher);
        edit.setTextWatcher(watcher);
    }

    @Override
    public void setEditString(final boolean bIsMultiline, final String sText) {
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (mEditLock) {
                    if (mCurrentEdit == null) {
                        return;
                    }

                    if (!mCurrentEdit.getText().toString().equals(sText)) {
                        // Sending is off during setText, so text coming from BrilabexMain is not
                        // echoed back as key messages, but the watcher still records it. For
                        // example, changing the field from ab to abc sends nothing and leaves the
                        // watcher remembering abc.
                        mCurrentEdit.setSendChars(false);
                        mCurrentEdit.setText(sText);
                        mCurrentEdit.setSendChars(true);
                        mCurrentEdit.setSelection(sText.length());

                        if (TextUtils.isEmpty(sText)) {
                            mCurrentEdit.onTextReset(); // forget the text remembered by the watcher
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setKeyboardLayout(long layoutId) {
        // -1 keeps the current field. Below 999 picks the text field, 999 to 1999 the number
        // field, and 2000 or more the text field again, so 5 and 2500 choose text while 999 and
        // 1500 choose numbers. A field not yet registered makes the current field null.
        if(layoutId != -1) {
            synchronized (mEditLock) {
                if (layoutId < 999) {
                    mCurrentEdit = mEditText;
                } else if (layoutId < 2000) {
                    mCurrentEdit = mEditNumber;
                } else {
                    mCurrentEdit = mEditText;
                }
            }
        }
    }

    @Override
    public void setSurface(View surface) {
        mSurface = surface;
    }

    @Override
    public void appendChar(int nChar) {
        synchronized (mEditLock) {
            if (mCurrentEdit != null) {
                // The cast keeps only the low 16 bits, so codes above 0xFFFF do not come through
                // intact. Sending stays on, so the watcher reports the appended character to
                // BrilabexMain as a key.
                mCurrentEdit.append(Character.toString((char) nChar));
            }
        }
    }

    @Override
    public void removeLastChar() {
        synchronized (mEditLock) {
            if (mCurrentEdit != null) {
                String sString = mCurrentEdit.getText().toString();
                if (!TextUtils.isEmpty(sString)) {
                    String sOut = sString.substring(0, sString.length() - 1);
                    mCurrentEdit.setText(sOut);
                    mCurrentEdit.setSelection(sOut.length());

                    return;
                }
            }
        }

        // Trimming a character makes the watcher send one delete, as abc to ab does. This direct
        // send covers a missing or empty field, so either way BrilabexMain gets one delete press
        // and release.
        SimpleTextWatcher.sendKey(KeyEvent.KEYCODE_DEL, false);
    }

    private void runKeyboardVisibilityCheck() {
        synchronized (this) {
            if (mWindowManager == null || mSurface == null || mCurrentEdit == null) return;

            if (m_bKeyboardVisible && mResources.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {

                synchronized (this) {
                    if (mTimerKeybCheck == null) {
                        mTimerKeybCheck = new Timer();
                        mTimerKeybCheck.schedule(new TimerTask() {

                            @Override
                            public void run() {
                                Rect r = new Rect();
                                mSurface.getWindowVisibleDisplayFrame(r);
                                // A positive difference is the covered part of the surface, taken
                                // as the keyboard height: a surface 1920 high with a visible frame
                                // 1100 high reports 820.
                                int nDiff = mSurface.getHeight() - r.height();
                                if (nDiff > 0) {
                                    setKeyboardHeight(nDiff);

                                    mHandler.post(new Runnable() {
                                        public void run() {
                                            synchronized (mEditLock) {
                                                mCurrentEdit.setVisibility(View.VISIBLE);
                                                mCurrentEdit.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                                                mCurrentEdit.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    });
                                } else {
                                    // Each uncovered poll calls cancelTimer, which stops polling
                                    // on the first poll more than 1000 ms after the recorded time.
                                    // When polls alone are counting at this 200 ms rate, that is
                                    // the poll 1200 ms after the first one.
                                    cancelTimer();
                                }
                            }
                        }, 500L, 200L);
                    }
                }
            } else {
                cancelTimer();
            }
        }
    }

    private synchronized void cancelTimer() {
        // Nothing is reported when no timer is running, so KeybSetHidden is sent only for a
        // keyboard that was being polled.
        if (mTimerKeybCheck == null)
            return;

        if (mKbHiddenTime == 0) {
            mKbHiddenTime = System.currentTimeMillis();
        } else if (System.currentTimeMillis() - mKbHiddenTime > 1000) {
            mTimerKeybCheck.cancel();
            mTimerKeybCheck.purge();
            mTimerKeybCheck = null;

            mKbHiddenTime = 0;

            if (BrilabexMain.exists()) {
                BrilabexMain.getInstance().KeybSetHidden();
            }
            setKeyboardHeight(0);
        }
    }

    private void setKeyboardHeight(int height) {
        if (m_nKeyboardHeight != height) {
            if (BrilabexMain.exists()) {
                BrilabexMain.getInstance().KeybSetHeight(height);
            }
            m_nKeyboardHeight = height;
        }
    }

    // callback from TextWatcher when it has reordered the entered text
    @Override
    public void onEditTextModified(final String newText) {
        // Posting moves setText out of the watcher's onTextChanged, where the text must not be
        // changed. The rewrite keeps the same length, so the watcher ignores it and sends no keys
        // again.
        mHandler.post(new Runnable() {
            public void run() {
                synchronized (mEditLock) {
                    if (mCurrentEdit != null) {
                        mCurrentEdit.setText(newText);
                    }
                }
            }
        });
    }
}
