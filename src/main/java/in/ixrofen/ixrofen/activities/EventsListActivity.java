/*
 * Shows a list of events fetched from the server and lets the user pick one. onCreate sets up the
 * toolbar, the header animation and the row click handler, then, if a network is available, calls
 * loadEvents. loadEvents posts a request through the app-wide Volley queue; its response listener
 * parses the JSON into Event objects in the shared events list and calls updateEventList to bind
 * them to the ListView. Tapping a row stores that event's id in the static
 * AppConstants.selectedEventId and then opens EventsPickUpPoints, which reads that id, so the id
 * is written before the new screen starts.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.Context;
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
import in.ixrofen.ixrofen.adapter.EventAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;
import in.ixrofen.ixrofen.model.Event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsListActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView headerText;
    private ListView listView;
    private Animation animation;
    private List<Event> events;
    private Event selectedEvent;
    private ProgressDialog progressDialog;
    private EventAdapter adapter;
    Context context;
    /**
     * Set in onCreate to the most recently created instance so other code can reach this screen
     * through getInstance; it is null until the first onCreate runs.
     */
    private static EventsListActivity instance;

    private static final String TAG = CameraActivity.class.getSimpleName();

    public static EventsListActivity getInstance() {
        return instance;
    }

    /**
     * Shows a progress dialog that can't be cancelled, so the list can't be used until the request
     * answers, then queues a POST whose callbacks Volley delivers on the main thread. Both the
     * success and error listeners dismiss the dialog before doing anything else.
     */
    public void loadEvents() {
        progressDialog = new ProgressDialog(EventsListActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "http://app.example/api/get_events_list.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, s.toString());
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null or empty body is treated as a connection failure: only a toast is
                        // shown and the list is left as it was.
                        if (s != null && !(s.length() == 0)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // Each entry of the "events" array must carry event_id,
                                // event_name, event_image and event_desc; getString throws if one
                                // is missing, which ends the loop at that entry and lands in the
                                // catch.
                                JSONArray jsonArray = object.getJSONArray("events");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Event event = new Event();
                                    event.setId(jsonObject.getString("event_id"));
                                    event.setName(jsonObject.getString("event_name"));
                                    event.setImage(jsonObject.getString("event_image"));
                                    event.setDescription(jsonObject.getString("event_desc"));
                                    // Entries are appended, so the list keeps any events that were
                                    // added to it earlier.
                                    events.add(event);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs even after a JSONException, so events parsed before the failing
                            // entry are still shown; for example, if the third of five entries
                            // lacks event_desc, only the first two rows appear.
                            updateEventList();
                        } else {
                            Toast.makeText(EventsListActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Transport or HTTP failures arrive here instead of onResponse; the list
                        // is not touched and keeps whatever it showed before.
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
                        // Sends a single fixed form field, so the request carries no user- or
                        // event-specific data.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("get_events", "porsche");
                        Log.e(TAG, "Posting events: " + params.toString());
                        return params;
                    }

                };

        //Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * Builds a new adapter over the same events list on every call, so the rows follow the list's
     * order; that is why onItemClick can index events by the clicked position.
     */
    public void updateEventList() {
        adapter = new EventAdapter(EventsListActivity.this, R.layout.event_item, events);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied after super so the closing screen slides out to the right, the reverse of the
        // slide-in set in onCreate.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }


    /* ************************************************************************************************************
    ********************************************    OnCreate Method      **********************************************
    * ************************************************************************************************************/

    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.events_list);
        context = EventsListActivity.this;
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        // The list and the ListView must exist before loadEvents is called, because the response
        // listener adds to events and updateEventList binds listView.
        events = new ArrayList<>();
        listView = findViewById(R.id.events_listView);
        instance = EventsListActivity.this;

        toolbar = findViewById(R.id.toolbar_events_lstv);
        headerText = findViewById(R.id.text_events_lstv);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        headerText.startAnimation(animation);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // The toolbar's up arrow takes the same path as the system back button, including the
        // slide-out animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes events directly because the adapter was built over this same
                // list, in the same order.
                selectedEvent = events.get(i);
                AppConstants.selectedEventId = selectedEvent.getId();
                Intent intent = new Intent(EventsListActivity.this, EventsPickUpPoints.class);
                startActivity(intent);
            }
        });

        // Without a network no request is sent, and the list stays empty until the screen is
        // created again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadEvents();
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }

    }
}
