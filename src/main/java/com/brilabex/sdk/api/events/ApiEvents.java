package com.brilabex.sdk.api.events;

/**
 * Definition of event codes received in listeners
 */
public class ApiEvents
{
    /* Callback Requests */
    /** EventHandlerManager.setCallbackEventListener event code */
    public final static int EVENT_CALLBACK = 2000;

    /* Application events */
    /** Event from BRILABEX.APP.Started */
    public final static int EVENT_APP_STARTED = 1010;

    /** Event from BRILABEX.APP.Exit */
    public final static int EVENT_APP_EXIT = 1100;

    /* Routing */

    /** Event from BRILABEX.NAVI.Route.Finished */
    public final static int EVENT_ROUTE_FINISH = 1103;

    /** Event from BRILABEX.NAVI.Route.WaypointVisited */
    public final static int EVENT_WAIPOINT_VISITED = 1102;

    /** Event from BRILABEX.NAVI.Route.UserCancel */
    public final static int EVENT_ROUTE_USERCANCEL = 1101;

    /** Event from BRILABEX.NAVI.Route.Computed */
    public final static int EVENT_ROUTE_COMPUTED = 1105;

    /** Event from BRILABEX.NAVI.Route.OffRoute */
    public final static int EVENT_OFF_ROUTE = 1106;

    /** Event from BRILABEX.NAVI.Route.OptimizationFinished */
    public final static int EVENT_OPTIMIZATION_FINISHED = 1107;

    /* Navigation */

    /** Event from BRILABEX.NAVI.NextInstruction */
    public final static int EVENT_NEXT_INSTRUCTION = 1110;

    /* UI actions */
    /** Event from BRILABEX.UI.MainMenu */
    public final static int EVENT_MAIN_MENU = 1150;

    /** Event from BRILABEX.UI.ContextMenu */
    public final static int EVENT_CONTEXT_MENU = 1151;

    /** Event from BRILABEX.UI.CloseMenu */
    public final static int EVENT_EXIT_MENU = 1152;

    /** Event from BRILABEX.UI.CustomMenu */
    public final static int EVENT_CUSTOM_MENU = 1153;

    /** Event from BRILABEX.UI.ChangeLanguage */
    public final static int EVENT_CHANGE_LANGUAGE = 1160;

    /** Event from BRILABEX.UI.ChangeOrientation */
    public final static int EVENT_CHANGE_ORIENTATION = 1161;

    /** Event from BRILABEX.UI.BitmapClick */
    public final static int EVENT_BITMAP_CLICK = 1190;

    /** Event from BRILABEX.UI.PoiClick */
    public final static int EVENT_POI_CLICK = 1191;

    /** Event from BRILABEX.UI.WaypointClicked */
    public final static int EVENT_WAYPOINT_CLICKED = 1192;

    /** Event from BRILABEX.UI.SharePosition */
    public final static int EVENT_SHARE_POSITION = 1193;

    /* Alerts */
    /** Event from BRILABEX.ALERTS.BorderCrossing */
    public final static int EVENT_BORDER_CROSSING = 1180;

    /** Event from BRILABEX.ALERTS.SpeedExceeding */
    public final static int EVENT_SPEED_EXCEEDING = 1181;

    /** Event from BRILABEX.ALERTS.SpeedLimitChanged */
    public final static int EVENT_SPEED_LIMIT_CHANGED = 1182;

    /** Event from BRILABEX.ALERTS.RadarWarning */
    public final static int EVENT_RADAR_WARNING = 1170;

    /** Event from BRILABEX.ALERTS.POIWarning */
    public final static int EVENT_POI_WARNING = 1171;

    /**
     * Event from BRILABEX.ALERTS.Geofence, if it follows the naming of the alerts around it. Alert
     * codes share the 1170 and 1180 ranges, so a new code must not reuse any value here: listeners
     * switch on the number alone, and a duplicate would make two events indistinguishable. Codes
     * are grouped by topic, not by order, for example 1101 to 1103 are listed in reverse.
     */
    public final static int EVENT_GEOFENCE = 1172;

    /** Event from BRILABEX.ALERTS.RestrictedRoad */
    public final static int EVENT_RESTRICTED_ROAD = 1173;

}
