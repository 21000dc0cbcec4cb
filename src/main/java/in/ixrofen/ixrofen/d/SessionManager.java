/*
 * Persists the login, SMS-wait, coupon and permission flags plus basic profile strings in one
 * private SharedPreferences file. The constructor opens the file and a single Editor that every
 * setter reuses. Each setter stages its values and calls commit, which writes synchronously. The
 * getters read straight from the preferences, falling back to false or null.
 */
package in.ixrofen.ixrofen.d;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public class SessionManager {

    SharedPreferences pref;

    // Editor for Shared preferences
    SharedPreferences.Editor editor;

    // Context
    Context _context;

    // Shared pref mode
    int PRIVATE_MODE = 0;

    // Shared preferences file name
    private static final String PREF_NAME = "GenesisPoweronics";

    private static final String IS_LOGIN = "isLoggedIn";

    private static final String IS_WAITING_FOR_SMS = "IsWaitingForSms";

    private static final String IS_COUPON_APPLIED = "isCouponApplied";

    private static final String IS_ALREADY_PERMISSION_GRANTED = "isAlreadyPermissionGranted";

    public static final String KEY_UID = "uid";
    public static final String KEY_NAME = "name";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_MOBILE = "mobile";
    public static final String KEY_COUPON_ID = "coupon_id";

    // Constructor
    public SessionManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void markPermissionGranted() {
        editor.putBoolean(IS_ALREADY_PERMISSION_GRANTED, true);

        // commit changes
        editor.commit();
    }

    /**
     * Sets the applied flag and the coupon id in the same commit, so the two are written together.
     */
    public void saveCoupon(String coupon_id) {
        editor.putBoolean(IS_COUPON_APPLIED, true);
        editor.putString(KEY_COUPON_ID, coupon_id);

        // commit changes
        editor.commit();
    }

    /**
     * Clears the flag and removes the id together; getCouponDetails then maps coupon_id to null.
     */
    public void clearCoupon() {
        editor.putBoolean(IS_COUPON_APPLIED, false);
        editor.remove(KEY_COUPON_ID);

        // commit changes
        editor.commit();
    }

    /**
     * Stores the profile strings and sets the login flag in a single commit.
     */
    public void createLoginSession(String uid, String name, String mobile, String email){
        // Storing login value as TRUE
        editor.putString(KEY_UID, uid);
        editor.putString(KEY_NAME, name);
        editor.putString(KEY_MOBILE, mobile);
        editor.putString(KEY_EMAIL, email);

        editor.putBoolean(IS_LOGIN, true);

        // commit changes
        editor.commit();
    }

    public void setWaitingForSms(boolean value){
        editor.putBoolean(IS_WAITING_FOR_SMS, value);
        // commit changes
        editor.commit();
    }

    /**
     * Changes only the login flag; the profile strings written by createLoginSession stay stored.
     */
    public void setLoggedIn(boolean value){
        editor.putBoolean(IS_LOGIN, value);
        // commit changes
        editor.commit();
    }

    public boolean isCouponApplied(){
        return pref.getBoolean(IS_COUPON_APPLIED, false);
    }

    /**
     * Get stored session data
     * */
    public boolean isLoggedIn(){
        return pref.getBoolean(IS_LOGIN, false);
    }

    public boolean isPermissionGranted(){
        return pref.getBoolean(IS_ALREADY_PERMISSION_GRANTED, false);
    }

    /**
     * Returns a new single-entry map whose value is null when no coupon was saved or after
     * clearCoupon.
     */
    public HashMap<String, String> getCouponDetails(){
        HashMap<String, String> Coupon = new HashMap<String, String>();
        Coupon.put(KEY_COUPON_ID, pref.getString(KEY_COUPON_ID, null));

        return Coupon;
    }

}
