/*
 * Shows the products of one booking. onCreate reads the booking and order IDs from the static
 * AppConstants fields, sets up the toolbar and list, and calls loadBookingDetails when a network
 * is available. That method posts both IDs through the app-wide Volley queue. Its response
 * listener checks the order and product error flags, parses each product into the shared products
 * list and then attaches a BookingProductAdapter to the RecyclerView. The adapter reads that same
 * list, so onCreate must create the list before the request is sent. A modal progress dialog
 * blocks the screen until either the success or the error listener dismisses it.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.model.Product;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingDetailsActivity extends AppCompatActivity {
    private static final String TAG = BookingDetailsActivity.class.getSimpleName();
    /**
     * Replaced by a fresh adapter on every non-empty response, always wrapping the same products
     * list.
     */
    BookingDetailsActivity.BookingProductAdapter productAdapter;
    /**
     * Copied from AppConstants in onCreate and sent as the POST parameters booking_id and
     * order_id.
     */
    private String bookingId, orderId;
    private RecyclerView productList;
    private Animation entryAnimation;
    private Toolbar toolbar;
    private ProgressDialog progressDialog;
    /**
     * Created once in onCreate and only appended to by the response listener. It is never cleared,
     * so a second call to loadBookingDetails would add the same products again.
     */
    private ArrayList<Product> products;
    private TextView titleText;

    /*Load booking details*/
    public void loadBookingDetails(final String book_id, final String orderId) {
        // A new, non-cancelable dialog is made on each call. Both listeners dismiss it, so the
        // user cannot interact until the request ends one way or the other.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 1 = POST
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "https://rental.example/api/get_booking_details.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                // A null or empty body is treated as a connection failure, and the list is left
                // without an adapter.
                if (response != null){
                    if (response.length() != 0) {
                        try {
                            JSONObject jsonBookObj = new JSONObject(response);
                            Toast.makeText(BookingDetailsActivity.this, response, Toast.LENGTH_SHORT).show();
                            // The status flags are strings, not numbers. "0" means success, and
                            // any other order_error value, such as "1", falls through to the "No
                            // Orders" toast.
                            String order_error = jsonBookObj.getString("order_error");
                            if (order_error.equals("0")){
                                // Each lookup throws a JSONException when the field is missing
                                jsonBookObj.getString("order_id");
                                jsonBookObj.getString("ppname");
                                jsonBookObj.getString("from_datetime");
                                jsonBookObj.getString("to_datetime");
                                jsonBookObj.getString("type");
                                jsonBookObj.getString("status");
                                jsonBookObj.getString("payment");
                                jsonBookObj.getString("price");
                                jsonBookObj.getString("datetime");

                                // Read only after every order field above was found. A missing
                                // order field jumps to the catch block before any product is read.
                                String prod_error = jsonBookObj.getString("prod_error");
                                // Each element of products must carry all six product fields. A
                                // missing field throws mid-loop, so products parsed before it stay
                                // in the list and those after it are dropped.
                                if (prod_error.equals("0")){
                                    JSONArray products_array = jsonBookObj.getJSONArray("products");
                                    for (int i = 0; i < products_array.length(); i++) {
                                        JSONObject obj = products_array.getJSONObject(i);
                                        Product record = new Product();
                                        record.setProductId(obj.getString("product_id"));
                                        record.setProductType(obj.getString("product_type"));
                                        record.setProductName(obj.getString("product_name"));
                                        record.setProductPrice(obj.getString("product_price"));
                                        record.setProductImage(obj.getString("product_image"));
                                        record.setProductDueRate(obj.getString("product_due_rate"));
                                        Toast.makeText(BookingDetailsActivity.this, "product_name", Toast.LENGTH_SHORT).show();
                                        products.add(record);
                                    }

                                }
                                else if (prod_error.equals("1")){
                                    Toast toast = Toast.makeText(BookingDetailsActivity.this, "No Products with this Order ID.", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                                else {
                                    Toast toast = Toast.makeText(BookingDetailsActivity.this, "No Orders with this Order ID.", Toast.LENGTH_LONG);
                                    toast.show();
                                }
                            }
                            else{
                                Toast toast = Toast.makeText(BookingDetailsActivity.this, "No Orders with this Order ID.", Toast.LENGTH_LONG);
                                toast.show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Runs after the try/catch, so the adapter is attached even when parsing
                        // failed, showing whatever products were added before the exception. A new
                        // LinearLayoutManager and adapter are set on each response.
                        productAdapter = new BookingProductAdapter(products);
                        productList.setLayoutManager(new LinearLayoutManager(BookingDetailsActivity.this));
                        productList.setAdapter(productAdapter);
                    } else {
                        Toast.makeText(BookingDetailsActivity.this,
                                getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(BookingDetailsActivity.this,
                            getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),
                        error.getMessage(), Toast.LENGTH_SHORT).show();

            }
        }) {

            /**
             * POST parameters for the booking lookup
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Both values come from the method arguments, which onCreate takes from
                // AppConstants.bookingId and AppConstants.orderId.
                params.put("booking_id", book_id);
                params.put("order_id", orderId);
                Log.e(TAG, "Posting params Booking details: " + params.toString());
                return params;
            }
        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_details);
        // The IDs are read from static fields, not from the launching intent, so whatever those
        // fields hold at creation time is what gets requested.
        bookingId = AppConstants.bookingId;
        orderId = AppConstants.orderId;
        productList = (RecyclerView) findViewById(R.id.booking_prods);
        toolbar = findViewById(R.id.toolbar_book_details);
        titleText = (TextView) findViewById(R.id.text_book_details);
        // The title drops in over one second with an overshoot; the duration set here overrides
        // any duration in the animation resource.
        entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        entryAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        entryAnimation.setDuration(1000);
        titleText.startAnimation(entryAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // Must exist before loadBookingDetails runs, because the response listener appends to it
        // and the adapter wraps it.
        products = new ArrayList<Product>();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Without a network the request is never sent and no dialog appears. The list stays empty
        // and has no adapter.
        if (NetworkUtils.isNetworkAvailable(BookingDetailsActivity.this))
            loadBookingDetails(bookingId, orderId);
        else {
            Toast.makeText(BookingDetailsActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Holds the list it is given by reference, so each row shows that list's contents at bind
     * time. It uses a single view type and builds every row as a ProductViewHolder from
     * booking_product_list.
     */
    class BookingProductAdapter extends RecyclerView.Adapter {

        private ArrayList<Product> products;
        public BookingProductAdapter(ArrayList<Product> prods){
            this.products = prods;
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateProductHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a ProductViewHolder.
            bindProduct((ProductViewHolder) holder, position);
        }

        /**
         * Writes the title, price and due rate as text, then loads the image with Glide, using the
         * product type to pick the image folder.
         */
        public void bindProduct(ProductViewHolder viewHolder, int position){
            String prod_title = products.get(position).getProductName();
            String prod_price = products.get(position).getProductPrice();
            String prod_duerate = products.get(position).getProductDueRate();
            String prod_image = products.get(position).getProductImage();
            String prod_type = products.get(position).getProductType();

            viewHolder.setTitle(prod_title);
            viewHolder.setPrice(prod_price);
            viewHolder.setDueRate(prod_duerate);
            // Stays null for any product_type other than "cam" or "acce", and Glide is then given
            // no address to load.
            String imageUrl = null;
            if (prod_type.equals("cam")){
                imageUrl = "http://rental.example/admin/images/camera/"+prod_image;
            }
            else if (prod_type.equals("acce")) {
                imageUrl = "http://rental.example/admin/images/accessories/"+prod_image;
            }
            // Glide is tied to the activity's lifecycle. It shows placeholder_camera while loading
            // and center-crops the image to fill the view.
            Glide.with(BookingDetailsActivity.this).load(imageUrl).placeholder(R.drawable.placeholder_camera).centerCrop().into(viewHolder.imageView);
        }

        public ProductViewHolder inflateProductHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row itself. The parent is still
            // passed so the row's layout parameters are resolved against it.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.booking_product_list, parent, false);
            return new ProductViewHolder(view);
        }

        /**
         * Caches the four row views. Each setter looks its TextView up again from itemView before
         * writing to it.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {

            public TextView titleView, priceView, dueRateView;
            public ImageView imageView;
            public ProductViewHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.prod_title);
                priceView = itemView.findViewById(R.id.prod_price);
                dueRateView = itemView.findViewById(R.id.prod_duerate);
                imageView = itemView.findViewById(R.id.prod_image);
            }

            void  setTitle(String title){
                titleView = (TextView) itemView.findViewById(R.id.prod_title);
                titleView.setText(title);
            }
            void setPrice(String price){
                priceView = (TextView) itemView.findViewById(R.id.prod_price);
                // For a price of "500" this shows "Total Price " followed by the rupee_symbol
                // string and then "500". The price string is shown exactly as received, with no
                // number formatting.
                priceView.setText("Total Price "+getResources().getString(R.string.rupee_symbol)+price);
            }

            void setDueRate(String duerate){
                dueRateView = (TextView) itemView.findViewById(R.id.prod_duerate);
                // Follows the same pattern as setPrice, with the prefix "Due Rate " instead.
                dueRateView.setText("Due Rate "+getResources().getString(R.string.rupee_symbol)+duerate);
            }
        }
    }
}
