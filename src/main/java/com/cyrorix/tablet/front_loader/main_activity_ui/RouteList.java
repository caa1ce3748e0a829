/*
 * Builds and refreshes the route stop list on the main screen from the RouteStops table, and moves
 * the selection along it as loads are recorded. In normal mode the query result goes into a new
 * RouteStopListAdapter. In geo route mode, and when auto confirming, the result is cut to a box
 * around the truck's position, and each stop's distance is written to the GeoRouteStop table
 * instead. Most of the state lives on MainActivity and is read and changed in place: truckState,
 * adapter, selectedRouteId and the current coordinates. Speed reports, a 5 second timer and the
 * geo toggles trigger refreshes. Main-thread handlers poll for changes to the selected account and
 * to the adapter's flags.
 */
package com.cyrorix.tablet.front_loader.main_activity_ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;
import com.cyrorix.tablet.front_loader.activities.MainActivity;
import com.cyrorix.tablet.front_loader.adapters.RouteStopListAdapter;
import com.cyrorix.tablet.front_loader.models.DBHelper;
import com.cyrorix.tablet.front_loader.services.IOHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance is shared through getInstance, so its flags, handlers and alert sets outlive
 * any one activity.
 */
public class RouteList {
    /**
     * Set once by getInstance and never cleared in this class.
     */
    private static RouteList instance = null;
    private MainActivity mainActivity;

    /**
     * The two meter addresses passed to IOHelper.threeBytesToInt. moveRouteStopSelectedToNext
     * picks NET_WEIGHT_ADDRESS_PIN when mainActivity.pinSystem is set, and this one otherwise.
     */
    private final int NET_WEIGHT_ADDRESS_BOLTON = 215;
    private final int NET_WEIGHT_ADDRESS_PIN = 246;

    /**
     * Set to true when the selection moves to another stop. finishScrolling clears it 300 ms after
     * adapterScrollToSelectedPosition starts a scroll.
     */
    public boolean scrollingToNextStop;

    /**
     * The last value given to handleSpeed. The geo route timer reads it against its 5 and 20
     * thresholds.
     */
    private double speed;

    /**
     * Set to true once speed goes above 5. A later speed below 1 refreshes the list once and
     * clears it again, so a stop yields one refresh.
     */
    private boolean reachedTopSpeed;

    /**
     * True while the too-fast message replaces the list. setTooFast() applies it to the views, so
     * flip this field before calling that method.
     */
    private boolean setTooFast;

    /**
     * The pending geo route refresh and its handler. removeCallbacks uses the stored runnable to
     * cancel it.
     */
    private Runnable updateGeoRouteRunnable;
    private Handler updateGeoRouteHandler;

    /**
     * The pending poll that waits for adapter.selectedAccountNumber to differ from
     * currentAccountNumber.
     */
    private Runnable waitForAccountNumberUpdateRunnable;
    private Handler waitForAccountNumberUpdateHandler;

    /**
     * The pending 100 ms check that reloads the adapter's license flags when they are null.
     */
    private Runnable checkRouteFlagsRunnable;
    private Handler checkRouteFlagsHandler;

    /**
     * Account numbers looked up by checkNewService for the new service alert. resetRoutes clears
     * it.
     */
    private SparseBooleanArray newAccounts = new SparseBooleanArray();

    /**
     * Makes the next initListView on the same route start at position 0 instead of the old
     * selected stop. initListView clears it after use.
     */
    private boolean goToTop;
    /**
     * Set by handleFirstLocation. While it is true, handleSpeed refreshes the list at speeds that
     * would otherwise do nothing.
     */
    private boolean firstLocation;

    // Accounts whose do-not-service alert was already shown in geo route mode.
    private SparseBooleanArray geoRouteDoNotServiceAccounts = new SparseBooleanArray();

