/*
 * Exposes point-of-interest operations as static methods, alongside a table of named int
 * constants. Each method hands its arguments unchanged to a matching static method on Api and
 * returns what that call returns, so the class keeps no state and needs no particular call order.
 * Results that come back as collections go through Util.asArrayList, which gives callers an
 * ArrayList. Adding or deleting a single Poi declares InvalidLocationException, and every other
 * method declares GeneralException.
 */
package com.brilabex.sdk.api;

import com.brilabex.sdk.api.exception.GeneralException;
import com.brilabex.sdk.api.exception.InvalidLocationException;
import com.brilabex.sdk.api.model.Poi;
import com.brilabex.sdk.api.model.PoiCategory;
import com.brilabex.sdk.api.model.PoiOnRoute;
import com.brilabex.sdk.api.model.Position;
import com.brilabex.sdk.api.util.Util;

import java.util.ArrayList;

/**
 * No method here checks an int argument against the constants below, so any int, named or not,
 * reaches Api as given.
 */
public class ApiPoi {
    /**
     * Stands apart from the place-named constants that follow, and no method in this class has a
     * parameter for a format.
     */
    public static final int FORMAT_TEXT			                = 0;

    /**
     * Values in this table are neither contiguous nor in declaration order, e.g. HOTEL_OR_MOTEL
     * (202) comes after RESTAURANT (203), so never compute one constant from another or loop over
     * a range of them.
     */
    public static final int BANK		                        = 14;
    public static final int CASINO		                        = 22;
    public static final int PETROL_STATION	                    = 201;
    public static final int RESTAURANT 	                        = 203;
    public static final int HOTEL_OR_MOTEL 	                    = 202;
    public static final int CAR_REPAIR_FACILITY                 = 200;
    public static final int CASH_DISPENSER                      = 204;
    public static final int CAR_DEALER                          = 205;
    /**
     * ATM (53) and CASH_DISPENSER (204) are separate values, so a comparison against one never
     * matches the other.
     */
    public static final int ATM                                 = 53;

    /**
     * The blank lines group the constants for reading only; nothing in the code depends on which
     * group a name sits in.
     */
    public static final int CULTURAL_CENTRE                     = 5;
    public static final int CITY_HALL                           = 9;
    public static final int COURTHOUSE                          = 58;
    public static final int FREEPORT                            = 51;
    public static final int POLICE_STATION                      = 8;
    public static final int POST_OFFICE                         = 10;
    public static final int PUBLIC_PHONE                        = 16;
    public static final int EXHIBITION_CENTRE                   = 46;
    public static final int TOURIST_INFORMATION_OFFICE          = 2;
    public static final int FERRY_TERMINAL                      = 152;
    public static final int MUSEUM                              = 3;
    public static final int THEATRE                             = 4;
    public static final int CINEMA                              = 23;
    public static final int HIPPODROME                          = 54;
    public static final int BEACH                               = 55;
    public static final int ENTERTAINMENT                       = 83;
    public static final int ABBEY                               = 84;
    public static final int CASTLE                              = 88;
    public static final int CHURCH                              = 89;
    public static final int FACTORY_GROUND_PHILIPS              = 90;
    public static final int FORTRESS                            = 91;
    public static final int NATIVES_RESERVATION                 = 78;
    public static final int OPEN_PARKING_AREA                   = 154;
    public static final int PLACE_OF_WORSHIP                    = 151;
    public static final int CEMETERY                            = 79;
    public static final int LIBRARY                             = 94;
    public static final int LIGHTHOUSE                          = 95;
    public static final int MILITARY_CEMETERY                   = 96;
    public static final int MONASTERY                           = 97;
    public static final int MONUMENT                            = 98;
    public static final int NATURAL_RESERVE                     = 99;
    public static final int PRISON                              = 100;
    public static final int ROCKS                               = 101;
    public static final int STATE_POLICE_OFFICE                 = 103;
    public static final int WALKING_AREA                        = 104;
    public static final int WATER_MILL                          = 105;
    public static final int WINDMILL                            = 106;

    /**
     * RAILWAY_STATION (156) and REST_AREA (157) belong to the 150-162 run, whose values are
     * scattered across several groups in this table.
     */
    public static final int RAILWAY_STATION                      = 156;
    public static final int REST_AREA                            = 157;

