/*
 * Bound Android service for a head-unit connection. Apart from onBind, its methods do nothing or
 * return fixed values: it always reports not connected, gives null accessory properties and empty
 * text, and ignores audio, keyboard, fuel, speech and direction calls.
 */
package com.brilabex.aura.feature.connectivity.sdl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.brilabex.aura.LocalBinder;
import com.brilabex.aura.data.DirectionStatus;

import java.util.HashMap;
import java.util.Map;

public class SmartDeviceLinkService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return new LocalBinder<>(this);
    }

    public boolean isConnected()
    {
        return false;
    }

    public HashMap<String, String> getAccessoryPropertiesMap() {
        // Returns null rather than an empty map, so callers must null-check before reading
        // entries.
        return null;
    }

    public void destroy() {
    }

    public void showKeyboard() {
    }

    public void resetKeyboard() {
    }

    public String getTextInHeadUnitLanguage(String desiredText) {
        return "";
    }

    public void onDirectionChange(DirectionStatus status) {

    }

    public void writeAudio(byte[] bytes, int offset, int length, boolean isLastPacket) {

    }

    public void addFuelInfo(Map<String, Object> fuel_map) {
    }

    public void carSpeak(String aMessage)
    {
        
    }
}
