/*
 * Shows a pending order before checkout and lets the user book it or pay online. onCreate reads
 * the saved order, the user profile and the cart products from the local database, then sends POST
 * requests through the shared request queue: one for the pickup point shown on the map, and one
 * for the item prices and the grand total. A coupon request is sent only when the user asks for
 * one. The price and coupon responses both write totalAmount, which the submit and pay handlers
 * then send to bookOrder. The pickup response and the map can arrive in either order, so
 * pickupPoint holds a response until onMapReady can draw it. Paying adds a 1.25% charge, books the
 * order, hands the billing fields to WebViewActivity and closes this screen.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.ProductAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;
import in.ixrofen.ixrofen.network.NetworkUtils;
import in.ixrofen.ixrofen.model.OrderItem;
import in.ixrofen.ixrofen.model.Product;
import in.ixrofen.ixrofen.utils.ParamUtils;
import in.ixrofen.ixrofen.payment.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that also receives the map-ready callback requested on the map fragment in onCreate.
 */
public class OrderDetails extends AppCompatActivity implements OnMapReadyCallback{
     /**
      * Grand total as a decimal string. It is null until the price response arrives, and the
      * server's discounted price replaces it when a coupon applies. The submit, pay and
      * apply-coupon handlers all read it.
      */
     String totalAmount;
    private ProductAdapter orderAdapter;
      /**
       * Local database holding the pending order, the user profile and the cart products; its
       * saved orders are deleted once the server confirms a booking.
       */
      private DatabaseHelper sessionManager;
     private static final String TAG = OrderDetails.class.getSimpleName();
    private Toolbar toolbar;
    private TextView toolNameText;
     LinearLayout termsLink,couponLayout,couponAppliedLayout;
      TextView fromDateText,toDateText,hoursText,applyCouponButton;
    private TextView grandTotalText;
    private GoogleMap googleMap;
     /**
      * productIds and productTypes are comma-joined lists built in onCreate in the same loop, so
      * position i in each list refers to the same cart product.
      */
     private String orderId,userId,orderType,productIds,productTypes;
     private String fromDate,toDate,pickupPointId,createdDatetime,termsAccepted;
     private String userName,userMobile,userEmail,userAddress,userState,userCity;
     private List<Product> cartItems;
    ListView  orderListView;
    HashMap<String,String> orderParams;
    HashMap<String,String> userParams;
    private List<OrderItem> orderItems;
    private Animation slideAnimation;
    CheckBox termsCheckBox;
    Button submitButton,payNowButton;

    Bitmap markerBitmap;
    /**
     * Holds loc, name, address and type of a pickup point that arrived before the map was ready;
     * onMapReady draws it from here.
     */
    private String[] pickupPoint;
     /**
      * progressDialog is shared by the price, coupon and booking requests, so each new request
      * replaces the reference that the earlier listeners dismiss.
      */
     private ProgressDialog pickupProgressDialog,progressDialog;
      private SupportMapFragment mapFragment;

    private EditText couponCodeInput;
      private TextView couponCodeText,discountAmountText;
    /**
     * Stores the id of an applied coupon; onCreate clears it and bookOrder reads it.
     */
    private SessionManager couponHelper;

