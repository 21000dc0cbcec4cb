/*
 * Resets a password. The user enters the code, a new password and its confirmation. Once all three
 * are non-empty and the two passwords match, changePassword posts the mobile number, code and
 * password through Volley. The mobile number comes from the "mobile" Intent extra. An "error"
 * value of "0" in the JSON reply sends the user to SignInActivity and closes this screen. Any
 * other value, a parse failure or a network error only shows a Toast and leaves the form filled in
 * for another try.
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpChangePassword extends AppCompatActivity {
    private static final String TAG = OtpChangePassword.class.getSimpleName();
    private EditText otpField, passwordField, confirmPasswordField;
    private Button changeButton;
    private ProgressDialog progressDialog;
    /**
     * Taken from the launching Intent in onCreate; null when the extra is absent.
     */
    private String mobile;

    /**
     * TextUtils.isEmpty is true only for null or zero length, so text made only of spaces counts
     * as filled in.
     */
    public boolean isEmpty(EditText field) {
        return TextUtils.isEmpty(field.getText().toString());
    }

    /**
     * The parameters are final so the anonymous getParams override can capture them when Volley
     * builds the request body.
     */
    public void changePassword(final String mobile, final String otp, final String password) {
        progressDialog = new ProgressDialog(OtpChangePassword.this);
        progressDialog.setMessage(getResources().getString(R.string.changing_password));
        // Back cannot close the dialog, so the button cannot send a second request while this one
        // is pending.
        progressDialog.setCancelable(false);
        progressDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://app.example/api/change_password.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both "error" and "message" must exist in the reply; if either is missing,
                    // getString throws and the catch shows the parser's message instead.
                    String error = jObj.getString("error");
                    String message = jObj.getString("message");
                    if (error.equals("0")) {
                        Intent intent = new Intent(OtpChangePassword.this, SignInActivity.class);
                        startActivity(intent);
                        // Finishing means back from the sign-in screen does not return to this
                        // reset form.
                        finish();
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // Errors keep the dialog dismissed and the fields as typed, so the user can
                    // correct them and tap again.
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
                params.put("mobile", mobile);
                params.put("otp", otp);
                params.put("password", password);
                // Logs the parameter names only, never the password or code.
                Log.e(TAG, "Posting params: " + params.keySet());
                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.otp_change_password);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        mobile = getIntent().getStringExtra("mobile");

        otpField = (EditText) findViewById(R.id.otp_input);
        passwordField = (EditText) findViewById(R.id.new_password);
        confirmPasswordField = (EditText) findViewById(R.id.confirm_password);
        changeButton = (Button) findViewById(R.id.change_password_btn);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read once for this tap. The checks below run in order and stop at
                // the first failing rule, so only one problem is reported per tap.
                String otp = otpField.getText().toString();
                String password = passwordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();

                if (isEmpty(otpField)) {
                    otpField.setError("Required!");
                    Toast.makeText(OtpChangePassword.this, "Please Enter the OTP!", Toast.LENGTH_SHORT).show();
                } else if (isEmpty(passwordField)) {
                    passwordField.setError("Required!");
                    Toast.makeText(OtpChangePassword.this, "Please Enter your New Password!", Toast.LENGTH_SHORT).show();
                } else if (isEmpty(confirmPasswordField)) {
                    confirmPasswordField.setError("Required!");
                    Toast.makeText(OtpChangePassword.this, "Please Confirm your Password!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    passwordField.setError("Password not Matched!");
                    confirmPasswordField.setError("Password not Matched!");
                    Toast.makeText(OtpChangePassword.this, "Password not Matched!!", Toast.LENGTH_SHORT).show();
                } else {
                    // Sends the values captured at the start of this tap.
                    changePassword(mobile, otp, password);
                }
            }
        });
    }
}
