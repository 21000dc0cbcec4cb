/*
 * Collects a damage or loss report (name, phone, order ID and details) from a form and POSTs it to
 * the backend through the app-wide Volley queue held by MyApplication. onCreate wires the toolbar
 * and the submit button. The click handler reads all four fields, stops at the first empty one,
 * and otherwise calls submitReport. submitReport shows a blocking ProgressDialog, and whichever
 * listener Volley calls back dismisses it, so the dialog lasts as long as the request. A reply
 * whose "error" field is "0" closes the screen, while any other reply keeps the form open for
 * another try.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportsDamageActivity extends AppCompatActivity {

    private static final String TAG = ReportsDamageActivity.class.getSimpleName();
    private TextView titleView;
    private Animation titleAnimation;
    private Toolbar toolbar;
    private EditText nameField, phoneField, messageField, orderIdField;
    private Button submitButton;
    private String name, phone, orderId, message;
    private ProgressDialog progressDialog;


    /**
     * Returns true only when the field holds no characters at all; a field holding only spaces
     * counts as filled and passes the checks below.
     */
    public boolean isEmpty(EditText getempty) {
        String Data = getempty.getText().toString();
        return TextUtils.isEmpty(Data);
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then finish, then the left/right slide pair, so
        // leaving animates opposite to the slide pair used on entry.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report_damage);
        // Applies the entry slide pair to the transition that opened this screen.
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);


        toolbar = (Toolbar) findViewById(R.id.toolbar_booking);
        titleView = (TextView) findViewById(R.id.tool_name_booking);
        titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        // The title drops in over one second on an anticipate-overshoot curve, so it first moves
        // backwards, then springs past its end point before settling.
        titleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        titleAnimation.setDuration(1000);
        titleView.startAnimation(titleAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // The toolbar's up arrow goes through onBackPressed, so both ways out finish the screen
        // with the same animation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameField = (EditText) findViewById(R.id.name_report);
        phoneField = (EditText) findViewById(R.id.phone_no);
        orderIdField = (EditText) findViewById(R.id.order_id);
        messageField = (EditText) findViewById(R.id.message);

        submitButton = (Button) findViewById(R.id.report_damage_btn);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is captured at click time and passed on as arguments, so the request
                // sends exactly what was on screen when the button was tapped.
                name = nameField.getText().toString();
                phone = phoneField.getText().toString();
                orderId = orderIdField.getText().toString();
                message = messageField.getText().toString();

                // Checks run in form order, and only the first empty field gets an error and a
                // toast; with name and phone both empty, only the name field is flagged.
                if (isEmpty(nameField)) {
                    nameField.setError("Required!");
                    Toast.makeText(ReportsDamageActivity.this, "Please Enter your Name!", Toast.LENGTH_SHORT).show();

                } else if (isEmpty(phoneField)) {
                    phoneField.setError("Required!");
                    Toast.makeText(ReportsDamageActivity.this, "Please Enter Phone Number!", Toast.LENGTH_SHORT).show();

                } else if (isEmpty(orderIdField)) {
                    orderIdField.setError("Required!");
                    Toast.makeText(ReportsDamageActivity.this, "Please Enter Order ID!", Toast.LENGTH_SHORT).show();

                } else if (isEmpty(messageField)) {
                    messageField.setError("Not Matched!");
                    Toast.makeText(ReportsDamageActivity.this, "Please Write Details!", Toast.LENGTH_SHORT).show();
                } else {

                    submitReport(name, phone, orderId, message);
                }
            }
        });
    }

    public void submitReport(final String name, final String phone, final String orderId, final String message) {

        // A new dialog is made on every call and is not cancelable, so the back key cannot close
        // it; only the response or error listener dismisses it.
        progressDialog = new ProgressDialog(ReportsDamageActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_cameras));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // POST request; Volley calls exactly one of the two listeners below, and the form values
        // reach the server only through getParams.
        StringRequest strReq = new StringRequest(StringRequest.Method.POST, "https://app-backend.example/mobile_api/report_damage_loss.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // An empty body is treated like a network failure and shows the same message as
                // having no connection.
                if (response != null && response.length() != 0) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // getString throws JSONException when the "error" key is missing, which
                        // sends the reply to the catch block; success is the string "0" only.
                        String cat = jObj.getString("error");
                        if (cat.equals("0")) {
                            Toast.makeText(ReportsDamageActivity.this, "Report submited Successfully!", Toast.LENGTH_LONG).show();
                            // The screen is finished only on success, so a rejected report keeps
                            // everything the user typed.
                            finish();
                        } else {
                            // On failure the server's "message" is shown as is; a reply without it
                            // also ends in the catch block.
                            Toast.makeText(ReportsDamageActivity.this, jObj.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ReportsDamageActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();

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
                params.put("name", name);
                params.put("mob", phone);
                params.put("ordid", orderId);
                params.put("msg", message);

                Log.e(TAG, "Posting report: " + params.toString());

                return params;
            }
        };

        // The request is only queued here, and the method returns before any reply arrives.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