    /**
     * Rounds amount to two decimals, shows it, queues the booking with that amount, then opens
     * WebViewActivity with the order and billing extras and finishes. Example: 1012.5 gives
     * Math.round(101250.0) = 101250, and 101250 / 100.0 = 1012.5; 1000.127 gives 100013 / 100.0 =
     * 1000.13. bookOrder only queues its request, so its response is handled asynchronously.
     */
    public void startPayment(double amount){
        // This local shadows the field, so the field keeps the total from before the charge was
        // added.
        String totalAmount=String.valueOf(Math.round(amount*100)/100.0);
                grandTotalText.setText(totalAmount);
                bookOrder(orderId,userId,pickupPointId,fromDate,toDate,orderType,totalAmount,productIds,productTypes);
                Intent intent = new Intent(OrderDetails.this, WebViewActivity.class);
                intent.putExtra("access_code", ParamUtils.nullToEmpty("YOUR_ACCESS_CODE").toString().trim());
                intent.putExtra("merchant_id",ParamUtils.nullToEmpty("YOUR_MERCHANT_ID").toString().trim());
                // order_id and amount carry the same values just sent to bookOrder, so the payment
                // screen and the booking refer to one order and one total.
                intent.putExtra("order_id",ParamUtils.nullToEmpty(orderId).toString().trim());
                intent.putExtra("currency",ParamUtils.nullToEmpty("INR").toString().trim());
                intent.putExtra("amount",ParamUtils.nullToEmpty(totalAmount).toString().trim());
                intent.putExtra("billing_name",ParamUtils.nullToEmpty(userName).toString().trim());
                intent.putExtra("billing_tel",ParamUtils.nullToEmpty(userMobile).toString().trim());
                intent.putExtra("billing_email",ParamUtils.nullToEmpty(userEmail).toString().trim());
                intent.putExtra("billing_address",ParamUtils.nullToEmpty(userAddress).toString().trim());
                intent.putExtra("billing_city",ParamUtils.nullToEmpty(userCity).toString().trim());
                intent.putExtra("billing_state",ParamUtils.nullToEmpty("Telangana").toString().trim());
                intent.putExtra("billing_country",ParamUtils.nullToEmpty("India").toString().trim());
                intent.putExtra("redirect_url",ParamUtils.nullToEmpty("https://shop.example/paymentgateway/android/ccavResponseHandler.php").toString().trim());
                intent.putExtra("cancel_url", ParamUtils.nullToEmpty("https://shop.example/paymentgateway/android/ccavResponseHandler.php").toString().trim());
                intent.putExtra("rsa_key_url",ParamUtils.nullToEmpty("https://shop.example/paymentgateway/android/GetRSA.php").toString().trim());
                startActivity(intent);
                // finish removes this activity from the back stack, so leaving the payment screen
                // does not return here.
                finish();

    }

