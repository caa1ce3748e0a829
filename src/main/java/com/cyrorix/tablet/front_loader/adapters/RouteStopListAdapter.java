/*
 * Lists the stops of a route as rows and keeps the pickup state of each stop in memory and in the
 * database. initSelectedItems reads GeoRouteStop or RouteStops into the sparse maps. bindView then
 * fills each row from the cursor and those maps, sets its colours and icon, and copies the
 * selected row's fields into the public selected* fields. setPickedUp and confirmPickup lower
 * selectedQuantity, add to the maps, write the same change to both tables and may move
 * selectedPosition to the next stop not yet picked up. The DB, route id, flag, column and activity
 * setters must run before these methods, because the bodies dereference those fields.
 */
package com.cyrorix.tablet.front_loader.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrorix.tablet.front_loader.R;

/**
 * Cursor adapter for the route stop list. The picked-up, event, confirmed, load and service maps
 * are keyed by list position, while quantities, cyrorixAccts and newAccounts are keyed by the
 * CyrorixAccount number, so a position map and an account map must never be read with the other's
 * key.
 */
public class RouteStopListAdapter extends CursorAdapter {
    /**
     * Position is set to true once any pickup has been recorded there. It decides the row's load
     * text, colour and icon, and moveCursorToNextValidRouteStop steps past every position set
     * here.
     */
    public SparseBooleanArray pickedUpLoads = new SparseBooleanArray();
    /**
     * Position is set to true when the pickup recorded there was an event. The background shows
     * event styling only while the position is also unconfirmed.
     */
    private SparseBooleanArray pickedUpEvents = new SparseBooleanArray();
    public SparseBooleanArray confirmedLoads = new SparseBooleanArray();
    /**
     * Position maps to whether the combined Instructions and ServiceInstructions of that row
     * contain dontServiceFlag. It is filled by initSelectedItems and emptied by resetRoutes.
     */
    public SparseBooleanArray dontServiceAccounts = new SparseBooleanArray();
    /**
     * Filled from the NewRouteStop column. A true entry gives the row the new-account background
     * unless pickup or do-not-service styling comes first.
     */
    private SparseBooleanArray newAccounts = new SparseBooleanArray();
    /**
     * Pickup text for each position. Later pickups append to it with ", ", so two loads then a
     * confirmation read "Load: 3 yd, Load: 2 yd, Confirmed".
     */
    public SparseArray<String> loads = new SparseArray<>();
    /**
     * Holds "account \n(customer)" for each list position. It is written only by initSelectedItems
     * and is left in place by resetRoutes.
     */
    public SparseArray<String> services = new SparseArray<>();
    /**
     * Remaining quantity for each account. Each pickup lowers it by one, and a missing account
     * reads as 0.
     */
    public SparseIntArray quantities = new SparseIntArray();
    /**
     * Maps each account to its raw cursor position, which is not shifted by the geo fence offset
     * used for the position maps.
     */
    public SparseIntArray cyrorixAccts = new SparseIntArray();
    /**
     * List position of the highlighted row. It is compared with cursor.getPosition() while binding
     * and is advanced past stops already picked up.
     */
    public int selectedPosition = 0;
    public Activity activity = null;
    /**
     * Account of the selected row, parsed from CyrorixAccount during bind. Both pickup methods use
     * it as the WHERE key for their UPDATE statements.
     */
    public int selectedAccountNumber = 0;
    public String selectedAltAccountNumber = "";
    private SQLiteDatabase DB;
    private String selectedRouteId = "";
    public String selectedRouteStopId = "";
    public String selectedCustomerName = "";
    public String selectedServiceType = "";
    public String selectedAddress = "";
    public String selectedLatitude = "";
    public String selectedLongitude = "";
    /**
     * Copied from quantities whenever the selected row is bound. Each pickup lowers it, and a
     * value of 0 or below moves the selection on.
     */
    public int selectedQuantity = 0;
    /**
     * setPickedUp takes a parameter with the same name, so that method reads only its argument and
     * never this field.
     */
    public boolean routeStopInList = true;
    private boolean geoFenceMode;
    public int remainingPosition;
    public int remainingAccount;
    public boolean autoConfirming;
    public boolean selectedFromRemaining;
    /**
     * Text searched for in a row's instructions to mark it do-not-service. Every check also
     * requires it to be non-empty, because every string contains "".
     */
    private String dontServiceFlag = "";
    /**
     * Name of the cursor column holding the alternate account. "" means no alternate account is
     * shown, and "Hide" hides both account lines.
     */
    private String accountNumberColumn;
    /**
     * Last cursor passed to bindView, positioned on whichever row was bound most recently.
     */
    public Cursor cursor;

