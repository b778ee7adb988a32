/*
 * Keeps the app's local SQLite copy of login, profiles, orders and vehicles, plus lookup tables
 * for countries, counties, categories, exchange rates, validity periods and prices. It turns their
 * rows into counts, cursors, picker lists and display maps. A caller builds the adapter with a
 * Context and calls open() to get the writable handle held in mDb before calling any other method.
 * Many methods close that handle when they finish, so open() must be called again before the next
 * call on the same adapter. The ...Object picker lists start with a prompt entry whose id is "-1",
 * and their other ids are local row _id values that the getCategoryID, getCountryIDS,
 * getProfileIDS and getPriceID methods map to the stored ids. The nested helper creates every
 * table on first use and rebuilds some of them when DATABASE_VERSION rises.
 */
package com.obdaro.erovinieta;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class DatabaseAdapter {

	public static final String TAG = "DatabaseAdapter";
	/**
	 * Created anew by each open(). Its getWritableDatabase() call creates the file and tables the
	 * first time, or upgrades them.
	 */
	private DatabaseHelper mDbHelper;
	/**
	 * Every query and update goes through this handle. It is null until open() runs, and methods
	 * that call mDb.close() leave it closed until open() assigns a fresh one.
	 */
	private SQLiteDatabase mDb;

	/**
	 * Raising this number makes the helper run onUpgrade on devices that hold a file with an older
	 * version.
	 */
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "erovinieta";
	private static final String DATABASE_LOGIN_NAME = "eLogin";
	private static final String DATABASE_PROFILE_NAME = "eProfiles";
	private static final String DATABASE_ORDERS_NAME = "eOrders";
	private static final String DATABASE_VEHICLES_NAME = "eVehicles";
	private static final String DATABASE_COUNTRIES_NAME = "eCountries";
	private static final String DATABASE_COUNTIES_NAME = "eCounties";
	private static final String DATABASE_CATEGORIES = "eCategories";
	private static final String DATABASE_EXCHANGE = "eValute";
	private static final String DATABASE_VALABILITIES = "eValabilitati";
	private static final String DATABASE_PRICES = "ePrices";
	private static final String DATABASE_VALID_THRU = "eValid";
	private final Context mCtx;

	/**
	 * Each CREATE statement below is used both by DatabaseHelper.onCreate and by the matching
	 * clear or delete method. A column change here therefore reaches new installs and rebuilt
	 * tables, but reaches existing files only through onUpgrade.
	 */
	private static final String TABLE_LOGIN_CREATE =
			"CREATE TABLE eLogin (_id INTEGER PRIMARY KEY AUTOINCREMENT, token TEXT,email TEXT, countVehicles INTEGER, apid VARCHAR(3) NULL DEFAULT NULL)";
	private static final String TABLE_PROFILES_CREATE =
			"CREATE TABLE eProfiles (_id INTEGER PRIMARY KEY AUTOINCREMENT, pID TEXT, pType INTEGER, firstName TEXT NULL DEFAULT NULL, lastName TEXT NULL DEFAULT NULL, companyName TEXT NULL DEFAULT NULL, personalCode TEXT NULL DEFAULT NULL, " +
					"regCom TEXT NULL DEFAULT NULL, fiscalCode TEXT NULL DEFAULT NULL, address TEXT, city TEXT, county INTEGER, country INTEGER)";
	/**
	 * SQLite gives FLOAT(10,2) REAL affinity and does not enforce the size, so price keeps
	 * whatever precision the inserted value has.
	 */
	private static final String TABLE_ORDERS_CREATE =
			"CREATE TABLE eOrders (_id INTEGER PRIMARY KEY AUTOINCREMENT, oID INTEGER, category TEXT, period TEXT, " +
					"price FLOAT(10,2), vehicleNo TEXT, startDate TEXT, endDate TEXT, serie TEXT, status INTEGER)";
	private static final String TABLE_VEHICLES_CREATE =
			"CREATE TABLE eVehicles (_id INTEGER PRIMARY KEY AUTOINCREMENT, vID INTEGER, categoryID INTEGER, country INTEGER, chasis TEXT NULL DEFAULT NULL, plateNo TEXT NOT NULL)";
	private static final String TABLE_COUNTRIES_CREATE =
			"CREATE TABLE eCountries (_id INTEGER PRIMARY KEY AUTOINCREMENT, idcountry INTEGER, name TEXT, code TEXT)";
	private static final String TABLE_COUNTIES_CREATE =
			"CREATE TABLE eCounties (_id INTEGER PRIMARY KEY AUTOINCREMENT, idcounty INTEGER, name TEXT, code TEXT)";
	private static final String TABLE_CATEGORIES =
			"CREATE TABLE eCategories (_id INTEGER PRIMARY KEY AUTOINCREMENT, categID INTEGER, categName_ro TEXT,categName_en TEXT,categDesc_ro TEXT,categDesc_en TEXT)";
	private static final String TABLE_VALUTE =
			"CREATE TABLE eValute  (_id INTEGER PRIMARY KEY AUTOINCREMENT, valID INTEGER, valPrice FLOAT(5,4),valName TEXT)";
	private static final String TABLE_VALABILITIES =
			"CREATE TABLE eValabilitati  (_id INTEGER PRIMARY KEY AUTOINCREMENT, valID INTEGER, timeUnit TEXT,timeUnitType TEXT, description_ro TEXT, description_en TEXT, flagRequired INTEGER,active INTEGER)";
	private static final String TABLE_PRICES =
			"CREATE TABLE ePrices  (_id INTEGER PRIMARY KEY AUTOINCREMENT, pID INTEGER, value FLOAT(6,2),currency TEXT, valabilityID INTEGER, vehicleID INTEGER,active INTEGER)";
	private static final String TABLE_VALID = "CREATE TABLE eValid (_id INTEGER PRIMARY KEY AUTOINCREMENT, validDate TEXT)";


	/**
	 * The LEFT JOINs keep profiles whose county or country code has no lookup row; countyName and
	 * countryName are then null.
	 */
	private static final String PROFILE_QUERY = "SELECT t1.*, t2.name AS countyName, t3.name AS countryName FROM eProfiles AS t1 "
			+"LEFT JOIN eCounties AS t2 ON t1.county = t2.idcounty "
			+"LEFT JOIN eCountries AS t3 ON t1.country = t3.idcountry";
	private static final String ORDERS_QUERY = "SELECT * FROM eOrders ORDER BY _id DESC";
	/**
	 * The two vehicle queries differ only in which category name column they add. fetchAllVehicles
	 * picks one from the device language.
	 */
	private static final String VEHICLES_QUERY_RO = "SELECT t1.*, t2.categName_ro, t3.name AS countryName, t3.code as countryCode FROM eVehicles AS t1 LEFT JOIN eCategories AS t2 ON t1.categoryID = t2.categID LEFT JOIN eCountries AS t3 ON t1.country = t3.idcountry";
	private static final String VEHICLES_QUERY_EN = "SELECT t1.*, t2.categName_en, t3.name AS countryName, t3.code as countryCode FROM eVehicles AS t1 LEFT JOIN eCategories AS t2 ON t1.categoryID = t2.categID LEFT JOIN eCountries AS t3 ON t1.country = t3.idcountry";
	private static final String GET_TOKEN_QUERY = "SELECT token FROM "+DATABASE_LOGIN_NAME+" WHERE _id = 1";
	/**
	 * There is no WHERE clause, so fetchValidTo takes whichever row comes first: the seed row from
	 * onCreate unless more rows are added.
	 */
	private static final String VALIDTO_QUERY = "SELECT validDate FROM "+DATABASE_VALID_THRU;


	/**
	 * Column names that callers use as ContentValues keys and with getColumnIndex. Each must match
	 * the CREATE statements above, since insert and update pass them straight to SQLite.
	 */
	public static final String KEY_LOGIN_TOKEN = "token";
	public static final String KEY_LOGIN_EMAIL = "email";
	public static final String KEY_LOGIN_ROWID = "_id";
	public static final String KEY_LOGIN_TOTAL_VEHICLES = "countVehicles";
	public static final String KEY_APID = "apid";

	public static final String KEY_PROFILE_ROWID = "_id";
	public static final String KEY_PROFILE_PID = "pID";
	public static final String KEY_PROFILE_TYPE = "pType";
	public static final String KEY_PROFILE_FIRST = "firstName";
	public static final String KEY_PROFILE_LAST = "lastName";
	public static final String KEY_PROFILE_COMPANY = "companyName";
	public static final String KEY_PROFILE_CNP = "personalCode";
	public static final String KEY_PROFILE_REGCOM = "regCom";
	public static final String KEY_PROFILE_FISCAL = "fiscalCode";
	public static final String KEY_PROFILE_ADDRESS = "address";
	public static final String KEY_PROFILE_CITY = "city";
	public static final String KEY_PROFILE_COUNTY = "county";
	public static final String KEY_PROFILE_COUNTRY = "country";

	public static final String KEY_VEHICLES_ROWID = "_id";
	public static final String KEY_VEHICLES_ID = "vID";
	public static final String KEY_VEHICLES_CATEGORY = "categoryID";
	public static final String KEY_VEHICLES_COUNTRY = "country";
	public static final String KEY_VEHICLES_CHASIS = "chasis";
	public static final String KEY_VEHICLES_PLATENO = "plateNo";

	public static final String KEY_ORDERS_ID = "oID";
	public static final String KEY_ORDERS_CATEGORY = "category";
	public static final String KEY_ORDERS_PERIOD = "period";
	public static final String KEY_ORDERS_PRICE = "price";
	public static final String KEY_ORDERS_VEHICLE_NO = "vehicleNo";
	public static final String KEY_ORDERS_STARTDATE = "startDate";
	public static final String KEY_ORDERS_ENDDATE = "endDate";
	public static final String KEY_ORDERS_SERIE = "serie";
	public static final String KEY_ORDERS_STATUS = "status";

	public static final String KEY_COUNTRIES_ID = "_id";
	public static final String KEY_COUNTRIES_CID = "idcountry";
	public static final String KEY_COUNTRIES_NAME = "name";
	public static final String KEY_COUNTRIES_CODE = "code";
	/**
	 * The two QUERY_NAME keys are aliases produced by the join queries, not table columns.
	 * countryName exists only in cursors from PROFILE_QUERY and the vehicle queries, and
	 * countyName only in PROFILE_QUERY.
	 */
	public static final String KEY_COUNTRIES_QUERY_NAME = "countryName";

	public static final String KEY_COUNTIES_ID = "_id";
	public static final String KEY_COUNTIES_CID = "idcounty";
	public static final String KEY_COUNTIES_NAME = "name";
	public static final String KEY_COUNTIES_CODE = "code";
	public static final String KEY_COUNTIES_QUERY_NAME = "countyName";

	public static final String KEY_CATEGORIES_ROWID = "_id";
	public static final String KEY_CATEGORIES_ID = "categID";
	public static final String KEY_CATEGORIES_NAME_RO = "categName_ro";
	public static final String KEY_CATEGORIES_NAME_EN = "categName_en";
	public static final String KEY_CATEGORIES_DESCRIPTION_RO = "categDesc_ro";
	public static final String KEY_CATEGORIES_DESCRIPTION_EN = "categDesc_en";

	public static final String KEY_VALUTE_ID = "valID";
	public static final String KEY_VALUTE_NAME = "valName";
	public static final String KEY_VALUTE_VALORE = "valPrice";

	public static final String KEY_VALABILITY_ROWID = "_id";
	public static final String KEY_VALABILITY_ID = "valID";
	public static final String KEY_VALABILITY_TIME_UNIT = "timeUnit";
	public static final String KEY_VALABILITY_TIME_UNIT_TYPE = "timeUnitType";
	public static final String KEY_VALABILITY_DESCRIPTION_RO = "description_ro";
	public static final String KEY_VALABILITY_DESCRIPTION_EN = "description_en";
	public static final String KEY_VALABILITY_REQUIRED = "flagRequired";
	public static final String KEY_VALABILITY_ACTIVE = "active";

	public static final String KEY_PRICES_ID = "pID";
	public static final String KEY_PRICES_VALUE = "value";
	public static final String KEY_PRICES_CURRENCY = "currency";
	public static final String KEY_PRICES_VALABILITY_ID = "valabilityID";
	public static final String KEY_PRICES_VEHICLE_ID = "vehicleID";
	public static final String KEY_PRICES_ACTIVE = "active";

	public static final String KEY_VALID_THRU_DATE = "validDate";

	/**
	 * Only stores the Context. Nothing touches the database until open(), so every other method
	 * needs open() first or mDb is null.
	 */
	public DatabaseAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	/**
	 * Builds a new helper and takes its writable handle; the first call on a device creates the
	 * file and tables through onCreate. Returning this lets a caller chain the constructor with
	 * open().
	 */
	public DatabaseAdapter open() throws SQLException {

		mDbHelper = new DatabaseHelper(mCtx);
		mDb = mDbHelper.getWritableDatabase();
		return this;

	}

	/**
	 * An adapter that was never opened has nothing to close.
	 */
	public void close() {

		// Closing the helper also closes the database it handed out to mDb.
		if (mDbHelper != null)
			mDbHelper.close();

	}

	/**
	 * Matches on the stored order id oID, not the local _id, so every row carrying that oID gets
	 * the new status and serie. The handle is closed afterwards.
	 */
	public void updateOrderStatus(String orderID, String orderStatus, String orderSerie){
		try {
			mDb.execSQL("UPDATE "+DATABASE_ORDERS_NAME+" SET status=?, serie=? WHERE oID= ?",
					new Object[] { orderStatus, orderSerie, orderID });
			mDb.close();
		}
		catch (Exception e){}
	}

	/**
	 * Each add method inserts one row built from details, whose keys must be column names of the
	 * target table. This one and the add methods down to addCounty close the handle, so adding
	 * several rows needs open() between calls.
	 */
	public void addLogin(ContentValues details) {
		mDb.insert(DATABASE_LOGIN_NAME, null, details);
		mDb.close();
	}
	public void addProfile(ContentValues details) {
		mDb.insert(DATABASE_PROFILE_NAME, null, details);
		mDb.close();
	}
	public void addOrder(ContentValues details) {
		mDb.insert(DATABASE_ORDERS_NAME, null, details);
		mDb.close();
	}
	public void addVehicle(ContentValues details) {
		mDb.insert(DATABASE_VEHICLES_NAME, null, details);
		mDb.close();
	}
	public void addCategory(ContentValues details) {
		mDb.insert(DATABASE_CATEGORIES, null, details);
		mDb.close();
	}
	public void addValuta(ContentValues details) {
		mDb.insert(DATABASE_EXCHANGE, null, details);
		mDb.close();
	}
	public void addCountry(ContentValues details) {
		mDb.insert(DATABASE_COUNTRIES_NAME, null, details);
		mDb.close();
	}
	public void addCounty(ContentValues details) {
		mDb.insert(DATABASE_COUNTIES_NAME, null, details);
		mDb.close();
	}
	/**
	 * This method and addPrice leave the handle open, so a batch of validity or price rows can be
	 * inserted one after another on a single open().
	 */
	public void addValability(ContentValues details) {
		mDb.insert(DATABASE_VALABILITIES, null, details);
	}
	public void addPrice(ContentValues details) {
		mDb.insert(DATABASE_PRICES, null, details);
	}

	/**
	 * COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table and
	 * the result is 0. The count methods leave the handle open.
	 */
	public int countOrders(){
		Cursor mCount= mDb.rawQuery("select count(*) from "+DATABASE_ORDERS_NAME, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count;
	}
	public int countProfiles(){
		Cursor mCount= mDb.rawQuery("select count(*) from "+DATABASE_PROFILE_NAME, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count;
	}
	public int countVehicles(){
		Cursor mCount= mDb.rawQuery("select count(*) from "+DATABASE_VEHICLES_NAME, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count;
	}
	/**
	 * Returns whether any country row exists rather than the number: 0 rows gives false, 3 rows
	 * gives true.
	 */
	public boolean countCountries(){
		Cursor mCount= mDb.rawQuery("select count(*) from "+DATABASE_COUNTRIES_NAME, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count>0;
	}
	public int countCategories(){
		Cursor mCount= mDb.rawQuery("select count(*) from "+DATABASE_CATEGORIES, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count;
	}
	/**
	 * id is an int, so appending it to the SQL text only adds digits; the date goes in as a bound
	 * argument. fetchValidID supplies the id of the stored row.
	 */
	public void updateValid(String date, int id){
		try {
			mDb.execSQL("UPDATE "+DATABASE_VALID_THRU+" SET validDate=? WHERE _id= "+String.valueOf(id),
					new Object[] { date });
			mDb.close();
		}
		catch (Exception e){}
	}
	public int countPrices(){
		Cursor mCount= mDb.rawQuery("SELECT COUNT(*) FROM "+DATABASE_PRICES, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		return count;
	}

	/**
	 * Dropping and recreating the table removes every row. Because the table uses AUTOINCREMENT,
	 * SQLite also drops its sqlite_sequence entry, so new rows start again at _id 1 and local ids
	 * held from before no longer name the same rows. deleteProfiles and deleteVehicles do the same
	 * as clearProfiles and clearVehicles.
	 */
	public void deleteProfiles(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_PROFILE_NAME + ";");
		mDb.execSQL(TABLE_PROFILES_CREATE);
		mDb.close();
	}
	public void deleteVehicles(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_VEHICLES_NAME + ";");
		mDb.execSQL(TABLE_VEHICLES_CREATE);
		mDb.close();
	}
	public void clearLogin(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_LOGIN_NAME + ";");
		mDb.execSQL(TABLE_LOGIN_CREATE);
		mDb.close();
	}
	public void clearProfiles(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_PROFILE_NAME + ";");
		mDb.execSQL(TABLE_PROFILES_CREATE);
		mDb.close();
	}
	public void clearOrders(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_ORDERS_NAME + ";");
		mDb.execSQL(TABLE_ORDERS_CREATE);
		mDb.close();
	}
	public void clearVehicles(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_VEHICLES_NAME + ";");
		mDb.execSQL(TABLE_VEHICLES_CREATE);
		mDb.close();
	}
	public void clearCategories(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_CATEGORIES + ";");
		mDb.execSQL(TABLE_CATEGORIES);
		mDb.close();
	}
	public void clearValute(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_EXCHANGE + ";");
		mDb.execSQL(TABLE_VALUTE);
		mDb.close();
	}
	public void clearValabilities(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_VALABILITIES + ";");
		mDb.execSQL(TABLE_VALABILITIES);
		mDb.close();
	}
	/**
	 * Once prices are emptied, getCategoryPeriods yields only its prompt entry until rows are
	 * added again with addPrice.
	 */
	public void clearPrices(){
		mDb.execSQL("DROP TABLE IF EXISTS "+DATABASE_PRICES + ";");
		mDb.execSQL(TABLE_PRICES);
		mDb.close();
	}
	/**
	 * The returned fetch cursors are not positioned and stay open; the caller moves and closes
	 * them. Profile rows also carry countyName and countryName from the joins.
	 */
	public Cursor fetchAllProfiles(){
		return mDb.rawQuery(PROFILE_QUERY, null);
	}
	/**
	 * Newest first by local _id, which follows insertion order.
	 */
	public Cursor fetchAllOrders(){
		return mDb.rawQuery(ORDERS_QUERY, null);
	}
	/**
	 * The language is read on every call, so a locale change takes effect on the next fetch. Any
	 * language other than ro gets categName_en.
	 */
	public Cursor fetchAllVehicles(){
		if ("ro".equals(Locale.getDefault().getLanguage()))
			return mDb.rawQuery(VEHICLES_QUERY_RO, null);
		else
			return mDb.rawQuery(VEHICLES_QUERY_EN, null);
	}
	/**
	 * Returns the date text of the first eValid row. onCreate ensures that a fresh file has such a
	 * row.
	 */
	public String fetchValidTo(){
		Cursor valid= mDb.rawQuery(VALIDTO_QUERY, null);
		valid.moveToFirst();
		String uValid= valid.getString(0);
		valid.close();

		return uValid;
	}
	/**
	 * Reads the _id of the first eValid row by column name. KEY_LOGIN_ROWID is used only because
	 * it holds the same "_id" name.
	 */
	public int fetchValidID(){
		Cursor valid= mDb.rawQuery("SELECT * FROM "+DATABASE_VALID_THRU, null);
		valid.moveToFirst();
		int uValid= valid.getInt(valid.getColumnIndex(KEY_LOGIN_ROWID));
		valid.close();

		return uValid;
	}
	/**
	 * This reads the login row with _id 1. clearLogin followed by one addLogin puts the login back
	 * at that id. With no login stored it returns "".
	 */
	public String getToken(){
		String uToken = "";
		Cursor token= mDb.rawQuery(GET_TOKEN_QUERY, null);
		if (token != null){
			if (token.moveToFirst())
				uToken = token.getString(0);
			token.close();
		}
		return uToken;
	}
	/**
	 * The query has no WHERE clause, so the apid column of the first login row is read. The column
	 * defaults to NULL, which maps to "no"; after setAPID it holds "yes".
	 */
	public String isSetAPID(String userToken){
		String apidSet = null;
		Cursor apid= mDb.rawQuery("SELECT apid FROM "+DATABASE_LOGIN_NAME, null);
		if (apid!=null){
			apid.moveToFirst();
			apidSet = apid.getString(0);
			apid.close();
		}

		if (apidSet == null) {
			apidSet = "no";
		}

		return apidSet;
	}
	/**
	 * True only for exactly one login row; 0 rows and 2 or more rows both give false. The handle
	 * is closed before returning.
	 */
	public boolean checkLogin(){
		Cursor mCount= mDb.rawQuery("SELECT COUNT(*) FROM "+DATABASE_LOGIN_NAME, null);
		mCount.moveToFirst();
		int count= mCount.getInt(0);
		mCount.close();
		mDb.close();
		return count==1;
	}
	/**
	 * Sets apid to 'yes' on every login row whose token equals userToken; a token with no match
	 * changes nothing.
	 */
	public void setAPID(String userToken){
		mDb.execSQL("UPDATE "+DATABASE_LOGIN_NAME+" SET apid='yes' "
				+ "WHERE token = ?", new Object[] { userToken });
	}
	/**
	 * Deletes by local _id. Returns true when at least one row was removed and false for an id
	 * that does not exist.
	 */
	public boolean deleteProfile(long rowID) {
		return mDb.delete(DATABASE_PROFILE_NAME, KEY_PROFILE_ROWID + "="+rowID,null)>0;
	}
	/**
	 * Moves the cursor to the first login row so callers can read columns at once; on an empty
	 * table it stays before the first row. The caller closes it.
	 */
	public Cursor getUserInfo(){
		Cursor mUser= mDb.rawQuery("SELECT * FROM "+DATABASE_LOGIN_NAME, null);
		if (mUser != null){
			mUser.moveToFirst();
		}
		return mUser;
	}
	/**
	 * Returns a cursor holding only the pID column of one local row, not positioned. getProfileIDS
	 * does the same lookup and returns the string directly.
	 */
	public Cursor getProfileInfo(long rowId) {
		String[] selectionArgs = { String.valueOf(rowId) };
		return mDb.rawQuery("SELECT "+KEY_PROFILE_PID+" FROM "+DATABASE_PROFILE_NAME+" WHERE "+KEY_PROFILE_ROWID+" = ?", selectionArgs);
	}
	/**
	 * Returns the whole profile row already moved to its first record; the caller closes it.
	 */
	public Cursor editProfileInfo(long rowId) {
		String[] selectionArgs = { String.valueOf(rowId) };
		Cursor c= mDb.rawQuery("SELECT * FROM "+DATABASE_PROFILE_NAME+" WHERE "+KEY_PROFILE_ROWID+" = ?", selectionArgs);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}
	/**
	 * Only the columns present in info change; rowId is the local _id.
	 */
	public void updateProfile(long rowId, ContentValues info) {
		mDb.update(DATABASE_PROFILE_NAME, info, KEY_PROFILE_ROWID + "="+rowId, null);
		mDb.close();
	}
	/**
	 * Index 0 of the list is the localized prompt, so list position n is the nth eCounties row in
	 * table order. Column 2 is name in the layout (_id, idcounty, name, code). The handle stays
	 * open.
	 */
	public List<String> getAllCounties() {
		List<String> labels = new ArrayList<String>();
		labels.add(mCtx.getResources().getText(R.string.selectCounty) + "");
		String selectQuery = "SELECT  * FROM "+DATABASE_COUNTIES_NAME;
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				labels.add(cursor.getString(2));
			} while (cursor.moveToNext());
		}  
		cursor.close();
		return labels;
	}
	/**
	 * Same layout as counties: the prompt first, then column 2, the name, of each row.
	 * getCountryID turns a chosen name back into idcountry.
	 */
	public List<String> getAllCountries() {
		List<String> labels = new ArrayList<String>();
		labels.add(mCtx.getResources().getText(R.string.selectCountry) + "");
		String selectQuery = "SELECT  * FROM "+DATABASE_COUNTRIES_NAME;
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				labels.add(cursor.getString(2));
			} while (cursor.moveToNext());
		}  
		cursor.close();
		return labels;
	}
	/**
	 * Each entry pairs the local _id from column 0 with a label. The positions follow the
	 * eProfiles CREATE order (2 pType, 3 firstName, 4 lastName, 5 companyName), so reordering
	 * columns there changes these labels.
	 */
	public List<ProfilesObject> getAllProfiles() {
		List<ProfilesObject> labels = new ArrayList<ProfilesObject>();
		labels.add(new ProfilesObject("-1", mCtx.getResources().getText(R.string.selectprofile) + ""));
		String selectQuery = "SELECT  * FROM "+DATABASE_PROFILE_NAME;
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				// Type 0 is a company profile, otherwise first and last name are shown
				if (cursor.getInt(2)==0)
					labels.add(new ProfilesObject(cursor.getString(0), cursor.getString(5)));
				else{
					labels.add(new ProfilesObject(cursor.getString(0), cursor.getString(3) + " " + cursor.getString(4)));
				}
			} while (cursor.moveToNext());
		}  
		cursor.close();
		mDb.close();
		return labels;
	}
	/**
	 * Column 5 is plateNo. With no vehicles the list holds two entries, the select prompt and a
	 * no-vehicles notice, and both have id "-1".
	 */
	public List<VehiclesObject> getAllVehicles() {
		List<VehiclesObject> labels = new ArrayList<VehiclesObject>();
		String selectQuery = "SELECT  * FROM "+DATABASE_VEHICLES_NAME;
		labels.add(new VehiclesObject("-1", mCtx.getResources().getText(R.string.selectvehicle) + ""));
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor!= null && cursor.getCount()>0){
			if (cursor.moveToFirst()) {
				do {
					labels.add(new VehiclesObject(cursor.getString(0), cursor.getString(5)));
				} while (cursor.moveToNext());
			}
		}
		else{
			labels.add(new VehiclesObject("-1", mCtx.getResources().getText(R.string.noVehicles) + ""));
		}
		cursor.close();
		mDb.close();    
		return labels;
	}
	/**
	 * Ids are local _id values, not categID; getCategoryID converts a chosen id into the categID
	 * that vehicles and getCategoryDisplay use.
	 */
	public List<CategoriesObject> getAllCategories() {
		List<CategoriesObject> labels = new ArrayList<CategoriesObject>();
		labels.add(new CategoriesObject("-1", mCtx.getResources().getText(R.string.selectcategory) + ""));
		String selectQuery = "SELECT  * FROM "+DATABASE_CATEGORIES;
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				if ("ro".equals(Locale.getDefault().getLanguage()))
					labels.add(new CategoriesObject(cursor.getString(0), cursor.getString(cursor.getColumnIndex(KEY_CATEGORIES_NAME_RO))));
				else
					labels.add(new CategoriesObject(cursor.getString(0), cursor.getString(cursor.getColumnIndex(KEY_CATEGORIES_NAME_EN))));
			} while (cursor.moveToNext());
		}
		cursor.close();
		mDb.close();
		return labels;
	}
	/**
	 * Each label is the name followed by the code in brackets: a row with name X and code AB reads
	 * "X (AB)". Ids are local _id values, and getCountryIDS maps them to idcountry.
	 */
	public List<CountriesObject> getVehicleCountries() {
		List<CountriesObject> labels = new ArrayList<CountriesObject>();
		labels.add(new CountriesObject("-1", mCtx.getResources().getText(R.string.selectregistrationcountry) + ""));
		String selectQuery = "SELECT  * FROM "+DATABASE_COUNTRIES_NAME;
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				labels.add(new CountriesObject(cursor.getString(0), cursor.getString(2) + " ("+cursor.getString(3)+")"));
			} while (cursor.moveToNext());
		}  
		cursor.close();
		mDb.close();
		return labels;
	}
	/**
	 * Category is matched against prices.vehicleID, and only rows active in both ePrices and
	 * eValabilitati are kept. GROUP BY valabilityID leaves one price row per validity period,
	 * ordered by value and then by time unit.
	 */
	public List<PeriodsObject> getCategoryPeriods(int Category, float ExchangeRate){
		List<PeriodsObject> labels = new ArrayList<PeriodsObject>();

		// Periods with a time unit of 12 are collected here and appended after the others
		HashMap<Integer, String>bigger = new HashMap<Integer, String>();
		labels.add(new PeriodsObject("-1", mCtx.getResources().getText(R.string.selectperiod) + ""));

		String selectQuery = "SELECT  t1.*, t2.* FROM "+
				DATABASE_PRICES+" as t1 LEFT JOIN " +
				DATABASE_VALABILITIES+" as t2 ON t1."+KEY_PRICES_VALABILITY_ID+" = t2."+KEY_VALABILITY_ID+" "
				+ "WHERE t2."+KEY_VALABILITY_ACTIVE+" = 1 AND t1."+KEY_PRICES_VEHICLE_ID+" = "+Category+" AND t1."+KEY_PRICES_ACTIVE+" = 1 GROUP BY "+
				"t1."+KEY_PRICES_VALABILITY_ID+" "+
				"ORDER BY "+
				"t1."+KEY_PRICES_VALUE+", " +
				"t2."+KEY_VALABILITY_TIME_UNIT+" "
				+ "ASC";

		Cursor cursor = mDb.rawQuery(selectQuery, null);
		// Column 0 is t1._id, the price row id, because t1.* comes first. getPriceLei,
		// getFlagActive, getPriceID and getPeriodName take that id back.
		if (cursor.moveToFirst()) {
			do {
				Integer timeUnit = cursor.getInt(cursor.getColumnIndex(KEY_VALABILITY_TIME_UNIT));
				DecimalFormat form = new DecimalFormat("0.00");
				// Each label shows the converted amount and then the raw price. For example, value
				// 3.5 with ExchangeRate 4.9 formats to 17.15 and reads "description - 17.15 lei
				// (3.5 currency)". DecimalFormat follows the default locale, so the separator may
				// be a comma.
				String sum = form.format(cursor.getFloat(cursor.getColumnIndex(KEY_PRICES_VALUE)) * ExchangeRate);
				if(timeUnit.equals(12)){
					if ("ro".equals(Locale.getDefault().getLanguage()))
						bigger.put(cursor.getInt(0),
								cursor.getString(cursor.getColumnIndex(KEY_VALABILITY_DESCRIPTION_RO)) + " - "+ 
										sum+" lei ("+cursor.getString(cursor.getColumnIndex(KEY_PRICES_VALUE))+" "+cursor.getString(cursor.getColumnIndex(KEY_PRICES_CURRENCY))+")");
					else
						bigger.put(cursor.getInt(0), 
								cursor.getString(cursor.getColumnIndex(KEY_VALABILITY_DESCRIPTION_EN)) + " - "+ 
										sum+" lei ("+cursor.getString(cursor.getColumnIndex(KEY_PRICES_VALUE))+" "+cursor.getString(cursor.getColumnIndex(KEY_PRICES_CURRENCY))+")");
				}
				else{
					if ("ro".equals(Locale.getDefault().getLanguage()))
						labels.add(new PeriodsObject(cursor.getString(0), 
								cursor.getString(cursor.getColumnIndex(KEY_VALABILITY_DESCRIPTION_RO)) + " - "+ 
										sum+" lei ("+cursor.getString(cursor.getColumnIndex(KEY_PRICES_VALUE))+" "+cursor.getString(cursor.getColumnIndex(KEY_PRICES_CURRENCY))+")"));
					else
						labels.add(new PeriodsObject(cursor.getString(0), 
								cursor.getString(cursor.getColumnIndex(KEY_VALABILITY_DESCRIPTION_EN)) + " - "+ 
										sum+" lei ("+cursor.getString(cursor.getColumnIndex(KEY_PRICES_VALUE))+" "+cursor.getString(cursor.getColumnIndex(KEY_PRICES_CURRENCY))+")"));
				}
			} while (cursor.moveToNext());
		}  
		cursor.close();
		mDb.close();    

		// HashMap iteration order is unspecified. The 12-unit entries therefore come after all the
		// others, but not in the query's price order among themselves.
		if(bigger.size()>0){
			Set<Integer>references_bigger = bigger.keySet();
			Iterator<Integer> itb = references_bigger.iterator();
			while (itb.hasNext()) {
				Integer keyb = itb.next();
				String valueb = bigger.get(keyb);
				labels.add(new PeriodsObject(String.valueOf(keyb), valueb));
			}
			return labels;
		}
		else{
			return labels;
		}
	}
	/**
	 * Takes the EUR rate from eValute. With several EUR rows the last one read wins, and with none
	 * the rate stays 0, giving "0.00". pId is a price row _id from getCategoryPeriods, and an id
	 * that does not exist returns null. The formatting matches getCategoryPeriods, so the same
	 * amount appears in both.
	 */
	public String getPriceLei(String pId) {
		float exchange = 0;
		String selectQuery = "SELECT "+KEY_VALUTE_VALORE+" FROM "+DATABASE_EXCHANGE+" WHERE "
				+ KEY_VALUTE_NAME+" = 'EUR' ";

		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				exchange = cursor.getFloat(0);
			} while (cursor.moveToNext());
		}  
		cursor.close();

		String sum = null;
		String[] selectionArgs = { pId };
		Cursor cursor2 = mDb.rawQuery("SELECT "+KEY_PRICES_VALUE+" FROM "+DATABASE_PRICES+" WHERE _id = ?", selectionArgs);
		if (cursor2.moveToFirst()) {
			do {
				DecimalFormat form = new DecimalFormat("0.00");
				sum = form.format(cursor2.getFloat(cursor2.getColumnIndex(KEY_PRICES_VALUE))*exchange);

			} while (cursor2.moveToNext());

		}
		cursor2.close();
		mDb.close();
		return sum;
	}
	/**
	 * Same EUR lookup as getPriceLei, returned raw for passing to getCategoryPeriods as
	 * ExchangeRate; it is 0 when no EUR row exists. It closes the handle, so open() is needed
	 * before getCategoryPeriods.
	 */
	public float getCurrentExchange(){
		float exchange = 0;
		String selectQuery = "SELECT "+KEY_VALUTE_VALORE+" FROM "+DATABASE_EXCHANGE+" WHERE "
				+ KEY_VALUTE_NAME+" = 'EUR' ";

		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				exchange = cursor.getFloat(0);
			} while (cursor.moveToNext());
		}  
		cursor.close();
		mDb.close();

		return exchange;
	}
	/**
	 * Returns the vehicle row moved to its first record for the caller to read and close, or null
	 * when no row has that _id. An empty cursor is closed here.
	 */
	public Cursor getVehicleData(String id) {

		String[] selectionArgs = { id };
		String selectQuery = "SELECT * FROM "+DATABASE_VEHICLES_NAME+" WHERE _id =  ?";

		Cursor cursor = mDb.rawQuery(selectQuery, selectionArgs);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				return cursor;
			}
		}
		else{
			return null;
		}
		cursor.close();
		return null;
	}
	/**
	 * Reads flagRequired of the validity period linked to price row periodID. The result is null
	 * when no price row matches, true when the value reads as "1" and false otherwise; with
	 * several rows the last one decides.
	 */
	public Boolean getFlagActive(int periodID){ 
		Boolean flagActiv = null;
		String selectQuery = "SELECT t2."+KEY_VALABILITY_REQUIRED+" FROM "+
				DATABASE_PRICES+" as t1 LEFT JOIN " +
				DATABASE_VALABILITIES+" as t2 ON t1."+KEY_PRICES_VALABILITY_ID+" =  t2."+KEY_VALABILITY_ID+" WHERE t1._id = '"+periodID+"'";
		Cursor cursor = mDb.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				flagActiv = cursor.getString(0).equals("1");
			} while (cursor.moveToNext());
		}  
		cursor.close();
		mDb.close();
		return flagActiv;
	}
	/**
	 * Maps a local category _id to its categID, or null when absent.
	 */
	public String getCategoryID(String cID){
		String categoryID = null;
		String[] selectionArgs = { cID };
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_CATEGORIES_ID+" FROM "+DATABASE_CATEGORIES+" WHERE "+KEY_CATEGORIES_ROWID+" = ?", selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				categoryID = cursor.getString(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		mDb.close();
		return categoryID;
	}
	/**
	 * Maps a price row _id, the id carried by the period list, to its pID column; null when
	 * absent.
	 */
	public String getPriceID(String pID){
		String priceID = null;
		String[] selectionArgs = { pID };
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_PRICES_ID+" FROM "+DATABASE_PRICES+" WHERE _id = ?", selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				priceID = cursor.getString(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		mDb.close();
		return priceID;
	}
	/**
	 * Returns a map with keys "value" (the price as text) and "name" (the localized period
	 * description) for one price row. It is empty when the id does not exist, and the handle stays
	 * open.
	 */
	public HashMap<String,String> getPeriodName(String pID){
		HashMap<String,String> Data = new HashMap<String, String>();
		Cursor cursor;
		String[] selectionArgs = { pID };
		if ("ro".equals(Locale.getDefault().getLanguage()))
			cursor = mDb.rawQuery("SELECT  t1."+KEY_PRICES_VALUE+", t2."+KEY_VALABILITY_DESCRIPTION_RO+" FROM "+
					DATABASE_PRICES+" as t1 LEFT JOIN " +
					DATABASE_VALABILITIES+" as t2 ON t1."+KEY_PRICES_VALABILITY_ID+" = t2."+KEY_VALABILITY_ID+" "+
					"WHERE t1._id = ?",selectionArgs);
		else
			cursor = mDb.rawQuery("SELECT  t1."+KEY_PRICES_VALUE+", t2."+KEY_VALABILITY_DESCRIPTION_EN+" FROM "+
					DATABASE_PRICES+" as t1 LEFT JOIN " +
					DATABASE_VALABILITIES+" as t2 ON t1."+KEY_PRICES_VALABILITY_ID+" = t2."+KEY_VALABILITY_ID+" "+
					"WHERE t1._id = ?",selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				Data.put("value", cursor.getString(0));
				Data.put("name", cursor.getString(1));
			} while (cursor.moveToNext());

		}
		cursor.close();
		return Data;
	}
	/**
	 * Maps a local country _id to idcountry, or null when absent.
	 */
	public String getCountryIDS(String cID){
		String countryID = null;
		String[] selectionArgs = { cID };
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_COUNTRIES_CID+" FROM "+DATABASE_COUNTRIES_NAME+" WHERE "+KEY_COUNTRIES_ID+" = ?", selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				countryID = cursor.getString(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		mDb.close();
		return countryID;
	}
	/**
	 * Maps a local profile _id to pID, or null when absent.
	 */
	public String getProfileIDS(String pID){
		String profileID = null;
		String[] selectionArgs = { pID };
		Cursor cursor = mDb.rawQuery("SELECT "+KEY_PROFILE_PID+" FROM "+DATABASE_PROFILE_NAME+" WHERE "+KEY_PROFILE_ROWID+" = ?", selectionArgs);
		if (cursor.moveToFirst()) {
			do {
				profileID = cursor.getString(0);
			} while (cursor.moveToNext());

		}
		cursor.close();
		mDb.close();
		return profileID;
	}
	/**
	 * Exact name match. The cursor holds idcountry values and is not positioned; the caller moves
	 * and closes it. getCountyID works the same way for counties.
	 */
	public Cursor getCountryID(String countryName) {
		String[] selectionArgs = { countryName };
		return mDb.rawQuery("SELECT idcountry FROM "+DATABASE_COUNTRIES_NAME+" WHERE "+KEY_COUNTRIES_NAME+" = ?", selectionArgs);
	}
	public Cursor getCountyID(String countyName) {
		String[] selectionArgs = { countyName };
		return mDb.rawQuery("SELECT "+KEY_COUNTIES_CID+" FROM "+DATABASE_COUNTIES_NAME+" WHERE "+KEY_COUNTIES_NAME+" = ?", selectionArgs);
	}

	/**
	 * Looks up by categID, not local _id, so it takes the value getCategoryID returns or a
	 * vehicle's categoryID. Returns an empty map when nothing matches.
	 */
	public HashMap<String, String> getCategoryDisplay(String id) {
		
		
		HashMap<String,String> Data = new HashMap<String, String>();
		Cursor cursor;
		String[] selectionArgs = { id };
		if ("ro".equals(Locale.getDefault().getLanguage()))
			cursor = mDb.rawQuery("SELECT "+
					KEY_CATEGORIES_NAME_RO+", "+
					KEY_CATEGORIES_DESCRIPTION_RO+
					" FROM "+
					DATABASE_CATEGORIES+
					" WHERE "+KEY_CATEGORIES_ID+
					" = ?",selectionArgs);
		else
			cursor = mDb.rawQuery("SELECT "+
					KEY_CATEGORIES_NAME_EN +", "+ 
					KEY_CATEGORIES_DESCRIPTION_EN + 
					" FROM "+
					DATABASE_CATEGORIES+
					" WHERE "+KEY_CATEGORIES_ID+
					" = ?",selectionArgs);
		if (cursor != null){
			if (cursor.moveToFirst()) {
				Data.put("name", cursor.getString(0));
				Data.put("description", cursor.getString(1));
			}
		}
		cursor.close();
		return Data;
	}

	/**
	 * Looks up by idcountry, such as a vehicle's country column. Returns a map with keys name and
	 * code, or an empty map on no match.
	 */
	public HashMap<String, String> getCountryDisplay(String id) {
		HashMap<String,String> Data = new HashMap<String, String>();
		String[] selectionArgs = { id };
		Cursor cursor = mDb.rawQuery("SELECT "+
				KEY_COUNTRIES_NAME + ", " +
				KEY_COUNTRIES_CODE + 
				" FROM "+
				DATABASE_COUNTRIES_NAME+
				" WHERE "+KEY_COUNTRIES_CID+
				" = ?",selectionArgs);

		if (cursor != null){
			if (cursor.moveToFirst()) {
				Data.put("name", cursor.getString(0));
				Data.put("code", cursor.getString(1));
			}
		}
		cursor.close();
		return Data;
	}

	/**
	 * open() reaches this helper through getWritableDatabase, which runs onCreate for a new file
	 * and onUpgrade when the stored version is below DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(TABLE_LOGIN_CREATE);
			db.execSQL(TABLE_PROFILES_CREATE);
			db.execSQL(TABLE_ORDERS_CREATE);
			db.execSQL(TABLE_VEHICLES_CREATE);
			db.execSQL(TABLE_COUNTRIES_CREATE);
			db.execSQL(TABLE_COUNTIES_CREATE);
			db.execSQL(TABLE_CATEGORIES);
			db.execSQL(TABLE_VALUTE);
			db.execSQL(TABLE_VALABILITIES);
			db.execSQL(TABLE_PRICES);
			db.execSQL(TABLE_VALID);
			// Seeds eValid with row _id 1, so fetchValidTo and fetchValidID find a row and
			// updateValid has a row to change.
			db.execSQL("INSERT INTO "+DATABASE_VALID_THRU+" ("+KEY_LOGIN_ROWID+", "+KEY_VALID_THRU_DATE+") VALUES ('1','01/01/1970')");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// A version bump empties profiles, prices and orders by creating them again. The other
			// tables keep their rows.
			if (oldVersion < newVersion) {
				db.execSQL("DROP TABLE IF EXISTS "+DATABASE_PROFILE_NAME + ";");
				db.execSQL("DROP TABLE IF EXISTS "+DATABASE_PRICES + ";");
				db.execSQL("DROP TABLE IF EXISTS "+DATABASE_ORDERS_NAME + ";");
				// The tables are dropped before being created again, since CREATE TABLE fails on a
				// name that still exists.
				db.execSQL(TABLE_PROFILES_CREATE);
				db.execSQL(TABLE_PRICES);
				db.execSQL(TABLE_ORDERS_CREATE);
			}

		}
	}
}