    /**
     * Runs once the map fragment has loaded. It stores the map, centres it on fixed coordinates at
     * zoom 10 and draws any pickup point parked earlier. Enabling the my-location layer needs the
     * location permission to be granted, otherwise the map call throws.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setMyLocationEnabled(true);
        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(17.3850,78.4867), 10));
        // Covers the case where the pickup response came first; when the map is first, the
        // response handler draws the marker directly instead.
        if (pickupPoint != null) addPickupMarker(pickupPoint[0], pickupPoint[1], pickupPoint[2], pickupPoint[3]);
    }

     /**
      * Posts ppid and reads only the first entry of the pickpoint array. It then either draws the
      * marker or parks it in pickupPoint, depending on whether onMapReady has run yet. Volley
      * delivers both listeners on the main thread, as is onMapReady, so the googleMap check and
      * the pickupPoint write cannot interleave with it.
      */
     public void loadPickupPoints(final String pickupPointId){
         pickupProgressDialog = new ProgressDialog(this);
         pickupProgressDialog.setMessage(getResources().getString(R.string.loading_pickup_points));
         // Not cancelable, so it stays up until one of the two listeners dismisses it.
         pickupProgressDialog.setCancelable(false);
         pickupProgressDialog.show();

         StringRequest strReq = new StringRequest(Request.Method.POST,
                 "http://shop.example/api/get_pickpoint.php", new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 Log.d(TAG, response.toString());
                 // Dismissed before parsing, so a JSON failure still clears the dialog.
                 if (pickupProgressDialog != null && pickupProgressDialog.isShowing()) {
                     pickupProgressDialog.dismiss();
                 }
                 if (response != null && response.length() != 0){

                     try {
                         JSONObject jObj = new JSONObject(response);

                         JSONArray orderArray = jObj.getJSONArray("pickpoint");
                         // Only index 0 is read. An empty array throws JSONException, which is
                         // only logged, and no marker appears.
                         JSONObject cartObj = orderArray.getJSONObject(0);
                         String id = cartObj.getString("id");
                         String name = cartObj.getString("name");
                         String address = cartObj.getString("address");
                         // loc is a "lat,lng" text that addPickupMarker splits and parses.
                         String loc= cartObj.getString("loc");
                         String type=cartObj.getString("type");
                         if (googleMap != null) addPickupMarker(loc,name,address,type);
                         else pickupPoint = new String[]{loc,name,address,type};
                     } catch (JSONException e) {
                         e.printStackTrace();
                     }

                 } else {
                     Toast.makeText(OrderDetails.this,
                             getResources().getString(R.string.failed_connect_network),
                             Toast.LENGTH_SHORT).show();
                 }


             }
         }, new Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {
                 Log.e(TAG, "Error: " + error.getMessage());
                 if (pickupProgressDialog != null && pickupProgressDialog.isShowing()) {
                     pickupProgressDialog.dismiss();
                 }
                 Toast.makeText(getApplicationContext(),
                         error.getMessage(), Toast.LENGTH_SHORT).show();
             }
         }) {

             @Override
             protected Map<String, String> getParams() {
                 Map<String, String> params = new HashMap<String, String>();
                 params.put("ppid",pickupPointId);
                 Log.e(TAG, "Posting params: " + params.toString());
                 return params;
             }

         };

         // Adding request to request queue
         MyApplication.getInstance().addToRequestQueue(strReq);
     }
     /**
      * Sends the code, the current total and the user id. A reply with error "1" explains a
      * rejection through the exist, exceed_limit and expired flags. A reply with "0" carries the
      * discount, the new price and the coupon id. Those replace the shown total and totalAmount,
      * and the id is saved in couponHelper for bookOrder. Any other error value changes nothing
      * except the list refresh.
      */
     public void applyCoupon(final String couponCode, final String totalPrice, final String userId){


         progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getResources().getString(R.string.applying_coupons));
         progressDialog.setCancelable(false);
         progressDialog.show();

         StringRequest strReq = new StringRequest(Request.Method.POST,
                 "http://shop.example/api/apply_coupon.php", new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 Log.d(TAG, response.toString());
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 if (response != null && response.length() != 0){

                     try {
                         JSONObject jObj = new JSONObject(response);

                         String errorMsmg=jObj.getString("error");
                         // In this branch: exist not "1" means the code is unknown; exist "1" with
                         // exceed_limit not "0" means the use limit is reached; exceed_limit "0"
                         // with expired "1" means expired; exceed_limit "0" with expired not "1"
                         // shows no message.
                         if(errorMsmg.equals("1")){
                             //no coupon details found
                             String exists = jObj.getString("exist");
                             if(exists.equals("1")){
                                 String exceedLimit = jObj.getString("exceed_limit");
                                 if(exceedLimit.equals("0")){
                                     String isExpired = jObj.getString("expired");
                                     if(isExpired.equals("1")){
                                         Toast toast =Toast.makeText(OrderDetails.this, "This Coupon is Expired!", Toast.LENGTH_SHORT);
                                         toast.show();
                                     }
                                 }else{
                                  //exceeds limit no coupon apply

                                     Toast toast =Toast.makeText(OrderDetails.this, "Exeeds the Coupon Used Limit!", Toast.LENGTH_SHORT);
                                     toast.show();
                                 }
                             }else{
                                 Toast toast =Toast.makeText(OrderDetails.this, "This Coupon code is not Available!", Toast.LENGTH_SHORT);
                                 toast.show();
                             }
                         }else if(errorMsmg.equals("0")){
                             //valid coupon
                             //get coupon details
                             String couponDiscAmount=jObj.getString("disc_amount");
                             String couponTotalPrice = jObj.getString("new_price");
                             String couponId = jObj.getString("coupon_id");
                             // This local shadows the parameter, so the code shown is the one the
                             // server returned rather than the text typed.
                             String couponCode = jObj.getString("coupon_code");

                             // Swaps the coupon entry panel for the applied-coupon panel.
                             couponLayout.setVisibility(View.GONE);
                             couponAppliedLayout.setVisibility(View.VISIBLE);

                             // Saving the id is what makes bookOrder send it; otherwise the
                             // booking goes out with coupon_id "0".
                             couponHelper.saveCoupon(couponId);
                                 // Looked up on each successful apply rather than in onCreate.
                                 couponCodeText = (TextView) findViewById(R.id.coupon_code_txtview);
                                 discountAmountText = (TextView) findViewById(R.id.disc_amount_txtview);
                             //set Views data
                             couponCodeText.setText(couponCode);
                             discountAmountText.setText("-"+getResources().getString(R.string.rupee_symbol)+couponDiscAmount);
                             grandTotalText.setText(getResources().getString(R.string.rupee_symbol)+couponTotalPrice);
                            // The pay and submit handlers now use the discounted price, so the
                            // 1.25% charge is added to this value and not to the original total.
                            totalAmount=couponTotalPrice;
                         }

                     } catch (JSONException e) {
                         e.printStackTrace();
                     }
                     // Rebuilds the list adapter from orderItems, even after a parse failure.
                     refreshOrderList();
                 } else {
                     Toast.makeText(OrderDetails.this,
                             getResources().getString(R.string.failed_connect_network),
                             Toast.LENGTH_SHORT).show();
                 }


             }
         }, new Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {
                 Log.e(TAG, "Error: " + error.getMessage());
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 Toast.makeText(getApplicationContext(),
                         error.getMessage(), Toast.LENGTH_SHORT).show();
             }
         }) {

             @Override
             protected Map<String, String> getParams() {
                 Map<String, String> params = new HashMap<String, String>();
                 params.put("coupon_code",couponCode);
                 params.put("total_price",totalPrice);
                 params.put("u_id",userId);
                 Log.e(TAG, "Posting params: " + params.toString());
                 return params;
             }


         };

         // Adding request to request queue
         MyApplication.getInstance().addToRequestQueue(strReq);
     }
     /**
      * Posts the date range with the comma lists of ids and types. On error "0" it builds one
      * OrderItem per order entry, sums their total_rent into totalAmount, and shows the total and
      * the hours. orderItems is appended to, never cleared; onCreate calls this once.
      */
     public void loadPriceDetails(final String fromDatetime, final String toDatetime, final String ids,final String types){
         progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getResources().getString(R.string.loading_products));
         progressDialog.setCancelable(false);
         progressDialog.show();

         StringRequest strReq = new StringRequest(Request.Method.POST,
                 "http://shop.example/api/get_price_details.php", new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 Log.d(TAG, response.toString());
                 // Float sum. For example, total_rent values "250.5" and "749.5" give 1000.0,
                 // which is stored below as "1000.0".
                 float totalPrice=0.0f;
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 if (response != null && response.length() != 0){

                     try {
                         JSONObject jObj = new JSONObject(response);
                          String errorStr=jObj.getString("error");
                             // Any other error value leaves totalAmount unchanged, so it is still
                             // null on first load, and the pay handler then shows the network
                             // toast.
                             if(errorStr.equals("0")){
                                 //data available
                                 String hours = jObj.getString("hours");
                                 JSONArray orderArray = jObj.getJSONArray("order");
                                 //loop the cart items to display in cart list
                                 for (int i = 0; i < orderArray.length(); i++) {

                                     JSONObject cartObj = orderArray.getJSONObject(i);
                                     String productId = cartObj.getString("id");
                                     String productName = cartObj.getString("name");
                                     String daysRent = cartObj.getString("price");
                                     String totalrent = cartObj.getString("total_rent");
                                     String productType = cartObj.getString("type");
                                     String dueRate = cartObj.getString("due_rate");
                                     String productImage = cartObj.getString("image");
                                     OrderItem item = new OrderItem();
                                     item.setId(productId);
                                     item.setName(productName);
                                     item.setPrice(daysRent);
                                     item.setTotalRent(totalrent);
                                     item.setType(productType);
                                     item.setDueRate(dueRate);
                                     item.setImage(productImage);


                                     Log.e(TAG,"Rent: "+cartObj.getString("total_rent"));
                                         totalPrice+=Float.valueOf(cartObj.getString("total_rent"));
                                     orderItems.add(item);
                                 }
                                 // String form of the float sum; the pay handler reads it back
                                 // with Double.parseDouble.
                                 totalAmount=String.valueOf(totalPrice);
                                 //set grand total & hours
                                 grandTotalText.setText(getResources().getString(R.string.rupee_symbol) + totalAmount);
                                 hoursText.setText("Hours:\n"+hours) ;


                             }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         // The parse message is shown to the user as well as logged.
                         Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                     }
                     // Shows the collected items, whether or not parsing finished.
                     refreshOrderList();
                 } else {
                     Toast.makeText(OrderDetails.this,
                             getResources().getString(R.string.failed_connect_network),
                             Toast.LENGTH_SHORT).show();
                 }


             }
         }, new Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {
                 Log.e(TAG, "Error: " + error.getMessage());
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 Toast.makeText(getApplicationContext(),
                         error.getMessage(), Toast.LENGTH_SHORT).show();
             }
         }) {

             @Override
             protected Map<String, String> getParams() {
                 Map<String, String> params = new HashMap<String, String>();
                 params.put("frm_datetime",fromDatetime);
                 params.put("to_datetime",toDatetime);
                 params.put("ids",ids);
                 params.put("types",types);
                 Log.e(TAG, "Posting params: " + params.toString());
                 return params;
             }

         };

         // Adding request to request queue
         MyApplication.getInstance().addToRequestQueue(strReq);
     }

      /**
       * Posts the full order, including coupon_id. On error "0" it shows the server message,
       * deletes the stored orders and closes the screen. "2" or any other value only shows the
       * message, so the screen stays open to try again. The submit button calls it with
       * totalAmount as it stands, and startPayment calls it with the 1.25% charge added and
       * rounded.
       */
      public void bookOrder(

              final String orderId,
              final String userId,
              final String ppId,
              final String fdt,
              final String tdt,
              final String type,
              final String totalPrice,
              final String ids,
              final String types){

          progressDialog = new ProgressDialog(this);
          progressDialog.setMessage(getResources().getString(R.string.booking_order));
          progressDialog.setCancelable(false);
          progressDialog.show();
                //load coupon ID
         final String couponId = couponHelper.isCouponApplied()
                 ? couponHelper.getCouponDetails().get("coupon_id") : "0";

         StringRequest strReq = new StringRequest(Request.Method.POST,
                 "http://shop.example/api/book_order.php", new Response.Listener<String>() {

             @Override
             public void onResponse(String response) {
                 Log.d(TAG, response.toString());
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 if (response != null && response.length() != 0){

                     try {
                         JSONObject jObj = new JSONObject(response);
                           String errorString=jObj.getString("error");
                           String messageString=jObj.getString("message");

                           if(errorString.equals("0")){
                               //success
                               Toast.makeText(OrderDetails.this,
                                       messageString,
                                       Toast.LENGTH_SHORT).show();
                               Log.e(TAG,"message: "+messageString);
                               // Clears the saved orders from the local database only after the
                               // server confirms the booking.
                               sessionManager.deleteOrders();
                               finish();
                               // Same slide transition as onBackPressed.
                               overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
                           }else if(errorString.equals("2")){
                               //error failure
                               Toast.makeText(OrderDetails.this,
                                       messageString,
                                       Toast.LENGTH_SHORT).show();
                           }else{
                               //something else
                               Toast.makeText(OrderDetails.this,messageString, Toast.LENGTH_SHORT).show();
                           }
                     } catch (JSONException e) {
                         e.printStackTrace();
                         Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                     }
                     // Runs after every parsed or unparsed reply, including the success path that
                     // has already called finish.
                     refreshOrderList();
                 } else {
                     Toast.makeText(OrderDetails.this,
                             getResources().getString(R.string.failed_connect_network),
                             Toast.LENGTH_SHORT).show();
                 }


             }
         }, new Response.ErrorListener() {

             @Override
             public void onErrorResponse(VolleyError error) {
                 Log.e(TAG, "Error: " + error.getMessage());
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.dismiss();
                 }
                 Toast.makeText(getApplicationContext(),
                         error.getMessage(), Toast.LENGTH_SHORT).show();
             }
         }) {

             @Override
             protected Map<String, String> getParams() {
                 Map<String, String> params = new HashMap<String, String>();

                 params.put("order_id",orderId);
                 params.put("cust_id",userId);
                 params.put("pp_id",ppId);
                 params.put("from_datetime",fdt);
                 params.put("to_datetime",tdt);
                 params.put("type",type);
                 params.put("total_price",totalPrice);
                 params.put("coupon_id",couponId);
                 params.put("ids",ids);
                 params.put("types",types);

                 Log.e(TAG, "Posting Orders: " + params.toString());
                 return params;
             }

         };

         // Adding request to request queue
         MyApplication.getInstance().addToRequestQueue(strReq);
     }


    /**
     * Parses "lat,lng" from locString and adds a centred marker (anchor 0.5, 0.5) with
     * markerBitmap as its icon. Example: "12.5,77.25" splits into lat 12.5 and lng 77.25. Needs
     * googleMap to be non-null and at least two numeric parts; otherwise get or parseDouble
     * throws.
     */
    protected Marker addPickupMarker(String locString,String title,String address,String type) {

        // Double.parseDouble ignores surrounding whitespace, so "12.5, 77.25" parses the same way.
        List<String> loc=new ArrayList<String>(Arrays.asList(locString.split(",")));
        double lat=Double.parseDouble(loc.get(0));
        double lng=Double.parseDouble(loc.get(1));


        // markerBitmap is set in onCreate before any request is sent, so it exists by the time a
        // response or the map callback gets here.
        Marker marker = googleMap.addMarker(new MarkerOptions().position(new LatLng(lat,lng)).anchor(0.5f,0.5f)
                .snippet("Address: "+address).title(title).icon(BitmapDescriptorFactory.fromBitmap(markerBitmap)));
        return marker;
    }

     /**
      * Removes a single trailing comma; null and empty strings come back unchanged. For example,
      * "5,7," becomes "5,7" and "5,," becomes "5,". onCreate needs this because its loop appends a
      * comma after every id and type.
      */
     public String stripTrailingComma(String retStr) {
         // check if there's at least 1 character to strip
         if ( (null != retStr) && (retStr.length() > 0) ) {
             // check if the last character is a comma
             if (retStr.charAt(retStr.length() - 1) == ',') {
                 // return all characters of the string, beg thru 2nd last char
                 return (retStr.substring(0, retStr.length() - 1));
             }
         }
            return (retStr);    // return string unchanged
       }

    /**
     * Builds a new adapter over the shared orderItems list on every call instead of notifying the
     * old one, so changes to orderItems appear only after this runs.
     */
    public void refreshOrderList() {
        orderAdapter = new ProductAdapter(OrderDetails.this, R.layout.order_item, orderItems);
        orderListView.setAdapter(orderAdapter);

    }



    /**
     * Plays the same slide-out transition used after a successful booking.
     */
    @Override
     public void onBackPressed() {
      super.onBackPressed();
        finish();
                           overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }
    /**
     * Order matters here. The layout comes first, then the map request and the views. Next come
     * the database reads and the coupon reset. The network requests and click listeners that read
     * those fields come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.orders_details);

        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_pp);
        // The callback comes later, so the pickup response may arrive before it; pickupPoint
        // covers that case.
        mapFragment.getMapAsync(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // One 50x50 icon, scaled once and reused for every marker; the cast requires the marker
        // drawable to be a bitmap.
        markerBitmap = Bitmap.createScaledBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.marker)).getBitmap(), 50, 50, false);
        toolbar=(Toolbar) findViewById(R.id.toolbar_order_details);
        toolNameText= (TextView) findViewById(R.id.tool_name_ord_details);
        slideAnimation= AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down_to_center);
        slideAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        slideAnimation.setDuration(1000);
        toolNameText.startAnimation(slideAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        grandTotalText= (TextView) findViewById(R.id.grand_total);
        cartItems=new ArrayList<>();
        orderItems=new ArrayList<>();
        termsLink=(LinearLayout) findViewById(R.id.terms_link);
        termsCheckBox= (CheckBox) findViewById(R.id.terms_main_checkbox);
        submitButton= (Button) findViewById(R.id.submit_order);
        fromDateText= (TextView) findViewById(R.id.fdt_txt);
        toDateText= (TextView) findViewById(R.id.tdt_txt);
        hoursText = (TextView) findViewById(R.id.hours_txt);
        // getOrder and getUser return maps keyed by the names read below; a missing key yields
        // null.
        sessionManager=new DatabaseHelper(getApplicationContext());
        orderParams=sessionManager.getOrder();
        userParams=sessionManager.getUser();
        //user details
        userId=userParams.get("uid");
        userName=userParams.get("name");
        userMobile=userParams.get("mobile");
        userEmail=userParams.get("email");
        userAddress=userParams.get("address");
        userCity=userParams.get("city");
        userState=userParams.get("state");

     couponHelper=new SessionManager(this);
     //a coupon holds only for the order it was applied to on this screen
     couponHelper.clearCoupon();
        //order details
      orderId=orderParams.get("order_id");
      fromDate=orderParams.get("from_date");
      toDate=orderParams.get("to_date");
      pickupPointId   =orderParams.get("pp_id");
      orderType   =orderParams.get("order_type");
      termsAccepted    =orderParams.get("terms");
      createdDatetime =orderParams.get("created_datetime");
        applyCouponButton= (TextView) findViewById(R.id.apply_cc);
        couponLayout= (LinearLayout) findViewById(R.id.coupon_linear);
        couponAppliedLayout= (LinearLayout) findViewById(R.id.coupon_applied_linear);


        // Ticked here, but onResume runs after onCreate and sets the box from the stored terms
        // flag, so the stored value wins.
        termsCheckBox.setChecked(true);

        couponCodeInput= (EditText) findViewById(R.id.coupon_code_txt);
        payNowButton= (Button) findViewById(R.id.pay_now);

        couponCodeInput.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        //set order details header
        fromDateText.setText("From:\n"+fromDate);
        toDateText.setText("To:\n"+toDate);
        termsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(OrderDetails.this, TermsAndCondition.class);
                startActivity(intent);
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  onBackPressed();
            }
        });
        orderListView = (ListView) findViewById(R.id.order_list);
        // Replaces the empty list created above with the products stored in the database.
        cartItems=sessionManager.getProducts(); //get all products from DB




        // A comma is appended after each entry. For example, products 5 and 7 with types a and b
        // give "5,7," and "a,b,", which stripTrailingComma turns into "5,7" and "a,b". An empty
        // cart gives empty strings.
        StringBuilder builderIds = new StringBuilder();
        StringBuilder builderTypes = new StringBuilder();

        for(int i=0; i<cartItems.size(); i++){

            builderIds.append(cartItems.get(i).getProductId()+",");
            builderTypes.append(cartItems.get(i).getProductType()+",");
        }
        // Without a network the price request is never sent, so totalAmount, productIds and
        // productTypes all stay null.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadPickupPoints(pickupPointId);
            //load price details with cart products
            productIds=stripTrailingComma(builderIds.toString());
            productTypes=stripTrailingComma(builderTypes.toString());
            loadPriceDetails(fromDate,toDate, productIds, productTypes);
        }else{
            Toast.makeText(this,
                    getResources().getString(R.string.failed_connect_network),
                    Toast.LENGTH_SHORT).show();
        }
        // Checks the stored termsAccepted flag, refreshed in onResume, not the checkbox state.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(termsAccepted.equals("1")){
                      //proceed order

                    bookOrder(orderId, userId, pickupPointId, fromDate, toDate, orderType, totalAmount, productIds, productTypes);

                }else{

                    Toast.makeText(OrderDetails.this, "Please read and accept Our Terms and Conditions!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        payNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
                if(termsAccepted.equals("1")){
                    //proceed order

                    //build dialog for Payment Transaction Charges

                    AlertDialog.Builder builder = new AlertDialog.Builder(OrderDetails.this,R.style.MyCustomAlert1);
                    //Setting message manually and performing action on button click
                    builder.setIcon(R.drawable.add_order_icon)
                            .setTitle("Transaction Charges!")
                            .setMessage("Online Payment Transaction charges 1.25% extra will be Added to your Total Amount ?")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //Here Calculate Payment charges

                                    if (totalAmount == null) {
                                        Toast.makeText(OrderDetails.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                      // Adds the 1.25% charge named in the dialog. For example,
                                      // "1000.0" gives 1000.0 × 1.0125 = 1012.5, which
                                      // startPayment then rounds and books.
                                      double totalCharge=(1.0125)*Double.parseDouble(totalAmount);
                                    startPayment(totalCharge);


                                }
                            })
                            .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    //  Action for 'CANCEL' Button
                                    dialog.dismiss();
                                  }
                            });

                    //Creating dialog box
                    AlertDialog alert = builder.create();
                      alert.show();

                }else{

                    Toast.makeText(OrderDetails.this, "Please read and accept Our Terms and Conditions!", Toast.LENGTH_SHORT).show();
                }

            }
        });

        // Sends the current totalAmount, which is null before the prices load, and is already
        // discounted if a coupon was applied earlier.
        applyCouponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String couponCode=couponCodeInput.getText().toString();
                if(couponCode.length()==0 || couponCode.isEmpty()){
                    Toast.makeText(OrderDetails.this, "please enter coupon code!", Toast.LENGTH_SHORT).show();
                }else{
                 //coupon code entered

                    applyCoupon(couponCode,totalAmount,userId);
                }
            }
        });


    }

    /**
     * Re-reads the stored terms flag each time the screen becomes visible again, for example after
     * the terms screen, and syncs the checkbox; the submit and pay handlers read this same field.
     */
    @Override
    protected void onResume() {
        super.onResume();

        orderParams=sessionManager.getOrder();
        //order details
        termsAccepted    =orderParams.get("terms");

        if(termsAccepted.equals("1")){
            //proceed order

            termsCheckBox.setChecked(true);

        }else{
            termsCheckBox.setChecked(false);

        }
    }



}
