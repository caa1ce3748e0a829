/*
 * Defines a local SQLite schema of fourteen tables and manages it through SQLiteOpenHelper's
 * lifecycle callbacks. Each table has a CREATE TABLE IF NOT EXISTS string and a matching DROP
 * TABLE IF EXISTS string. Nine tables take their table and column names from the BaseColumns
 * contract classes in this package. Assets, Trucks, RouteStops, TempMeterData and TruckState are
 * spelled out as literals. The framework calls onCreate when Cartel.db does not exist, and calls
 * onUpgrade or onDowngrade when the stored version differs from DATABASE_VERSION. Both of those
 * drop every table and rerun onCreate, so any version change discards all stored rows.
 */
package com.cyrorix.tablet.front_loader.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * =============================================================
 * DBHelper
 * =============================================================
 *
 * Centraliza toda a estrutura do banco SQLite.
 *
 * - Uso de IF NOT EXISTS na criação das tabelas
 * - Organização das queries centralizadas
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Versão atual do banco.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Nome fixo do banco local.
     */
    private static final String DATABASE_NAME = "Cartel.db";


    /* =========================================================
       CREATE TABLES
    ========================================================= */

    private static final String SQL_CREATE_ASSET_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS Assets (" +
                    "_id INTEGER PRIMARY KEY," +
                    "Name TEXT," +
                    "AssetTypeId TEXT," +
                    "ProductId TEXT," +
                    "RFID TEXT," +
                    "Description TEXT," +
                    "Notes TEXT," +
                    "Hide TEXT," +
                    "CyrorixAccount TEXT" +
                    ")";


    /**
     * This is the only key declared AUTOINCREMENT, so SQLite never reuses a Driver _id, even after
     * the highest row is deleted. The other INTEGER PRIMARY KEY tables can hand a freed maximum id
     * out again. EXPIRES_IN and TOKEN_TYPE are package-private in Driver, which compiles because
     * this class is in the same package.
     */
    private static final String SQL_CREATE_DRIVER_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Driver.TABLE_NAME + " (" +
                    Driver._ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                    Driver.USERNAME + " TEXT," +
                    Driver.PASSWORD + " TEXT," +
                    Driver.ACCESS_TOKEN + " TEXT," +
                    Driver.REFRESH_TOKEN + " TEXT," +
                    Driver.TOKEN_TYPE + " TEXT," +
                    Driver.EXPIRES_IN + " TEXT," +
                    Driver.TIMESTAMP + " TEXT" +
                    ")";


    /**
     * Event.EVENT_ID is BaseColumns._ID, so the key column is _id. As an INTEGER PRIMARY KEY it
     * aliases SQLite's rowid and is assigned automatically when an insert leaves it out.
     */
    private static final String SQL_CREATE_EVENT_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Event.TABLE_NAME + " (" +
                    Event.EVENT_ID + " INTEGER PRIMARY KEY," +
                    Event.NAME + " TEXT," +
                    Event.HIDE + " TEXT," +
                    Event.CYRORIX_CODE + " TEXT" +
                    ")";


    /**
     * Coordinates and Distance are REAL and the two quantities are INTEGER. Flags such as
     * PickedUp, Confirmed, Hide, IsEvent and NewRouteStop are TEXT and hold whatever strings
     * callers write. GeoRouteStop.SITE_NAME resolves to a column named Site, whereas RouteStops
     * below has SiteName.
     */
    private static final String SQL_CREATE_GEO_ROUTE_STOP_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + GeoRouteStop.TABLE_NAME + " (" +
                    GeoRouteStop._ID + " INTEGER PRIMARY KEY," +
                    GeoRouteStop.LATITUDE + " REAL," +
                    GeoRouteStop.LONGITUDE + " REAL," +
                    GeoRouteStop.SERVICE_TYPE + " TEXT," +
                    GeoRouteStop.CUSTOMER + " TEXT," +
                    GeoRouteStop.ADDRESS + " TEXT," +
                    GeoRouteStop.CYRORIX_ACCT + " TEXT," +
                    GeoRouteStop.INSTRUCTIONS + " TEXT," +
                    GeoRouteStop.SERVICE_INSTRUCTIONS + " TEXT," +
                    GeoRouteStop.LOAD_NAME + " TEXT," +
                    GeoRouteStop.IS_EVENT + " TEXT," +
                    GeoRouteStop.DISTANCE + " REAL," +
                    GeoRouteStop.PICKED_UP + " TEXT," +
                    GeoRouteStop.CONFIRMED + " TEXT," +
                    GeoRouteStop.HIDE + " TEXT," +
                    GeoRouteStop.QUANTITY + " INTEGER," +
                    GeoRouteStop.ORIGINAL_QUANTITY + " INTEGER," +
                    GeoRouteStop.CITY + " TEXT," +
                    GeoRouteStop.STATE + " TEXT," +
                    GeoRouteStop.SITE_NAME + " TEXT," +
                    GeoRouteStop.CUST_SITE + " TEXT," +
                    GeoRouteStop.NEW_ROUTE_STOP + " TEXT," +
                    GeoRouteStop.PICKUP_DATA + " TEXT" +
                    ")";


    /**
     * Only two columns: the rowid-aliased _id and a TEXT lastUsed value.
     */
    private static final String SQL_CREATE_LAST_USED_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + LastUsed.TABLE_NAME + " (" +
                    LastUsed._ID + " INTEGER PRIMARY KEY," +
                    LastUsed.LAST_USED + " TEXT" +
                    ")";


    /**
     * BOOLEAN is not a native SQLite type. By SQLite's affinity rules, DoNotDownloadServices and
     * Rush get NUMERIC affinity, so a string such as "1" is stored as the number 1, while a
     * non-numeric string stays text. DoNotService is plain TEXT.
     */
    private static final String SQL_CREATE_LICENSE_DATA_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + LicenseData.TABLE_NAME + " (" +
                    LicenseData._ID + " INTEGER PRIMARY KEY," +
                    LicenseData.ORGANIZATION + " TEXT," +
                    LicenseData.LOCATION + " TEXT," +
                    LicenseData.LATEST_VERSION + " TEXT," +
                    LicenseData.SCALE_API_URL + " TEXT," +
                    LicenseData.DO_NOT_SERVICE_FLAG + " TEXT," +
                    LicenseData.DO_NOT_DOWNLOAD_SERVICES + " BOOLEAN," +
                    LicenseData.CUSTOMER_NAME_COLUMN + " TEXT," +
                    LicenseData.ACCOUNT_NUMBER_COLUMN + " TEXT," +
                    LicenseData.SERVICE_TYPE_COLUMN + " TEXT," +
                    LicenseData.SARGAS_IP_ADDRESS + " TEXT," +
                    LicenseData.SORT_ROUTES_BY_COLUMN + " TEXT," +
                    LicenseData.RUSH_APP + " BOOLEAN" +
                    ")";


    /**
     * Every column except _id is TEXT, including weights, coordinates and DateTime. Comparisons
     * and ORDER BY on these columns are therefore textual unless a query casts them: "100" sorts
     * before "95" because '1' < '9'.
     */
    private static final String SQL_CREATE_LOAD_RECORD_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Record.TABLE_NAME + " (" +
                    Record._ID + " INTEGER PRIMARY KEY," +
                    Record.METER_SERIAL_NUMBER + " TEXT," +
                    Record.ROUTE_ID + " TEXT," +
                    Record.DATE_TIME + " TEXT," +
                    Record.LATITUDE + " TEXT," +
                    Record.LONGITUDE + " TEXT," +
                    Record.CYRORIX_ACCOUNT + " TEXT," +
                    Record.PRODUCT_ID + " TEXT," +
                    Record.LOAD_WEIGHT + " TEXT," +
                    Record.NET_VEHICLE_WEIGHT + " TEXT," +
                    Record.PROBLEM_ID + " TEXT," +
                    Record.CONTAINER_WEIGHT + " TEXT," +
                    Record.RFID_TAG + " TEXT," +
                    Record.ASSET_ID + " TEXT," +
                    Record.DRIVER_ID + " TEXT," +
                    Record.POWER + " TEXT," +
                    Record.PICKUP + " TEXT," +
                    Record.DELIVERY + " TEXT," +
                    Record.EMPTY_WEIGHT + " TEXT," +
                    Record.GROSS_WEIGHT + " TEXT," +
                    Record.API_ENDPOINT + " TEXT," +
                    Record.IMAGE + " TEXT," +
                    Record.CAPTION + " TEXT," +
                    Record.ALBUM + " TEXT," +
                    Record.URIS + " TEXT," +
                    Record.MESSAGE + " TEXT," +
                    Record.USER_ID + " TEXT," +
                    Record.CREATED + " TEXT" +
                    ")";


    /**
     * The key is the rowid-aliased _id and every other column is TEXT. TruckId and Created come
     * from package-private constants in Message.
     */
    private static final String SQL_CREATE_MESSAGE_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Message.TABLE_NAME + " (" +
                    Message._ID + " INTEGER PRIMARY KEY," +
                    Message.MESSAGE + " TEXT," +
                    Message.TRUCK_ID + " TEXT," +
                    Message.CREATED + " TEXT," +
                    Message.USER_ID + " TEXT" +
                    ")";


    /**
     * Creates the table named Trucks with Name, Tare, Meter and Hide. SQL_DELETE_METER_DATA is its
     * drop counterpart, so both constants must keep naming the same table. Tare is TEXT, so any
     * weight arithmetic on it needs a conversion by the caller.
     */
    private static final String SQL_CREATE_METER_DATA_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS Trucks (" +
                    "_id INTEGER PRIMARY KEY," +
                    "Name TEXT," +
                    "Tare TEXT," +
                    "Meter TEXT," +
                    "Hide TEXT" +
                    ")";


    /**
     * CYRORIX_ID and NOTES are package-private in Product and are reachable only because DBHelper
     * shares that package.
     */
    private static final String SQL_CREATE_PRODUCT_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Product.TABLE_NAME + " (" +
                    Product.PRODUCT_ID + " INTEGER PRIMARY KEY," +
                    Product.CYRORIX_ID + " TEXT," +
                    Product.NAME + " TEXT," +
                    Product.HIDE + " TEXT," +
                    Product.NOTES + " TEXT" +
                    ")";


    /**
     * Route.DAY_OF_WEEK resolves to the column DownloadName, so raw SQL for that value must use
     * DownloadName.
     */
    private static final String SQL_CREATE_ROUTE_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS " + Route.TABLE_NAME + " (" +
                    Route.ROUTE_ID + " INTEGER PRIMARY KEY," +
                    Route.NAME + " TEXT," +
                    Route.DESCRIPTION + " TEXT," +
                    Route.PRODUCT_ID + " TEXT," +
                    Route.METER_SERIAL_NUMBER + " TEXT," +
                    Route.AUTO_GEO_ROUTE + " TEXT," +
                    Route.DAY_OF_WEEK + " TEXT," +
                    Route.HIDE + " TEXT" +
                    ")";


    /**
     * This is the only table whose _id is TEXT PRIMARY KEY, which is not a rowid alias. SQLite
     * generates no value, so callers supply the string ids and uniqueness is checked on them.
     * NewRouteStop is BOOLEAN here, while GeoRouteStop declares it TEXT.
     */
    private static final String SQL_CREATE_ROUTE_STOP_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS RouteStops (" +
                    "_id TEXT PRIMARY KEY," +
                    "ProductId TEXT," +
                    "Latitude REAL," +
                    "Longitude REAL," +
                    "ServiceType TEXT," +
                    "Notes TEXT," +
                    "Instructions TEXT," +
                    "ServiceInstructions TEXT," +
                    "CustomerName TEXT," +
                    "Address TEXT," +
                    "City TEXT," +
                    "State TEXT," +
                    "Zip TEXT," +
                    "Phone TEXT," +
                    "ContactName TEXT," +
                    "RouteName TEXT," +
                    "RouteId TEXT," +
                    "CyrorixAccount TEXT," +
                    "LoadName TEXT," +
                    "Name TEXT," +
                    "Hide TEXT," +
                    "PickedUp TEXT," +
                    "IsEvent TEXT," +
                    "SiteName TEXT," +
                    "CustSite TEXT," +
                    "NewRouteStop BOOLEAN," +
                    "PickupData TEXT," +
                    "Sent TEXT," +
                    "Confirmed TEXT," +
                    "RouteOrder INTEGER," +
                    "Quantity INTEGER," +
                    "OriginalQuantity INTEGER," +
                    "MeterSerialNumber TEXT" +
                    ")";


    /**
     * Column names such as meterBTName and meterStrength are lower-camel-case literals, unlike
     * most capitalized names in the other tables. Queries elsewhere should keep these spellings.
     */
    private static final String SQL_CREATE_TEMP_METER_DATA_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS TempMeterData (" +
                    "_id INTEGER PRIMARY KEY," +
                    "meterBTName TEXT," +
                    "meterAddress TEXT," +
                    "meterStrength TEXT," +
                    "meterSerialNumber TEXT" +
                    ")";


    /**
     * Column naming mixes styles (LastLoad, logOutDriver, overflow_weight). BOOLEAN columns get
     * NUMERIC affinity as in LicenseData. logOutDriverTime and resetRoutesTime are TEXT, so any
     * times in them are strings the caller parses.
     */
    private static final String SQL_CREATE_TRUCK_STATE_IF_NOT_EXISTS =
            "CREATE TABLE IF NOT EXISTS TruckState (" +
                    "_id INTEGER PRIMARY KEY," +
                    "LastLoad TEXT," +
                    "LastAddress TEXT," +
                    "LastStop TEXT," +
                    "LastAccount TEXT," +
                    "LastProduct TEXT," +
                    "LastEvent TEXT," +
                    "LastService TEXT," +
                    "LastConfirmed TEXT," +
                    "TruckNet INTEGER," +
                    "TareWeight INTEGER," +
                    "SecurityOn BOOLEAN," +
                    "SecurityPasscode INTEGER," +
                    "WeightUnit INTEGER," +
                    "GeoRouteMode BOOLEAN," +
                    "GeoRouteRadius INTEGER," +
                    "GeoFenceMode BOOLEAN," +
                    "GPSInterval INTEGER," +
                    "logOutDriverTime TEXT," +
                    "resetRoutesTime TEXT," +
                    "logOutDriver BOOLEAN," +
                    "resetRoutes BOOLEAN," +
                    "skipTruckSelectIfPaired BOOLEAN," +
                    "getDriverConfirmation BOOLEAN," +
                    "dontScanForTrucks BOOLEAN," +
                    "showArrive BOOLEAN," +
                    "showDepart BOOLEAN," +
                    "askDriverToTakePictures BOOLEAN," +
                    "onlySendPicturesOverWifi BOOLEAN," +
                    "showMapScales BOOLEAN," +
                    "drawMapRoutes BOOLEAN," +
                    "askDriverForPassword BOOLEAN," +
                    "autoConfirmWhenDetected BOOLEAN," +
                    "skipDriverLogin BOOLEAN," +
                    "lastNonScaleTruck BOOLEAN," +
                    "skipRetryDownload BOOLEAN," +
                    "rfidReadDuration INTEGER," +
                    "scoutRouteMode BOOLEAN," +
                    "hideConfirmPickupButton BOOLEAN," +
                    "brilabexDisabled BOOLEAN," +
                    "overflow_weight INTEGER," +
                    "rfid_mode BOOLEAN," +
                    "container_set_point INTEGER," +
                    "units TEXT" +
                    ")";


    /* =========================================================
       DROP TABLES
    ========================================================= */

    private static final String SQL_DELETE_ASSET = "DROP TABLE IF EXISTS Assets";
    /**
     * IF EXISTS makes each drop a no-op for a missing table, so the rebuild also succeeds on a
     * database holding only some of these tables. Each create string above has exactly one drop
     * here, Assets included.
     */
    private static final String SQL_DELETE_DRIVER = "DROP TABLE IF EXISTS " + Driver.TABLE_NAME;
    private static final String SQL_DELETE_EVENT = "DROP TABLE IF EXISTS " + Event.TABLE_NAME;
    private static final String SQL_DELETE_GEO_ROUTE_STOP = "DROP TABLE IF EXISTS " + GeoRouteStop.TABLE_NAME;
    private static final String SQL_DELETE_LAST_USED = "DROP TABLE IF EXISTS " + LastUsed.TABLE_NAME;
    private static final String SQL_DELETE_LICENSE_DATA = "DROP TABLE IF EXISTS " + LicenseData.TABLE_NAME;
    private static final String SQL_DELETE_LOAD_RECORD = "DROP TABLE IF EXISTS " + Record.TABLE_NAME;
    private static final String SQL_DELETE_MESSAGE = "DROP TABLE IF EXISTS " + Message.TABLE_NAME;
    private static final String SQL_DELETE_METER_DATA = "DROP TABLE IF EXISTS Trucks";
    private static final String SQL_DELETE_PRODUCT = "DROP TABLE IF EXISTS " + Product.TABLE_NAME;
    private static final String SQL_DELETE_ROUTE = "DROP TABLE IF EXISTS " + Route.TABLE_NAME;
    private static final String SQL_DELETE_ROUTE_STOP = "DROP TABLE IF EXISTS RouteStops";
    private static final String SQL_DELETE_TEMP_METER_DATA = "DROP TABLE IF EXISTS TempMeterData";
    private static final String SQL_DELETE_TRUCK_STATE = "DROP TABLE IF EXISTS TruckState";


    /**
     * Passes a null CursorFactory, so queries return the default cursor type. The constructor
     * opens nothing; Cartel.db is opened, and created or migrated, on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context ctx) {
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Executado apenas uma vez quando o banco não existe.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // None of these tables declares a foreign key, so creation order does not matter. IF NOT
        // EXISTS lets this run without error where some tables already exist, but it leaves their
        // old columns in place. Schema edits reach installed databases only when DATABASE_VERSION
        // rises and onUpgrade rebuilds everything.
        db.execSQL(SQL_CREATE_ASSET_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_DRIVER_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_EVENT_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_GEO_ROUTE_STOP_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_LICENSE_DATA_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_LOAD_RECORD_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_METER_DATA_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_PRODUCT_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_ROUTE_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_ROUTE_STOP_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TEMP_METER_DATA_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_TRUCK_STATE_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_LAST_USED_IF_NOT_EXISTS);
        db.execSQL(SQL_CREATE_MESSAGE_IF_NOT_EXISTS);
    }


    /**
     * Apaga e recria todas as tabelas.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Both version numbers are ignored. Raising DATABASE_VERSION from 1 to 2, for example,
        // drops all fourteen tables and recreates them empty, so stored drivers, records, routes
        // and settings are lost on the first open after the update.
        dropIfExistsAndRecreate(db);
    }

    /**
     * Fallback: downgrade = upgrade.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper's default onDowngrade throws. Delegating here means that opening a
        // version-2 database with a build at version 1 wipes and rebuilds the schema instead of
        // failing.
        onUpgrade(db, oldVersion, newVersion);
    }


    /**
     * Drops the same fourteen tables that onCreate creates. A new table needs a create constant, a
     * drop constant and a line in both lists. Without its drop, an upgrade would keep the old
     * table and its old columns, because IF NOT EXISTS would then skip the create.
     */
    private void dropIfExistsAndRecreate(SQLiteDatabase db) {

        db.execSQL(SQL_DELETE_ASSET);
        db.execSQL(SQL_DELETE_DRIVER);
        db.execSQL(SQL_DELETE_EVENT);
        db.execSQL(SQL_DELETE_GEO_ROUTE_STOP);
        db.execSQL(SQL_DELETE_LICENSE_DATA);
        db.execSQL(SQL_DELETE_LOAD_RECORD);
        db.execSQL(SQL_DELETE_METER_DATA);
        db.execSQL(SQL_DELETE_PRODUCT);
        db.execSQL(SQL_DELETE_ROUTE);
        db.execSQL(SQL_DELETE_ROUTE_STOP);
        db.execSQL(SQL_DELETE_TEMP_METER_DATA);
        db.execSQL(SQL_DELETE_TRUCK_STATE);
        db.execSQL(SQL_DELETE_LAST_USED);
        db.execSQL(SQL_DELETE_MESSAGE);

        // Runs only after every drop, so each table is recreated empty from the current create
        // strings.
        onCreate(db);
    }
}