    /**
     * Written by newView and read by bindView and setTextColor, so it reflects the screen size at
     * the time the last view was inflated.
     */
    private boolean phone;

    /**
     * Value of CyrorixAccount that marks the geo fence entry. That row is styled differently and
     * stops the search for the next route stop.
     */
    private static final int GEO_FENCE_ID = 6291455;

    /**
     * Flag 0 asks CursorAdapter for neither auto-requery nor a content observer.
     */
    public RouteStopListAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    public void setMainActivity(Activity mActivity) {
        activity = mActivity;
    }

    public void initDontServiceFlag(String flag) {
        dontServiceFlag = flag;
    }

    public void initAccountNumberColumn(String accountNumber) {
        accountNumberColumn = accountNumber;
    }

    /**
     * Lets a caller check for a null column name or flag before binding. updateSelectedInfo calls
     * equals on accountNumberColumn, so a null there throws while the selected row is being bound.
     */
    public boolean flagsNull() {
        return accountNumberColumn == null || dontServiceFlag == null;
    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Only the NORMAL size bucket gets the phone layout. Small, large and xlarge screens all
        // inflate the tablet row.
        phone = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        if (phone) {
            return LayoutInflater.from(context).inflate(R.layout.route_stop_list_item_phone, parent, false);
        } else {
            return LayoutInflater.from(context).inflate(R.layout.route_stop_list_item, parent, false);
        }
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Any exception is printed and swallowed. A missing column or a non-numeric account
        // therefore leaves the row only partly bound, without background or icon.
        try {
            this.cursor = cursor;
            // Find fields to populate in inflated template

            TextView geoFenceCustomerTextView = (TextView) view.findViewById(R.id.geo_fence_customer);
            TextView customerNameTextView = (TextView) view.findViewById(R.id.customerName);
            TextView addressTextView = (TextView) view.findViewById(R.id.address);
            TextView serviceTypeTextView = (TextView) view.findViewById(R.id.service_type);
            TextView instructionTextView = (TextView) view.findViewById(R.id.route_stop_instruction);
            TextView cyrorixAcctTextView = (TextView) view.findViewById(R.id.cyrorixAcct);
            TextView altAcctTextView = (TextView) view.findViewById(R.id.altAcct);
            TextView loadTextView = (TextView) view.findViewById(R.id.load);
            TextView routeStopIdTextView = (TextView) view.findViewById(R.id.route_stop_id);

            // The phone layout shows the quantity in a separate view, so later quantity writes go
            // to quantity_phone.
            TextView quantityTextView = (TextView) view.findViewById(R.id.quantity);
            if (phone) {
                quantityTextView = (TextView) view.findViewById(R.id.quantity_phone);
            }

            // Extract properties from cursor
            String address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
            String serviceType = cursor.getString(cursor.getColumnIndexOrThrow("ServiceType"));
            String instructions = cursor.getString(cursor.getColumnIndexOrThrow("Instructions"));
            String serviceInstructions = cursor.getString(cursor.getColumnIndexOrThrow("ServiceInstructions"));
            // Read as text and later parsed to int for the map lookups. A non-numeric value throws
            // and is caught below.
            String cyrorixAccount = cursor.getString(cursor.getColumnIndexOrThrow("CyrorixAccount"));
            String customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
            String altAcct = "";

            // When an alternate account column is configured, the Cyrorix account line is hidden
            // for every row except the geo fence entry. The value "Hide" hides the alternate
            // account too. Non-word characters are replaced by dashes, for example "AB 12/3"
            // becomes "AB-12-3".
            if (accountNumberColumn != null && !accountNumberColumn.equals("") &&
                    !cyrorixAccount.equals(GEO_FENCE_ID + "")) {
                if (!accountNumberColumn.equals("Hide")) {
                    String accountNumber = cursor.getString(cursor.getColumnIndexOrThrow(accountNumberColumn));
                    altAcct = accountNumber.replaceAll("[\\W+]", "-");
                    altAcctTextView.setVisibility(View.VISIBLE);
                }
                cyrorixAcctTextView.setVisibility(View.GONE);
            }

            String routeStopId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));

