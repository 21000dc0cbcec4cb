/*
 * Lists the pickup points for the event chosen on the previous screen and lets the user pick one.
 * onCreate sets up the toolbar and the list. Then, if a network is available, it calls
 * loadPickUpPoints with the static AppConstants.selectedEventId, so the screen that starts this
 * one must already have set that id. The request's response listener parses each JSON entry into a
 * PickupPoint in pickUpPoints and calls updateAdapter to show the rows. Tapping a row stores its
 * id in AppConstants.selectedPickUpPointId and then opens RequestBookEventActivity, which reads
 * that shared value.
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

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.LocationAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;
import in.ixrofen.ixrofen.model.PickupPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsPickUpPoints extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView headerText;
    private Animation animation;
    private ListView listView;
    private ProgressDialog progressDialog;
    private LocationAdapter adapter;
    /**
     * Created in onCreate before the request is sent, filled only by the response listener, and
     * read by position in the click handler.
     */
    List<PickupPoint> pickUpPoints;
    PickupPoint selectedPickUpPoint;

    /**
     * Points at the latest instance created by onCreate; getInstance returns null until then.
     */
    private static EventsPickUpPoints instance;

    private static final String TAG = CameraPickUpPoints.class.getSimpleName();

    /* ************************************************************************************************************
    ********************************************    Load Pick up Points    **********************************************
    * ************************************************************************************************************/

    private void loadPickUpPoints(final String event) {
        progressDialog = new ProgressDialog(EventsPickUpPoints.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_pickup_points));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "http://app.example/api/get_event_pp_list.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, s.toString());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null or empty body is reported as a network failure and leaves the
                        // list untouched.
                        if (s != null && !(s.length() == 0)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // Reads the "eventspp" array; every entry needs ppid, ppname,
                                // ppaddress and ppmobile, and a missing key throws, which stops
                                // the loop at that entry.
                                JSONArray jsonArray = object.getJSONArray("eventspp");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    PickupPoint locationInfo = new PickupPoint();
                                    locationInfo.setId(jsonObject.getString("ppid"));
                                    locationInfo.setName(jsonObject.getString("ppname"));
                                    locationInfo.setAddress(jsonObject.getString("ppaddress"));
                                    locationInfo.setMobile(jsonObject.getString("ppmobile"));
                                    pickUpPoints.add(locationInfo);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Reached after a parse error too, so entries parsed before the
                            // failing one are still shown; with four entries where the second
                            // lacks ppmobile, only the first row appears.
                            updateAdapter();
                        } else {
                            Toast.makeText(EventsPickUpPoints.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP errors skip parsing entirely, so the list keeps its
                        // previous contents.
                        Log.e(TAG, "Error: " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                }) {

                    /**
                     * Passing the request parameters
                     */
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<String, String>();
                        // The event id is the only parameter; it is a final argument so this
                        // anonymous request can read it when Volley builds the request body.
                        params.put("e_id", event);
                        Log.e(TAG, "Posting params: " + params.toString());
                        return params;
                    }

                };

        //Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    public static EventsPickUpPoints getInstance() {
        return instance;
    }

    /**
     * Replaces the adapter on each call with a new one over the same pickUpPoints list, so the
     * rows match the list indexes used in onItemClick.
     */
    public void updateAdapter() {
        adapter = new LocationAdapter(EventsPickUpPoints.this, R.layout.event_pp_item, pickUpPoints);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The activity is finished, then the reverse slide animation is applied so it leaves to
        // the right.
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /* ************************************************************************************************************
    ********************************************    OnCreate Method      **********************************************
    * ************************************************************************************************************/
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.event_pickup_points_list);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        toolbar = findViewById(R.id.toolbar_camera_pp);
        headerText = findViewById(R.id.tool_camera_pp);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        headerText.startAnimation(animation);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // listView, pickUpPoints and instance are all set before the load starts, because the
        // response listener and updateAdapter use them.
        listView = (ListView) findViewById(R.id.pickup_listView);
        pickUpPoints = new ArrayList<>();
        instance = EventsPickUpPoints.this;

        // Routes the toolbar's up arrow through onBackPressed, so it finishes and animates just
        // like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // With no network nothing is requested and the list stays empty.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadPickUpPoints(AppConstants.selectedEventId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }

        // Attached after the request is queued; the list has no rows until the reply is delivered
        // after onCreate returns, so no tap can arrive before this listener exists.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes pickUpPoints directly because the adapter shows that list in
                // order.
                selectedPickUpPoint = pickUpPoints.get(position);
                AppConstants.selectedPickUpPointId = selectedPickUpPoint.getId();
                Intent intent = new Intent(EventsPickUpPoints.this, RequestBookEventActivity.class);
                startActivity(intent);
            }
        });

    }
}