    /**
     * Private, so getInstance is the only way to create the object.
     */
    private RouteList(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * The first call creates the instance. Later calls only swap in the given activity, so all
     * other state carries over to a recreated activity.
     */
    public static RouteList getInstance(MainActivity mainActivity) {
        if (instance == null) {
            instance = new RouteList(mainActivity);
            return instance;
        }
        instance.mainActivity = mainActivity;
        return instance;
    }

    // Check if the route is a standard selected route or the auto geo route and update the route stop list
    public void updateRoute() {
        // Route id and product id stay "" when no route name matches. updateRouteStops then runs
        // with an empty route id.
        try {
            String newRouteId = "";
            String relProdId = "";

            // A geo route product switches to the auto geo route. It uses route id "0", filters
            // stops by product, turns on GeoRouteMode and gives the whole upper row to the geo
            // fence view.
            if(mainActivity.geoRouteProductId != null){
                mainActivity.currentRouteIsAutoGeoRoute = true;
                mainActivity.truckState.put("GeoRouteMode", true);
                mainActivity.mainUIHelper.changeViewWeight(R.id.geo_route_view, 0);
                mainActivity.mainUIHelper.changeViewWeight(R.id.geo_fence_view, 100);
                mainActivity.mainUIHelper.changeViewWeight(R.id.geo_toggles_view, 8);
                mainActivity.mainUIHelper.changeViewWeight(R.id.route_stops_list_view, 92);
                View geoFenceView = mainActivity.findViewById(R.id.geo_fence_view);
                geoFenceView.setPadding(0, 0, 0, 0);
                newRouteId = "0";
                relProdId = mainActivity.geoRouteProductId;
            }else{
                mainActivity.currentRouteIsAutoGeoRoute = false;
                // Linear search of all routes by name. When several share the name, the last match
                // wins, because the loop does not break.
                JSONArray routes = mainActivity.sqliteUtil.getDataFromSQLiteTable("Routes", true);
                for (int i = 0; i < routes.length(); i++) {
                    JSONObject route = (JSONObject) routes.get(i);
                    if (route.get("Name").toString().equals(mainActivity.selectedRouteName)) {
                        newRouteId = route.get("_id").toString();
                        relProdId = route.get("ProductId").toString();
                        mainActivity.mainUIHelper.changeViewWeight(R.id.geo_route_view, 50);
                        mainActivity.mainUIHelper.changeViewWeight(R.id.geo_fence_view, 50);
                        mainActivity.mainUIHelper.changeViewWeight(R.id.geo_toggles_view, 14);
                        mainActivity.mainUIHelper.changeViewWeight(R.id.route_stops_list_view, 86);

                        // On a tablet, GeoRouteMode follows the geo route switch. On a phone it
                        // keeps its saved value.
                        if(!mainActivity.phone){
                            Switch geoRouteSwitch = mainActivity.findViewById(R.id.geo_route_switch);
                            mainActivity.truckState.put("GeoRouteMode", geoRouteSwitch.isChecked());
                        }

                        mainActivity.findViewById(R.id.geo_fence_view).setPadding(0, 5, 0, 0);
                    }
                }
            }
            // The stops are reloaded before the product display and route name are updated. Any
            // exception here is printed and the rest of the steps are skipped.
            updateRouteStops(newRouteId, relProdId, false);
            mainActivity.mainUIHelper.updateProduct(relProdId);
            TextView routeNameView = mainActivity.findViewById(R.id.route_name);
            routeNameView.setText(mainActivity.selectedRouteName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Set the toggles from the saved truck state
    public void initGeoToggles() {
        // A missing key makes getBoolean throw before either switch is touched. Switches are only
        // ever checked here, never unchecked.
        try {
            boolean geoFenceMode = mainActivity.truckState.getBoolean("GeoFenceMode");
            boolean geoRouteMode = mainActivity.truckState.getBoolean("GeoRouteMode");

            if (geoFenceMode) {
                Switch geoFenceSwitch = mainActivity.findViewById(R.id.geo_fence_switch);
                geoFenceSwitch.setChecked(true);
            }
            if (geoRouteMode) {
                Switch geoRouteSwitch = mainActivity.findViewById(R.id.geo_route_switch);
                geoRouteSwitch.setChecked(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Handler for toggle of either the geo fence mode or the geo route mode.
    void geoToggleHandler(boolean isGeoFenceMode, boolean isOn) {

        // Picks the label and the truckState key by mode. For example, isGeoFenceMode true and
        // isOn false writes "Geo Fence Mode: Off" to geo_fence_text and stores false under
        // GeoFenceMode.
        TextView geoTextView = mainActivity.findViewById(R.id.geo_route_text);
        String geoText = "Route";
        String geoColumn = "GeoRouteMode";
        if(isGeoFenceMode){
            geoTextView = mainActivity.findViewById(R.id.geo_fence_text);
            geoText = "Fence";
            geoColumn = "GeoFenceMode";
        }

        String geoViewText;
        if (isOn) {
            geoViewText = "Geo "+geoText+" Mode: On";
        } else {
            geoViewText = "Geo "+geoText+" Mode: Off";
        }
        geoTextView.setText(geoViewText);

        try {
            mainActivity.truckState.put(geoColumn, isOn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs after truckState has been updated, so the refresh reads the new mode.
        updateRouteListForGeoModeChange(isOn);
    }

    public void updateRouteListForGeoModeChange(boolean isOn){
        // Turning on saves the selected account. Turning off maps the saved account back to a list
        // position through cyrorixAccts and flags it as selectedFromRemaining. initListView then
        // uses remainingPosition instead of the top of the list.
        if (mainActivity.adapter != null) {
            // remember the selected account when turning on, go back to it when turning off
            if(isOn) {
                mainActivity.accountNumberBeforeGeoFence = mainActivity.adapter.selectedAccountNumber;
            } else {
                mainActivity.adapter.selectedPosition = mainActivity.adapter.cyrorixAccts.get(mainActivity.accountNumberBeforeGeoFence);
                mainActivity.adapter.remainingAccount = mainActivity.accountNumberBeforeGeoFence;

                mainActivity.routeList.scrollingToNextStop = true;
                mainActivity.adapter.selectedFromRemaining = true;
            }

            // Empties the account-to-position map before the list is rebuilt.
            mainActivity.adapter.cyrorixAccts.clear();
            mainActivity.adapter.notifyDataSetChanged();
            mainActivity.routeList.adapterScrollToSelectedPosition();
        }

        // The changed truckState is saved and pushed to the services before the stops are queried.
        mainActivity.updateTruckState();
        mainActivity.sendMessageToServices(IOHelper.UPDATE_TRUCK_STATE, "");

        // update route stop list if a route is set up
        if(!mainActivity.selectedRouteId.equals("")) {
            // goToTop sends initListView to position 0, unless the restore above set
            // selectedFromRemaining, which takes priority.
            goToTop = true;
            updateRouteStops(mainActivity.selectedRouteId, mainActivity.selectedProductId, false);
        }
    }

    // Update the Route Stops List for the selected route
    //Takes in selected route ID as well as product ID for retrieving next stop
    public void updateRouteStops(String routeId, String productId, boolean autoConfirm){
        // A new helper and readable database are opened on every call. The cursor opened below is
        // handed to either the adapter or updateGeoRouteStops.
        DBHelper mDbHelper = new DBHelper(mainActivity);
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        Cursor cursor;

        // Outside auto confirm, the old adapter is detached first. Only the initListView branch
        // below attaches a new one.
        if(!autoConfirm) {
            ListView listview = mainActivity.findViewById(R.id.route_stops_list);
            listview.setAdapter(null);
        }

        try {

            String SQL = "SELECT _id, Address, CustomerName, Instructions, ServiceInstructions, Latitude, Longitude, ServiceType, LoadName, CyrorixAccount, PickupData, PickedUp, Confirmed, RouteId, Hide, Quantity, City, State, SiteName, CustSite, NewRouteStop, IsEvent " +
                    "FROM RouteStops " +
                    "WHERE ";

            // The auto geo route filters by product and a selected route filters by route. Either
            // way the id is bound as a parameter, not spliced into the SQL.
            String geoWhereClause;
            String[] selectionArgs;
            if(mainActivity.currentRouteIsAutoGeoRoute){
                geoWhereClause = "ProductId = ?";
                selectionArgs = new String[]{String.valueOf(productId)};
            }else{
                geoWhereClause = "RouteId = ?";
                selectionArgs = new String[]{String.valueOf(routeId)};
            }
            // Stops of account 6291455 are always included whatever the route or product. Rows are
            // included only when Hide holds the text 'false'.
            String SQL1 = SQL + "(" + geoWhereClause + " OR CyrorixAccount = '6291455') AND Hide = 'false'";
            // in geo route mode or when auto confirming, only keep stops inside the box around the current location
            if(mainActivity.truckState.getBoolean("GeoRouteMode") || autoConfirm) {
                // geo route radius converted from feet to km; 6371 is the earth's radius in km
                double radius = Double.parseDouble(mainActivity.truckState.getString("GeoRouteRadius")) / 3280.84;
                // The box widens in longitude by 1/cos(latitude). For a radius of 3280.84 ft,
                // which is 1 km, the latitude half-height is about 0.00899 degrees. At latitude
                // 60, where cos is 0.5, the longitude half-width is about 0.01799 degrees.
                double wLon = mainActivity.currentLongitude - Math.toDegrees(radius / 6371 / Math.cos(Math.toRadians(mainActivity.currentLatitude)));
                double eLon = mainActivity.currentLongitude + Math.toDegrees(radius / 6371 / Math.cos(Math.toRadians(mainActivity.currentLatitude)));
                double nLat = mainActivity.currentLatitude + Math.toDegrees(radius / 6371);
                double sLat = mainActivity.currentLatitude - Math.toDegrees(radius / 6371);

                // The bounds are spliced into the SQL as doubles. Stops stored at exactly 0.0, 0.0
                // are left out, and account 6291455 is kept even outside the box.
                SQL1 += " AND (((Latitude < " + nLat + " AND Latitude > " + sLat + " AND Longitude < " + eLon + " AND Longitude > " + wLon + ")" +
                        " AND NOT (Latitude == 0.0 AND Longitude == 0.0))  OR CyrorixAccount = '6291455')";
            }
            // Outside geo route mode, order by route order; in geo fence mode the sign of RouteOrder is kept
            if (!mainActivity.truckState.getBoolean("GeoRouteMode")) {


                // No ORDER BY is added in geo route mode, so the geo route rows come back in the
                // table's order.
                if(mainActivity.truckState.getBoolean("GeoFenceMode")) {
                    SQL1 += " ORDER BY RouteOrder";
                }else{
                    SQL1 += " ORDER BY abs(RouteOrder)";
                }

            }

            // The cursor stays open and belongs to whichever branch below consumes it.
            cursor = db.rawQuery(SQL1, selectionArgs);

            // This branch fills the GeoRouteStop table and does not build a list adapter.
            if(mainActivity.truckState.getBoolean("GeoRouteMode") || autoConfirm) {
                mainActivity.sqliteUtil.setGeoRouteValues(Double.parseDouble(mainActivity.truckState.getString("GeoRouteRadius")), routeId);
                updateGeoRouteStops(cursor, mainActivity.currentLatitude, mainActivity.currentLongitude, mainActivity.truckState.getBoolean("GeoFenceMode"));
            } else {
                initListView(cursor, routeId);
                // Auto confirm runs as a second pass with autoConfirm true. That pass takes the
                // geo branch above, so it does not recurse again. It uses selectedRouteId, which
                // initListView has just set to routeId.
                if(!mainActivity.truckState.getBoolean("GeoRouteMode") && mainActivity.truckState.getBoolean("autoConfirmWhenDetected")) {
                    updateRouteStops(mainActivity.selectedRouteId, mainActivity.selectedProductId, true);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Write the nearby route stops with their distance into the GeoRouteStop table
    private void updateGeoRouteStops(Cursor cursor, double lat1, double lon1, boolean geoFenceMode) {

        // Turns each row into a JSON object and replaces the GeoRouteStop table with the array in
        // a single write.
        JSONArray routeStops = new JSONArray();

        try {
            if(cursor.moveToFirst()){
                do {
                    // Rows on the auto geo route are skipped unless their RouteId is "-1".
                    String routeid = cursor.getString(cursor.getColumnIndex("RouteId"));

                    // for the auto geo route only keep stops that are not on a route
                    if(!routeid.equals("-1") && mainActivity.currentRouteIsAutoGeoRoute){
                        // Inside a do-while, continue jumps to the moveToNext test, so the skipped
                        // row still advances the cursor.
                        continue;
                    }

                    JSONObject routeStop = new JSONObject();
                    routeStop.put("_id", cursor.getString(cursor.getColumnIndex("_id")));
                    routeStop.put("Address", cursor.getString(cursor.getColumnIndex("Address")));
                    routeStop.put("CustomerName", cursor.getString(cursor.getColumnIndex("CustomerName")));
                    routeStop.put("Latitude", cursor.getDouble(cursor.getColumnIndex("Latitude")));
                    routeStop.put("Longitude", cursor.getDouble(cursor.getColumnIndex("Longitude")));
                    routeStop.put("ServiceType", cursor.getString(cursor.getColumnIndex("ServiceType")));
                    routeStop.put("LoadName", cursor.getString(cursor.getColumnIndex("LoadName")));
                    routeStop.put("CyrorixAccount", cursor.getString(cursor.getColumnIndex("CyrorixAccount")));
                    routeStop.put("PickupData", cursor.getString(cursor.getColumnIndex("PickupData")));
                    routeStop.put("IsEvent", cursor.getString(cursor.getColumnIndex("IsEvent")));
                    routeStop.put("PickedUp", cursor.getString(cursor.getColumnIndex("PickedUp")));
                    routeStop.put("Confirmed", cursor.getString(cursor.getColumnIndex("Confirmed")));
                    routeStop.put("Instructions", cursor.getString(cursor.getColumnIndex("Instructions")));
                    routeStop.put("ServiceInstructions", cursor.getString(cursor.getColumnIndex("ServiceInstructions")));
                    routeStop.put("Quantity", cursor.getString(cursor.getColumnIndex("Quantity")));
                    routeStop.put("City", cursor.getString(cursor.getColumnIndex("City")));
                    routeStop.put("State", cursor.getString(cursor.getColumnIndex("State")));
                    // The SiteName column is stored under the key "Site".
                    routeStop.put("Site", cursor.getString(cursor.getColumnIndex("SiteName")));
                    routeStop.put("CustSite", cursor.getString(cursor.getColumnIndex("CustSite")));
                    routeStop.put("NewRouteStop", cursor.getString(cursor.getColumnIndex("NewRouteStop")));
                    routeStop.put("Hide", cursor.getString(cursor.getColumnIndex("Hide")));

                    // default distance for the special stop: first in geo fence mode, otherwise a very big number
                    double distance = geoFenceMode ? -1 : 1000000000;

                    // the special driver account keeps the default distance
                    if(!cursor.getString(cursor.getColumnIndex("CyrorixAccount")).equals("6291455")){
                        // The box above is a rough filter. This is the exact great-circle distance
                        // from the truck position (lat1, lon1).
                        double lat2 = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                        double lon2 = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                        distance = getGPSDistance(lat1, lat2, lon1, lon2);
                    }

                    routeStop.put("Distance", distance);
                    routeStops.put(routeStop);
                } while (cursor.moveToNext());
            }

            // The cursor is closed only when the loop finishes without an exception.
            cursor.close();
            mainActivity.sqliteUtil.writeDataToSQLite(routeStops, "GeoRouteStop", true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // distance in feet
    private double getGPSDistance(double lat1, double lat2, double lon1, double lon2) {
        // Uses the spherical law of cosines. The result is clamped to [-1, 1] because rounding can
        // push it slightly outside that range, and Math.acos would then return NaN.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos(deg2rad(lat2)) * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.max(-1.0, Math.min(1.0, dist)));
        dist = rad2deg(dist);
        // Degrees of arc become nautical miles (×60), statute miles (×1.1515) and then feet
        // (×5280). For example, 1 degree gives 69.09 miles, about 364,795 ft.
        double miles = dist * 60 * 1.1515;
        return (miles * 5280);
    }

    private double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    private double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    // Find the list position of the currently selected route stop
    private int getNewPosition(Cursor cursor) {
        // Reads from the cursor's current position to the end and counts rows. The last row whose
        // _id matches the selected stop wins, and 0 is returned when none matches.
        int position = 0;

        int i = 0;
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            if(id.equals(mainActivity.adapter.selectedRouteStopId)) {
                position = i;
            }
            i += 1;
        }

        return position;
    }

    // Build a new adapter for the route stop list, keeping the selected stop on the same route
    public void initListView(final Cursor cursor, final String routeId) throws JSONException {

        // Position starts at 0 for a new route or when there is no adapter yet.
        final ListView listview = mainActivity.findViewById(R.id.route_stops_list);

        int position = 0;
        String oldRouteId = mainActivity.selectedRouteId;

        // on the same route keep the selected stop, unless asked to go to the top
        if(oldRouteId.equals(routeId) && mainActivity.adapter != null){
            if(goToTop){
                goToTop = false;
            }else{
                // The cursor is left after its last row. The new adapter is built on the same
                // cursor next.
                position = getNewPosition(cursor);
            }
        }

        // remainingAccount and selectedFromRemaining are copied from the old adapter to the new
        // one, so a restore started before the rebuild still applies.
        int tempRemainingAccount = 0;
        boolean tempSelectedFromRemaining = false;

        if (mainActivity.adapter != null) {
            tempRemainingAccount = mainActivity.adapter.remainingAccount;
            tempSelectedFromRemaining = mainActivity.adapter.selectedFromRemaining;
        }

        mainActivity.adapter = new RouteStopListAdapter(mainActivity.getApplicationContext(), cursor);
        mainActivity.adapter.setMainActivity(mainActivity);

        mainActivity.adapter.selectedFromRemaining = tempSelectedFromRemaining;
        mainActivity.adapter.remainingAccount = tempRemainingAccount;

        listview.setAdapter(mainActivity.adapter);

        DBHelper mDbHelper = new DBHelper(mainActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();

        // Uses the first row of LicenseData. If the table is empty, get(0) throws JSONException,
        // which leaves the method after the adapter is attached but before its flags and selection
        // are set.
        String dontServiceFlag = mainActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "DoNotService").get(0).toString();
        String accountNumberColumn = mainActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "AccountNumberColumn").get(0).toString();

        mainActivity.adapter.initDontServiceFlag(dontServiceFlag);
        mainActivity.adapter.initAccountNumberColumn(accountNumberColumn);

        mainActivity.adapter.initDB(db);
        mainActivity.adapter.initRouteId(routeId);
        mainActivity.adapter.setGeoFenceMode(mainActivity.truckState.getBoolean("GeoFenceMode"));
        mainActivity.adapter.initSelectedItems(mainActivity.truckState.getBoolean("GeoRouteMode"), Double.parseDouble(mainActivity.truckState.getString("GeoRouteRadius")));

        // Set after the comparison at the start, so the next call on the same route keeps its
        // selected stop.
        mainActivity.selectedRouteId = routeId;

        // A pending selection from the remaining-account restore overrides both goToTop and the
        // kept position, and it is used up here.
        if(mainActivity.adapter.selectedFromRemaining){
            position = mainActivity.adapter.remainingPosition;
            mainActivity.adapter.selectedFromRemaining = false;
        }
        listview.setSelection(position);

        mainActivity.adapter.selectedPosition = position;
        mainActivity.adapter.notifyDataSetChanged();

        // The do-not-service and new service alerts check the position just selected.
        checkDontService();
        checkNewService();

        // A tap selects the row. currentAccountNumber then records the account as it was before
        // the adapter updates, and the poll sends settings once it changes.
        listview.setOnItemClickListener((adapterView, view, clickedPosition, id) -> {
            mainActivity.adapter.setSelected(clickedPosition);
            mainActivity.adapter.notifyDataSetChanged();

            if(mainActivity.brilabexEnabled){
                // The adapter's selected coordinates are filled only when the row is bound again, after this tap: take the tapped row's.
                Cursor stop = (Cursor) mainActivity.adapter.getItem(clickedPosition);
                mainActivity.mapHelper.brilabexNavigateToWayPoint(String.valueOf(stop.getDouble(stop.getColumnIndexOrThrow("Latitude"))), String.valueOf(stop.getDouble(stop.getColumnIndexOrThrow("Longitude"))), false);
            }

            // wait for the adapter to update the selected account number before sending settings
            currentAccountNumber = mainActivity.adapter.selectedAccountNumber;
            scheduleWaitForAccountNumberUpdate();
        });

        // Returning true consumes the long press, so it is not also handled as a tap. Only a long
        // press on the row already selected asks the driver for confirmation.
        listview.setOnItemLongClickListener((adapterView, view, pos, id) -> {
            if (pos == mainActivity.adapter.selectedPosition) {
                mainActivity.getDriverPickupConfirmation();
            }

            return true;
        });
    }

    public void resetRoutes() {
        // The UPDATE has no WHERE clause, so every stop on every route is reset, whether or not an
        // adapter exists.
        DBHelper mDbHelper = new DBHelper(mainActivity.getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("UPDATE RouteStops SET PickedUp='false'" +
                ", IsEvent='false'" +
                ", Confirmed='false'" +
                ", Quantity = OriginalQuantity" +
                ", PickupData = 'NOT PICKED UP'");

        // The in-memory state, both alert sets and the list are reset only when an adapter exists.
        // updateRoute then reloads the list from the reset rows.
        if (mainActivity.adapter != null) {
            mainActivity.adapter.resetRoutes();
            mainActivity.adapter.notifyDataSetChanged();
            newAccounts.clear();
            geoRouteDoNotServiceAccounts.clear();
            updateRoute();
        }
    }

    public void scheduleUpdateGeoRoute() {
        // A no-argument Handler uses the calling thread's looper, so the first call must come from
        // a thread with a looper. Later calls cancel the pending run, so only one is ever queued.
        if (updateGeoRouteHandler == null) {
            updateGeoRouteHandler = new Handler();
        } else {
            updateGeoRouteHandler.removeCallbacks(updateGeoRouteRunnable);
        }

        // Example with GeoRouteMode on: speed 12 refreshes the list with goToTop, speed 25 shows
        // the too-fast message once, and speed 3 leaves everything as it is.
        updateGeoRouteRunnable = () -> {
            try {
                if (mainActivity.truckState.getBoolean("GeoRouteMode")) {
                    // geo route updates only between 5 and 20 speed
                    if (speed >= 5.0 && speed <= 20.0 && !mainActivity.selectedRouteId.equals("")) {
                        goToTop = true;
                        updateRouteStops(mainActivity.selectedRouteId, mainActivity.selectedProductId, false);

                        if (setTooFast) {
                            setTooFast = false;
                            setTooFast();
                        }
                    } else if (speed > 20.0) { // display that driver is going too fast for geo route updates
                        if (!setTooFast) {
                            setTooFast = true;
                            setTooFast();
                        }
                    }
                } else {
                    // Leaving geo route mode hides a message that is still showing.
                    if (setTooFast) {
                        setTooFast = false;
                        setTooFast();
                    }
                }

                // Reposts itself every 5 seconds. An exception thrown before this line ends the
                // cycle until the next external call.
                scheduleUpdateGeoRoute();
            } catch (Exception e){
                e.printStackTrace();
            }
        };

        updateGeoRouteHandler.postDelayed(updateGeoRouteRunnable, 5000);
    }

    public void handleSpeed(double newSpeed){
        try {
            // Example: 12 sets reachedTopSpeed, then 0.4 refreshes once and clears it, and a later
            // 0.3 does nothing.
            speed = newSpeed;

            if (speed > 5.0){
                reachedTopSpeed = true;
                // truck has stopped after moving, update the route stops
            }else if(speed < 1.0 && reachedTopSpeed){
                reachedTopSpeed = false;

                if(!mainActivity.selectedRouteId.equals("")){
                    goToTop = true;

                    // Auto confirm applies only when no scales are connected and
                    // autoConfirmWhenDetected is set.
                    boolean autoConfirm = !mainActivity.scalesConnected && mainActivity.truckState.getBoolean("autoConfirmWhenDetected");
                    updateRouteStops(mainActivity.selectedRouteId, mainActivity.selectedProductId, autoConfirm);

                    // go from too fast back to the list when truck stops
                    if(setTooFast && !autoConfirm) {
                        setTooFast = false;
                        setTooFast();
                    }
                }
            }else if(firstLocation){
                // Reached only at speeds up to 5 that did not trigger the stop branch. Unlike that
                // branch, it does not check for a selected route.
                goToTop = true;

                boolean autoConfirm = !mainActivity.scalesConnected && mainActivity.truckState.getBoolean("autoConfirmWhenDetected");
                updateRouteStops(mainActivity.selectedRouteId, mainActivity.selectedProductId, autoConfirm);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setTooFast() {
        // INVISIBLE keeps the space of the hidden view, so the message and the list swap in place.
        TextView tooFast = mainActivity.findViewById(R.id.too_fast_for_georoute);
        ListView routeList = mainActivity.findViewById(R.id.route_stops_list);

        if (setTooFast) {
            tooFast.setVisibility(View.VISIBLE);
            routeList.setVisibility(View.INVISIBLE);
        } else {
            tooFast.setVisibility(View.INVISIBLE);
            routeList.setVisibility(View.VISIBLE);
        }
    }

    public void removeCallbacks(){
        // Cancels the pending geo route refresh and the route-flags check.
        if(updateGeoRouteHandler != null){
            updateGeoRouteHandler.removeCallbacks(updateGeoRouteRunnable);
        }
        if(checkRouteFlagsHandler != null) checkRouteFlagsHandler.removeCallbacks(checkRouteFlagsRunnable);
    }

    public void handleFirstLocation(){
        // True only while the stored position is exactly 0.0, 0.0.
        firstLocation = mainActivity.currentLatitude == 0.0 && mainActivity.currentLongitude == 0.0;
    }

    // move to the next route stop after a load record, using the RFID tag's account when read by RFID
    void updateRouteForLoadRecord(boolean isRFID) {
        try {
            // For an RFID load, the tag's account becomes the selected account before the move.
            if(isRFID) {
                String rfidTag = mainActivity.loadState.getCurrentRFIDTag();
                mainActivity.adapter.selectedAccountNumber = mainActivity.sqliteUtil.getAccountNumberForRFID(rfidTag);
            }

            // Right after a list update, the move waits 500 ms on the main looper. finishScrolling
            // clears justUpdatedRouteList.
            if(mainActivity.justUpdatedRouteList){
                Handler handler = new Handler(android.os.Looper.getMainLooper());
                handler.postDelayed(() -> moveRouteStopSelectedToNext(false, isRFID, false), 500);
            }else{
                moveRouteStopSelectedToNext(false, isRFID, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void moveRouteStopSelectedToNext(boolean isEvent, boolean isRFID, boolean learnLocation){
        // runOnUiThread runs the block at once when called on the UI thread and queues it
        // otherwise, so the account check below may run before this block.
        mainActivity.runOnUiThread(() -> {
            try {
                scrollingToNextStop = true;

                // select the stop of the RFID account if it is in the list
                if(isRFID) {
                    mainActivity.adapter.routeStopInList = mainActivity.adapter.cyrorixAccts.get(mainActivity.adapter.selectedAccountNumber) > 0;

                    if (mainActivity.adapter.routeStopInList) {
                        mainActivity.adapter.selectedPosition = mainActivity.adapter.cyrorixAccts.get(mainActivity.adapter.selectedAccountNumber);
                        mainActivity.adapter.selectedQuantity = mainActivity.adapter.quantities.get(mainActivity.adapter.selectedAccountNumber);

                        // In geo fence mode without geo route mode, the position from cyrorixAccts
                        // is moved one row further.
                        if (mainActivity.truckState.getBoolean("GeoFenceMode") && !mainActivity.truckState.getBoolean("GeoRouteMode")) {
                            mainActivity.adapter.selectedPosition++;
                        }
                    }
                }

                boolean getDriverConfirmation = mainActivity.truckState.getBoolean("getDriverConfirmation");

                // if the special driver stop is selected, don't update data
                if (mainActivity.adapter.selectedRouteStopId.equals("-16291455") && !(isRFID && mainActivity.adapter.routeStopInList)) {
                    if (getDriverConfirmation && !isEvent) {
                        mainActivity.getDriverPickupConfirmation();
                    }

                } else {
                    String pickupData;
                    int loadWeight = 0;

                    // The pickup text comes from the event, "Location Learned", "Confirmed" for
                    // the arm angle sensor, or the adjusted meter weight, in that order of
                    // priority.
                    if (isEvent) {
                        pickupData = mainActivity.truckState.getString("LastEvent");
                    } else if (learnLocation) {
                        pickupData = "Location Learned";
                    } else {

                        if (mainActivity.armAngleSensor) {
                            pickupData = "Confirmed";
                        } else {
                            // loadWeight is read only on this path. For events, learned locations
                            // and the arm sensor it stays 0.
                            int netAddress = mainActivity.pinSystem ? NET_WEIGHT_ADDRESS_PIN : NET_WEIGHT_ADDRESS_BOLTON;
                            loadWeight = IOHelper.threeBytesToInt(netAddress, mainActivity.meterData);
                            pickupData = "" + MainActivity.getAdjustedWeight(loadWeight, mainActivity.currentUnits, mainActivity.meterData, mainActivity);
                        }
                    }

                    mainActivity.adapter.setPickedUp(pickupData, isEvent, getDriverConfirmation, mainActivity.currentUnits, mainActivity.adapter.routeStopInList, learnLocation, mainActivity.armAngleSensor);
                    mainActivity.adapter.notifyDataSetChanged();

                    // With driver confirmation on, a load record asks the driver instead of
                    // scrolling. Events never ask.
                    if (getDriverConfirmation && !isEvent) {
                        mainActivity.getDriverPickupConfirmation();
                    } else {
                        if (!mainActivity.adapter.selectedRouteStopId.equals("-16291455")) {
                            adapterScrollToSelectedPosition();
                        }
                        if(mainActivity.armAngleSensor && !isRFID) {
                        }
                    }

                    // Plain load records update the recent stop view, and RFID loads store the raw
                    // weight as the previous stop values.
                    if (!isRFID && !isEvent && !learnLocation) {
                        // just for recent stop view
                        int currWeight = MainActivity.getAdjustedWeight(loadWeight, mainActivity.currentUnits, mainActivity.meterData, mainActivity);
                        mainActivity.mainUIHelper.updateLastStopInfo(currWeight, false, false, false, !getDriverConfirmation, false);
                    }

                    if (isRFID && !isEvent && !learnLocation) {
                        mainActivity.sqliteUtil.setRFIDPreviousStopValues(loadWeight);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        });

        // If the account already changed, settings go out at once. Otherwise the poll waits for
        // the change.
        if(currentAccountNumber != mainActivity.adapter.selectedAccountNumber){
            currentAccountNumber = mainActivity.adapter.selectedAccountNumber;
            mainActivity.sendActivitySettingsToServices(null);
        }else{
            scheduleWaitForAccountNumberUpdate();
        }
    }

    public void adapterScrollToSelectedPosition() {
        try {
            final ListView listview = mainActivity.findViewById(R.id.route_stops_list);
            // in geo fence mode go to the top of the list
            if(mainActivity.truckState.getBoolean("GeoFenceMode")) {
                listview.setSelection(0);
                listview.smoothScrollToPosition(0);
            } else {
                listview.smoothScrollToPositionFromTop(mainActivity.adapter.selectedPosition, 0, 200);
                checkDontService();
                checkNewService();
            }

            // The 300 ms delay outlasts the 200 ms scroll before the scrolling flags are cleared.
            Handler handler = new Handler();
            handler.postDelayed(this::finishScrolling, 300);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The do-not-service flag is looked up by list position. In geo route mode the selected
     * position is mapped back to its account key, and the last matching key wins.
     */
    private void checkDontService(){
        try {
            int index = -1;
            if(mainActivity.truckState.getBoolean("GeoRouteMode")){
                for(int i = 0; i < mainActivity.adapter.cyrorixAccts.size(); i++){
                    int key = mainActivity.adapter.cyrorixAccts.keyAt(i);
                    if(mainActivity.adapter.cyrorixAccts.get(key) == mainActivity.adapter.selectedPosition){
                        index = key;
                    }
                }
            }

            // Outside geo route mode, index stays -1. Only keys above -1 are ever stored, so this
            // lookup is false and the alert shows on every check.
            if (mainActivity.adapter.dontServiceAccounts.get(mainActivity.adapter.selectedPosition) && !geoRouteDoNotServiceAccounts.get(index)) {
                mainActivity.dialogUtil.showAlert("DO NOT SERVICE ACCOUNT " + mainActivity.adapter.services.get(mainActivity.adapter.selectedPosition), "OK", mainActivity.getResources().getDimension(R.dimen.alert_title_font_size), "dont-service-account", false);
            }

            // In geo route mode each flagged account alerts once until resetRoutes clears the set.
            if(mainActivity.truckState.getBoolean("GeoRouteMode") && index > -1) {
                if (mainActivity.adapter.dontServiceAccounts.get(mainActivity.adapter.selectedPosition)) {
                    geoRouteDoNotServiceAccounts.put(index, true);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void checkNewService(){
        // Skipped while no new accounts are recorded. Otherwise the alert repeats each time the
        // account's position is selected.
        if (newAccounts.size() > 0) {
            int index = -1;
            for(int i = 0; i < mainActivity.adapter.cyrorixAccts.size(); i++){
                int key = mainActivity.adapter.cyrorixAccts.keyAt(i);
                if(mainActivity.adapter.cyrorixAccts.get(key) == mainActivity.adapter.selectedPosition){
                    index = key;
                }
            }
            if(index > -1) {
                if (newAccounts.get(index)) {
                    mainActivity.dialogUtil.showAlert("NEW SERVICE: " + mainActivity.adapter.services.get(mainActivity.adapter.selectedPosition), "OK", mainActivity.getResources().getDimension(R.dimen.alert_title_font_size), null, false);
                }
            }
        }
    }

    // called after scrolling to the selected stop
    private void finishScrolling() {
        // Clearing justUpdatedRouteList lets updateRouteForLoadRecord move immediately again
        // instead of waiting 500 ms.
        scrollingToNextStop = false;
        mainActivity.justUpdatedRouteList = false;
    }

    /**
     * The account number that settings were last sent for. It is also the baseline the poll
     * compares against.
     */
    private int currentAccountNumber;
    // keep polling until the selected account number changes, then send the settings to the services
    private void scheduleWaitForAccountNumberUpdate() {
        // Each call cancels the pending poll before queuing a new one. The poll sends settings
        // once, on the first change, and keeps checking every 100 ms until then.
        if (waitForAccountNumberUpdateHandler == null) {
            waitForAccountNumberUpdateHandler = new Handler(android.os.Looper.getMainLooper());
        } else {
            waitForAccountNumberUpdateHandler.removeCallbacks(waitForAccountNumberUpdateRunnable);
        }

        waitForAccountNumberUpdateRunnable = () -> {
            try {
                if(currentAccountNumber != mainActivity.adapter.selectedAccountNumber){
                    currentAccountNumber = mainActivity.adapter.selectedAccountNumber;
                    mainActivity.sendActivitySettingsToServices(null);
                } else {
                    mainActivity.runOnUiThread(() -> waitForAccountNumberUpdateHandler.postDelayed(waitForAccountNumberUpdateRunnable, 100));
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        };

        waitForAccountNumberUpdateHandler.postDelayed(waitForAccountNumberUpdateRunnable, 100);
    }

    public void scheduleCheckRouteFlagsUpdate(){
        // Like scheduleUpdateGeoRoute, the first call must come from a thread with a looper, and
        // later calls replace the pending check.
        if (checkRouteFlagsHandler == null) {
            checkRouteFlagsHandler = new Handler();
        } else {
            checkRouteFlagsHandler.removeCallbacks(checkRouteFlagsRunnable);
        }

        // Runs every 100 ms until removeCallbacks. A null adapter throws before the repost and
        // ends the cycle.
        checkRouteFlagsRunnable = () -> {
            try {
                if(mainActivity.adapter.flagsNull()){
                    String dontServiceFlag = mainActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "DoNotService").get(0).toString();
                    String accountNumberColumn = mainActivity.sqliteUtil.readSingleColumnFromSQLite("LicenseData", "AccountNumberColumn").get(0).toString();

                    mainActivity.adapter.initDontServiceFlag(dontServiceFlag);
                    mainActivity.adapter.initAccountNumberColumn(accountNumberColumn);
                }

                mainActivity.runOnUiThread(() -> checkRouteFlagsHandler.postDelayed(checkRouteFlagsRunnable, 100));
            } catch (Exception e){
                e.printStackTrace();
            }
        };

        checkRouteFlagsHandler.postDelayed(checkRouteFlagsRunnable, 100);
    }
}
