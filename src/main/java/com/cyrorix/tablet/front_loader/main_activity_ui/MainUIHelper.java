/*
 * Drives the main screen's layout from the activity's flags and its truckState JSON, and shows
 * truck, weight, product and last-stop data. One shared instance holds the current MainActivity,
 * and getInstance swaps it in and rewires the product label and the two geo switches.
 * setContentMainVisibility picks which containers show. For angle-sensor or scale-less setups it
 * also calls handleBottomButtons to size the action buttons. startTruckAnimation polls meterData
 * on a background thread and passes changed angles to doTruckAnimation, which does all view work
 * on the UI thread; the angle and frame-index fields carry state between those two threads.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.content.res.Resources;
import android.support.design.widget.NavigationView;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainUIHelper {

    /**
     * A single instance is kept. A getInstance call with another activity rebinds the helper to
     * that activity and sets its listeners again.
     */
    private static MainUIHelper instance = null;
    /**
     * Every view lookup and state read goes through this activity, so all methods act on whichever
     * activity getInstance last bound.
     */
    private MainActivity mainActivity;
    /**
     * While false, the next animation pass loads a frame even if its index equals
     * currentTruckAnimationIndex; rebinding to a new activity resets it so that activity's
     * ImageView gets a picture.
     */
    private boolean haveInitTruck = false;
    /**
     * Last angles handed to doTruckAnimation, written by the polling thread; a new reading equal
     * to these skips the redraw.
     */
    private double currentArmAngle = 0;
    private double currentFrameAngle = 0;
    /**
     * Frame number of the truck_N drawable currently set on the ImageView.
     */
    private int currentTruckAnimationIndex = 0;

    private MainUIHelper(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        setOnClickListeners();
    }

    /**
     * The activity is compared by reference, so a recreated activity counts as new and triggers
     * the rebind below.
     */
    public static MainUIHelper getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new MainUIHelper(mainActivity);
        } else if (instance.mainActivity != mainActivity) {
            instance.mainActivity = mainActivity;
            // Forces the next animation pass to load a frame into the new activity's ImageView.
            instance.haveInitTruck = false;
            instance.setOnClickListeners();
        }
        return instance;
    }

    /**
     * Must run after the activity's layout is set, since the three views are looked up directly.
     * The first argument to geoToggleHandler tells which switch fired: true for the geo fence
     * switch, false for the geo route switch.
     */
    private void setOnClickListeners() {
        TextView currentProduct = (TextView) mainActivity.findViewById(R.id.currentProduct);
        Switch geoFenceSwitch = mainActivity.findViewById(R.id.geo_fence_switch);
        Switch geoRouteSwitch = mainActivity.findViewById(R.id.geo_route_switch);
        currentProduct.setOnClickListener((View view) -> mainActivity.showProductDialog());
        geoFenceSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> mainActivity.routeList.geoToggleHandler(true, isChecked));
        geoRouteSwitch.setOnCheckedChangeListener((compoundButton, isChecked) -> mainActivity.routeList.geoToggleHandler(false, isChecked));
    }

    /**
     * Starts with every container visible, hides per case, then applies all ten at the end.
     * Visible sets: no scales gives no_scales_top, map_parent and no_scales_bottom. Scales on a
     * phone give scales_top_phone, scales_middle and scales_bottom. A tablet with showMapScales
     * gives scales_map_top, map_parent and scales_bottom, or arm_angle_sensor_map_top, map_parent
     * and no_scales_bottom with an angle sensor. A tablet without it gives scales_top,
     * scales_middle and scales_bottom, or arm_angle_sensor_top, scales_middle and no_scales_bottom
     * with a sensor.
     */
    public void setContentMainVisibility() throws JSONException {

        int showTopScaleAndMapContainer = View.VISIBLE;
        int showTopScaleContainer = View.VISIBLE;
        int showTopNoScaleContainer = View.VISIBLE;
        int showNoScaleBottom = View.VISIBLE;
        int showBottomScalesRow = View.VISIBLE;
        int showMapContainer = View.VISIBLE;
        int showTopAngleSensorContainer = View.VISIBLE;
        int showTopScaleAngleSensorAndMapContainer = View.VISIBLE;
        int showBigLoadState = View.VISIBLE;
        int showTopPhoneScaleContainer = View.VISIBLE;

        if (mainActivity.scalesConnected) {
            showTopNoScaleContainer = View.GONE;
            if (mainActivity.phone) {
                showTopScaleAndMapContainer = View.GONE;
                showTopScaleContainer = View.GONE;
                showTopAngleSensorContainer = View.GONE;
                showTopScaleAngleSensorAndMapContainer = View.GONE;
                showMapContainer = View.GONE;
                showNoScaleBottom = View.GONE;
            } else {
                showTopPhoneScaleContainer = View.GONE;
                // getBoolean throws JSONException when showMapScales is missing or not a boolean;
                // that propagates out before any view has been changed.
                if (mainActivity.truckState.getBoolean("showMapScales")) {
                    showBigLoadState = View.GONE;
                    if (mainActivity.armAngleSensor) {
                        showTopAngleSensorContainer = View.GONE;
                        showTopScaleAndMapContainer = View.GONE;
                        showBottomScalesRow = View.GONE;
                    } else {
                        showTopAngleSensorContainer = View.GONE;
                        showTopScaleAngleSensorAndMapContainer = View.GONE;
                        showNoScaleBottom = View.GONE;
                    }
                    showTopScaleContainer = View.GONE;
                } else {
                    if (mainActivity.armAngleSensor) {
                        showTopScaleContainer = View.GONE;
                        showBottomScalesRow = View.GONE;
                    } else {
                        showTopAngleSensorContainer = View.GONE;
                        showNoScaleBottom = View.GONE;
                    }
                    showMapContainer = View.GONE;
                    showTopScaleAndMapContainer = View.GONE;
                    showTopScaleAngleSensorAndMapContainer = View.GONE;
                }
            }
        } else {
            showBottomScalesRow = View.GONE;
            showTopScaleAndMapContainer = View.GONE;
            showTopScaleContainer = View.GONE;
            showBigLoadState = View.GONE;
            showTopAngleSensorContainer = View.GONE;
            showTopScaleAngleSensorAndMapContainer = View.GONE;
            showTopPhoneScaleContainer = View.GONE;
        }

        NavigationView nav = mainActivity.findViewById(R.id.nav_view);
        Menu menu = nav.getMenu();
        MenuItem menuItem = menu.findItem(R.id.menu_zero_fork_load);
        // The zero fork load menu entry is shown exactly when scales are connected.
        menuItem.setVisible(mainActivity.scalesConnected);

        // Called only for angle-sensor or scale-less setups; scale setups without an angle sensor
        // keep their bottom buttons as they were.
        if (mainActivity.armAngleSensor || !mainActivity.scalesConnected) {
            handleBottomButtons();
        }

        mainActivity.findViewById(R.id.scales_map_top).setVisibility(showTopScaleAndMapContainer);
        mainActivity.findViewById(R.id.scales_top).setVisibility(showTopScaleContainer);
        mainActivity.findViewById(R.id.no_scales_top).setVisibility(showTopNoScaleContainer);
        mainActivity.findViewById(R.id.arm_angle_sensor_top).setVisibility(showTopAngleSensorContainer);
        mainActivity.findViewById(R.id.arm_angle_sensor_map_top).setVisibility(showTopScaleAngleSensorAndMapContainer);
        mainActivity.findViewById(R.id.scales_middle).setVisibility(showBigLoadState);
        mainActivity.findViewById(R.id.map_parent).setVisibility(showMapContainer);
        mainActivity.findViewById(R.id.scales_bottom).setVisibility(showBottomScalesRow);
        mainActivity.findViewById(R.id.no_scales_bottom).setVisibility(showNoScaleBottom);
        mainActivity.findViewById(R.id.scales_top_phone).setVisibility(showTopPhoneScaleContainer);
    }

    /**
     * In scout route mode both main button rows become INVISIBLE, so they keep their space, and
     * the scout buttons appear. Otherwise the reverse happens and the no-scales row is split by
     * weight. Any exception, including a missing truckState key, is printed, and views already
     * changed stay as they are.
     */
    public void handleBottomButtons() {
        try {
            if (mainActivity.truckState.getBoolean("scoutRouteMode")) {
                mainActivity.findViewById(R.id.no_scales_main_buttons).setVisibility(View.INVISIBLE);
                mainActivity.findViewById(R.id.scales_main_buttons).setVisibility(View.INVISIBLE);
                mainActivity.findViewById(R.id.scout_route_mode_button_no_scales).setVisibility(View.VISIBLE);
                mainActivity.findViewById(R.id.scout_route_mode_button_scales).setVisibility(View.VISIBLE);
            } else {
                mainActivity.findViewById(R.id.no_scales_main_buttons).setVisibility(View.VISIBLE);
                mainActivity.findViewById(R.id.scales_main_buttons).setVisibility(View.VISIBLE);
                mainActivity.findViewById(R.id.scout_route_mode_button_no_scales).setVisibility(View.INVISIBLE);
                mainActivity.findViewById(R.id.scout_route_mode_button_scales).setVisibility(View.INVISIBLE);

                // The casts require these four buttons to sit directly inside a LinearLayout.
                LinearLayout.LayoutParams confirmPickupLayoutParams = (LinearLayout.LayoutParams) mainActivity.findViewById(R.id.confirm_pickup).getLayoutParams();
                LinearLayout.LayoutParams recordEventLayoutParams = (LinearLayout.LayoutParams) mainActivity.findViewById(R.id.record_event_no_scales).getLayoutParams();
                LinearLayout.LayoutParams arriveLayoutParams = (LinearLayout.LayoutParams) mainActivity.findViewById(R.id.arrive).getLayoutParams();
                LinearLayout.LayoutParams departLayoutParams = (LinearLayout.LayoutParams) mainActivity.findViewById(R.id.depart).getLayoutParams();

                // Button weights share a total of 100 across confirm, event, arrive and depart
                int confirmWeight = 25;
                int eventWeight = 25;
                int arriveDepartWeight = 0;

                // Examples: arrive and depart both shown with confirm visible gives 25/25/25, so
                // each of them gets 100-25-25-25 = 25; with confirm hidden it is 0/33/33, so each
                // gets 34. One of them shown gives 33/33 or 0/50 with arriveDepartWeight 0, so the
                // shown one gets 34 or 50. Neither shown gives 50/50 or 0/100, leaving weight 0 on
                // the hidden pair.
                if (mainActivity.truckState.getBoolean("showArrive") || mainActivity.truckState.getBoolean("showDepart")) {
                    if (mainActivity.truckState.getBoolean("showArrive") && mainActivity.truckState.getBoolean("showDepart")) {
                        arriveDepartWeight = 25;
                        // An angle sensor hides confirm just as hideConfirmPickupButton does; its
                        // margins are zeroed too, so no gaps remain around the weight-0 button.
                        if (mainActivity.truckState.getBoolean("hideConfirmPickupButton") || mainActivity.armAngleSensor) {
                            confirmWeight = 0;
                            confirmPickupLayoutParams.rightMargin = 0;
                            confirmPickupLayoutParams.leftMargin = 0;
                            eventWeight = 33;
                            arriveDepartWeight = 33;
                        }
                    } else {
                        if (mainActivity.truckState.getBoolean("hideConfirmPickupButton") || mainActivity.armAngleSensor) {
                            confirmWeight = 0;
                            confirmPickupLayoutParams.rightMargin = 0;
                            confirmPickupLayoutParams.leftMargin = 0;
                            eventWeight = 50;
                        } else {
                            confirmWeight = 33;
                            eventWeight = 33;
                        }
                    }
                } else {
                    if (mainActivity.truckState.getBoolean("hideConfirmPickupButton") || mainActivity.armAngleSensor) {
                        confirmWeight = 0;
                        confirmPickupLayoutParams.rightMargin = 0;
                        confirmPickupLayoutParams.leftMargin = 0;
                        eventWeight = 100;
                    } else {
                        confirmWeight = 50;
                        eventWeight = 50;
                    }
                }

                confirmPickupLayoutParams.weight = confirmWeight;
                mainActivity.findViewById(R.id.confirm_pickup).setLayoutParams(confirmPickupLayoutParams);

                recordEventLayoutParams.weight = eventWeight;
                // Event takes the large right margin only when neither arrive nor depart is shown,
                // and the small one otherwise.
                if (!mainActivity.truckState.getBoolean("showArrive") && !mainActivity.truckState.getBoolean("showDepart")) {
                    recordEventLayoutParams.rightMargin = (int) mainActivity.getResources().getDimension(R.dimen.main_button_margin_large);
                } else {
                    recordEventLayoutParams.rightMargin = (int) mainActivity.getResources().getDimension(R.dimen.main_button_margin_small);
                }
                if (mainActivity.truckState.getBoolean("hideConfirmPickupButton") || mainActivity.armAngleSensor) {
                    recordEventLayoutParams.leftMargin = (int) mainActivity.getResources().getDimension(R.dimen.main_button_margin_large);
                }
                mainActivity.findViewById(R.id.record_event_no_scales).setLayoutParams(recordEventLayoutParams);

                // Arrive and depart always receive the same weight, the remainder of 100. Arrive
                // takes the large right margin only when it is shown without depart.
                arriveLayoutParams.weight = 100 - confirmWeight - eventWeight - arriveDepartWeight;
                if (mainActivity.truckState.getBoolean("showArrive") && !mainActivity.truckState.getBoolean("showDepart")) {
                    arriveLayoutParams.rightMargin = (int) mainActivity.getResources().getDimension(R.dimen.main_button_margin_large);
                } else {
                    arriveLayoutParams.rightMargin = (int) mainActivity.getResources().getDimension(R.dimen.main_button_margin_small);
                }
                mainActivity.findViewById(R.id.arrive).setLayoutParams(arriveLayoutParams);

                departLayoutParams.weight = 100 - confirmWeight - eventWeight - arriveDepartWeight;
                mainActivity.findViewById(R.id.depart).setLayoutParams(departLayoutParams);

                // GONE rather than INVISIBLE, so a hidden arrive or depart takes no room and its
                // weight is ignored by the row.
                if (!mainActivity.truckState.getBoolean("showArrive")) {
                    mainActivity.findViewById(R.id.arrive).setVisibility(View.GONE);
                } else {
                    mainActivity.findViewById(R.id.arrive).setVisibility(View.VISIBLE);
                }

                if (!mainActivity.truckState.getBoolean("showDepart")) {
                    mainActivity.findViewById(R.id.depart).setVisibility(View.GONE);
                } else {
                    mainActivity.findViewById(R.id.depart).setVisibility(View.VISIBLE);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a background thread that runs until interrupted. It reads angles from meterData and
     * calls doTruckAnimation only when a reading differs from the one last sent.
     */
    public void startTruckAnimation() {
        Thread myThread = new Thread(() -> {
            double armAngle, frameAngle;
            while (!Thread.currentThread().isInterrupted()) {
                // Each pass waits 100 ms, so an empty meterData or unchanged angles are checked
                // again about ten times a second until the thread is interrupted.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    break;
                }
                // Nothing is read or drawn while meterData is empty.
                if (mainActivity.meterData.size() > 0) {
                    // Arm angle is read with threeBytesToInt at 159 when an angle sensor is
                    // fitted, else at 86, then divided by 10: a raw 455 becomes 45.5.
                    if (mainActivity.armAngleSensor)
                        armAngle = IOHelper.threeBytesToInt(159, mainActivity.meterData) / 10.0;
                    else
                        armAngle = IOHelper.threeBytesToInt(86, mainActivity.meterData) / 10.0;

                    // With pinSystem the frame angle, read at 33 and also divided by 10, is
                    // tracked too, and a change in either angle redraws. Otherwise frame angle is
                    // passed as 0 and only arm changes count.
                    if (mainActivity.pinSystem) {
                        frameAngle = IOHelper.threeBytesToInt(33, mainActivity.meterData) / 10.0;
                        if (armAngle != currentArmAngle || frameAngle != currentFrameAngle) {
                            currentArmAngle = armAngle;
                            currentFrameAngle = frameAngle;
                            doTruckAnimation(armAngle, frameAngle);
                        }
                    } else {
                        if (armAngle != currentArmAngle) {
                            currentArmAngle = armAngle;
                            doTruckAnimation(armAngle, 0);
                        }
                    }
                }
            }
        });
        myThread.start();
    }

    /**
     * All view work is posted to the UI thread. The frame index and rotation are computed there
     * from the angles passed at call time.
     */
    private void doTruckAnimation(double armAngle, double frameAngle) {
        mainActivity.runOnUiThread(() -> {

                ImageView truck;
                Resources resources;
                if (mainActivity.armAngleSensor )
                    truck = (ImageView) mainActivity.findViewById(R.id.truckpicAngleSensor);
                else
                    truck = (ImageView) mainActivity.findViewById(R.id.truckpic);
                // Map the arm angle onto one of the truck_N animation frames
                int index = (int) ((armAngle / 90) * 48);
                if (index < 0)
                    index = 0;
                // A frame is loaded when the index changed and is below 61, meaning arm angles
                // under 114.375 degrees, or whenever haveInitTruck is false.
                if (!haveInitTruck || (index != currentTruckAnimationIndex && index < 61)) {
                    haveInitTruck = true;
                    currentTruckAnimationIndex = index;
                    resources = mainActivity.getResources();
                    // getIdentifier resolves the drawable by the name truck_<index> at runtime and
                    // returns 0 when no drawable of that name exists.
                    int resourceId = resources.getIdentifier("truck_" + index, "drawable", mainActivity.getPackageName());
                    truck.setImageResource(resourceId);
                }
                // Rotation is clamped to plus or minus 20 degrees, but the label shows the raw
                // value: 25.0 rotates the image by 20 and displays 25.0°.
                if (mainActivity.pinSystem && haveInitTruck) {
                    double tempFrameAngle = frameAngle;
                    if (frameAngle > 20)
                        tempFrameAngle = 20;
                    else if (frameAngle < -20)
                        tempFrameAngle = -20;
                    truck.setRotation((float) tempFrameAngle);

                    TextView frameAngleTextView = (TextView) mainActivity.findViewById(R.id.frame_angle);
                    frameAngleTextView.setVisibility(View.VISIBLE);
                    frameAngleTextView.setText(frameAngle + "°");
                } else {
                    TextView frameAngleTextView = (TextView) mainActivity.findViewById(R.id.frame_angle);
                    frameAngleTextView.setVisibility(View.INVISIBLE);
                    truck.setRotation(0);
                }
        });
    }

    /**
     * Writes the Last* summary strings into truckState from the flags, the product label and the
     * adapter's selected stop. It then refreshes the weight labels and calls updateTruckState so
     * the new values are kept.
     */
    public void updateLastStopInfo(int newGross, boolean eventButton, boolean assetPickup, boolean assetDropoff, boolean confirm, boolean RFIDPopulated) {
        try {
            // LastConfirmed is set only for scale or angle-sensor setups. It holds YES or NO for a
            // plain load when driver confirmation is on, and is blank for events, asset moves, or
            // when confirmation is off.
            if (mainActivity.scalesConnected || mainActivity.armAngleSensor) {
                if (!eventButton && !assetPickup && !assetDropoff && mainActivity.truckState.getBoolean("getDriverConfirmation")) {
                    if (confirm) {
                        mainActivity.truckState.put("LastConfirmed", "Confirmed:   YES");
                    } else {
                        mainActivity.truckState.put("LastConfirmed", "Confirmed:   NO");
                    }
                } else {
                    mainActivity.truckState.put("LastConfirmed", "");
                }
            }
            if (!mainActivity.scalesConnected || mainActivity.armAngleSensor || mainActivity.truckState.getBoolean("getDriverConfirmation") || !confirm || (mainActivity.scalesConnected && confirm)) {
                TextView currentProduct = (TextView) mainActivity.findViewById(R.id.currentProduct);
                // Relies on the label holding the "Prod: <name>" text that updateProduct writes;
                // everything after "Prod:" is kept, so "Prod: X" becomes "Product:    X".
                mainActivity.truckState.put("LastProduct", "Product:   " + currentProduct.getText().toString().split("Prod:")[1]);
                // The first matching case wins: event, then asset dropoff, then asset pickup, then
                // a confirm on scale-less or angle-sensor setups, else the gross weight. For
                // example, newGross 12000 gives "Load:   12000 LB".
                if (eventButton) {
                    mainActivity.truckState.put("LastLoad", "Event:   " + mainActivity.truckState.getString("LastEvent"));
                } else if (assetDropoff) {
                    mainActivity.truckState.put("LastLoad", "Asset Dropoff:   " + mainActivity.selectedAssetName);
                } else if (assetPickup) {
                    mainActivity.truckState.put("LastLoad", "Asset Pickup:   " + mainActivity.selectedAssetName);
                } else if (confirm && (!mainActivity.scalesConnected || mainActivity.armAngleSensor)) {
                    mainActivity.truckState.put("LastLoad", "Confirmed:   YES");
                } else {
                    mainActivity.truckState.put("LastLoad", "Load:   " + newGross + " LB");
                }

                mainActivity.truckState.put("LastStop", "Customer: " + mainActivity.adapter.selectedCustomerName);
                mainActivity.truckState.put("LastAddress", "Address: " + mainActivity.adapter.selectedAddress);
                mainActivity.truckState.put("LastService", "Service Type: " + mainActivity.adapter.selectedServiceType);
                // The first row of LicenseData's AccountNumberColumn decides which number is
                // shown. An empty value picks selectedAccountNumber; anything else picks
                // selectedAltAccountNumber.
                String accountNumberCol = mainActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "AccountNumberColumn").get(0).toString();
                if (accountNumberCol.equals("")) {
                    mainActivity.truckState.put("LastAccount", "Account: " + mainActivity.adapter.selectedAccountNumber);
                } else {
                    mainActivity.truckState.put("LastAccount", "Account: " + mainActivity.adapter.selectedAltAccountNumber);
                }

            }

            updateNetAndGrossViews();

            mainActivity.updateTruckState();

            // In geo fence mode, an RFID-populated stop without driver confirmation moves the list
            // selection back to its first row.
            if (mainActivity.truckState.getBoolean("GeoFenceMode") && RFIDPopulated && !mainActivity.truckState.getBoolean("getDriverConfirmation")) {
                mainActivity.adapter.selectedPosition = 0;
                mainActivity.adapter.notifyDataSetChanged();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread, so it may be called from any thread. The same net and gross strings
     * go to the scales, map and phone label pairs.
     */
    public void updateNetAndGrossViews() {
        mainActivity.runOnUiThread(() -> {
            try {
                TextView netWeight = (TextView) mainActivity.findViewById(R.id.netWeight);
                TextView grossWeight = (TextView) mainActivity.findViewById(R.id.grossWeightScales);
                TextView netWeightMap = (TextView) mainActivity.findViewById(R.id.netWeightMap);
                TextView grossWeightMap = (TextView) mainActivity.findViewById(R.id.grossWeightMap);
                TextView netWeightPhone = (TextView) mainActivity.findViewById(R.id.netWeightPhone);
                TextView grossWeightPhone = (TextView) mainActivity.findViewById(R.id.grossWeightScalesPhone);
                String grossText = "";
                // Example: TruckNet "1500" and TareWeight "30000" give "Truck Gross: 31500 " plus
                // the units. If either is empty, the gross labels are blanked while net still
                // shows.
                if (!mainActivity.truckState.getString("TruckNet").equals("") && !mainActivity.truckState.getString("TareWeight").equals("")) {
                    int newGross = Integer.parseInt(mainActivity.truckState.getString("TruckNet")) + Integer.parseInt(mainActivity.truckState.getString("TareWeight"));
                    grossText = "Truck Gross: " + newGross + " " + mainActivity.currentUnits;
                }
                String netText = "Truck Net: " + mainActivity.truckState.getString("TruckNet") + " " + mainActivity.currentUnits;

                netWeight.setText(netText);
                grossWeight.setText(grossText);
                netWeightMap.setText(netText);
                grossWeightMap.setText(grossText);
                netWeightPhone.setText(netText);
                grossWeightPhone.setText(grossText);

            } catch (Exception e) {
                Log.e("updateNetAndGrossViews", e.toString());
            }

        });

    }


    /**
     * Sets the layout weight of a view whose parent is a LinearLayout; the cast fails for any
     * other parent.
     */
    void changeViewWeight(int viewID, int weightAmount) {
        View v = mainActivity.findViewById(viewID);
        LinearLayout.LayoutParams insideBoxLayoutParams = (LinearLayout.LayoutParams) v.getLayoutParams();
        insideBoxLayoutParams.weight = weightAmount;
        v.setLayoutParams(insideBoxLayoutParams);
    }

    /**
     * Scans every Products row, comparing _id as a string, and writes "Prod: <Name>" to all six
     * product labels. With duplicate ids the last match is shown. selectedProductId is set after
     * the scan whether or not a row matched, unless an exception is thrown first.
     */
    public void updateProduct(String productID) {
        try {
            JSONArray products = mainActivity.sqliteUtil.getDataFromSQLiteTable("Products", true);
            for (int i = 0; i < products.length(); i++) {
                JSONObject product = (JSONObject) products.get(i);
                if (product.get("_id").toString().equals(productID)) {
                    String prodText = "Prod: " + product.get("Name").toString();
                    ((TextView) mainActivity.findViewById(R.id.currentProduct)).setText(prodText);
                    ((TextView) mainActivity.findViewById(R.id.currentProductNoScales)).setText(prodText);
                    ((TextView) mainActivity.findViewById(R.id.currentProductMap)).setText(prodText);
                    ((TextView) mainActivity.findViewById(R.id.currentProductAngleSensor)).setText(prodText);
                    ((TextView) mainActivity.findViewById(R.id.currentProductAngleSensorMap)).setText(prodText);
                    ((TextView) mainActivity.findViewById(R.id.currentProductPhone)).setText(prodText);
                }
            }
            mainActivity.selectedProductId = productID;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs a connected truck (meterSerialNumber set), a non-empty selectedRouteId and an adapter
     * before showing the event picker; otherwise it shows the matching alert.
     */
    public void recordEventButtonClickHandler() {
        if (mainActivity.meterSerialNumber != null) {
            if (!mainActivity.selectedRouteId.equals("") && mainActivity.adapter != null) {
                mainActivity.dialogUtil.showData("Events", "Name", "Select an Event");
            } else {
                mainActivity.dialogUtil.showAlert("No Route Selected", "OK", mainActivity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
            }
        } else {
            mainActivity.dialogUtil.showAlert("No Truck Connected", "OK", mainActivity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
        }
    }

    /**
     * Does nothing without a serial. Otherwise it searches currentMeterData for the serial: the
     * last matching entry's Name wins, and no match leaves currentTruckName unchanged. The header
     * reads "Name  (#serial)", or only the serial when the name is empty, and setTruckName is
     * raised afterwards.
     */
    public void updateTruckName() {
        try {
            if (mainActivity.meterSerialNumber != null) {
                for (int i = 0; i < mainActivity.currentMeterData.length(); i++) {
                    JSONObject meter = (JSONObject) mainActivity.currentMeterData.get(i);
                    String tempMeterSN = meter.get("Meter").toString();
                    if (mainActivity.meterSerialNumber.equals(tempMeterSN)) {
                        mainActivity.currentTruckName = meter.get("Name").toString();
                    }
                }
                TextView navHeader = (TextView) mainActivity.findViewById(R.id.navHeader);
                if (mainActivity.currentTruckName.equals("")) {
                    navHeader.setText(mainActivity.meterSerialNumber);
                } else {
                    String headerName = mainActivity.currentTruckName + "  (#" + mainActivity.meterSerialNumber + ")";
                    navHeader.setText(headerName);
                }

                mainActivity.setTruckName = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always hides the loading indicator first. true shows the connected icon; false hides it and
     * shows the not-connected one.
     */
    public void showConnectedToSargasIcon(boolean connect) {
        mainActivity.findViewById(R.id.rfid_loading).setVisibility(View.INVISIBLE);
        if (connect) {
            mainActivity.findViewById(R.id.rfid_connected).setVisibility(View.VISIBLE);
        } else {
            mainActivity.findViewById(R.id.rfid_connected).setVisibility(View.INVISIBLE);
            mainActivity.findViewById(R.id.rfid_not_connected).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zero height with weights makes the boxes share the parent by ratio: 20 and 46 with scales,
     * 15 and 51 without, both totalling 66.
     */
    public void setContentViewsForPhone() {
        LinearLayout.LayoutParams topBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        if (mainActivity.scalesConnected) {
            topBoxLayoutParams.weight = 20;
        } else {
            topBoxLayoutParams.weight = 15;
        }
        mainActivity.findViewById(R.id.top_box).setLayoutParams(topBoxLayoutParams);

        LinearLayout.LayoutParams middleBoxLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        if (mainActivity.scalesConnected) {
            middleBoxLayoutParams.weight = 46;
        } else {
            middleBoxLayoutParams.weight = 51;
        }
        mainActivity.findViewById(R.id.middle_box).setLayoutParams(middleBoxLayoutParams);

        Button eventButton = (Button) mainActivity.findViewById(R.id.record_event_scales);
        eventButton.setText("EVENT");
    }
}
