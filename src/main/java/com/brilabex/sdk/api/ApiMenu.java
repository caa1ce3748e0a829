/*
 * Lets an application fire menu actions by integer code. onMenuCommand hands a main-menu code, a
 * menu code and a command type straight to Api.nOnMenuCommand, and the nested classes group those
 * int codes by menu. The nested classes hold no state or methods and serve only as namespaces for
 * public static final int values. Because these are compile-time constants, Java copies their
 * values into calling code, so a changed number here reaches a caller only after that caller is
 * recompiled.
 */
package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;

/**
 *  This set of functions should be only of temporary use. It is better to implement own menu functions on the application 
 *  side.
 */

public class ApiMenu
{
    /**
     *  Triggers the action associated with the specified menu command.
     *
     *  @param  idMenuMain [in] Main menu IDs. 
     *  @param  idMenu [in] Menu ID.
     *  @param  nType [in] Command type.
     */
    @Deprecated
    public static void onMenuCommand(int idMenuMain, int idMenu, int nType) throws GeneralException
    {
        // Nothing is checked here: any int combination is forwarded as given, the third argument
        // is always true, and a GeneralException thrown by the Api call passes straight to the
        // caller.
        Api.nOnMenuCommand(idMenuMain, idMenu, true, nType);
    }

    /**
     * Codes for whole menus. Several repeat values from the per-menu classes below:
     * ID_MENU_POI_ADD 60 equals IdMenuManagePoi.ON_POI_ADD, and ID_MENU_SETTINGS_GPS 328 equals
     * IdMenuSettings.ON_SETTINGSH_ARDWARE_GPS. A raw number therefore does not tell which constant
     * a caller meant.
     */
    public static class ID
    {
        /**
         * Value 1 is also used by IdMenuBrowseMap.ON_SHOW_MENU and IdMenuSettingsGps.ON_SHOW_MENU.
         */
        public static final int ID_MENU_MAIN = 1;
        public static final int ID_MENU_MANAGE_POI = 2;
        public static final int ID_MENU_VIEW_ROUTE  = 3;
        public static final int ID_MENU_DEMONSTRATE = 4;
        public static final int ID_MENU_NAVIGATE_TO = 5;
        public static final int ID_MENU_POI_ADD    = 60;
        public static final int ID_MENU_BROWSE_MAP = 58;
        public static final int ID_MENU_CONTEXT    = 10;
        public static final int ID_MENU_EXTRAS     = 12;
        public static final int ID_MENU_SETTINGS_HOME_LOCATION = 308;
        /**
         * This has the same value as IdMenuMain.ON_MAIN_ALTERNATIVE (106) and is listed out of
         * numeric order. Values in these classes are not sorted, so scan the whole class before
         * choosing a new number.
         */
        public static final int ID_MENU_MAIN_ALTERNATIVE=106;
        public static final int ID_MENU_SETTINGS_GPS  	 = 328;
        public static final int ID_MENU_SETTINGS  = 131;
        public static final int ID_MENU_TRAFFIC   = 132;
    }
    
    /**
     * Navigate-to items are numbered 201 to 212, with 211 skipped.
     */
    public static class IdMenuNavigateTo {
        public static final int ON_ADDRESS = 201;
        public static final int ON_FAVORITE = 202;
        public static final int ON_HISTORY = 203;
        public static final int ON_POI = 204;
        public static final int ON_ZIP_CODE = 205;
        public static final int ON_HOME = 206;
        public static final int ON_POINT_MAP = 207;
        public static final int ON_CITY_CENTRE = 208;
        public static final int ON_CURRENT_GPS = 209;
        public static final int ON_LAST_VALID_POSITION = 210;
        public static final int ON_ENTER_POSITION = 212;
    }

