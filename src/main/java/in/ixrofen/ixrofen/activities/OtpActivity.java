/*
 * Verifies a one-time code by posting it through Volley, together with the id taken from the
 * launching Intent. When the JSON reply has "error" equal to "0", it hands the returned profile to
 * DatabaseHelper.insertUser, starts a session through SessionManager, clears the waiting-for-SMS
 * flag set in onCreate and moves to HomeScreenActivity. Any other reply only shows the server's
 * message. A progress dialog blocks the screen from the moment the request is queued until either
 * listener dismisses it.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpActivity extends AppCompatActivity {
    private static final String TAG = OtpActivity.class.getSimpleName();
    private EditText otpField;
    private Button verifyButton;
    private ProgressDialog progressDialog;
    /**
     * Read from the "id" Intent extra; null when the launcher did not set it.
     */
    private String userId;
    private DatabaseHelper userStore;
    private SessionManager session;

    /**
     * Shows the progress dialog first, then queues a POST whose form body comes from getParams;
     * the outcome arrives in exactly one of the two anonymous listeners.
     */
    public void verifyOtp(final String id, final String otp) {
        progressDialog = new ProgressDialog(OtpActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.verifying_otp));
        // Back cannot close the dialog, so the form stays blocked until a listener dismisses it
        // and a second submit cannot start meanwhile.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://api.example/app_api/verify_otp.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // getString throws JSONException for a missing key, which lands in the catch
                    // and shows the parser message, so on success every key read below must be
                    // present.
                    String error = jsonObject.getString("error");
                    String message = jsonObject.getString("message");
                    // Compared as text: "0" is the only success value; "1", or any other string,
                    // falls to the else branch and only shows the message.
                    if (error.equals("0")) {
                        String userID = jsonObject.getString("id");
                        String userName = jsonObject.getString("name");
                        String userEmail = jsonObject.getString("email");
                        String contact = jsonObject.getString("mobile");
                        String userAddress = jsonObject.getString("address");
                        String userState = jsonObject.getString("state");
                        String userCity = jsonObject.getString("city");
                        String userZip = jsonObject.getString("zip");

                        // Argument order differs from the read order above: mobile comes before
                        // email, and city comes before state.
                        userStore.insertUser(userID, userName, contact, userEmail, userAddress,
                                userCity, userState, userZip);
                        session.createLoginSession(userID, userName, contact, userEmail);
                        // Only this success path sets the flag back to false, so a failed attempt
                        // leaves it true.
                        session.setWaitingForSms(false);

                        Intent intent = new Intent(OtpActivity.this, HomeScreenActivity.class);
                        startActivity(intent);
                        finish();
                        // The Toast uses the application context, so showing it after finish still
                        // works.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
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
                Map<String, String> params = new HashMap<String, String>();
                params.put("id", id);
                params.put("otp", otp);
                // Only the parameter names are logged, not the id or code values.
                Log.e(TAG, "Posting params: " + params.keySet());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_screen);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        userId = getIntent().getStringExtra("id");
        userStore = new DatabaseHelper(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        // Set to true each time this screen is created; verifyOtp clears it only on a successful
        // reply.
        session.setWaitingForSms(true);

        otpField = (EditText) findViewById(R.id.otp_input);
        verifyButton = (Button) findViewById(R.id.verify_otp_btn);

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpField.getText().toString();
                // Empty input is rejected locally and no request is sent.
                if (TextUtils.isEmpty(otp)) {
                    otpField.setError("Required!");
                    Toast.makeText(OtpActivity.this, "Please Enter the OTP!", Toast.LENGTH_SHORT).show();
                } else {
                    verifyOtp(userId, otp);
                }
            }
        });
    }
}
