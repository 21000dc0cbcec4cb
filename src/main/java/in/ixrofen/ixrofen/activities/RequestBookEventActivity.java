/*
 * Shows the details of one event at one pickup point and lets the signed-in user request a booking
 * for a chosen date. Both ids come from static fields on AppConstants, which must be set before
 * this screen opens. onCreate reads them to fetch the event details, and the request button reads
 * them again when sending. The user comes from the local DatabaseHelper row, read once in
 * onCreate, and only its uid is sent. The date picker writes a day-month-year string into
 * dateView, and that text is the only date state: the request button reads it back and sends it
 * unchanged. On success a notification is posted, and this screen and the two screens reached
 * through getInstance are finished.
 */
package in.ixrofen.ixrofen.activities;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NotificationCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.network.NetworkUtils;
import in.ixrofen.ixrofen.network.AppConstants;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Request Book Event Activity class
 */
public class RequestBookEventActivity extends AppCompatActivity {

    private static final String TAG = RequestBookEventActivity.class.getSimpleName();
    /**
     * Snapshot of the stored user, keyed by column name; the fields below copy from it once in
     * onCreate, so later changes to the stored user are not seen by this screen.
     */
    HashMap<String, String> userDetails;
    private String userId, userName, userMobile, userEmail, userAddress, userState, userCity;
    private Toolbar toolbar;
    private Animation titleAnimation;
    private TextView headerText, ppNameView, ppAddressView, eventTextView, dateView;
    private ProgressDialog progressDialog;
    private ImageView eventImageView;
    private Button requestButton;
    private ProgressBar progressBar;
    private DatabaseHelper userSession;
    /**
     * Set only in the request button handler, from whatever text dateView shows at that moment.
     */
    private String selectedDate;
    /**
     * Together with pickMonth and pickDay, reset to today on every tap of dateView and used only
     * as the picker's initial selection.
     */
    private int pickYear;
    private int pickMonth;
    private int pickDay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_book_event);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar_req_event);
        headerText = (TextView) findViewById(R.id.text_req_event);
        titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        titleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        titleAnimation.setDuration(1000);
        headerText.startAnimation(titleAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        ppNameView = (TextView) findViewById(R.id.pp_name);
        ppAddressView = (TextView) findViewById(R.id.pp_address);
        eventTextView = (TextView) findViewById(R.id.event_text);
        eventImageView = (ImageView) findViewById(R.id.event_image);
        dateView = (TextView) findViewById(R.id.dateview);
        requestButton = (Button) findViewById(R.id.request_button);
        // The user row is read once here; of these values only userId is used later, where it is
        // sent as cust_id.
        userSession = new DatabaseHelper(getApplicationContext());
        userDetails = userSession.getUser();
        userId = userDetails.get("uid");
        userName = userDetails.get("name");
        userMobile = userDetails.get("mobile");
        userEmail = userDetails.get("email");
        userAddress = userDetails.get("address");
        userCity = userDetails.get("city");
        userState = userDetails.get("state");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Details load only when the network check passes; otherwise the views keep their layout
        // defaults, but the request button still works, because it reads the ids straight from
        // AppConstants.
        if (NetworkUtils.isNetworkAvailable(this)) {
            loadEventDetails(AppConstants.selectedPickUpPointId, AppConstants.selectedEventId);
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }

        dateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens on today rather than on a date picked earlier, because
                // these values are reset on each tap.
                Calendar now = Calendar.getInstance();
                pickYear = now.get(Calendar.YEAR);
                pickMonth = now.get(Calendar.MONTH);
                pickDay = now.get(Calendar.DAY_OF_MONTH);
                SimpleDateFormat month_date = new SimpleDateFormat("MMMM");
                DatePickerDialog dpd = new DatePickerDialog(RequestBookEventActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 2 maps through
                        // getMonthName to the third month name ("March" in an English locale), and
                        // the text reads day, month name, then year.
                        String monthNames = getMonthName(monthOfYear);
                        dateView.setText(dayOfMonth + " " + monthNames + " " + year);
                    }
                }, pickYear, pickMonth, pickDay);
                long now1 = System.currentTimeMillis();
                // The minimum is the current instant, so earlier days are disabled while today
                // stays selectable.
                dpd.getDatePicker().setMinDate(now1);
                dpd.show();
            }
        });
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedDate = dateView.getText().toString();
                // Exact, case-sensitive comparison with the placeholder text; any other text,
                // including a picked date, passes and is sent as event_date.
                if (selectedDate.equals("select event date")) {
                    Toast.makeText(RequestBookEventActivity.this, "Please select Event Date.", Toast.LENGTH_SHORT).show();
                    // The same problem is reported twice, once by toast and once by this dialog;
                    // because the dialog is not cancelable, only its OK button closes it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(RequestBookEventActivity.this,R.style.MyCustomAlert1);
                    builder.setTitle("Event Date");
                    builder.setCancelable(false);
                    builder.setMessage("Please select Event Date.");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                } else {
                    // The ids are read from AppConstants at tap time, not when onCreate loaded the
                    // details, so the request targets whatever those fields hold now.
                    submitEventRequest(selectedDate, userId, AppConstants.selectedPickUpPointId, AppConstants.selectedEventId);
                }
            }
        });

    }


    /**
     * id is the pickup point id and eid the event id. The reply fills the name, address, event
     * title and image views, and the blocking dialog is dismissed by whichever listener runs.
     */
    public void loadEventDetails(final String id, final String eid) {
        progressDialog = new ProgressDialog(RequestBookEventActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest strReq = new StringRequest(StringRequest.Method.POST, "https://app-backend.example/mobile_api/get_event_pp_details.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Both keys are read before the branch, so a reply missing "message" goes
                        // to the catch block even when "error" is "0".
                        String error = jObj.getString("error");
                        String message = jObj.getString("message");
                        // Check for error node in json
                        if (error.equals("0")) {
                            String genName = jObj.getString("ppname");
                            ppNameView.setText(genName);
                            String address = jObj.getString("ppaddress");
                            ppAddressView.setText(address);
                            String eventName = jObj.getString("ename");
                            eventTextView.setText(eventName);
                            // The image URL appends the reply's eimage file name to a fixed
                            // folder. Glide loads it with disk and memory caching turned off, so
                            // the image is fetched fresh every time, with the placeholder shown
                            // until it arrives.
                            String eventImg = "http://app-backend.example/admin/images/events/" + jObj.getString("eimage");
                            Glide.with(RequestBookEventActivity.this)
                                    .load(eventImg)
                                    .placeholder(R.drawable.placeholder_camera)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .fitCenter().into(eventImageView);
                        } else {
                            Toast.makeText(RequestBookEventActivity.this, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(RequestBookEventActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("pp_id", id);
                params.put("e_id", eid);
                Log.e(TAG, "Posting IDS: " + params.toString());
                return params;
            }
        };
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    /**
     * Unlike loadEventDetails, this shows no dialog and does not check for an empty body; an empty
     * reply makes the JSONObject constructor throw, which lands in the catch block.
     */
    public void submitEventRequest(final String eventDate, final String custId, final String ppId, final String eid) {

        StringRequest strReq = new StringRequest(StringRequest.Method.POST, "https://app-backend.example/mobile_api/add_event_request.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    String message = jObj.getString("message");
                    if (error.equals("0")) {
                        // On success a notification is built whose tap opens MainActivity.
                        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(RequestBookEventActivity.this.getApplicationContext())
                                .setSmallIcon(R.mipmap.ic_launcher_round)
                                .setContentTitle((CharSequence) "Lens Point")
                                .setAutoCancel(true)
                                .setStyle(new NotificationCompat.BigTextStyle().bigText("Event request sent successfuly to your Pickup point."));
                        Intent notificationIntent = new Intent(RequestBookEventActivity.this, MainActivity.class);
                        // Request code 0 with FLAG_UPDATE_CURRENT means every success reuses the
                        // same PendingIntent and updates it rather than adding a new one.
                        PendingIntent intent = PendingIntent.getActivity(RequestBookEventActivity.this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(intent);
                        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, mBuilder.build());
                        // Finishes the activities returned by the getInstance methods of
                        // EventsListActivity and EventsPickUpPoints, then this one, so none of the
                        // three booking screens stays on the back stack.
                        EventsListActivity.getInstance().finish();
                        EventsPickUpPoints.getInstance().finish();
                        finish();
                        // The toast uses the application context, so it still shows after this
                        // activity has finished.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                    // The progress bar is hidden on every path: both branches here, the catch
                    // block and the error listener.
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // JSON error
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("event_date", eventDate);
                params.put("cust_id", custId);
                params.put("pp_id", ppId);
                params.put("eid", eid);

                Log.e(TAG, "Posting Event Params: " + params.toString());

                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }


    /**
     * Returns the default-locale full month name for a zero-based index. getMonths holds an extra
     * trailing entry, which the upper bound of 11 excludes. Any other index returns "invalid", and
     * the picker callback would put that word into the date text.
     */
    String getMonthName(int monthNumber) {
        String[] months = new DateFormatSymbols().getMonths();
        if (monthNumber >= 0 && monthNumber <= 11) {
            return months[monthNumber];
        } else {
            return "invalid";
        }
    }

}