    public static final int ARTS_CENTRE                         = 86;
    public static final int BUILDING_FOOTPRINT                  = 87;
    public static final int LEISURE_CENTRE                      = 72;
    public static final int SPORTS_HALL                         = 102;
    public static final int AMUSEMENT_PARK                      = 85;
    public static final int CAR_RACETRACK                       = 108;
    public static final int GOLF_COURSE                         = 92;
    public static final int HOLIDAY_AREA                        = 93;
    public static final int MOUNTAIN_PASS                       = 109;
    public static final int SWIMMING_POOL                       = 110;

    public static final int AIRPORT                             = 44;
    public static final int BUS_STATION                         = 45;

    public static final int BOVAG_GARAGE                        = 62;
    public static final int BREAKDOWN_SERVICE                   = 81;
    public static final int CAR_SHIPPING_TERMINAL               = 26;
    public static final int CARGO_CENTRE                        = 25;
    public static final int COACH_AND_LORRY_PARKING             = 30;
    public static final int PARKING_GARAGE                      = 150;
    public static final int RENT_A_CAR_FACILITY                 = 1;
    public static final int RENT_A_CAR_PARKING                  = 107;
    public static final int VEHICLE_EQUIPMENT_PROVIDER          = 82;
    public static final int TRANSPORT_COMPANY                   = 21;

    public static final int CAFE_PUB                            = 70;
    public static final int CONCERT_HALL                        = 61;
    public static final int CONVENTION_CENTRE                   = 71;
    public static final int INDUSTRIAL_BUILDING                 = 77;
    public static final int CONDOMINIUM                         = 75;
    public static final int COMMERCIAL_BUILDING                 = 76;
    public static final int NIGHTLIFE                           = 73;
    public static final int OPERA                               = 60;
    public static final int FIRST_AID_POST                      = 11;
    public static final int PHARMACY                            = 12;
    public static final int DEPARTEMENT_STORE                   = 13;
    public static final int TRAVEL_AGENCY                       = 15;
    public static final int YACHT_BASIN                         = 74;
    public static final int BUSINESS_FACILITY                   = 43;
    public static final int COLLEGE_UNIVERSITY                  = 42;
    public static final int KINDERGARTEN                        = 47;
    public static final int SCHOOL                              = 38;
    public static final int ICE_SKATING_RINK                    = 57;
    public static final int SKATING_RINK                        = 64;
    public static final int MUSIC_CENTRE                        = 66;
    public static final int TENNIS_COURT                        = 63;
    public static final int SCENIC_PANORAMIC_VIEW               = 20;
    public static final int CAMPING_GROUND                      = 28;
    public static final int CARAVAN_SITE                        = 29;
    public static final int MOUNTAIN_PEAK                       = 59;
    public static final int SKI_LIFT_STATION                    = 18;
    public static final int WATER_SPORT                         = 65;
    public static final int ZOO                                 = 19;
    public static final int DENTIST                             = 68;
    public static final int DOCTOR                              = 67;
    public static final int VETERINARIAN                        = 69;
    public static final int EMERGENCY_CALL_STATION              = 48;
    public static final int EMERGENCY_MEDICAL_SERVICE           = 49;
    public static final int EMBASSY                             = 33;
    public static final int FIRE_BRIGADE                        = 50;
    public static final int FRONTIER_CROSSING                   = 34;
    public static final int COMMUNITY_CENTRE                    = 31;
    public static final int GOVERNMENT_OFFICE                   = 111;
    public static final int AIRLINE_ACCESS                      = 153;
    public static final int HOSPITAL_POYCLINIC                  = 7;
    public static final int MOTORING_ORGANIZATION_OFFICE        = 35;
    public static final int PUBLIC_TRANSPORT_STOP               = 162;
    public static final int RECREATION_FACILITY                 = 36;
    public static final int ROAD_SIDE_DINER                     = 37;
    public static final int SHOPPING_CENTRE                     = 39;
    public static final int STADIUM                             = 40;
    public static final int TOLL                                = 41;
    public static final int WINERY                              = 24;
    public static final int SPORTS_CENTRE                       = 6;
    public static final int PARK_AND_RECREATION_AREA            = 159;
    public static final int FOREST_AREA                         = 160;
    public static final int MILITARY_INSTALLATION               = 161;
    public static final int IMPORTANT_TOURIST_ATTRACTION        = 155;
    public static final int SHOP                                = 158;
    public static final int WAREHOUSE                           = 17;
    public static final int COMPANY                             = 52;
    public static final int RESTAURANT_AREA                     = 56;
    /**
     * This is the highest value declared, and nothing here is named for 112-149, 163-199 or
     * 206-254.
     */
    public static final int USERDEFINE                          = 255;

    /**
     * The private constructor means the class cannot be instantiated, so its members are reached
     * only through the class name.
     */
    private ApiPoi() {}

