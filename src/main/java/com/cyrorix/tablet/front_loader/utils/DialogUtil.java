/*
 * Builds and styles modal dialogs for three activities (main, settings and landing) and sends
 * button and list taps back into the owning activity by a string action code. Each show method
 * creates a support AlertDialog, styles its buttons once the dialog is shown, and sets the window
 * width to a fraction of the screen width. Click handlers switch on activityId and the action
 * string, cast the stored Activity to the matching type and call its helpers, often opening the
 * next dialog in a chain. Instance fields carry state between those steps: the last plain alert
 * for timed dismissal, the loading dialog, the chosen asset action, the last calibration weight
 * entered, and the account list that maps remaining-stop rows back to records.
 */
package com.cyrorix.tablet.front_loader.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.os.RemoteException;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.LandingActivity;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.activities.SettingsActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance is bound to one Activity and its id at construction. Handlers cast activity to
 * MainActivity, SettingsActivity or LandingActivity according to activityId, so the id must match
 * the real activity type or the cast throws ClassCastException.
 */
public class DialogUtil {
    /**
     * Action codes passed in as the action argument. The switches below compare against the same
     * text written as literal case labels, so changing a value here also means changing the
     * matching literal.
     */
    public static final String REMOVE_CART_ALERT_ID = "remove-cart";
    public static final String LEARN_ZERO_DONE_ALERT_ID = "learn-zero-done";
    public static final String LEARN_ZERO_ABORT_ALERT_ID = "learn-zero-abort";
    public static final String DELETE_RECORDS_ALERT_ID = "delete-records";
    public static final String ZERO_ARM_ANGLE_ALERT_ID = "zero-arm-angle-alert";
    public static final String ZERO_FORK_ANGLE_ALERT_ID = "zero-fork-angle-alert";
    public static final String ZERO_FRAME_ANGLE_ALERT_ID = "zero-frame-angle-alert";
    public static final String DONT_SERVICE_ACCOUNT_ALERT_ID = "dont-service-account";


    /**
     * Most recent alert from showAlert. hideAlertTask reads this field when its timer fires, so it
     * closes whichever alert was shown last, which is not always the one that scheduled it.
     */
    private android.support.v7.app.AlertDialog alertDialog;
    private Activity activity;
    /**
     * Compared against each activity's ID constant to choose which branch runs and which cast a
     * handler uses.
     */
    private int activityId;


    /**
     * Set by showLoadingDialog and cleared by dismissLoadingDialog; loadingDialogVisible reports
     * whether it is non-null.
     */
    private android.support.v7.app.AlertDialog loadingDialog;
    /**
     * Theme colors resolved once in the constructor. getDialogTitle compares its color argument
     * with selectDialogColor or colorPrimary by int value to pick the highlighted title border.
     */
    private int selectDialogColor;
    private int colorPrimary;
    private int buttonTextColor;
    /**
     * Pickup or dropoff choice from the asset-pickup-dropoff list. It is set before the Assets
     * list opens and read later by the Assets case and by the record-asset confirmation, so those
     * steps depend on this order of calls.
     */
    private String assetAction;

    /**
     * Last calibration weight typed in the learn-span editor. It is kept so that a rejected entry
     * is shown again when the editor reopens.
     */
    private String tempLearnSpanWeight;
    /**
     * Account values of the remaining-stops rows, in the same order as the rows in that dialog, so
     * a tapped row index picks its account here. Rebuilt on each remainingStopsClickHandler call.
     */
    private List<String> cyrorixAccts;

    public DialogUtil(Activity activity, int activityId) {
        this.activity = activity;
        this.activityId = activityId;
        // One TypedValue is reused for all three lookups. Each resolveAttribute call overwrites
        // it, so data must be read right after each call. The true argument resolves attribute
        // references through to their final value.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = activity.getTheme();
        theme.resolveAttribute(R.attr.selectDialogColor, typedValue, true);
        selectDialogColor = typedValue.data;
        theme.resolveAttribute(R.attr.colorPrimary, typedValue, true);
        colorPrimary = typedValue.data;
        theme.resolveAttribute(R.attr.buttonTextColor, typedValue, true);
        buttonTextColor = typedValue.data;
    }

