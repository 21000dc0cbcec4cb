/*
 * Lists pickup points for a camera over a chosen date range and lets the user choose one that is
 * not booked. onCreate reads the from and to dates from the launching intent, clears stored
 * orders, and posts the dates with AppConstants.camId to the pickup-points endpoint. The reply's
 * "pp" array is parsed into pickupPoints and shown through ParkingSlotAdapter. Tapping a point
 * marked booked shows a toast. Any other point writes its ids and the dates to static AppConstants
 * fields, then AccessoriesActivity is started with no extras.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.ParkingSlotAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.model.PickupPoint;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraPickUpPoints extends AppCompatActivity
{
    private static final String LOG_TAG = "CameraPickUpPoints";

    private Toolbar toolbar;
    private TextView toolName;
    private Animation animation;
    private ParkingSlotAdapter adapter;
    private ListView pickupListView;
    /**
     * The search dates from the intent extras from and to; they are posted to the server and later
     * copied into AppConstants.
     */
    public String searchFrom, searchTo;
    /**
     * Filled only by fetchPickupPoints' response; list positions match adapter rows, which the
     * click handler relies on.
     */
    List<PickupPoint> pickupPoints;
    PickupPoint selectedPoint;
    Intent intent;
    private ProgressDialog progressDialog;
    private DatabaseHelper userStore;
    private String orderId, fromDate, toDate, ppId, createdDatetime;

    /**
     * Posts from, to and cam_id and, on a non-empty reply, parses the "pp" array into
     * pickupPoints, then calls populateList. The user cannot cancel the dialog; each listener
     * dismisses it.
     */
    private void fetchPickupPoints(final String from, final String to, final String camId)
    {
        // Showing progress dialog before making http request
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_pickup_points));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Creating volley request obj
        StringRequest movieReq = new StringRequest(StringRequest.Method.POST,
                "https://camera-rental.example/api/get_camera_pickpoints.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(LOG_TAG, response.toString());

                        // Hiding the progress dialog after all task complete.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // An empty body is treated as a lost connection. Non-empty text that fails
                        // to parse goes to the catch below and still shows the list.
                        if (response != null && response.length() != 0)
                        {
                            try
                            {
                                JSONObject jsonObj = new JSONObject(response);

                                // Parsing json object response
                                // response will be a json object
                                JSONArray jArray = jsonObj.getJSONArray("pp");

                                // Parse the JSON response array by iterating over it
                                for (int i = 0; i < jArray.length(); i++)
                                {
                                    // Every field is read with getString, so a missing key throws
                                    // and ends parsing at that element while keeping the points
                                    // added before it. booked stays a string and is compared to
                                    // "1" on click.
                                    JSONObject object = jArray.getJSONObject(i);
                                    PickupPoint pickpoints = new PickupPoint();
                                    pickpoints.setId(object.getString("pickup_id"));
                                    pickpoints.setProductId(object.getString("prod_id"));
                                    pickpoints.setName(object.getString("pickup_point_name"));
                                    pickpoints.setAddress(object.getString("pickup_address"));
                                    pickpoints.setCamId(object.getString("cam_id"));
                                    pickpoints.setBooked(object.getString("booked"));
                                    pickpoints.setPrice(object.getString("price"));

                                    // Adding pickup points to the list
                                    pickupPoints.add(pickpoints);
                                }
                            }
                            catch (JSONException e)
                            {
                                // populateList runs even after a parse failure and shows the
                                // points parsed so far, or an empty list.
                                e.printStackTrace();
                            }

                            //Populate Pickup Points List now. all good
                            populateList();
                        }
                        else
                        {
                            // Empty response, report the network failure
                            Toast.makeText(CameraPickUpPoints.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(LOG_TAG, "Error: " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            // Volley reads these form fields when it builds the POST body; from, to and camId are
            // the final parameters captured when fetchPickupPoints was called.
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to pickup points url
                Map<String, String> params = new HashMap<>();

                params.put("from", from);
                params.put("to", to);
                params.put("cam_id", camId);

                Log.e(LOG_TAG, "Posting params: " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(movieReq);
    }

    /**
     * Builds a new adapter over pickupPoints and attaches it, replacing any adapter set by an
     * earlier call.
     */
    public void populateList()
    {
        // Creating an Array Adapter for the Pickup Points
        adapter = new ParkingSlotAdapter(this, R.layout.pickpoint_item, pickupPoints);
        pickupListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * overridePendingTransition follows finish() so the left/right slide replaces the default
     * closing animation.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // pickupListView and pickupPoints are created before the request is sent, because the
        // response listener appends to the list and populateList sets the list view's adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_pickup_points);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        // initializing the views
        toolbar = (Toolbar) findViewById(R.id.toolbar_camera_pp);
        toolName = (TextView) findViewById(R.id.tool_camera_pp);
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        toolName.startAnimation(animation);
        setSupportActionBar(toolbar);
        // Shows the up arrow on the toolbar; the navigation click listener below sends it to
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        pickupListView = (ListView) findViewById(R.id.pickup_listView);
        pickupPoints = new ArrayList<>();

        intent = getIntent();

        // getStringExtra gives null when the caller did not set the extra, and these values go to
        // the request unchecked.
        searchFrom = intent.getStringExtra("from");
        searchTo = intent.getStringExtra("to");

        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        //Do Booking Related stuff here
        userStore = new DatabaseHelper(getApplicationContext());

        // Clears stored orders each time this screen is created; the order row is read only after
        // this call.
        userStore.deleteOrders();

        HashMap<String, String> order = userStore.getOrder();

        orderId = order.get("order_id");
        fromDate = order.get("from_date");
        toDate = order.get("to_date");
        ppId = order.get("pp_id");
        createdDatetime = order.get("created_datetime");

        // The camera id comes from the static AppConstants.camId, which the click handler below
        // overwrites with the chosen point's cam_id.
        if (NetworkUtils.isNetworkAvailable(this))
            fetchPickupPoints(searchFrom, searchTo, AppConstants.camId);
        else
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();

        // position indexes pickupPoints directly, which works because the adapter was built over
        // this same list.
        pickupListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // getting the selected pickup point detail
                selectedPoint = pickupPoints.get(position);

                // Only the exact string "1" means booked; "0", an empty string or any other value
                // lets the point be chosen.
                if (selectedPoint.getBooked().equals("1"))
                {
                    // the pickup point is already booked
                    Toast.makeText(CameraPickUpPoints.this, "" +
                            "Booked for selected Dates!", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // passing searched item details through static fields
                    AppConstants.camId = selectedPoint.getCamId();
                    // These static fields keep their values after this screen closes, until
                    // something overwrites them.
                    AppConstants.pickupPointId = selectedPoint.getId();
                    AppConstants.productId = selectedPoint.getProductId();
                    AppConstants.fromDate = searchFrom;
                    AppConstants.toDate = searchTo;

                    // passing intent to next activity
                    Intent intent = new Intent(CameraPickUpPoints.this, AccessoriesActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
