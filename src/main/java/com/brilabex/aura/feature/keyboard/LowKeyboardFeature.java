/*
 * Keyboard contract: a text field and a number field are registered, and a layout id chooses which
 * one is current. Show, append, delete and whole-string calls then act on that field.
 */
package com.brilabex.aura.feature.keyboard;

import android.content.Context;
import android.os.Handler;
import android.view.View;

public abstract class LowKeyboardFeature {

    LowKeyboardFeature(Context context, Handler handler) {

    }

    /**
     * Always builds LowKeyboardFeatureBase.
     */
    public static LowKeyboardFeature createInstance(Context context, Handler handler) {
        return new LowKeyboardFeatureBase(context, handler);
    }

    abstract public void setEditText(KbEditText text);

    abstract public void setEditNumber(KbEditText number);

    abstract public void setKeyboardLayout(long id);

    abstract public void showKeyboard(boolean show);

    abstract public void setEditString(boolean send, String text);

    abstract public void setSurface(View surface);

    abstract public void appendChar(int code);

    abstract public void removeLastChar();

}
