/*
 * Lists rental cameras and takes the user from picking one to picking a rental period. onCreate
 * fetches the list through loadCameras, whose response fills the cameras list and calls
 * updateCameraList. Tapping a row stores that camera's id in the static AppConstants.camId and
 * opens a two-tab date-time picker. The picked dates are formatted twice: once as text for display
 * and once into selectedDateTimes for sending on. confirmDates then asks the user to confirm.
 * Pressing OK starts CameraPickUpPoints with the two formatted dates as the "from" and "to"
 * extras.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.CameraAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.model.Camera;
import in.ixrofen.ixrofen.network.AppConstants;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraActivity extends AppCompatActivity {
    private static final String TAG = CameraActivity.class.getSimpleName();
    private Toolbar toolbar;
    private TextView titleText;
    private Animation entryAnimation;
    Context context;
    private ProgressDialog progressDialog;
    private List<Camera> cameras;
    private ListView cameraListView;
    private CameraAdapter cameraAdapter;
    /**
     * Set on each row tap. Its id is also copied into AppConstants.camId, which is how the choice
     * leaves this activity, since the intent carries only the dates.
     */
    private Camera selectedCamera;
    private com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog.Builder dateTimePicker;
    /**
     * Holds the formatted period, with the start at index 0 and the end at index 1. It is cleared
     * and refilled on every picker selection.
     */
    private ArrayList<String> selectedDateTimes;
    /**
     * Builds the confirmation text: short weekday, day, short month name and 24-hour time, in the
     * device locale.
     */
    SimpleDateFormat displayDateFormat;
    /**
     * Builds the "from" and "to" extras: day and month without leading zeros, then the year, then
     * 24-hour hours and minutes.
     */
    SimpleDateFormat apiDateFormat;
    String selectedDatesText;
    @Override
    public void onBackPressed() {
        // finish is called after super, and the reverse slide animations are applied, so leaving
        // mirrors the slide-in set in onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition( R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_list_activity);
        context = this;
        // Applied right after setContentView so the slide-in plays as this activity opens.
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        cameras = new ArrayList<Camera>();
        selectedDateTimes = new ArrayList<String>();
        cameraListView = (ListView) findViewById(R.id.camera_listView);
        displayDateFormat = new SimpleDateFormat("EEE d MMM HH:mm", Locale.getDefault());
        apiDateFormat = new SimpleDateFormat("d-M-y HH:mm", Locale.getDefault());
        toolbar = findViewById(R.id.toolbar_camera_list);
        titleText = (TextView) findViewById(R.id.tool_camera_list);
        entryAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        entryAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        entryAnimation.setDuration(1000);
        titleText.startAnimation(entryAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        cameraListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the same list the adapter was built from, so the tapped row and
                // the chosen camera match.
                selectedCamera = cameras.get(position);
                AppConstants.camId = selectedCamera.getId();
                showDateTimePicker();

            }
        });
        // Without a network the list is never requested and stays empty.
        if (NetworkUtils.isNetworkAvailable(CameraActivity.this))
            loadCameras();
        else {
            Toast.makeText(CameraActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
     protected void onResume() {
        super.onResume();
    }

    /**
     * Only the OK button moves on. It reads indexes 0 and 1 of selectedDateTimes, which
     * onDateSelected filled just before calling this method. CANCEL only closes the dialog, so the
     * user must tap a camera again to pick new dates.
     */
    public void confirmDates(String bookingDates){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyCustomAlert1);
        builder.setTitle("Date Alert!");
        builder.setMessage("Please confirm this dates :\n"+bookingDates);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Intent pickupCamera = new Intent(CameraActivity.this, CameraPickUpPoints.class);
                pickupCamera.putExtra("from", selectedDateTimes.get(0));
                pickupCamera.putExtra("to", selectedDateTimes.get(1));
                startActivity(pickupCamera);
            }
        });
        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /*Load camera and details*/
    public void loadCameras() {
        // Non-cancelable, so the screen stays blocked until one of the two listeners dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // 1 = POST
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                "http://rental.example/api/camera_list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing())
                    progressDialog.dismiss();
                if (response != null){
                    if (response.length() != 0) {
                        try {
                            JSONObject jsonCameraObj = new JSONObject(response);
                            // A missing camera array, or a missing field in any element, throws.
                            // Cameras parsed before the failure are kept and still shown.
                            JSONArray camera_array = jsonCameraObj.getJSONArray("camera");
                            for (int i = 0; i < camera_array.length(); i++) {
                                JSONObject obj = camera_array.getJSONObject(i);
                                Camera details = new Camera();
                                details.setId(obj.getString("id"));
                                details.setModel(obj.getString("model"));
                                details.setImage(obj.getString("image"));
                                details.setPrice(obj.getString("price"));
                                details.setDueRate(obj.getString("due_rate"));
                                details.setCount(obj.getString("camera_count"));
                                details.setDescription(obj.getString("description"));
                                cameras.add(details);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        // Called after the catch as well, so a partly parsed list is shown instead
                        // of nothing.
                        updateCameraList();
                    } else {
                        Toast.makeText(CameraActivity.this,
                                getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(CameraActivity.this,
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
             * POST parameters for the camera list
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The request carries one fixed parameter, get_cameras=rental, and no camera or
                // user data.
                params.put("get_cameras", "rental");
                Log.e(TAG, "Posting params cameras: " + params.toString());
                return params;
            }
        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strRequest);
    }
    /**
     * Builds a new adapter over the cameras list on every call and sets it on the ListView.
     */
    public void updateCameraList(){
        cameraAdapter = new CameraAdapter(CameraActivity.this, R.layout.camera_item, cameras);
        cameraListView.setAdapter(cameraAdapter);
        cameraAdapter.notifyDataSetChanged();
    }
    public void showDateTimePicker(){
        Date currentDate = new Date();
        // One hour ahead: 1000 × 60 × 60 × 1 = 3,600,000 ms, which fits in int arithmetic. This is
        // both the earliest selectable start and the default "From" time.
        Date currentDatePlusOne = new Date(currentDate.getTime() + (1000 * 60 * 60 * 1));

        Calendar calendar = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();

        calendar.setTime(currentDatePlusOne);

        // The latest selectable time is 30 days after that start. For example, a tap at 10:00
        // allows choices from 11:00 today up to 11:00 thirty days later.
        tomorrow.setTime(new Date(currentDatePlusOne.getTime() + TimeUnit.DAYS.toMillis(30L)));

        Date startDate = calendar.getTime();
        Date endDate = tomorrow.getTime();

        // Times move in 30-minute steps. The "To" tab defaults to 5 hours after the "From" tab
        // (1000 × 60 × 60 × 5 = 18,000,000 ms), so a tap at 10:00 proposes 11:00 to 16:00.
        dateTimePicker = new com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog.Builder(this)
                .bottomSheet()
                .backgroundColor(Color.WHITE)
                .mainColor(getResources().getColor(R.color.materialBlue))
                .minutesStep(30)
                .curved()
                .minDateRange(startDate)
                .maxDateRange(endDate)
                .displayMinutes(true)
                .defaultDate(currentDatePlusOne)
                .tab0Date(currentDatePlusOne)
                .tab1Date(new Date(currentDatePlusOne.getTime() + (1000 * 60 * 60 * 5)))
                .tab0Text("From")
                .tab1Text("To")
                .listener(new com.github.florent37.singledateandtimepicker.dialog.DoubleDateAndTimePickerDialog.Listener() {
                    @Override
                    public void onDateSelected(List<Date> dates) {
                        // Cleared first so a repeated selection replaces the previous period
                        // instead of appending to it. Dates are added in the order the picker
                        // returns them, "From" first.
                        selectedDateTimes.clear();
                        StringBuilder text = new StringBuilder();
                        StringBuilder text1 = new StringBuilder();
                        for (Date bookingDate : dates) {
                            text.append(displayDateFormat.format(bookingDate)); // For display purpose(text to display)
                            text.append("\n");
                            selectedDateTimes.add(apiDateFormat.format(bookingDate));
                        }
                        selectedDatesText = text.toString();
                        // Each date sits on its own line in the confirmation message.
                        confirmDates(selectedDatesText);
                    }
                });
        dateTimePicker.display();
    }
}