    /**
     * Main-menu items fall in the 101 to 116 range, with 108 and 113 to 115 unused here.
     */
    public static class IdMenuMain {
		public static final int ON_MAIN_NAVIGATE_TO = 101;
		public static final int ON_MAIN_BROWSE_MAP = 102;
		public static final int ON_MAIN_TRAFFIC = 103;
		public static final int ON_MAIN_SETTINGS = 104;
		public static final int ON_MAIN_MANAGE_POI = 105;
		public static final int ON_MAIN_ALTERNATIVE = 106;
		public static final int ON_MAIN_ITINERARY = 107;
		public static final int ON_VIEW_ROUTE = 109;
		public static final int ON_SETTINGS_GPS = 110;		
		public static final int ON_MAIN_EXIT = 111;		
		public static final int ON_MAIN_EXTRAS = 112;	
		public static final int ON_MAIN_MEMORIZE = 116;		
	}
    
    /**
     * Extras items: 117 sits apart from the 121 to 124 group, and 122 is not used.
     */
    public static class IdMenuExtras {
    	public static final int ON_EXTRA_CONV_MAIN=124;
    	public static final int ON_EXTRA_WORLD_CLOCK=117;
    	public static final int ON_EXTRA_CALC=123;
    	public static final int ON_EXTRA_COUNTRY_INFO=121;
    }
    
    public static class IdMenuContext {
    	public static final int ON_CONTEXT_IMPORTANT_PLACES=410;
    	public static final int ON_CONTEXT_AVOID_NEXT=411;
    	public static final int ON_CONTEXT_MEMORIZE=412;
    }
    
    /**
     * ON_SHOW_MENU uses 1, while the find and show items run from 50 to 54.
     */
    public static class IdMenuBrowseMap {
        public static final int ON_SHOW_MENU = 1;

        public static final int ON_MENU_FIND = 50;
        public static final int ON_MENU_SHOW_CURRENT_POSITION = 51;
        public static final int ON_MENU_SHOW_ROUTE = 52;
        public static final int ON_MENU_DISPLAY_POIS = 53;
        public static final int ON_MENU_SHOW_CITY = 54;
    }
    
    /**
     * Point-of-interest items run from 60 to 66 with 61 absent; 60 doubles as ID.ID_MENU_POI_ADD.
     */
    public static class IdMenuManagePoi {
        public static final int ON_POI_ADD=60;
        public static final int ON_POI_DELETE=62;
        public static final int ON_POICATEGORY_DELETE=63;
        public static final int ON_POI_ENABLE=64;
        public static final int ON_POI_WARN_WHEN_NEAR=65;
        public static final int ON_POI_EDIT=66;
    }

    /**
     * Route-view items run without gaps from 350 to 355.
     */
    public static class IdMenuViewRoute {
        public static final int ON_VIEWROUTE_INSTRUCTIONS = 350;
        public static final int ON_VIEW_ROUTE_IMAGES = 351;
        public static final int ON_VIEW_ROUTE_SHOW_ON_MAP =352;
        public static final int ON_VIEW_ROUTE_DEMONSTRATION =353;
        public static final int ON_VIEW_ROUTE_SUMMARY =354;
        public static final int ON_VIEW_ROUTE_CANCEL =355;   
    }
    
    /**
     * Alternative-route items mix two ranges: 360 to 365 and the avoid-next distances at 390 to
     * 395. ON_ORIGINAL (365) is listed last although it is the highest of the first range.
     */
    public static class IdMenuMainAlternative {
    	public static final int ON_ALTERNATIVE=360;
    	public static final int ON_AVOID_NEXT=361;
    	public static final int ON_TRAVEL_VIA=363;
    	/**
    	 * The avoid-next distances 500 m, 1 km, 5 km, 10 km and 15 km map to 390, 391, 392, 394
    	 * and 395; 393 is not used.
    	 */
    	public static final int ON_AVOID_NEXT_500M=390;
    	public static final int ON_AVOID_NEXT_1KM=391;
    	public static final int ON_AVOID_NEXT_5KM=392;
    	public static final int ON_AVOID_NEXT_10KM=394;
    	public static final int ON_AVOID_NEXT_15KM=395;
    	public static final int ON_ORIGINAL=365;
    }
        