            // Views are recycled, so the geo fence row clears every normal field. The non-empty
            // geo_fence_customer text is what the colour and icon methods check to leave this row
            // out of pickup styling.
            if (address.equals("GEO FENCE")) {
                geoFenceCustomerTextView.setText(customerName);
                customerNameTextView.setText("");
                addressTextView.setText("");
                serviceTypeTextView.setText("");
                instructionTextView.setText("");
                cyrorixAcctTextView.setText("");
                altAcctTextView.setText("");
                loadTextView.setText("");
                instructionTextView.setVisibility(View.GONE);
                quantityTextView.setVisibility(View.GONE);
            } else {
                customerNameTextView.setText(customerName);

                // An empty address shows "Address Unknown". A null address throws at equals and is
                // caught.
                if (address.equals("")) {
                    addressTextView.setText("• Address Unknown");
                } else {
                    addressTextView.setText("• " + address);
                }

                if ((instructions == null || instructions.equals("")) &&
                        (serviceInstructions == null || serviceInstructions.equals(""))) {
                    instructionTextView.setText("");
                    instructionTextView.setVisibility(View.GONE);
                } else {
                    // When both are present, service instructions come first with a blank line
                    // between. For example, "Gate code" and "Call ahead" become "• Gate
                    // code\n\nCall ahead".
                    if (instructions != null && !instructions.equals("") &&
                            serviceInstructions != null && !serviceInstructions.equals(""))
                        instructions = "• " + serviceInstructions + "\n\n" + instructions;
                    else if (instructions != null && !instructions.equals(""))
                        instructions = "• " + instructions;
                    else if (serviceInstructions != null && !serviceInstructions.equals(""))
                        instructions = "• " + serviceInstructions;

                    instructionTextView.setText(instructions);
                    instructionTextView.setVisibility(View.VISIBLE);
                }
                serviceTypeTextView.setText("• " + serviceType);
                cyrorixAcctTextView.setText("• Account: " + cyrorixAccount);
                altAcctTextView.setText("• Account: " + altAcct);
                // Cleared so that a recycled geo fence view does not keep its name and make a
                // normal row look like a geo fence row.
                geoFenceCustomerTextView.setText("");
                // setLoadData reads the instruction view's text, so it must run after the
                // instructions have been set above.
                setLoadData(cursor, view);

                // SparseIntArray returns 0 for an account it has never seen, which shows as an
                // empty quantity on a tablet.
                int quantity = quantities.get(Integer.parseInt(cyrorixAccount));

                if (quantity > 0)
                    if (phone) {
                        quantityTextView.setText("• Quantity: " + quantity);
                    } else {
                        quantityTextView.setText("" + quantity);
                    }
                else
                    quantityTextView.setText("");

                // On a phone the quantity line is always filled. An empty value becomes "•
                // Quantity: 0", while a tablet leaves the field blank.
                if (phone) {
                    String text = quantityTextView.getText().toString();

                    if (text.equals("")) {
                        quantityTextView.setText("• Quantity: 0");
                    }
                }

                quantityTextView.setVisibility(View.VISIBLE);
            }