    /**
     * Shows a one-button message. With tempMessage true the dialog gets no button and closes
     * itself after 4000 ms. Otherwise its single button, in settings or main, runs the follow-up
     * for action; a null action means the button only closes the dialog. textSize is the title
     * size handed to getDialogTitle.
     */
    public void showAlert(String message, String buttonText, float textSize, final String action, boolean tempMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(getDialogTitle(message, textSize, activity.getResources().getColor(R.color.colorAccent), tempMessage));
        if (!tempMessage) {
            builder.setPositiveButton(buttonText, (dialog, id) -> {
                // Settings follow-ups. The three zero-angle cases send a packet through the
                // activity's zeroAngles helper and then show a temporary confirmation that closes
                // itself.
                if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID && action != null) {
                    switch (action) {
                        case "zero-arm-angle-alert":
                            ((SettingsActivity) activity).zeroAngles.sendZeroArmAnglePacket();
                            showAlert("Setting Arm Angle to Zero", "", 40, null, true);
                            break;
                        case "zero-fork-angle-alert":
                            ((SettingsActivity) activity).zeroAngles.sendZeroForkAnglePacket();
                            String sensorAlert = "Setting Fork Angle to Zero";
                            // When the activity reports an arm angle sensor, the fork-zero
                            // confirmation names the arm instead. The same fork packet is sent
                            // either way.
                            if (((SettingsActivity) activity).isArmAngleSensor()) {
                                sensorAlert = "Setting Arm Angle to Zero";
                            }
                            showAlert(sensorAlert, "", 40, null, true);
                            break;
                        case "zero-frame-angle-alert":
                            ((SettingsActivity) activity).zeroAngles.sendZeroFrameAnglePacket();
                            showAlert("Setting Frame Angle to Zero.\nThis May Take Several Seconds", "", 40, null, true);
                            break;
                        // Not a final step: it opens another alert whose button carries no action.
                        case "remove-cart":
                            showAlert("Bring Forks to Lowest Possible Fork Angle Position", "Ready!", 40, null, false);
                            break;
                        // Reached from the OK of a rejected calibration weight in
                        // showEditTextDialog. It reads the unit setting from the configuration
                        // byte of the meter data, picks the label from R.array.units by that
                        // index, and reopens the weight editor prefilled with tempLearnSpanWeight.
                        // For example, a rejected 300 comes back as the text 300.
                        case "learn-span-set-max-capacity":
                            int setting = IOHelper.oneByteToInt(SettingsActivity.CONFIG_BITS_ADDRESS
                                    , ((SettingsActivity) activity).getMeterData());
                            int unitsIndex = SettingsActivity.getUnitsIndex(setting);
                            String[] unitsArr = activity.getResources().getStringArray(R.array.units);
                            showEditTextDialog("Enter Calibration Weight (" + unitsArr[unitsIndex] + ")"
                                    , "Next", "Abort", tempLearnSpanWeight, "learn-span-set-calibration-weight");
                            break;
                    }
                } else if (activityId == MainActivity.MAIN_ACTIVITY_ID && action != null) {
                    // Skipping a stop: advance the list selection by one row, scroll to it, and
                    // redraw the list.
                    if (action.equals(DONT_SERVICE_ACCOUNT_ALERT_ID)) {
                        ((MainActivity) activity).adapter.selectedPosition++;
                        ((MainActivity) activity).routeList.adapterScrollToSelectedPosition();
                        ((MainActivity) activity).adapter.notifyDataSetChanged();
                    }
                }
            });
        }
        // The buttons and window are styled only after show(), because AlertDialog builds its
        // content views when first shown and getButton returns null before that.
        alertDialog = builder.create();
        alertDialog.show();
        if (!tempMessage) {
            //sets positive button width & font size
            Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // The pixel value from getDimension is passed to setTextSize, which reads a bare float
            // as sp.
            positiveButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            // For example, on a 1280 px wide screen the button is (int)(1280 * .35) = 448 px wide.
            positiveButton.setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * .35));
            positiveButton.setTextColor(Color.WHITE);
            positiveButton.setBackgroundResource(R.drawable.button_enabled_positive);
            //center positive button
            LinearLayout parent = (LinearLayout) positiveButton.getParent();
            parent.setGravity(Gravity.CENTER_HORIZONTAL);
            // The button bar's child at index 1 is treated as a spacer. Hiding it with GONE
            // removes its space, so the horizontal gravity set above can center the lone positive
            // button.
            View leftSpacer = parent.getChildAt(1);
            leftSpacer.setVisibility(View.GONE);
        }

        //sets alert size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // copyFrom keeps the window's existing attributes, so only the width changes.
        // requireNonNull throws if the dialog has no window. On a 1280 px screen the alert becomes
        // (int)(1280 * .7) = 896 px wide.
        lp.copyFrom(Objects.requireNonNull(alertDialog.getWindow()).getAttributes());
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .7);
        alertDialog.getWindow().setAttributes(lp);

        if (tempMessage) {
            // A new Timer, and with it a new thread, is created for each temporary alert.
            // hideAlertTask moves back to the UI thread before dismissing.
            Timer alertTimer = new Timer();
            alertTimer.schedule(new hideAlertTask(), 4000);
        }
    }

    /**
     * Builds the custom title view used by most dialogs. A bottom border is added only in the main
     * and landing activities: the select border when color equals the theme color for that
     * activity (selectDialogColor in main, colorPrimary in landing), otherwise the black one. In
     * landing, temporary messages are also centered. Settings titles get no border.
     */
    private TextView getDialogTitle(String title, float titleSize, int color, boolean tempMessage) {
        TextView titleView = new TextView(activity);
        titleView.setTextSize(titleSize);
        titleView.setText(title);
        // Padding is given in raw pixels, not dp, so it looks smaller on denser screens.
        titleView.setPadding(20, 20, 20, 20);
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            if (color == selectDialogColor) {
                titleView.setBackground(activity.getDrawable(R.drawable.border_bottom_select));
            } else {
                titleView.setBackground(activity.getDrawable(R.drawable.border_bottom_black));
            }
        } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
            if (tempMessage) {
                titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            }
            if (color == colorPrimary) {
                titleView.setBackground(activity.getDrawable(R.drawable.border_bottom_select));
            } else {
                titleView.setBackground(activity.getDrawable(R.drawable.border_bottom_black));
            }
        }
        titleView.setTextColor(color);

        return titleView;
    }

    /**
     * Two-choice question. The caller's positive label goes on the negative button and runs the
     * action. The negative label goes on the neutral button and runs the decline branch. The real
     * positive button, labeled Verify, has an empty handler and is given zero height in the show
     * listener, so it is not seen.
     */
    public void showAlertQuestion(String question, String positive, String negative, final String action) {
        // Fraction of the screen width for this dialog; on a 1280 px screen that is (int)(1280 *
        // .72) = 921 px.
        double screenWidthModifier = .72;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton("Verify", (dialog, which) -> {
        });
        builder.setNegativeButton(positive, (dialog, id) -> {
            // The dialog is closed before the action runs. Actions that ask a follow-up question
            // show it as a new dialog.
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                // A switch on a String throws NullPointerException for a null action, so callers
                // must always pass a code here.
                switch (action) {
                    // Event flow. record-event asks about a photo (event-take-photo). A yes there
                    // asks whether to use the camera or the gallery when the truck state flag
                    // askDriverToTakePictures is true, and otherwise opens the gallery directly.
                    case "record-event":
                        showAlertQuestion("Do You Want To Include A Photo?", "Yes", "No", "event-take-photo");
                        break;
                    case "event-take-photo":
                        // getBoolean throws JSONException when the key is missing or not a
                        // boolean. The catch only prints it, so in that case neither a dialog nor
                        // the gallery opens.
                        try {
                            if (((MainActivity) activity).truckState.getBoolean("askDriverToTakePictures")) {
                                showAlertQuestion("Take Photo or Select From Gallery?", "Take Photo", "Gallery", "event-tablet-or-phone");
                            } else {
                                ((MainActivity) activity).photoHelper.dispatchGalleryIntent();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case "event-tablet-or-phone":
                        ((MainActivity) activity).photoHelper.dispatchTakePictureIntent();
                        break;
                    case "reconnect":
                        ((MainActivity) activity).bluetoothConnectionUtil.scanForTrucks(true);
                        break;
                    // The meter is disconnected first, and then the lost connection is reported
                    // through the records helper.
                    case "disconnect":
                        ((MainActivity) activity).bluetoothConnectionUtil.disconnectFromMeter();
                        ((MainActivity) activity).newRecordsHelper.sendMeterConnection(false);
                        break;
                    // The pickup and dropoff flags come from comparing assetAction, set by the
                    // earlier asset-pickup-dropoff list, with the first and second asset options.
                    // The last-stop info is updated before the asset record is sent.
                    case "record-asset":
                        String[] assetOptions = activity.getResources().getStringArray(R.array.asset_options);
                        if (assetOptions.length > 0) {
                            boolean pickup = assetAction.equals(assetOptions[0]);
                            boolean dropoff = assetAction.equals(assetOptions[1]);
                            ((MainActivity) activity).mainUIHelper.updateLastStopInfo(0, false, pickup, dropoff, false, false);
                            ((MainActivity) activity).newRecordsHelper.sendAssetRecord(pickup);
                        }
                        break;
                    case "reset-route":
                        ((MainActivity) activity).routeList.resetRoutes();
                        break;
                    // An empty selectedRouteId means no route is chosen, and nothing is refreshed.
                    case "update-route":
                        if (!((MainActivity) activity).selectedRouteId.equals("")) {
                            ((MainActivity) activity).routeList.updateRouteStops(((MainActivity) activity).selectedRouteId, ((MainActivity) activity).selectedProductId, false);
                        }
                        break;
                    // Over Bluetooth, this sends a message with what 1 and an empty string to the
                    // Bluetooth service, then asks whether to reconnect. The question names the
                    // truck, or the meter serial when no truck name is set. Over USB it only tells
                    // the services to keep listening.
                    case "no_signal":
                        if (!((MainActivity) activity).usbConnected) {
                            String meterId = ((MainActivity) activity).meterSerialNumber;
                            Message msg = Message.obtain(null, 1, "");
                            try {
                                ((MainActivity) activity).bluetoothService.send(msg);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            if (((MainActivity) activity).currentTruckName.equals("")) {
                                showAlertQuestion("RECONNECT TO TRUCK #" + meterId + "?", "Yes", "No", "reconnect");
                            } else {
                                showAlertQuestion("RECONNECT TO " + ((MainActivity) activity).currentTruckName + "?", "Yes", "No", "reconnect");
                            }
                        } else {
                            ((MainActivity) activity).sendMessageToServices(IOHelper.KEEP_LISTENING, "");
                        }
                        break;
                    case "learn-location":
                        ((MainActivity) activity).newRecordsHelper.sendLearnLocation();
                        break;
                }
            } else if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
                // Settings confirmations map one-to-one onto the records and calibration helpers.
                switch (action) {
                    case "delete-records":
                        ((SettingsActivity) activity).records.deleteRecords();
                        break;
                    case "learn-zero-done":
                        ((SettingsActivity) activity).calibration.learnZeroDone();
                        break;
                    case "learn-zero-abort":
                        ((SettingsActivity) activity).calibration.learnZeroExit();
                        break;
                    case "learn-span-set-max-capacity":
                        ((SettingsActivity) activity).calibration.learnSpanSetMaxCapacity();
                        break;
                }
            } else if (activityId == LandingActivity.LANDING_ACTIVITY_ID) {
                // Drivers are counted before one is removed. A count of 1 means the last driver is
                // about to go, so the driver and password views are hidden. The row whose _id is
                // driverIDToDelete is then removed and the list rebuilt.
                if (action.equals("delete-driver")) {
                    int numberOfDrivers = ((LandingActivity) activity).sqliteUtil.getRowsCount("Driver");
                    if (numberOfDrivers == 1) {
                        ((LandingActivity) activity).showDriverAndPasswordViews(false);
                    }
                    List<String> ids = new ArrayList<>();
                    ids.add(((LandingActivity) activity).driverIDToDelete);
                    ((LandingActivity) activity).sqliteUtil.removeSqliteRows("Driver", "_id", ids);
                    ((LandingActivity) activity).listAdapterHelper.initDriverListView();
                }
            }
        });

        // Decline branch, main activity only. no_signal keeps the services listening. Declining a
        // photo updates the last-stop info and sends the event record without one. Choosing
        // Gallery for event-tablet-or-phone opens the gallery picker. Any other action only closes
        // the dialog.
        builder.setNeutralButton(negative, (dialog, which) -> {
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                switch (action) {
                    case "no_signal":
                        ((MainActivity) activity).sendMessageToServices(IOHelper.KEEP_LISTENING, "");
                        break;
                    case "event-take-photo":
                        ((MainActivity) activity).mainUIHelper.updateLastStopInfo(0, true, false, false, false, false);
                        ((MainActivity) activity).newRecordsHelper.sendEventRecord();
                        break;
                    case "event-tablet-or-phone":
                        ((MainActivity) activity).photoHelper.dispatchGalleryIntent();
                        break;
                }
            }
        });

        //sets title
        builder.setCustomTitle(getDialogTitle(question, activity.getResources().getDimension(R.dimen.alert_title_font_size), activity.getResources().getColor(R.color.black), false));
        AlertDialog alert = builder.create();
        //set button options
        alert.setOnShowListener(dialog -> {
            // Layout changes run in the show listener because the buttons exist only once the
            // dialog is shown. The three buttons share the bar with weight 1 each.
            Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neuButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

            LinearLayout.LayoutParams posLayoutParams = (LinearLayout.LayoutParams) posButton.getLayoutParams();
            posLayoutParams.weight = 1;
            posLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            // Zero height keeps the Verify button out of sight while the other two keep their
            // place.
            posLayoutParams.height = 0;

            LinearLayout.LayoutParams negLaynewRecordsHelperams = (LinearLayout.LayoutParams) negButton.getLayoutParams();
            negLaynewRecordsHelperams.weight = 1;
            negLaynewRecordsHelperams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            negLaynewRecordsHelperams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            negLaynewRecordsHelperams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams neuLayoutParams = (LinearLayout.LayoutParams) neuButton.getLayoutParams();
            neuLayoutParams.weight = 1;
            neuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            neuLayoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            neuLayoutParams.gravity = Gravity.CENTER;

            posButton.setLayoutParams(posLayoutParams);
            negButton.setLayoutParams(negLaynewRecordsHelperams);
            neuButton.setLayoutParams(neuLayoutParams);
            // set font size and button color
            neuButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            negButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            neuButton.setBackgroundResource(R.drawable.button_enabled_negative);
            // The action button gets the positive drawable and white text. The decline button gets
            // the negative drawable and the theme's buttonTextColor.
            negButton.setBackgroundResource(R.drawable.button_enabled_positive);
            neuButton.setTextColor(buttonTextColor);
            negButton.setTextColor(Color.WHITE);
            negButton.setPadding(0, 0, 0, 3);
            neuButton.setPadding(0, 0, 0, 3);
        });
        // The width is applied after show(), once the window exists with its attributes.
        alert.show();
        //set alert size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(alert.getWindow()).getAttributes());
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * screenWidthModifier);
        Objects.requireNonNull(alert.getWindow()).setAttributes(lp);

    }

    /**
     * Three visible choices. The neutral button only closes the dialog. For
     * driver-pickup-confirmation in main, the negative button starts event recording and the
     * positive button confirms the pickup. action must not be null in main, since equals is called
     * on it.
     */
    public void showAlertThreeButtons(String question, String positive, String negative, String neutral, String action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(getDialogTitle(question, activity.getResources().getDimension(R.dimen.alert_title_font_size), activity.getResources().getColor(R.color.black), false));
        builder.setNeutralButton(neutral, (dialog, id) -> dialog.dismiss());

        builder.setNegativeButton(negative, (dialog, id) -> {
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                if (action.equals("driver-pickup-confirmation")) {
                    ((MainActivity) activity).mainUIHelper.recordEventButtonClickHandler();
                }
            }
        });

        builder.setPositiveButton(positive, (dialog, id) -> {
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                if (action.equals("driver-pickup-confirmation")) {
                    ((MainActivity) activity).confirmPickup();
                }
            }
        });
        AlertDialog alert = builder.create();

        alert.setOnShowListener(dialog -> {
            Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neuButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

            LinearLayout.LayoutParams posLayoutParams = (LinearLayout.LayoutParams) posButton.getLayoutParams();
            // Equal weights of 100 split the bar evenly. Only the ratio between weights matters,
            // so this behaves like weight 1 in the other dialogs; here all three buttons keep
            // WRAP_CONTENT height.
            posLayoutParams.weight = 100;
            posLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            posLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            posLayoutParams.gravity = Gravity.CENTER;


            LinearLayout.LayoutParams negLaynewRecordsHelperams = (LinearLayout.LayoutParams) negButton.getLayoutParams();
            negLaynewRecordsHelperams.weight = 100;
            negLaynewRecordsHelperams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            negLaynewRecordsHelperams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            negLaynewRecordsHelperams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams neuLayoutParams = (LinearLayout.LayoutParams) neuButton.getLayoutParams();
            neuLayoutParams.weight = 100;
            neuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            neuLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            neuLayoutParams.gravity = Gravity.CENTER;

            posButton.setLayoutParams(posLayoutParams);
            negButton.setLayoutParams(negLaynewRecordsHelperams);
            neuButton.setLayoutParams(neuLayoutParams);
            // set font size and button color
            neuButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            negButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            posButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            posButton.setBackgroundResource(R.drawable.button_enabled_confirm);
            negButton.setBackgroundResource(R.drawable.dialog_event_button);
            neuButton.setBackgroundResource(R.drawable.button_enabled_negative);
            neuButton.setTextColor(buttonTextColor);
            negButton.setTextColor(Color.WHITE);
            posButton.setTextColor(Color.WHITE);
            negButton.setPadding(0, 0, 0, 3);
            neuButton.setPadding(0, 0, 0, 3);
            posButton.setPadding(0, 0, 0, 3);
        });
        alert.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(alert.getWindow()).getAttributes());
        // Slightly wider than the other dialogs: a 1280 px screen gives 960 px.
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .75);
        alert.getWindow().setAttributes(lp);
    }

    /**
     * Shows a tappable list of names. An empty list shows a not-found alert built from the table
     * name instead, for example "No Routes Found". A tap passes the text, the table and the row
     * index to dialogClickHandler. itemNames is a raw List whose elements must be CharSequence, or
     * the cast in the copy loop throws.
     */
    public void showSelectDialog(List itemNames, final String table, String title) {
        CharSequence[] items = new CharSequence[itemNames.size()];
        for (int i = 0; i < itemNames.size(); i++) {
            items[i] = (CharSequence) itemNames.get(i);
        }

        Context cw;
        // The themed context supplies the list dialog style from AlertDialogCustom.
        cw = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        if (itemNames.size() == 0) {
            showAlert("No " + table + " Found", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else {
            TextView titleView = getDialogTitle(title, activity.getResources().getDimension(R.dimen.alert_title_font_size), selectDialogColor, false);
            // Route lists in main get an extra button that opens a second list of all products.
            // geoRouteProductId is cleared first, so it stays null unless a product is picked from
            // that second list.
            if (table.equals("Routes") && activityId == MainActivity.MAIN_ACTIVITY_ID) {
                ((MainActivity) activity).geoRouteProductId = null;
                builder.setPositiveButton("Geo Route By Product", (dialog, id) -> {
                    // Product names are read in table order. GeoRouteStop later reads the _id
                    // column the same way and picks by row index, so both reads must return rows
                    // in the same order.
                    List allProducts = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite("Products", "Name");
                    showSelectDialog(allProducts, "GeoRouteStop", "Select a Product");
                    dialog.dismiss();
                });
            }
            builder.setCustomTitle(titleView);
        }
        // A separate check means the empty case leaves this builder unused and shows only the
        // not-found alert.
        if (itemNames.size() > 0) {

            builder.setItems(items, (dialog, which) -> {
                dialog.dismiss();
                try {
                    dialogClickHandler(items[which].toString(), table, which);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            });

            // A local dialog, distinct from the alertDialog field, so the temporary-alert task
            // never dismisses a list.
            AlertDialog alertDialog = builder.create();
            ListView listView = alertDialog.getListView();
            listView.setDivider(new ColorDrawable(Color.LTGRAY)); // set color
            listView.setDividerHeight(2); // set height
            listView.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
            listView.setFooterDividersEnabled(false);

            alertDialog.show();
            // The Geo Route button is styled to the dialog's width under a top border, and the
            // padding of the button bar is removed.
            if (table.equals("Routes")) {
                //sets positive button width & font size
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setBackgroundResource(R.drawable.border_top_black);
                positiveButton.setWidth((int) (activity.getResources().getDisplayMetrics().widthPixels * .7));
                // A bare 30 is read as sp by setTextSize.
                positiveButton.setTextSize(30);

                LinearLayout linearLayout = (LinearLayout) positiveButton.getParent();
                linearLayout.setPadding(0, 0, 0, 0);
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(Objects.requireNonNull(alertDialog.getWindow()).getAttributes());
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .7);
            alertDialog.getWindow().setAttributes(lp);
        }
    }


    /**
     * Reads one column from a table and lists it. The table name doubles as the routing key in
     * dialogClickHandler. Outside the main activity it does nothing.
     */
    public void showData(String table, String colName, String title) {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            List names = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite(table, colName);
            showSelectDialog(names, table, title);
        }
    }

    /**
     * Handles a tap in a list from showSelectDialog, chosen by table. item is the tapped text and
     * whichItem is its row index. JSON lookups that fail propagate as JSONException to the list's
     * click listener, which prints it.
     */
    private void dialogClickHandler(String item, final String table, int whichItem) throws JSONException {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            switch (table) {
                case "Products":
                    // Matches by name. updateProduct is called with the _id of every product whose
                    // Name equals the tapped text, once per match in table order. Settings go to
                    // the services afterwards whether or not any match was found.
                    JSONArray products = ((MainActivity) activity).sqliteUtil.getDataFromSQLiteTable("Products", true);
                    for (int x = 0; x < products.length(); x++) { //look up selected product name for its id
                        JSONObject p = (JSONObject) products.get(x);
                        if (p.get("Name").toString().equals(item)) {
                            String zoneId = p.get("_id").toString();
                            //set product
                            ((MainActivity) activity).mainUIHelper.updateProduct(zoneId);
                        }
                    }
                    ((MainActivity) activity).sendActivitySettingsToServices(null);
                    break;
                case "Events":
                    ((MainActivity) activity).truckState.put("LastEvent", item);
                    showAlertQuestion("Are you sure you want to record " + item + " for " + ((MainActivity) activity).adapter.selectedCustomerName + "?", "YES", "NO", "record-event");
                    break;
                case "Trucks":
                    try {
                        String bluetoothName;
                        // When the list was opened to connect, the default Bluetooth name is the
                        // tapped text. If a meter row has the same Name, the name comes from
                        // currentDeviceBTData at the tapped index, and the truck name and meter
                        // serial are set from that row. The loading dialog then shows while
                        // connecting.
                        if (((MainActivity) activity).clickedOnConnect) {
                            bluetoothName = item;
                            for (int i = 0; i < ((MainActivity) activity).currentMeterData.length(); i++) {
                                JSONObject data = (JSONObject) ((MainActivity) activity).currentMeterData.get(i);
                                if (data.get("Name").equals(item)) {
                                    // currentDeviceBTData is indexed by list position, so it must
                                    // be in the same order as the list that was shown.
                                    bluetoothName = ((MainActivity) activity).currentDeviceBTData.get(whichItem);
                                    ((MainActivity) activity).currentTruckName = data.get("Name").toString();
                                    ((MainActivity) activity).meterSerialNumber = data.get("Meter").toString();
                                }
                            }
                            ((MainActivity) activity).bluetoothConnectionUtil.connectToMeter(bluetoothName);
                            showLoadingDialog("CONNECTING TO TRUCK");
                        } else {
                            // Otherwise only the truck ID is set: the Meter of the row whose Name
                            // matches, or the tapped text itself when none matches. setTruckName
                            // is cleared, and a toast shows the result.
                            String meterId = item;
                            for (int i = 0; i < ((MainActivity) activity).currentMeterData.length(); i++) {
                                JSONObject data = (JSONObject) ((MainActivity) activity).currentMeterData.get(i);
                                if (data.get("Name").equals(item)) {
                                    meterId = data.get("Meter").toString();
                                }
                            }
                            ((MainActivity) activity).meterSerialNumber = meterId;
                            ((MainActivity) activity).setTruckName = false;
                            Toast.makeText(activity, "Truck ID Set To " + meterId, Toast.LENGTH_SHORT).show();
                        }
                        ((MainActivity) activity).sendActivitySettingsToServices(null);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // First step of asset recording. It remembers pickup or dropoff and then lists the
                // assets; the Assets case below reads assetAction.
                case "asset-pickup-dropoff":
                    assetAction = item;
                    List assets = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite("Assets", "Name");
                    showSelectDialog(assets, "Assets", "Select an Asset");
                    break;
                case "Assets":
                    String[] assetOptions = activity.getResources().getStringArray(R.array.asset_options);
                    ((MainActivity) activity).selectedAssetName = item;
                    ((MainActivity) activity).setAssetID();
                    // Any choice other than the first asset option is worded as a dropoff.
                    if (assetAction.equals(assetOptions[0])) {
                        showAlertQuestion("Are you sure you want to record " + item + " PICKED UP from " + ((MainActivity) activity).adapter.selectedCustomerName + "?", "YES", "NO", "record-asset");
                    } else {
                        showAlertQuestion("Are you sure you want to record " + item + " DROPPED OFF at " + ((MainActivity) activity).adapter.selectedCustomerName + "?", "YES", "NO", "record-asset");
                    }
                    break;
                case "Routes":
                    ((MainActivity) activity).selectedRouteName = item;
                    ((MainActivity) activity).routeList.updateRoute();
                    ((MainActivity) activity).sendActivitySettingsToServices(null);
                    break;
                // The product _id is picked by the tapped index from a fresh read of the _id
                // column. The route is then named after the product with a " Geo-Route" suffix, so
                // a product named Paper gives "Paper Geo-Route".
                case "GeoRouteStop": {
                    List productIds = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite("Products", "_id");
                    ((MainActivity) activity).geoRouteProductId = productIds.get(whichItem).toString();
                    ((MainActivity) activity).selectedRouteName = item + " Geo-Route";
                    ((MainActivity) activity).routeList.updateRoute();
                    ((MainActivity) activity).sendActivitySettingsToServices(null);
                    break;
                }
            }
        }
    }

    /**
     * Shows a title and a spinning ProgressBar with no buttons. The field is cleared through
     * dismissLoadingDialog, which finishSyncingData also calls.
     */
    public void showLoadingDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TextView titleView = new TextView(activity);
        titleView.setTextSize(activity.getResources().getDimension(R.dimen.alert_title_font_size));
        titleView.setText(title);
        titleView.setPadding(20, 20, 20, 20);
        titleView.setTextColor(activity.getResources().getColor(R.color.black));
        titleView.setGravity(Gravity.CENTER);
        builder.setCustomTitle(titleView);
        ProgressBar wheel = new ProgressBar(activity);
        wheel.setPadding(20, 20, 20, 20);
        builder.setView(wheel);

        double widthModifier = .7;
        // This replaces any earlier reference, so only the newest loading dialog can be closed
        // through this class.
        loadingDialog = builder.create();
        loadingDialog.show();

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(loadingDialog.getWindow()).getAttributes());
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * widthModifier);
        Window view = loadingDialog.getWindow();
        // The window background is swapped for the bordered drawable after show, when the window
        // exists.
        view.setBackgroundDrawableResource(R.drawable.loading_dialog_border);
        Objects.requireNonNull(loadingDialog.getWindow()).setAttributes(lp);
    }

    /**
     * Closes the loading dialog, then reloads the stops for the selected route and product.
     */
    public void finishSyncingData() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            dismissLoadingDialog();
            ((MainActivity) activity).routeList.updateRouteStops(((MainActivity) activity).selectedRouteId, ((MainActivity) activity).selectedProductId, false);
        }
    }

    /**
     * The null check makes repeated calls harmless. Setting the field to null marks that no
     * loading dialog is held.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Reports that a loading dialog reference is held, not whether its window is actually on
     * screen.
     */
    public boolean loadingDialogVisible() {
        return loadingDialog != null;
    }

    /*******************************************************************************
     * Remaining Stop Methods
     ******************************************************************************/
    public void previousStopClickHandler() {
        // Shows the last recorded stop, built from truckState fields joined by newlines. A missing
        // key makes getString throw; the catch only prints it, so no dialog appears.
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            try {
                String lastLoad = ((MainActivity) activity).truckState.getString("LastLoad");
                String lastStop = ((MainActivity) activity).truckState.getString("LastStop");
                String lastAddress = ((MainActivity) activity).truckState.getString("LastAddress");
                String lastProduct = ((MainActivity) activity).truckState.getString("LastProduct");
                String lastAccount = ((MainActivity) activity).truckState.getString("LastAccount");
                String lastService = ((MainActivity) activity).truckState.getString("LastService");
                String lastConfirmed = ((MainActivity) activity).truckState.getString("LastConfirmed");
                // The first row of LicenseData's AccountNumberColumn decides the account line; the
                // value Hide leaves it out.
                String displayColumn = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite("LicenseData", "AccountNumberColumn").get(0).toString();


                // An empty LastAccount means no stop has been recorded yet.
                if (!lastAccount.equals("")) {
                    String lastStopMsg;
                    // Accounts containing this fixed string get a message with no service line and
                    // no account line.
                    if (lastAccount.contains("6291455")) {
                        if (lastConfirmed.equals("")) {
                            lastStopMsg = lastStop + "\n" + lastAddress + "\n" + lastLoad + "\n" + lastProduct;
                        } else {
                            lastStopMsg = lastStop + "\n" + lastAddress + "\n" + lastLoad + "\n" + lastConfirmed + "\n" + lastProduct;
                        }
                        showAlert(lastStopMsg, "OK", activity.getResources().getDimension(R.dimen.last_stop_font_size), null, false);
                    } else {
                        // Asset loads are detected from the text before the first colon. For
                        // example, LastLoad "Asset: Bin 4" gives "Asset". Their message leaves out
                        // the confirmation, service and product.
                        if (lastLoad.split(":")[0].contains("Asset")) {
                            lastStopMsg = lastStop + "\n" + lastAddress + "\n" + lastLoad;
                            if (!displayColumn.equals("Hide")) {
                                lastStopMsg += "\n" + lastAccount;
                            }
                            showAlert(lastStopMsg, "OK", activity.getResources().getDimension(R.dimen.last_stop_font_size), null, false);

                        } else {
                            // Line order otherwise: stop, address, load, the confirmation if any,
                            // service, product, and then the account unless it is hidden.
                            if (lastConfirmed.equals("")) {
                                lastStopMsg = lastStop + "\n" + lastAddress + "\n" + lastLoad + "\n" + lastService + "\n" + lastProduct;
                                if (!displayColumn.equals("Hide")) {
                                    lastStopMsg += "\n" + lastAccount;
                                }
                                showAlert(lastStopMsg, "OK", activity.getResources().getDimension(R.dimen.last_stop_font_size), null, false);
                            } else {
                                lastStopMsg = lastStop + "\n" + lastAddress + "\n" + lastLoad + "\n" + lastConfirmed + "\n" + lastService + "\n" + lastProduct;
                                if (!displayColumn.equals("Hide")) {
                                    lastStopMsg += "\n" + lastAccount;
                                }
                                showAlert(lastStopMsg, "OK", activity.getResources().getDimension(R.dimen.last_stop_font_size), null, false);
                            }
                        }
                    }
                } else {
                    showAlert("No Stops Recorded", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Lists the stops of the selected route that still need a visit and fills the account list
     * that maps a tapped row back to its stop. Any exception, such as a row missing a column, is
     * printed and no dialog opens.
     */
    public void remainingStopsClickHandler() {
        if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            try {
                cyrorixAccts = new ArrayList<>();
                String[] columns = {"_id", "CustomerName", "Address", "CyrorixAccount", "SiteName", "CustSite", "IsEvent", "PickupData", "RouteId"};
                // A stop is listed when it is on the route, not hidden, and either not picked up,
                // or an event that is picked up but not yet confirmed. Rows come back in
                // RouteOrder, since the ORDER BY is part of the selection text. LIKE without
                // wildcards matches the whole value, ignoring ASCII case in SQLite.
                String selection = "RouteId LIKE ? AND Hide LIKE ? AND(PickedUp LIKE ? OR (IsEvent LIKE ? AND PickedUp LIKE ? AND Confirmed LIKE ?)) ORDER BY RouteOrder ASC";
                String[] selectionArgs = new String[]{((MainActivity) activity).selectedRouteId, "false", "false", "true", "true", "false"};
                String table = "RouteStops";
                String displayIdColumn = "CyrorixAccount";
                String reportingAccountNumberColumn = ((MainActivity) activity).sqliteUtil.readSingleColumnFromSQLite("LicenseData", "AccountNumberColumn").get(0).toString();
                // An empty license setting keeps CyrorixAccount, which then is not shown, as with
                // "Hide".
                if (!reportingAccountNumberColumn.equals("")) {
                    displayIdColumn = reportingAccountNumberColumn;
                }
                JSONArray remainingStops = ((MainActivity) activity).sqliteUtil.readValuesFromSQLite(table, columns, selection, selectionArgs);

                List<Map<String, Object>> dialogItemList = new ArrayList<>();
                for (int i = 0; i < remainingStops.length(); i++) {
                    Map<String, Object> listItemMap = new HashMap<>();
                    listItemMap.put("CustomerName", ((JSONObject) remainingStops.get(i)).get("CustomerName"));
                    listItemMap.put("Address", ((JSONObject) remainingStops.get(i)).get("Address"));
                    // An id entry is added only when the setting is neither Hide nor the default
                    // account column. Each character that is not a letter, digit or underscore
                    // becomes a dash, so "12 34/5" becomes "12-34-5".
                    if (!displayIdColumn.equals("Hide") && !displayIdColumn.equals("CyrorixAccount")) {
                        String displayId = ((JSONObject) remainingStops.get(i)).get(displayIdColumn).toString();
                        displayId = displayId.replaceAll("[\\W+]", "-");
                        listItemMap.put("ACCT #" + displayId, displayIdColumn);
                    }
                    listItemMap.put("IsEvent", ((JSONObject) remainingStops.get(i)).get("IsEvent"));
                    listItemMap.put("PickupData", ((JSONObject) remainingStops.get(i)).get("PickupData"));
                    // Added at the same index as the row in dialogItemList, keeping the two lists
                    // parallel for the click lookup.
                    String cyrorixAcct = ((JSONObject) remainingStops.get(i)).get("CyrorixAccount").toString();
                    cyrorixAccts.add(cyrorixAcct);
                    dialogItemList.add(listItemMap);
                }
                showRemainingStopsDialog(dialogItemList);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the rows in a list bound through SimpleAdapter; an empty list shows a no-stops alert
     * instead. A tap maps the row index through the account list field and calls
     * remainingStopClick.
     */
    private void showRemainingStopsDialog(List<Map<String, Object>> dialogItemList) {
        Context mContext;
        mContext = new ContextThemeWrapper(activity, R.style.AlertDialogCustom);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        if (dialogItemList.size() == 0) {
            showAlert("No Stops Remaining", "OK", activity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        } else {
            TextView titleView = getDialogTitle("Remaining Stops: " + dialogItemList.size(), activity.getResources().getDimension(R.dimen.alert_title_font_size), selectDialogColor, false);
            builder.setCustomTitle(titleView);

            // from and to pair up by position: name, address, pickup data into rsEvent, and the
            // event flag into rsisEvent.
            String[] from = {"CustomerName", "Address", "PickupData", "IsEvent"};
            int[] to = {R.id.rsName, R.id.rsAddress, R.id.rsEvent, R.id.rsisEvent};

            final SimpleAdapter simpleAdapter = new SimpleAdapter(activity.getApplicationContext(), dialogItemList
                    , R.layout.remaining_stops_list_item, from, to) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Row views are recycled, so visibility is set in both branches every time.
                    // Otherwise a reused view could keep the state of an earlier row.
                    View view = super.getView(position, convertView, parent);
                    view.setBackground(activity.getDrawable(R.drawable.border_bottom_gray));
                    // The rsisEvent text holds the event flag. parseBoolean is true only for
                    // "true" in any letter case, so pickup data shows only on event stops.
                    if (Boolean.parseBoolean(((TextView) (view.findViewById(R.id.rsisEvent))).getText().toString())) {
                        view.findViewById(R.id.rsEvent).setVisibility(View.VISIBLE);
                    } else {
                        view.findViewById(R.id.rsEvent).setVisibility(View.GONE);
                    }
                    return view;
                }
            };

            builder.setAdapter(simpleAdapter, (dialogInterface, i) -> remainingStopClick(cyrorixAccts.get(i)));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(Objects.requireNonNull(alertDialog.getWindow()).getAttributes());
            lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .7);
            alertDialog.getWindow().setAttributes(lp);

        }
    }

    /**
     * Navigates to a stop and selects it in the main route list. Coordinates come from the first
     * RouteStops row with that account; when none is found, navigation is skipped but the list is
     * still updated. The account text must parse as an int, because Integer.parseInt runs outside
     * the try.
     */
    private void remainingStopClick(String acctNumber) {
        String[] columns = {"Latitude", "Longitude"};
        String selection = "CyrorixAccount LIKE ?";
        String[] selectionArgs = new String[]{acctNumber};
        JSONArray gpsCoordinatesArr = ((MainActivity) activity).sqliteUtil.readValuesFromSQLite("RouteStops", columns, selection, selectionArgs);

        if (gpsCoordinatesArr.length() > 0) {
            try {
                JSONObject gpsCoordinates = (JSONObject) gpsCoordinatesArr.get(0);
                String lat = gpsCoordinates.get("Latitude").toString();
                String lon = gpsCoordinates.get("Longitude").toString();

                // An activity flag chooses between a waypoint navigation call, passed true, and
                // drawing a route on the map.
                if (((MainActivity) activity).brilabexEnabled) {
                    ((MainActivity) activity).mapHelper.brilabexNavigateToWayPoint(lat, lon, true);
                } else {
                    ((MainActivity) activity).mapHelper.drawRouteToDestination(lat, lon);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        ((MainActivity) activity).adapter.selectedPosition = ((MainActivity) activity).adapter.cyrorixAccts.get(Integer.parseInt(acctNumber));
        ((MainActivity) activity).adapter.remainingAccount = Integer.parseInt(acctNumber);
        ((MainActivity) activity).routeList.scrollingToNextStop = true;
        ((MainActivity) activity).adapter.notifyDataSetChanged();
        ((MainActivity) activity).routeList.adapterScrollToSelectedPosition();
        ((MainActivity) activity).adapter.selectedFromRemaining = true;
    }

    /**
     * Timer callback for temporary alerts. Timer runs it on its own background thread, so the
     * dismiss is posted to the UI thread. The isShowing check skips an alert that is already
     * closed.
     */
    public class hideAlertTask extends TimerTask {
        @Override
        public void run() {
            activity.runOnUiThread(() -> {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**********************************************************************************************
     Edit text
     **********************************************************************************************/

    public void showEditTextDialog(String question, String positive, String negative, String editText, String action) {
        // Text-entry dialog with the same button layout as showAlertQuestion: the caller's
        // positive label submits, the negative label cancels, and Verify is hidden. editText
        // prefills the field, and action decides what happens with the text.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCustomTitle(getDialogTitle(question, activity.getResources().getDimension(R.dimen.alert_title_font_size), activity.getResources().getColor(R.color.colorAccent), false));
        final EditText input = new EditText(activity);
        // Fetched once and captured by both handlers, which use it to hide the keyboard that the
        // forced toggle below opens.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        builder.setPositiveButton("Verify", (dialog, which) -> {
        });

        // Cancel. Caption actions still send the event album, with an empty caption, and a message
        // reply is answered with "Confirmed". In settings only the keyboard is hidden.
        builder.setNeutralButton(negative, (dialog, id) -> {
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                if (action.equals("event-gallery-caption") || action.equals("event-photo-caption")) {
                    ((MainActivity) activity).photoHelper.sendEventWithAlbum("");
                } else if (action.equals("event-message-reply")) {
                    ((MainActivity) activity).newRecordsHelper.sendMessage("Confirmed");
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            } else if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(positive, (dialog, id) -> {
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                // Submit. Caption actions send the album with the typed text, and a reply sends
                // the typed text as the message.
                String message = input.getText().toString();
                if (action.equals("event-gallery-caption") || action.equals("event-photo-caption")) {
                    ((MainActivity) activity).photoHelper.sendEventWithAlbum(message);
                } else if (action.equals("event-message-reply")) {
                    ((MainActivity) activity).newRecordsHelper.sendMessage(message);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                }
            } else if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
                String weight = input.getText().toString();
                if (action.equals("learn-span-set-calibration-weight")) {
                    tempLearnSpanWeight = weight;
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                    // Integer division sets the lower bound, and the empty check short-circuits
                    // before parseInt runs. With learnSpanMax 10000 the bound is 500: 499 fails,
                    // 500 and 9999 pass, and 10000 fails the upper check. A failure shows an alert
                    // whose OK runs learn-span-set-max-capacity in showAlert, reopening this
                    // editor with the rejected value.
                    boolean fivePercentOfMax = (!weight.equals("") && Integer.parseInt(weight) >= (((SettingsActivity) activity).calibration.learnSpanMax / 20));
                    boolean underMaxCap = fivePercentOfMax && Integer.parseInt(weight) < ((SettingsActivity) activity).calibration.learnSpanMax;
                    if (!fivePercentOfMax) {
                        showAlert("Please Enter a Weight Greater Than 5% of the Max Capacity", "OK", 40, "learn-span-set-max-capacity", false);
                    } else if (!underMaxCap) {
                        showAlert("Please Enter a Weight Less than the Max Capacity", "OK", 40, "learn-span-set-max-capacity", false);
                    } else {
                        ((SettingsActivity) activity).calibration.learnSpanSetCalibrationWeight(weight);
                    }
                }
            }
            dialog.dismiss();
        });

        input.setTextSize(activity.getResources().getDimension(R.dimen.alert_title_font_size));
        builder.setView(input);
        AlertDialog alert = builder.create();
        //set button options
        alert.setOnShowListener(dialog -> {
            // Same layout as the question dialog: Verify at zero height, and the other two sharing
            // the bar with WRAP_CONTENT height.
            Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neuButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

            LinearLayout.LayoutParams posLayoutParams = (LinearLayout.LayoutParams) posButton.getLayoutParams();
            posLayoutParams.weight = 1;
            posLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            posLayoutParams.height = 0;

            LinearLayout.LayoutParams negLaynewRecordsHelperams = (LinearLayout.LayoutParams) negButton.getLayoutParams();
            negLaynewRecordsHelperams.weight = 1;
            negLaynewRecordsHelperams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            negLaynewRecordsHelperams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            negLaynewRecordsHelperams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams neuLayoutParams = (LinearLayout.LayoutParams) neuButton.getLayoutParams();
            neuLayoutParams.weight = 1;
            neuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            neuLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            neuLayoutParams.gravity = Gravity.CENTER;

            posButton.setLayoutParams(posLayoutParams);
            negButton.setLayoutParams(negLaynewRecordsHelperams);
            neuButton.setLayoutParams(neuLayoutParams);
            // set font size and button color
            neuButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            negButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            neuButton.setBackgroundResource(R.drawable.button_enabled_negative);
            negButton.setBackgroundResource(R.drawable.button_enabled_positive);
            neuButton.setTextColor(buttonTextColor);
            negButton.setTextColor(Color.WHITE);
            negButton.setPadding(0, 0, 0, 3);
            neuButton.setPadding(0, 0, 0, 3);
        });
        alert.show();
        // The input type is set on the field directly after show: numbers only in settings, plain
        // text in main.
        if (activityId == SettingsActivity.SETTINGS_ACTIVITY_ID) {
            //set dialog to numbers only
            input.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        input.setText(editText);
        input.requestFocus();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // Margins of 100 px on each side, with the field filling the dialog's content area.
        params.leftMargin = 100;
        params.rightMargin = 100;
        input.setLayoutParams(params);
        // Forces the soft keyboard open, since focus was requested in code. The settings and reply
        // paths hide it again when a button is tapped.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        //set alert size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(alert.getWindow()).getAttributes());
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .7);
        alert.getWindow().setAttributes(lp);
    }

    /**
     * Shows a received message with its sender in the title. The negative label, on the neutral
     * button, answers "Confirmed". The positive label, on the negative button, opens a reply
     * editor whose Send goes to newRecordsHelper.sendMessage.
     */
    public void showMessage(String message, String from, String positive, String negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // The title uses the button font size rather than the title font size.
        builder.setCustomTitle(getDialogTitle("From: " + from, activity.getResources().getDimension(R.dimen.alert_button_font_size), activity.getResources().getColor(R.color.black), false));
        builder.setMessage(message);
        builder.setPositiveButton("Verify", (dialog, which) -> {
        });
        builder.setNeutralButton(negative, (dialog, id) -> {
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                // Answered to the sender of this message, not of the last one shown.
                ((MainActivity) activity).messageFrom = from;
                ((MainActivity) activity).newRecordsHelper.sendMessage("Confirmed");
            }
        });

        builder.setNegativeButton(positive, (dialog, id) -> {
            dialog.dismiss();
            if (activityId == MainActivity.MAIN_ACTIVITY_ID) {
                ((MainActivity) activity).messageFrom = from;
                showEditTextDialog("Enter Reply:", "Send", "Cancel", "", "event-message-reply");
            }
        });
        AlertDialog alert = builder.create();
        //set button options
        alert.setOnShowListener(dialog -> {
            // Same layout as the other two-choice dialogs: Verify at zero height, with the other
            // two sharing the bar.
            Button posButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
            Button negButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
            Button neuButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL);

            LinearLayout.LayoutParams posLayoutParams = (LinearLayout.LayoutParams) posButton.getLayoutParams();
            posLayoutParams.weight = 1;
            posLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            posLayoutParams.height = 0;

            LinearLayout.LayoutParams negLaynewRecordsHelperams = (LinearLayout.LayoutParams) negButton.getLayoutParams();
            negLaynewRecordsHelperams.weight = 1;
            negLaynewRecordsHelperams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            negLaynewRecordsHelperams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            negLaynewRecordsHelperams.gravity = Gravity.CENTER;

            LinearLayout.LayoutParams neuLayoutParams = (LinearLayout.LayoutParams) neuButton.getLayoutParams();
            neuLayoutParams.weight = 1;
            neuLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
            neuLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            neuLayoutParams.gravity = Gravity.CENTER;

            posButton.setLayoutParams(posLayoutParams);
            negButton.setLayoutParams(negLaynewRecordsHelperams);
            neuButton.setLayoutParams(neuLayoutParams);
            // set font size and button color
            neuButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            negButton.setTextSize(activity.getResources().getDimension(R.dimen.alert_button_font_size));
            neuButton.setBackgroundResource(R.drawable.button_enabled_negative);
            negButton.setBackgroundResource(R.drawable.button_enabled_positive);
            neuButton.setTextColor(buttonTextColor);
            negButton.setTextColor(Color.WHITE);
            negButton.setPadding(0, 0, 0, 3);
            neuButton.setPadding(0, 0, 0, 3);
        });
        alert.show();
        //set message font size
        TextView textView = (TextView) alert.findViewById(android.R.id.message);
        textView.setTextSize(activity.getResources().getDimension(R.dimen.message_font_size));
        //set alert size
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(Objects.requireNonNull(alert.getWindow()).getAttributes());
        // A 1280 px screen gives (int)(1280 * .72) = 921 px.
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * .72);
        alert.getWindow().setAttributes(lp);
    }
}