    /**
     * Traffic items run without gaps from 370 to 376.
     */
    public static class IdMenuTraffic {
        public static final int ON_TRAFFIC_SHOW_ALL=370;
        public static final int ON_TRAFFIC_SHOW_ROUTE=371;
        public static final int ON_TRAFFIC_DISABLE=372;
        public static final int ON_TRAFFIC_ENABLE=373;
        public static final int ON_TRAFFIC_OPTIMIZE=374;
        public static final int ON_TRAFFIC_UPDATE=375;
        public static final int ON_TRAFFIC_OPTIONS=376;
    }
    
    /**
     * Demonstration items use 400 to 406, and their order is not the order of use: start is 406,
     * stop is 403.
     */
    public static class IdMenuDemonstrate {
        public static final int ON_DEMONSTRATE_SPEED = 400;
        public static final int ON_DEMONSTRATE_REPEAT_ON = 401;
        public static final int ON_DEMONSTRATE_REPEAT_OFF = 402;
        public static final int ON_DEMONSTRATE_STOP = 403;
        public static final int ON_DEMONSTRATE_PAUSE = 404;
        public static final int ON_DEMONSTRATE_RESUME = 405;
        public static final int ON_DEMONSTRATE_START = 406;
    }

    /**
     * Settings items mostly fall in 301 to 343. ON_SETTINGS_HOME_LOCATION (308) equals
     * ID.ID_MENU_SETTINGS_HOME_LOCATION, and ON_MAIN_PLANNING (323) sits in this class too.
     */
    public static class IdMenuSettings {

        public static final int ON_SETTINGS_BACKLIGHT = 301;
        public static final int ON_SETTINGS_DAYLIGHT = 303;
        public static final int ON_SETTINGS_NIGHT = 304;

        public static final int ON_SETTINGS_DISABLE_SOUNDS =305;
        public static final int ON_SETTINGS_ENABLE_SOUNDS =306;

        public static final int ON_SETTINGS_AUTOSKIN =307;

        public static final int ON_SETTINGS_HOME_LOCATION =308;
        public static final int ON_SETTINGS_LANGUAGE =309;
        public static final int ON_SETTINGS_LEFT =310;
        public static final int ON_SETTINGS_RIGHT =311;
        public static final int ON_SETTINGS_LOAD_MAP =312;
        public static final int ON_SETTINGS_REGIONAL =315;

        public static final int ON_SETTINGS_VERSION =316;
        public static final int ON_SETTINGS_TOLL_CHARGE =317;

        public static final int ON_SETTINGS_3D =320;
        public static final int ON_SETTINGS_2D =321;

        public static final int ON_SETTINGS_KEYBOARD =322;

        public static final int ON_MAIN_PLANNING =323;
        public static final int ON_SETTINGS_VEHICLE =324;

        public static final int ON_SETTINGS_ROTATE_SCREEN =325;

        public static final int ON_SETTINGSH_ARDWARE_GPS =328;

        public static final int ON_SETTINGS_GPS_LOGS =329;
        public static final int ON_SETTINGS_QUICK_GUIDE =330;
        public static final int ON_SETTINGS_FEATURES =331;
        public static final int ON_SETTINGS_VOICE =332;

        /**
         * ON_SETTINGS_VOLUME (319) is placed after 332, out of numeric order, so neighbouring
         * lines do not show the free numbers.
         */
        public static final int ON_SETTINGS_VOLUME =319;

        public static final int ON_SETTINGS_SIGNS =341;

        public static final int ON_SETTINGS_2D_NORTH_UP =343;
    }

    /**
     * GPS-settings items: ON_SHOW_MENU shares 1 with IdMenuBrowseMap.ON_SHOW_MENU, while the port
     * and baud-rate items use 222 and 223.
     */
    public static class IdMenuSettingsGps {
        public static final int ON_SHOW_MENU = 1;

        public static final int ON_COM_PORT = 222;
        public static final int ON_BAUD_RATE = 223;
    }


}
