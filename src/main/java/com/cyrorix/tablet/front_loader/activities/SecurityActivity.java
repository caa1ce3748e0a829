/*
 * Guards the settings menu with a passcode and lets the user change that passcode. The caller
 * passes a security-case code, an on/off flag and the stored passcode, all as strings. With
 * security on, the entry screen asks for the code and checkSecurityPasscode compares it; with
 * security off, the set screen opens directly. A correct code either opens MenuActivity for result
 * or switches to the set screen, and setSecurity returns the new flag and passcode to the caller
 * as strings. When MenuActivity returns OK, this activity also finishes with OK, so the user goes
 * back to the caller.
 */
package com.cyrorix.tablet.front_loader.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.utils.DialogUtil;
import com.cyrorix.tablet.front_loader.utils.SQLiteUtil;

import java.util.Objects;

public class SecurityActivity extends AppCompatActivity {
    public static final int SECURITY_ACTIVITY_ID = 4;

    private boolean scalesConnected;
    private boolean pinSystem;
    private boolean armAngleSensor;
    private String meterSerialNumber;

    private String securityPasscode;
    private boolean securityOn;
    /**
     * The request code the caller wants unlocked: MainActivity.MENU_INTENT_CODE opens the menu,
     * and any other value leads to the set screen.
     */
    private int intentCode;

    private DialogUtil dialogUtil;

    private SQLiteUtil sqliteUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Same order as MenuActivity: the helper first, then the theme, then super.onCreate.
        sqliteUtil = new SQLiteUtil(this, SECURITY_ACTIVITY_ID, getApplicationContext());
        checkForCustomTheme();
        super.onCreate(savedInstanceState);
        // Throws NullPointerException if the theme provides no action bar, where MenuActivity
        // checks for null instead.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        Intent incomingIntent = getIntent();
        Bundle incomingExtras = incomingIntent.getExtras();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialogUtil = new DialogUtil(this, SECURITY_ACTIVITY_ID);

        scalesConnected = incomingExtras.getBoolean(getString(R.string.scales_connected));
        meterSerialNumber = incomingExtras.getString(getString(R.string.meter_serial_number));
        pinSystem = incomingExtras.getBoolean(getString(R.string.pin_system));
        armAngleSensor = incomingExtras.getBoolean(getString(R.string.arm_angle_sensor));

        // requireNonNull and parseInt throw if security-case is missing or is not a whole number,
        // which ends onCreate.
        intentCode = Integer.parseInt(Objects.requireNonNull(incomingExtras.getString("security-case")));
        // parseBoolean is true only for "true" in any letter case. A missing or different value
        // means security is off, and the user goes straight to the set screen.
        securityOn = Boolean.parseBoolean(incomingExtras.getString("SecurityOn"));
        securityPasscode = incomingExtras.getString("SecurityPasscode");
        // TruckState keeps the passcode in an INTEGER column, which turns "012" into 12: the
        // leading zeros of a 3-digit passcode are put back.
        if (securityPasscode != null && securityPasscode.matches("\\d{1,2}")) securityPasscode = ("00" + securityPasscode).substring(securityPasscode.length() - 1);

        if(securityOn) {
            setContentView(R.layout.security_enter);
        } else {
            setContentToSecuritySet();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            Intent resultIntent = new Intent();
            // Up returns OK with no extras, so the caller gets no SecurityOn or SecurityPasscode
            // values.
            setResult(RESULT_OK, resultIntent);
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == RESULT_OK) {
            // Only a result from the menu is handled: when MenuActivity returns OK, this activity
            // finishes with OK and an empty bundle, closing together with the menu.
            switch (requestCode) {
                case MainActivity.MENU_INTENT_CODE:
                    Intent resultIntent = new Intent();
                    Bundle extras = new Bundle();
                    resultIntent.putExtras(extras);
                    setResult(RESULT_OK, resultIntent);
                    finish();
            }
        }
    }

    // IMAGEBUTTON METHODS
    public void setSecurity(View view) {
        //Get Passcode from Keyboard
        final EditText containerSetPt = (EditText) findViewById(R.id.security_passcode);
        String passcode = containerSetPt.getText().toString();
        // Only the length is checked here, the same three-character rule checkSecurityPasscode
        // uses.
        if(passcode.length()!=3) {
            dialogUtil.showAlert("Please Enter a 3 Digit Passcode", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else {
            CheckBox securityToggle = (CheckBox) findViewById(R.id.security_toggle);
            boolean securityOn = securityToggle.isChecked();
            //Set Security Data and Back to Settings
            Intent resultIntent = new Intent();
            Bundle extras = new Bundle();
            // Both values go back as strings, for example "true" and "042", the same form that
            // onCreate parses.
            extras.putString("SecurityOn", ""+securityOn);
            extras.putString("SecurityPasscode", ""+passcode);
            resultIntent.putExtras(extras);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    public void checkSecurityPasscode(View view) {
        //Get Passcode from Keyboard
        final EditText containerSetPt = (EditText) findViewById(R.id.security_passcode);
        String passcode = containerSetPt.getText().toString();
        if(passcode.length()!=3) {
            dialogUtil.showAlert("Please Enter a 3 Digit Passcode", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else {
            //Check to See if Entered Passcode is Correct. If So, Open Menu Activity or Security Settings
            if(passcode.equals(securityPasscode)) {
                if(intentCode==MainActivity.MENU_INTENT_CODE) {
                    Intent intent = new Intent(this, MenuActivity.class);
                    Bundle extras = new Bundle();
                    // MenuActivity gets the same connection, serial and sensor values this
                    // activity was given.
                    extras.putString("security-case", "1032");
                    extras.putBoolean(getString(R.string.scales_connected), scalesConnected);
                    extras.putString(getString(R.string.meter_serial_number), meterSerialNumber);
                    extras.putBoolean(getString(R.string.pin_system), pinSystem);
                    extras.putBoolean(getString(R.string.arm_angle_sensor), armAngleSensor);
                    intent.putExtras(extras);
                    startActivityForResult(intent, MainActivity.MENU_INTENT_CODE);
                }
                else {
                    setContentToSecuritySet();
                }
            } else {
                dialogUtil.showAlert("Incorrect Passcode", "OK", getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            }
        }
    }

    private void setContentToSecuritySet() {
        setContentView(R.layout.security_set);

        final EditText securityPasscodeView = (EditText) findViewById(R.id.security_passcode);
        // Pre-fills the stored passcode and flag, so saving without edits returns the old values.
        securityPasscodeView.setText(securityPasscode);

        CheckBox securityOnToggle = (CheckBox) findViewById(R.id.security_toggle);
        securityOnToggle.setChecked(securityOn);
    }

    public void checkForCustomTheme() {
        Resources.Theme theme = super.getTheme();
        SQLiteUtil sql = sqliteUtil;
        try {
            // Same lookup as in MenuActivity: only "true" applies the style, and any exception is
            // printed and the default theme kept.
            boolean rushApp = sql.readSingleColumnFromSQLite("LicenseData", "Rush").get(0).equals("true");
            if (rushApp) {
                theme.applyStyle(R.style.RushAppThemeActionBar, true);
            }
        }
        catch (Exception e){e.printStackTrace();}
    }
}