            // Runs for every row but acts only on the selected position, so the selected* fields
            // update only when that row is bound.
            updateSelectedInfo(cursor);

            // Populate fields with extracted properties
            routeStopIdTextView.setText(routeStopId);
            // Must follow the route_stop_id text set just above, because this method reads that
            // text back into selectedRouteStopId.
            setBackgroundColorOfItems(cursor, view, Integer.parseInt(cyrorixAccount));
            setIconsForItems(cursor, view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initDB(SQLiteDatabase DB) {
        this.DB = DB;
    }

    public void initRouteId(String routeId) {
        selectedRouteId = routeId;
    }

    /**
     * Only stores the position. The selected* fields are refreshed the next time that row is
     * bound.
     */
    public void setSelected(int position) {
        selectedPosition = position;
    }

    public void setGeoFenceMode(boolean geoFenceMode) {
        this.geoFenceMode = geoFenceMode;
    }

    /**
     * Records one pickup for the selected stop. For example, load "5" with units "yd" is stored as
     * "Load: 5 yd" unless the pickup is an event, learn-location or arm-angle pickup. When
     * routeStopInList is false the in-memory maps are left untouched and only the two tables are
     * updated.
     */
    public void setPickedUp(String load, boolean isEvent, boolean getDriverConfirmation, String units,
                            boolean routeStopInList, boolean isLearnLocation, boolean isArmAngleMode) {
        String querySet = "";

        // Lowered before it is stored and written. Starting from 0 the value becomes -1, which
        // still counts as finished in the check at the end.
        selectedQuantity--;

        quantities.put(selectedAccountNumber, selectedQuantity);

        if (!(isEvent || isLearnLocation || isArmAngleMode)) {
            load = "Load: " + load + " " + units;
        }

        if (routeStopInList) {
            if (isEvent)
                pickedUpEvents.put(selectedPosition, true);

            pickedUpLoads.put(selectedPosition, true);

            // A position that is already confirmed stays confirmed, and the Confirmed column is
            // then left out of the UPDATE. Otherwise the stop counts as confirmed only when no
            // driver confirmation is needed and the pickup is not an event.
            if (!confirmedLoads.get(selectedPosition)) {
                confirmedLoads.put(selectedPosition, !getDriverConfirmation && !isEvent);
                querySet = "Confirmed = '" + (!getDriverConfirmation && !isEvent) + "', ";
            }

            // Appends to any earlier pickup text at this position instead of replacing it.
            if (loads.get(selectedPosition) != null) {
                load = loads.get(selectedPosition) + ", " + load;
            }

            loads.put(selectedPosition, load);
        }

        String sql = "UPDATE GeoRouteStop SET PickedUp = 'true', IsEvent = '" + isEvent + "', " + querySet + "Quantity = " + selectedQuantity + ", PickupData = ? WHERE CyrorixAccount = '" + selectedAccountNumber + "'";
        // The pickup text is bound as a parameter. The other values are built into the SQL text,
        // and the same change is applied to GeoRouteStop and RouteStops.
        DB.execSQL(sql, new Object[]{String.valueOf(load)});
        sql = "UPDATE RouteStops SET PickedUp = 'true', IsEvent = '" + isEvent + "', " + querySet + "Quantity = " + selectedQuantity + ", PickupData = ? WHERE CyrorixAccount = '" + selectedAccountNumber + "'";
        DB.execSQL(sql, new Object[]{String.valueOf(load)});

        // The selection moves on only when the stop is finished and no driver confirmation is
        // still pending for it.
        if ((!getDriverConfirmation || isEvent) && selectedQuantity <= 0 && routeStopInList) {
            moveCursorToNextValidRouteStop();
        }
    }

    /**
     * Marks the selected stop as confirmed and picked up in the maps and in both tables, and
     * appends "Confirmed" to its load text. The quantity is lowered here only when scales are not
     * connected.
     */
    public void confirmPickup(boolean scalesConnected) {
        String load = "Confirmed";
        pickedUpLoads.put(selectedPosition, true);

        if (!scalesConnected) {
            selectedQuantity--;
            quantities.put(selectedAccountNumber, selectedQuantity);
        }

        if (loads.get(selectedPosition) != null)
            load = loads.get(selectedPosition) + ", " + load;

        loads.put(selectedPosition, load);

        confirmedLoads.put(selectedPosition, true);
        String sql = "UPDATE GeoRouteStop SET Confirmed = 'true', PickedUp = 'true', Quantity = " + selectedQuantity + ", PickupData = ?" +
                " WHERE CyrorixAccount = '" + selectedAccountNumber + "'";

        DB.execSQL(sql, new Object[]{load});
        sql = "UPDATE RouteStops SET Confirmed = 'true', PickedUp = 'true', Quantity = " + selectedQuantity + ", PickupData = ?" +
                " WHERE CyrorixAccount = '" + selectedAccountNumber + "'";
        DB.execSQL(sql, new Object[]{load});

        // Moves to the next stop once the remaining quantity reaches zero or below.
        if (selectedQuantity <= 0)
            moveCursorToNextValidRouteStop();
    }

    /**
     * Steps selectedPosition forward while the current position is picked up. For example, with
     * positions 2 and 3 picked up and 2 selected, it stops at 4. In geo fence mode, or when the
     * selected account is GEO_FENCE_ID, it jumps to 0 and stops. selectedAccountNumber does not
     * change inside the loop, so the branch taken is the same every time round. A position past
     * the data reads false and ends the loop.
     */
    private void moveCursorToNextValidRouteStop() {
        boolean setGeoFencePosition = false;

        while (pickedUpLoads.get(selectedPosition) && !setGeoFencePosition)
            if (!geoFenceMode && selectedAccountNumber != GEO_FENCE_ID) {
                selectedPosition++;
            } else {
                selectedPosition = 0;
                setGeoFencePosition = true;
            }
    }

    /**
     * Clears every map except services and newAccounts and selects position 0. The selected*
     * fields keep their old values until the row at position 0 is bound.
     */
    public void resetRoutes() {
        pickedUpLoads.clear();
        pickedUpEvents.clear();
        confirmedLoads.clear();
        dontServiceAccounts.clear();
        loads.clear();
        quantities.clear();
        cyrorixAccts.clear();
        selectedPosition = 0;
    }


    /**
     * Chooses the row style in priority order. A picked-up normal row comes first: an unconfirmed
     * event, then confirmed, then not confirmed. After that come do-not-service, then new account,
     * then the default. The selected row gets drawables and black text, other rows get plain
     * colours and grey text. activity must be set because it supplies the resources.
     */
    private void setBackgroundColorOfItems(Cursor cursor, View view, int cyrorixAcct) {
        boolean selected;
        int position = cursor.getPosition();

        if (position == selectedPosition) {
            selected = true;
        } else {
            selected = false;
        }

        // bindView leaves this text empty for every normal row, so empty means "not the geo fence
        // entry".
        TextView customerNameTextView = (TextView) view.findViewById(R.id.geo_fence_customer);

        String customerName = customerNameTextView.getText().toString();
        TextView routeStopInstruction = (TextView) view.findViewById(R.id.route_stop_instruction);
        String instruction = routeStopInstruction.getText().toString();

        if (selected) {
            TextView routeStopIdTextView = (TextView) view.findViewById(R.id.route_stop_id);

            // The stop id is taken from the view that bindView filled just before this call.
            selectedRouteStopId = routeStopIdTextView.getText().toString();

            if (pickedUpLoads.get(position) && customerName.equals("")) {
                if (pickedUpEvents.get(position) && !confirmedLoads.get(position)) {
                    view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_event));
                } else if (confirmedLoads.get(position)) {
                    view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_load));
                } else {
                    view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_not_confirmed));
                }
            } else if ((instruction).contains(dontServiceFlag) && !dontServiceFlag.equals("")) {
                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_event));
            } else if (newAccounts.get(cyrorixAcct)) {
                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_new));
            } else {
                view.setBackground(ContextCompat.getDrawable(activity, R.drawable.stop_selected_not_picked_up));
            }
            setTextColor("#000000", view);
            setImageColor("#000000", view);
        } else if (pickedUpLoads.get(position) && customerName.equals("")) {
            if (pickedUpEvents.get(position) && !confirmedLoads.get(position)) {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.loadEvent));
            } else if (confirmedLoads.get(position)) {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.loadPickedUp));
            } else {
                view.setBackgroundColor(ContextCompat.getColor(activity, R.color.notConfirmed));
            }
            setTextColor("#808080", view);
            setImageColor("#808080", view);
        } else if ((instruction).contains(dontServiceFlag) && !dontServiceFlag.equals("")) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.loadEvent));
            setTextColor("#808080", view);
            setImageColor("#808080", view);
        } else if (newAccounts.get(cyrorixAcct)) {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.highlight));
            setTextColor("#808080", view);
            setImageColor("#808080", view);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(activity, R.color.loadNotSelected));
            setTextColor("#808080", view);
            setImageColor("#808080", view);
        }
    }

    /**
     * Tints the container icon with the same colour as the text, for example "#808080" for rows
     * that are not selected.
     */
    private void setImageColor(String color, View view) {
        ImageView imageView = (ImageView) view.findViewById(R.id.containerIcon);
        imageView.setColorFilter(Color.parseColor(color));
    }

    private void setTextColor(String color, View view) {
        TextView customerNameTextView = (TextView) view.findViewById(R.id.customerName);
        TextView addressTextView = (TextView) view.findViewById(R.id.address);
        TextView serviceTypeTextView = (TextView) view.findViewById(R.id.service_type);
        TextView cyrorixAcctTextView = (TextView) view.findViewById(R.id.cyrorixAcct);
        TextView instructionsTextView = (TextView) view.findViewById(R.id.route_stop_instruction);
        TextView loadTextView = (TextView) view.findViewById(R.id.load);
        TextView geoFenceCustomerTextView = (TextView) view.findViewById(R.id.geo_fence_customer);
        TextView geoFenceAddressTextView = (TextView) view.findViewById(R.id.geo_fence_address);
        TextView quantityTextView = (TextView) view.findViewById(R.id.quantity);
        TextView altAcctTextView = (TextView) view.findViewById(R.id.altAcct);

        customerNameTextView.setTextColor(Color.parseColor(color));
        addressTextView.setTextColor(Color.parseColor(color));
        serviceTypeTextView.setTextColor(Color.parseColor(color));
        cyrorixAcctTextView.setTextColor(Color.parseColor(color));
        instructionsTextView.setTextColor(Color.parseColor(color));
        loadTextView.setTextColor(Color.parseColor(color));
        geoFenceCustomerTextView.setTextColor(Color.parseColor(color));
        geoFenceAddressTextView.setTextColor(Color.parseColor(color));
        quantityTextView.setTextColor(Color.parseColor(color));
        altAcctTextView.setTextColor(Color.parseColor(color));
        // The phone quantity is a separate view, so it is coloured as well as the tablet one.
        if (phone) {
            quantityTextView = (TextView) view.findViewById(R.id.quantity_phone);
            quantityTextView.setTextColor(Color.parseColor(color));
        }
    }

    /**
     * Unlike the background, this checks the event flag before the confirmed flag. A confirmed
     * event therefore still shows the event icon.
     */
    private void setIconsForItems(Cursor cursor, View view) {
        int position = cursor.getPosition();

        ImageView iconView = (ImageView) view.findViewById(R.id.containerIcon);
        TextView customerNameTextView = (TextView) view.findViewById(R.id.geo_fence_customer);
        String customerName = customerNameTextView.getText().toString();

        if (pickedUpLoads.get(position) && customerName.equals("")) {
            if (pickedUpEvents.get(position)) {
                iconView.setImageResource(R.drawable.event);
            } else if (confirmedLoads.get(position)) {
                iconView.setImageResource(R.drawable.container_empty);
            } else {
                iconView.setImageResource(R.drawable.pending);
            }
        } else {
            TextView routeStopInstruction = (TextView) view.findViewById(R.id.route_stop_instruction);
            String instruction = routeStopInstruction.getText().toString();

            if (instruction.contains(dontServiceFlag) && !dontServiceFlag.equals("")) {
                iconView.setImageResource(R.drawable.event);
            } else {
                iconView.setImageResource(R.drawable.container_full);
            }
        }
    }

    /**
     * Prefers the in-memory pickup text. A picked-up position with no map entry falls back to the
     * PickupData column. A stop not picked up shows DO NOT SERVICE or NOT PICKED UP, depending on
     * the instruction text already in the view.
     */
    private void setLoadData(Cursor cursor, View view) {
        int position = cursor.getPosition();
        TextView loadTextView = (TextView) view.findViewById(R.id.load);
        String text = "• ";

        if (pickedUpLoads.get(position) && loads.get(position) != null) {
            text += loads.get(position);
        } else if (pickedUpLoads.get(position)) {
            text += cursor.getString(cursor.getColumnIndexOrThrow("PickupData"));
        } else {
            TextView routeStopInstruction = (TextView) view.findViewById(R.id.route_stop_instruction);
            String instruction = routeStopInstruction.getText().toString();
            if (instruction.contains(dontServiceFlag) && !dontServiceFlag.equals("")) {
                text += "DO NOT SERVICE";
            } else {
                text += "NOT PICKED UP";
            }
        }
        loadTextView.setText(text);
    }

    /**
     * Does nothing unless this row is the selected position. When accountNumberColumn is "",
     * selectedAltAccountNumber keeps its previous value.
     */
    private void updateSelectedInfo(Cursor cursor) {
        if (cursor.getPosition() == selectedPosition) {
            String acctNumber = cursor.getString(cursor.getColumnIndexOrThrow("CyrorixAccount"));
            selectedAccountNumber = Integer.parseInt(acctNumber);

            // Check if the accountNumberColumn is set
            if (!accountNumberColumn.equals("")) {
                if (selectedAccountNumber == GEO_FENCE_ID) {
                    selectedAltAccountNumber = GEO_FENCE_ID + "";
                } else {
                    selectedAltAccountNumber = cursor.getString(cursor.getColumnIndexOrThrow(accountNumberColumn));
                    selectedAltAccountNumber = selectedAltAccountNumber.replaceAll("[\\W+]", "-");
                }
            }

            selectedCustomerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
            selectedServiceType = cursor.getString(cursor.getColumnIndexOrThrow("ServiceType"));
            selectedAddress = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
            // Latitude and longitude are read as doubles and stored as text. For example, 41.5
            // becomes "41.5".
            selectedLatitude = String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("Latitude")));
            selectedLongitude = String.valueOf(cursor.getDouble(cursor.getColumnIndexOrThrow("Longitude")));
            // Reads 0 when the account has no quantity recorded yet.
            selectedQuantity = quantities.get(Integer.parseInt(acctNumber));
        }
    }

    /**
     * Loads the stored pickup state into the maps and keeps the selection off stops that are
     * already picked up. Only true values are written to the flag maps, so flags left from an
     * earlier load remain unless resetRoutes runs first. Any exception stops the loop at that row,
     * and rows already read stay recorded.
     */
    public void initSelectedItems(boolean geoCursor, double geoRadiusMiles) {
        int i = 0;
        Cursor cursor;

        try {
            if (geoCursor) {
                cursor = DB.rawQuery("Select " +
                        "PickedUp, IsEvent, Confirmed, Quantity, PickupData, City, State, CyrorixAccount, " +
                        "CustomerName, Instructions, ServiceInstructions, Address, ServiceType, NewRouteStop " +
                        "FROM GeoRouteStop WHERE Distance < " + geoRadiusMiles + " AND " + "Hide" + "= 'false' " +
                        "ORDER BY " + "Distance" + " ASC", null);
            } else {
                cursor = DB.rawQuery("Select " +
                        "PickedUp, IsEvent, Confirmed, Quantity, PickupData, CyrorixAccount, " +
                        "CustomerName, Instructions, ServiceInstructions, City, State, Address, ServiceType, NewRouteStop " +
                        "FROM RouteStops WHERE RouteId = ? AND Hide= 'false' " +
                        "ORDER BY RouteOrder ASC", new String[]{String.valueOf(selectedRouteId)});

                // In route mode with geoFenceMode on, cursor row 0 is recorded under list position
                // 1, and every row after it is shifted by one in the position maps.
                if (geoFenceMode) {
                    i = 1;
                }
            }

            while (cursor.moveToNext()) {
                String pickedUp = cursor.getString(cursor.getColumnIndexOrThrow("PickedUp"));

                // PickedUp, IsEvent and Confirmed are stored as the text 'true'. A null value
                // throws at equals and ends the loop.
                if (pickedUp.equals("true")) {
                    pickedUpLoads.put(i, true);
                    String isEvent = cursor.getString(cursor.getColumnIndexOrThrow("IsEvent"));

                    if (isEvent.equals("true")) {
                        pickedUpEvents.put(i, true);
                    }

                    String confirmed = cursor.getString(cursor.getColumnIndexOrThrow("Confirmed"));

                    if (confirmed.equals("true")) {
                        confirmedLoads.put(i, true);
                    }

                    // Pushes the selection past a run of picked-up stops. With rows 0 and 1 picked
                    // up, it goes 0 to 1 to 2. If row 0 is not picked up, the selection stays at 0
                    // even when later rows are picked up.
                    if (i == selectedPosition) {
                        selectedPosition++;
                    }

                    String pickupData = cursor.getString(cursor.getColumnIndexOrThrow("PickupData"));
                    loads.put(i, pickupData);
                }

                String instructions = cursor.getString(cursor.getColumnIndexOrThrow("Instructions"));
                String serviceInstructions = cursor.getString(cursor.getColumnIndexOrThrow("ServiceInstructions"));
                // String concatenation turns a null part into the text "null" in the combined
                // string that is then searched.
                instructions += serviceInstructions;
                dontServiceAccounts.put(i, (instructions).contains(dontServiceFlag) && !dontServiceFlag.equals(""));

                String acctNumber;
                if (geoCursor) {
                    acctNumber = cursor.getString(cursor.getColumnIndexOrThrow("CyrorixAccount"));
                } else {
                    acctNumber = cursor.getString(cursor.getColumnIndexOrThrow("CyrorixAccount"));
                }
                // Keyed by account and storing the unshifted cursor position, not the list
                // position i.
                cyrorixAccts.put(Integer.parseInt(acctNumber), cursor.getPosition());

                // Boolean.parseBoolean returns true only for "true" in any letter case, and false
                // for null or any other text.
                boolean newAccount = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndexOrThrow("NewRouteStop")));
                newAccounts.put(Integer.parseInt(acctNumber), newAccount);

                if (selectedFromRemaining && Integer.parseInt(acctNumber) == remainingAccount) {
                    // Records where the account chosen from the remaining list sits in the cursor.
                    // Like cyrorixAccts, this is a cursor position rather than a list position.
                    remainingPosition = cursor.getPosition();
                }
                int quantity = cursor.getInt(cursor.getColumnIndexOrThrow("Quantity"));
                quantities.put(Integer.parseInt(acctNumber), quantity);

                String customerName = cursor.getString(cursor.getColumnIndexOrThrow("CustomerName"));
                // For example, account "1042" with customer "Customer A" is stored as "1042
                // \n(Customer A)".
                services.put(i, acctNumber + " \n(" + customerName + ")");
                i++;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