    // Public API POI functions.
    // Java signatures of these functions are in com.brilabex.sdk.api.Api class.

    public static String addPoi(Poi poi, int flags)
            throws InvalidLocationException {
        // The Poi and flags pass through untouched, and the returned String comes straight from
        // Api. InvalidLocationException is neither caught nor translated here, so callers must
        // handle it.
        return Api.nAddPoi(poi, flags);
    }

    public static void addPoiCategory(String categoryName, String categoryTitle, String categoryIcon, int flags)
            throws GeneralException {
        // Returns nothing, so a normal return without GeneralException is the only sign of
        // success.
        Api.nAddPoiCategory(categoryName, categoryTitle, categoryIcon, flags);
    }

    public static void deletePoiCategory(String categoryName, String categoryTitle, int flags)
            throws GeneralException {
        // Identifies the category by name and title only; the icon given to addPoiCategory is not
        // part of this call.
        Api.nDeletePoiCategory(categoryName, categoryTitle, flags);
    }

    public static String deletePoi(Poi poi, int flags)
            throws InvalidLocationException {
        // Mirrors addPoi, with the same argument types, the same String result and the same
        // checked exception.
        return Api.nDeletePoi(poi, flags);
    }

    /**
     * The id is an int here, while addPoi and deletePoi identify the point by a Poi object.
     */
    public static void makeUserPoiVisible(int id, String undoString, boolean visible, int flags)
            throws GeneralException {
        // One call covers both showing and hiding, chosen by visible, and id and undoString are
        // forwarded without checks.
        Api.nMakeUserPoiVisible(id, undoString, visible, flags);
    }

    /**
     * The category is named by a String here, whereas the nearby searches take an int category.
     */
    public static ArrayList<Poi> getPoiList(String categoryName, boolean includeHidden, int flags)
            throws GeneralException {
        // The ArrayList comes from Util.asArrayList, not from Api directly, and includeHidden and
        // categoryName are forwarded unchecked.
        return Util.asArrayList(Api.nGetPoiList(categoryName, includeHidden, flags));
    }

    public static ArrayList<PoiOnRoute> getPoiOnRoute(int route, int maxOffRouteDist, int units, int poiCategory, int flags)
            throws GeneralException {
        // All five ints go through in the same order. No constant in this class names a units
        // value, so callers choose units outside this table.
        return Util.asArrayList(Api.nGetPoiOnRoute(route, maxOffRouteDist, units, poiCategory, flags));
    }

    public static Poi findNearbyPoi(int category, String searchString, int x, int y, int flags)
            throws GeneralException {
        // Returns a single Poi from nFindNearbyPoi, while findNearbyPoiList uses a different Api
        // entry point, nFindNearbyPoi2.
        return Api.nFindNearbyPoi(category, searchString, x, y, flags);
    }

    /**
     * This class does not check maxCount for zero or negative values.
     */
    public static ArrayList<Poi> findNearbyPoiList(int category, String searchString, int x, int y, int maxCount, int flags)
            throws GeneralException {
        // Takes the same inputs as findNearbyPoi plus maxCount, routes them to nFindNearbyPoi2 and
        // wraps the result in an ArrayList.
        return Util.asArrayList(Api.nFindNearbyPoi2(category, searchString, x, y, maxCount, flags));
    }

    public static ArrayList<PoiCategory> getPoiCategoryList(int flags)
            throws GeneralException {
        // Needs no category or location input, since flags is the only argument sent to Api.
        return Util.asArrayList(Api.nGetPoiCategoryList(flags));
    }

    /**
     * Acts on a whole PoiCategory rather than on one Poi.
     */
    public static PoiCategory setPoiWarning(PoiCategory poiCategory, int flags)
            throws GeneralException {
        // Returns whatever PoiCategory Api gives back, so do not assume it is the same object that
        // was passed in.
        return Api.nSetPoiWarning(poiCategory, flags);
    }

    public static void highlightPoi(String highlightId, String type, String picture, Position pinCoordinates, int flags)
            throws GeneralException {
        // Takes the location as a Position, unlike the nearby searches, which take separate int x
        // and y values.
        Api.nHighlightPoi(highlightId, type, picture, pinCoordinates, flags);
    }

    public static String updatePois(String message, int updateType, int flags)
            throws GeneralException {
        // The String result comes straight from Api and is not parsed here. updateType is
        // forwarded as a plain int, and this class has no constant for it.
        return Api.nUpdatePois(message, updateType, flags);
    }

}
