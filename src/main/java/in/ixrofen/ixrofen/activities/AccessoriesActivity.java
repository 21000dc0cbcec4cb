/*
 * Lets the user add accessories to a rental order for a camera chosen earlier. onCreate reads the
 * camera, product, pickup point and dates from AppConstants, creates an order under a random
 * reference in DatabaseHelper and adds the camera to it, then fetches product details and
 * accessories with Volley POSTs. Responses fill the products and accessories lists, which
 * showProduct and refreshAccessoryList push into the header views and the ListView, and tapping a
 * type in the horizontal recycler refetches accessories for that type. Confirming an accessory
 * stores it under the same order reference and reveals the next button leading to OrderDetails,
 * while confirmed back navigation deletes the stored orders.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.AccessoryAdapter;
import in.ixrofen.ixrofen.adapter.CategoryAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.items.RentalItemProvider;
import in.ixrofen.ixrofen.listener.ItemClickListener;
import in.ixrofen.ixrofen.model.Accessory;
import in.ixrofen.ixrofen.model.AccessoryType;
import in.ixrofen.ixrofen.model.Product;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.OscillatingInterpolator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccessoriesActivity extends AppCompatActivity {
    private AccessoryAdapter accessoryAdapter;
    private ListView accessoriesList;
    private TextView addressText;
    /**
     * Copied from AppConstants.camId; stored as the "cam" product of the order and sent as cam_id
     * in every accessory request.
     */
    public String cameraId;
    private FloatingActionButton nextFab;
    private TextView pickupPointName;
    private TextView pickupText;
    /**
     * Read back from the stored order's "pp_id", unlike pickupPointCode, which is what the
     * requests actually send.
     */
    private String pickupPointId;
    private TextView priceText;
    private TextView productName;
    private ProgressDialog progressDialog;
    /**
     * Falls between 1000000 and 10999998, since nextInt(9999999) yields 0 to 9999998 and 1000000
     * is added.
     */
    private int randomId;
    private Toolbar toolbar;
    private static final String TAG = "AccessoriesActivity";
    public String productId;
    /**
     * Taken from AppConstants.pickupPointId and sent as pp_id in both accessory requests.
     */
    public String pickupPointCode;
    public String startDate;
    public String endDate;
    private String orderId;
    private String fromDate;
    private String toDate;
    private String createdDatetime;
    /**
     * Filled by loadProduct and never cleared; showProduct displays only the first entry.
     */
    private List<Product> products;
    private Product product;
    /**
     * Backs the ListView rows; the row click listener indexes into it by position, so it must hold
     * items in the order the adapter shows them.
     */
    private List<Accessory> accessories;
    private Accessory selectedAccessory;
    private ArrayList<AccessoryType> types;
    private AccessoryType selectedType;
    private Random random;
    /**
     * String form of randomId; the order row and every product row are inserted under this key so
     * they belong together.
     */
    public String orderRef;
    private DatabaseHelper orderSession;
    private Animation centerAnimation;
    HashMap<String, String> orderDetails;
    /**
     * Size of the order map read in onResume; zero closes the screen.
     */
    int itemCount;
    private ImageView productImage;
    private CategoryAdapter typeAdapter;
    private RecyclerView typeRecycler;
    private Animation bubbleAnimation;
    private OscillatingInterpolator interpolator;

    /**
     * Shows a non-cancelable progress dialog, POSTs prod_id, and turns each entry of the
     * response's "product" array into a Product appended to products. The dialog is dismissed on
     * both the success and the error path, and since the user cannot cancel it these are its only
     * way out.
     */
    public void loadProduct(final String prodId) {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        // method 1 is POST
        StringRequest request = new StringRequest(Request.Method.POST, "http://rentals.example/rental_api/prod_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(AccessoriesActivity.TAG, response.toString());
                // The isShowing check avoids dismissing a dialog that is already gone.
                if (AccessoriesActivity.this.progressDialog != null && AccessoriesActivity.this.progressDialog.isShowing()) {
                    AccessoriesActivity.this.progressDialog.dismiss();
                }
                // An empty body is treated as a network failure, so nothing is parsed or
                // displayed.
                if (response == null || response.length() == 0) {
                    Toast.makeText(AccessoriesActivity.this, AccessoriesActivity.this.getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    // getJSONArray and each getString throw when a key is missing, jumping to the
                    // catch with products holding only the entries parsed before the bad one.
                    JSONArray items = new JSONObject(response).getJSONArray("product");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Product product = new Product();
                        String id = item.getString("product_id");
                        String image = item.getString("product_image");
                        String name = item.getString("product_name");
                        String pickupName = item.getString("pickup_name");
                        String pickupAddress = item.getString("pickup_address");
                        String price = item.getString("product_price");
                        String dueRate = item.getString("product_due_rate");
                        product.setProductId(id);
                        product.setProductImage(image);
                        product.setProductName(name);
                        product.setPickupName(pickupName);
                        product.setPickupAddress(pickupAddress);
                        product.setProductPrice(price);
                        product.setProductDueRate(dueRate);
                        AccessoriesActivity.this.products.add(product);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AccessoriesActivity.this.getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs after the catch as well, so a partly parsed list still shows its first
                // product; an empty list leaves the header untouched.
                if (!AccessoriesActivity.this.products.isEmpty()) {
                    AccessoriesActivity.this.showProduct();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(AccessoriesActivity.TAG, "Error: " + error.getMessage());
                if (AccessoriesActivity.this.progressDialog != null && AccessoriesActivity.this.progressDialog.isShowing()) {
                    AccessoriesActivity.this.progressDialog.dismiss();
                }
                Toast.makeText(AccessoriesActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends the returned map as form fields in the POST body.
                HashMap hashMap = new HashMap();
                hashMap.put("prod_id", prodId);
                Log.e(AccessoriesActivity.TAG, "Posting Product ID: " + hashMap.toString());
                return hashMap;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * POSTs pp_id and cam_id, appends every returned accessory to accessories, then refreshes the
     * ListView. Unlike loadProduct it shows no progress dialog, and a failed request only logs and
     * toasts the Volley message without touching the list.
     */
    public void loadAccessories(final String ppId, final String camId) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://rentals.example/rental_api/get_accesories.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(AccessoriesActivity.TAG, response.toString());
                if (response == null || response.length() == 0) {
                    Toast.makeText(AccessoriesActivity.this, AccessoriesActivity.this.getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    // An "error" value of "0" marks success; any other value adds nothing, yet the
                    // list is still refreshed below.
                    if (json.getString("error").equals("0")) {
                        // A "data" value of "0" marks an empty result, reported by a toast instead
                        // of reading the "accesories" array.
                        if (json.getString("data").equals("0")) {
                            Toast.makeText(AccessoriesActivity.this, "No Accesories found.", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray items = json.getJSONArray("accesories");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                Accessory accessory = new Accessory();
                                String id = item.getString("acc_id");
                                String aid = item.getString("aid");
                                String name = item.getString("acc_name");
                                String price = item.getString("acc_price");
                                String image = item.getString("acc_image");
                                String dueRate = item.getString("acc_due_rate");
                                accessory.setAccId(id);
                                accessory.setAid(aid);
                                accessory.setAccName(name);
                                accessory.setAccPrice(price);
                                accessory.setAccImage(image);
                                accessory.setAccDueRate(dueRate);
                                AccessoriesActivity.this.accessories.add(accessory);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Refresh runs after success, empty result and parse failure alike, so the
                // ListView always shows whatever accessories holds at this point.
                AccessoriesActivity.this.refreshAccessoryList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(AccessoriesActivity.TAG, "Error: " + error.getMessage());
                Toast.makeText(AccessoriesActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("pp_id", ppId);
                hashMap.put("cam_id", camId);
                Log.e(AccessoriesActivity.TAG, "Posting Acce Params: " + hashMap.toString());
                return hashMap;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Same endpoint and parsing as loadAccessories with an extra type_id field, called after a
     * type is tapped; typeName only feeds the empty-result toast. The tap handler swaps in a new
     * empty accessories list before calling, so results for the previous type are not mixed in.
     */
    public void loadAccessoriesByType(final String ppId, final String camId, final String typeId, final String typeName) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://rentals.example/rental_api/get_accesories.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(AccessoriesActivity.TAG, response.toString());
                if (response == null || response.length() == 0) {
                    Toast.makeText(AccessoriesActivity.this, AccessoriesActivity.this.getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("error").equals("0")) {
                        if (json.getString("data").equals("0")) {
                            Toast.makeText(AccessoriesActivity.this, "No " + typeName + " found.", Toast.LENGTH_SHORT).show();
                        } else {
                            JSONArray items = json.getJSONArray("accesories");
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                // Unlike loadAccessories, aid is neither read nor set on
                                // accessories loaded by type.
                                Accessory accessory = new Accessory();
                                String id = item.getString("acc_id");
                                String name = item.getString("acc_name");
                                String price = item.getString("acc_price");
                                String image = item.getString("acc_image");
                                String dueRate = item.getString("acc_due_rate");
                                accessory.setAccId(id);
                                accessory.setAccName(name);
                                accessory.setAccPrice(price);
                                accessory.setAccImage(image);
                                accessory.setAccDueRate(dueRate);
                                AccessoriesActivity.this.accessories.add(accessory);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccessoriesActivity.this.refreshAccessoryList();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(AccessoriesActivity.TAG, "Error: " + error.getMessage());
                Toast.makeText(AccessoriesActivity.this.getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap hashMap = new HashMap();
                hashMap.put("pp_id", ppId);
                hashMap.put("cam_id", camId);
                hashMap.put("type_id", typeId);
                Log.e(AccessoriesActivity.TAG, "Posting Acce Type: " + hashMap.toString());
                return hashMap;
            }
        };
        MyApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Asks before adding, showing name, price and due rate each prefixed with the rupee symbol
     * string. price and dueRate are only displayed; only accessoryId is stored when OK is pressed.
     */
    public void confirmAccessory(final String accessoryId, final String accessoryName, String price, String dueRate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomAlert1);
        builder.setIcon(R.drawable.add_order_icon);
        builder.setTitle("Add Accesories!");
        builder.setMessage("Add " + accessoryName + " to your Order?\n\nPrice: " + getResources().getString(R.string.rupee_symbol) + " " + price + "\nDue Rate: " + getResources().getString(R.string.rupee_symbol) + " " + dueRate);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Stored as an "acce" row under the same orderRef as the "cam" row inserted in
                // onCreate, so the camera and its accessories form one order.
                AccessoriesActivity.this.orderSession.insertProduct(AccessoriesActivity.this.orderRef, accessoryId, "acce");
                // Only the first confirmation reveals and animates the next button; later ones
                // find it visible and leave it alone.
                if (AccessoriesActivity.this.nextFab.getVisibility() == View.INVISIBLE) {
                    AccessoriesActivity.this.nextFab.setVisibility(View.VISIBLE);
                    AccessoriesActivity.this.nextFab.startAnimation(AccessoriesActivity.this.bubbleAnimation);
                }
                Toast.makeText(AccessoriesActivity.this, accessoryName + " Added!", Toast.LENGTH_SHORT).show();
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Fills the header from the first product; products must be non-empty, which loadProduct
     * checks before calling.
     */
    public void showProduct() {
        this.product = this.products.get(0);
        String image = this.product.getProductImage();
        String name = this.product.getProductName();
        String pickupName = this.product.getPickupName();
        String price = this.product.getProductPrice();
        String address = this.product.getPickupAddress();
        String imageUrl = "http://rentals.example/admin/images/camera/" + image;
        // Glide loads only a real file name; null, empty or the literal text "null" fall back to
        // the placeholder drawable.
        if (image != null && !image.isEmpty() && !image.equals("null")) {
            Glide.with(getApplicationContext()).load(imageUrl).dontAnimate().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(this.productImage);
        } else {
            this.productImage.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_camera));
        }
        this.productName.setText(name);
        this.pickupPointName.setText(pickupName);
        // For a price of "500" this shows "Price: " followed by the rupee symbol string and "500
        // per day".
        this.priceText.setText("Price: " + getResources().getString(R.string.rupee_symbol) + price + " per day");
        this.addressText.setText("Address: " + address);
    }

    /**
     * The first call creates the adapter over accessories and returns; later calls replace the
     * adapter's contents with the current accessories list, which the type tap handler may have
     * swapped for a new one.
     */
    public void refreshAccessoryList() {
        if (this.accessoryAdapter == null) {
            this.accessoryAdapter = new AccessoryAdapter(this, R.layout.accesories_item, this.accessories);
            this.accessoriesList.setAdapter(this.accessoryAdapter);
            return;
        }
        this.accessoryAdapter.clear();
        this.accessoryAdapter.addAll(this.accessories);
        this.accessoryAdapter.notifyDataSetChanged();
    }

    /**
     * Leaving discards the order, so a confirmation is shown first; OK deletes the stored orders
     * through deleteOrders, finishes, and plays the reverse slide, while CANCEL keeps the user
     * here.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomAlert1);
        builder.setIcon(R.drawable.remove_order_icon);
        builder.setTitle("Cancel Selection!");
        builder.setMessage("Are you Sure you go Back?");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                AccessoriesActivity.this.orderSession.deleteOrders();
                AccessoriesActivity.this.finish();
                AccessoriesActivity.this.overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.accessories_activity);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        this.random = new Random();
        // The random reference is drawn before any DatabaseHelper call, since every insert below
        // needs it.
        this.randomId = this.random.nextInt(9999999) + 1000000;
        this.orderRef = String.valueOf(this.randomId);
        this.cameraId = AppConstants.camId;
        this.productId = AppConstants.productId;
        this.pickupPointCode = AppConstants.pickupPointId;
        this.startDate = AppConstants.fromDate;
        this.endDate = AppConstants.toDate;
        this.products = new ArrayList();
        this.accessories = new ArrayList();
        this.orderSession = new DatabaseHelper(getApplicationContext());
        // The order must be inserted before the getOrder calls below read it back.
        this.orderSession.insertOrder(this.orderRef, this.startDate, this.endDate, this.pickupPointCode, "1");
        // The chosen camera becomes the first product of the order, with type "cam".
        this.orderSession.insertProduct(this.orderRef, this.cameraId, "cam");
        this.orderDetails = this.orderSession.getOrder();
        this.accessoriesList = (ListView) findViewById(R.id.accesories_list);
        this.typeRecycler = (RecyclerView) findViewById(R.id.recyclerViewAcceType);
        this.types = new ArrayList<>();
        this.nextFab = (FloatingActionButton) findViewById(R.id.fab_next);
        this.bubbleAnimation = AnimationUtils.loadAnimation(this, R.anim.bubble);
        // The id, date and pickup fields below are taken from this stored order rather than from
        // AppConstants.
        HashMap<String, String> sessionDetails = this.orderSession.getOrder();
        this.orderId = sessionDetails.get("order_id");
        this.fromDate = sessionDetails.get("from_date");
        this.toDate = sessionDetails.get("to_date");
        this.pickupPointId = sessionDetails.get("pp_id");
        this.createdDatetime = sessionDetails.get("created_datetime");
        this.interpolator = new OscillatingInterpolator(0.2d, 20.0d);
        // This animation plays when the next button first appears in confirmAccessory.
        this.bubbleAnimation.setInterpolator(this.interpolator);
        // Types come from RentalItemProvider.buildItems; the tap handler builds that list again to
        // map a position to a type.
        this.typeAdapter = new CategoryAdapter(RentalItemProvider.buildItems(), getApplicationContext());
        this.typeRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.typeRecycler.setHasFixedSize(true);
        this.typeRecycler.setAdapter(this.typeAdapter);
        this.nextFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessoriesActivity.this.startActivity(new Intent(AccessoriesActivity.this, OrderDetails.class));
            }
        });
        this.typeRecycler.addOnItemTouchListener(new ItemClickListener(this, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int i) {
                // Position i is looked up in a fresh buildItems list rather than in the adapter,
                // so it matches the tapped type only while buildItems returns items in the order
                // the adapter shows them.
                AccessoriesActivity.this.types = RentalItemProvider.buildItems();
                AccessoriesActivity.this.selectedType = AccessoriesActivity.this.types.get(i);
                String typeId = AccessoriesActivity.this.selectedType.getTypeId();
                String typeName = AccessoriesActivity.this.selectedType.getTypeName();
                // A new list, rather than appending, makes the type's results replace the previous
                // accessories.
                AccessoriesActivity.this.accessories = new ArrayList();
                AccessoriesActivity.this.loadAccessoriesByType(AccessoriesActivity.this.pickupPointCode, AccessoriesActivity.this.cameraId, typeId, typeName);
            }
        }));
        this.productImage = (ImageView) findViewById(R.id.prod_image);
        this.productName = (TextView) findViewById(R.id.prod_name);
        this.pickupPointName = (TextView) findViewById(R.id.pickup_point_name);
        this.priceText = (TextView) findViewById(R.id.price);
        this.addressText = (TextView) findViewById(R.id.address);
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_pp_list);
        this.pickupText = (TextView) findViewById(R.id.text_pp_list);
        this.centerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        this.centerAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        this.centerAnimation.setDuration(1000L);
        this.pickupText.startAnimation(this.centerAnimation);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccessoriesActivity.this.onBackPressed();
            }
        });
        // Both requests go out together and may finish in either order; without a network neither
        // is sent and both lists stay empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadProduct(this.productId);
            loadAccessories(this.pickupPointCode, this.cameraId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }
        this.orderId = sessionDetails.get("order_id");
        this.fromDate = sessionDetails.get("from_date");
        this.toDate = sessionDetails.get("to_date");
        this.pickupPointId = sessionDetails.get("pp_id");
        this.createdDatetime = sessionDetails.get("created_datetime");
        this.accessoriesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // Position i indexes accessories, which refreshAccessoryList copied into the
                // adapter, so the tapped row maps to the same item.
                AccessoriesActivity.this.selectedAccessory = AccessoriesActivity.this.accessories.get(i);
                String id = AccessoriesActivity.this.selectedAccessory.getAccId();
                String dueRate = AccessoriesActivity.this.selectedAccessory.getAccDueRate();
                String name = AccessoriesActivity.this.selectedAccessory.getAccName();
                String price = AccessoriesActivity.this.selectedAccessory.getAccPrice();
                AccessoriesActivity.this.confirmAccessory(id, name, price, dueRate);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.top_bar_accesories, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Skip goes to OrderDetails without adding accessories; the camera row inserted in onCreate is
     * already stored.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.skip) {
            startActivity(new Intent(this, OrderDetails.class));
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Rereads the stored order each time the screen comes back; when getOrder returns no entries
     * there is no order to add accessories to, so the screen closes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        this.orderDetails = this.orderSession.getOrder();
        this.itemCount = this.orderDetails.size();
        if (this.itemCount == 0) {
            finish();
        }
    }
}
