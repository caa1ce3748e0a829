/*
 * Delivers a bundle of HUD values as the extras of a broadcast with one fixed update action, sent
 * through the context given at construction.
 */
package com.brilabex.aura.feature.hud;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HudBroadcaster {
    private final Context mContext;
    private static String INTENT_ACTION_UPDATE = "com.brilabex.intent.ACTION_HUD_UPDATE";

    public HudBroadcaster(Context context) {
        mContext = context;
    }

    public void send(Bundle bundle) {
        Intent intent = new Intent(INTENT_ACTION_UPDATE);
        intent.putExtras(bundle);
        mContext.sendBroadcast(intent);
    }
}
