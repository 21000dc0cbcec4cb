/*
 * Local SQLite store for the signed-in user's profile, the current order and the products attached
 * to that order. The schema has three tables, user, orders and products. onCreate creates them,
 * and any change of version drops and rebuilds them. Each write method opens the writable
 * database, fills ContentValues and closes the connection itself. The single-row readers getUser
 * and getOrder map columns by position into string maps, while getProducts builds Product objects
 * by column name. Orders and their products are linked only by the shared order_id text, and
 * deleteOrders clears both tables together.
 */
package in.ixrofen.ixrofen.d;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.ixrofen.ixrofen.model.Product;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Owns schema creation and all row access; every public method opens its own database handle, so
 * callers only need to construct it with a Context.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    // LogCat tag
    private static final String TAG = DatabaseHelper.class.getSimpleName();

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "porsche";

    // Table Names
    private static final String TABLE_ORDERS = "orders";
    private static final String TABLE_PRODUCTS = "products";
    private static final String TABLE_USER = "user";

    // User Column names
    private static final String KEY_ID = "id";
    /**
     * Column order in CREATE_TABLE_USER (id, uid, name, email, mobile, city, zip, address, state)
     * is what getUser's positional cursor indexes 0 to 8 rely on; reordering the schema would
     * shift those mappings.
     */
    private static final String KEY_UID = "uid";
    private static final String KEY_NAME  = "name";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_CITY = "city";
    private static final String KEY_ZIP = "zip";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_STATE = "state";

    // Orders Table - column names
    private static final String KEY_ORDER_ID = "order_id";
    /**
     * CREATE_TABLE_ORDERS places these columns after id and order_id in this order, ending with
     * created_datetime at index 7, which getOrder reads by position.
     */
    private static final String KEY_FROM_DATE = "from_datetime";
    private static final String KEY_TO_DATE  = "to_datetime";
    private static final String KEY_PP_ID = "pp_id";
    private static final String KEY_ORDER_TYPE = "order_type";
    private static final String KEY_TERMS = "terms";

    // Products Table - column names
    private static final String KEY_PROD_ID = "prod_id";
    /**
     * Products rows also carry order_id, which is their only link back to an orders row; the
     * schema declares no foreign key.
     */
    private static final String KEY_PROD_TYPE  = "prod_type";

    // Computed column names
    private static final String KEY_CREATED_AT = "created_datetime";

    // Create user Table
    private static final String CREATE_TABLE_USER = "CREATE TABLE "
            + TABLE_USER + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_UID
            + " TEXT," + KEY_NAME + " TEXT," + KEY_EMAIL
            + " TEXT," + KEY_MOBILE
            + " TEXT," + KEY_CITY
            + " TEXT," + KEY_ZIP
            + " TEXT," + KEY_ADDRESS
            + " TEXT," + KEY_STATE
            + " TEXT" + ")";

    // Create table statements
    private static final String CREATE_TABLE_ORDERS = "CREATE TABLE "
            + TABLE_ORDERS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ORDER_ID
            + " TEXT," + KEY_FROM_DATE + " DATETIME," + KEY_TO_DATE
            + " DATETIME," + KEY_PP_ID
            + " TEXT," + KEY_ORDER_TYPE
            + " TEXT," + KEY_TERMS
            + " TEXT," + KEY_CREATED_AT
            + " DATETIME" + ")";

    // Create table statements
    private static final String CREATE_TABLE_PRODUCTS = "CREATE TABLE "
            + TABLE_PRODUCTS + "(" + KEY_ID + " INTEGER PRIMARY KEY," + KEY_ORDER_ID
            + " TEXT," + KEY_PROD_ID + " TEXT," + KEY_PROD_TYPE
            + " TEXT," + KEY_CREATED_AT
            + " DATETIME" + ")";

    /**
     * Passes version 1 to SQLiteOpenHelper; raising DATABASE_VERSION triggers onUpgrade, which
     * discards all stored rows.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Timestamp for the created_datetime columns in local time as yyyy-MM-dd HH:mm:ss, so 2:05:09
     * pm gives a time part of 14:05:09; a new formatter is built on each call.
     */
    private String currentDateTime(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return formatter.format(new Date());
    }

    // Update
    public int updateOrderTerms(String terms, String orderID ) {
        // Sets terms on every orders row whose order_id equals orderID and returns how many rows
        // changed, 0 when none match; insertOrder starts terms at "0".
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TERMS, terms);

        // updating row
        return db.update(TABLE_ORDERS, values, KEY_ORDER_ID + " = ?",
                new String[]{String.valueOf(orderID)});
    }

    // Update
    public int updateUser(String id, String name, String email, String address, String mobile, String zip) {
        // Updates the profile fields of the user row with this id and returns the changed-row
        // count; city and state keep the values written by insertUser.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);
        values.put(KEY_MOBILE, mobile);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_ZIP, zip);

        // updating row
        return db.update(TABLE_USER, values, KEY_ID + " = ?",
                new String[]{String.valueOf(id)});
    }

    // Fetch order details
    public HashMap<String, String> getOrder(){
        HashMap<String, String> order = new HashMap<String, String>();
        // Reads all orders but maps only the first row; an empty table yields an empty map, not
        // null.
        String selectQuery = "SELECT  * FROM " + TABLE_ORDERS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        cursor.moveToFirst();
        // The result of moveToFirst is ignored, so this row count is what guards the positional
        // reads below.
        if (cursor.getCount() > 0) {
            order.put(KEY_ORDER_ID, cursor.getString(1));
            // The dates are stored under the keys from_date and to_date rather than the column
            // names, so callers must look them up by these strings.
            order.put("from_date", cursor.getString(2));
            order.put("to_date", cursor.getString(3));
            order.put(KEY_PP_ID, cursor.getString(4));
            order.put(KEY_ORDER_TYPE, cursor.getString(5));
            order.put(KEY_TERMS, cursor.getString(6));
            order.put(KEY_CREATED_AT, cursor.getString(7));
        }

        cursor.close();
        db.close();
        // return order
        Log.d(TAG, "Fetching order from Sqlite: " + order.toString());

        return order;
    }

    /**
     * this method is to insert product
     */

    public void insertProduct(String orderID, String prodID, String prodType){
        // Get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        // created_datetime is stamped here because the schema gives that column no default.
        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderID);
        values.put(KEY_PROD_ID, prodID);
        values.put(KEY_PROD_TYPE, prodType);
        values.put(KEY_CREATED_AT, currentDateTime());

        // insert returns the new row id, or -1 if the row could not be written; the result is only
        // logged.
        long id = db.insert(TABLE_PRODUCTS, null, values);
        db.close();

        Log.d(TAG, "Product inserted into sqlite Product ID: " + id+"and Order ID:"+orderID);

    }

    /**
     * this method is to insert order
     */

    public void insertOrder(String orderID, String fromDateTime, String toDateTime, String ppID,
                            String orderType){
        // Get writable database
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_ORDER_ID, orderID);
        values.put(KEY_FROM_DATE, fromDateTime);
        values.put(KEY_TO_DATE, toDateTime);
        values.put(KEY_PP_ID, ppID);
        // New orders start with terms "0" until updateOrderTerms replaces it.
        values.put(KEY_TERMS, "0");
        values.put(KEY_ORDER_TYPE, orderType);
        values.put(KEY_CREATED_AT, currentDateTime());

        // Earlier orders are not removed here, so getOrder keeps returning whichever row the query
        // lists first until deleteOrders empties the table.
        long id = db.insert(TABLE_ORDERS, null, values);
        db.close();

        Log.d(TAG, "New Order inserted into sqlite: " + id+"and Order ID:"+orderID);

    }

    /**
     * Storing user details in database
     * */
    public void insertUser(String uid, String name, String mobile, String email,
                           String address, String city, String state, String zip) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        // Adds a row without clearing earlier ones; getUser reads only the first row, so an
        // earlier profile stays the one returned until deleteUser empties the table.
        values.put(KEY_UID, uid);
        values.put(KEY_NAME, name);
        values.put(KEY_EMAIL, email);
        values.put(KEY_MOBILE, mobile);
        values.put(KEY_ADDRESS, address);
        values.put(KEY_CITY, city);
        values.put(KEY_STATE, state);
        values.put(KEY_ZIP, zip);


        // Inserting Row
        long id = db.insert(TABLE_USER, null, values);
        db.close(); // Closing database connection

        Log.d(TAG, "New user inserted into sqlite: " + id);
    }

    /**
     * Getting products
     * */
    public List<Product> getProducts(){
        List<Product> products = new ArrayList<>();
        // Unlike the single-row readers, this walks every products row across all orders.
        String selectQuery = "SELECT  * FROM " + TABLE_PRODUCTS;

        Log.e("SQLiteHandler", selectQuery);

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeds, so an empty table returns an
            // empty list.
            do {
                Product product = new Product();

                // Columns are looked up by name here, so this loop does not depend on column
                // order; order_id and created_datetime are not copied into Product.
                product.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID)));
                product.setProductId(cursor.getString(cursor.getColumnIndex(KEY_PROD_ID)));
                product.setProductType(cursor.getString(cursor.getColumnIndex(KEY_PROD_TYPE)));

                products.add(product);
            } while (cursor.moveToNext());
        }
        // Only the cursor is closed here; the database handle stays open.
        cursor.close();
        return products;
    }

    /**
     * Getting user data from database
     * */
    public HashMap<String, String> getUser() {
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // With no user row the map stays empty, so lookups such as get("uid") return null.
        if (cursor.getCount() > 0) {
            // The id comes back as text; updateUser takes it as a String for its id = ? match.
            user.put(KEY_ID, cursor.getString(0));
            user.put(KEY_UID, cursor.getString(1));
            user.put(KEY_NAME, cursor.getString(2));
            user.put(KEY_EMAIL, cursor.getString(3));
            user.put(KEY_MOBILE, cursor.getString(4));
            user.put(KEY_CITY, cursor.getString(5));
            user.put(KEY_ZIP, cursor.getString(6));
            user.put(KEY_ADDRESS, cursor.getString(7));
            user.put(KEY_STATE, cursor.getString(8));
        }
        cursor.close();
        db.close();
        // return user
        Log.d(TAG, "Fetching user from Sqlite: " + user.toString());

        return user;
    }


    /**
     * Delete all user rows
     * */
    public void deleteUser() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();

        Log.d(TAG, "Deleted all user info from sqlite");
    }

    /**
     * Delete All Order
     */
    public void deleteOrders(){
        SQLiteDatabase db = this.getWritableDatabase();

        // Products are wiped together with the orders because they are tied to an order only
        // through order_id.
        db.delete(TABLE_ORDERS, null, null);
        db.delete(TABLE_PRODUCTS, null, null);
        db.close();

        Log.d(TAG, "Deleted Order from sqlite");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // Runs once, when the database file is first created.
        db.execSQL(CREATE_TABLE_USER);
        db.execSQL(CREATE_TABLE_ORDERS);
        db.execSQL(CREATE_TABLE_PRODUCTS);

        Log.d(TAG, "Database tables created");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        // All three tables are dropped before onCreate because CREATE TABLE fails on an existing
        // table; the stored user, orders and products are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ORDERS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PRODUCTS);

        // Create tables again
        onCreate(db);
    }

}
