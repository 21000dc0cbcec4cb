/*
 * Starts password recovery by mobile number. The button handler checks that the number field is
 * not empty and then calls sendOtp. sendOtp posts the number and reads an error code from the JSON
 * reply. Code "0" opens OtpChangePassword with the number as the "mobile" extra and closes this
 * screen, "1" reports an unregistered number, and any other value shows a generic error.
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
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppCompatActivity {
    private Button sendOtpButton;
    /**
     * Copied from the input on each button press and passed to sendOtp.
     */
    private String mobileNumber;
    private EditText mobileInput;
    private ProgressDialog progressDialog;

    private static final String TAG = CameraActivity.class.getSimpleName();

    /* ************************************************************************************************************
    ********************************************    Method to send OTP for password recovery    **********************************************
    * ************************************************************************************************************/
    public void sendOtp(final String mob) {
        progressDialog = new ProgressDialog(ForgetPasswordActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.checking_number));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest =
                new StringRequest(Request.Method.POST, "https://app.example/api/forgot_password_otp.php", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.d(TAG, "OTP response received");
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // A null or empty body is treated as a connection failure.
                        if (s != null && !(s.length() == 0)) {
                            try {
                                JSONObject object = new JSONObject(s);
                                // getString throws when "error" is absent, which falls into the
                                // catch and shows the exception message; a numeric 0 is coerced to
                                // the string "0", so it matches as well.
                                String error = object.getString("error");
                                if (error.equals("0")) {
                                    // The number goes to the next screen as the "mobile" extra,
                                    // and finish removes this screen so that going back from there
                                    // does not return here.
                                    Intent intent = new Intent(ForgetPasswordActivity.this, OtpChangePassword.class);
                                    intent.putExtra("mobile", mob);
                                    startActivity(intent);
                                    finish();
                                }
                                else if (error.equals("1")) {
                                    Toast.makeText(ForgetPasswordActivity.this,
                                            "This number is not Registered with Sample App.",
                                            Toast.LENGTH_LONG).show();
                                }
                                else {
                                    // Any code other than "0" or "1", for example "2", ends up
                                    // here.
                                    Toast.makeText(ForgetPasswordActivity.this,
                                            "An Error Occoured, Please try again Later.",
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(ForgetPasswordActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors skip the reply parsing and only show the error
                        // message.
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
                        // The number is sent exactly as typed, with no trimming or format check.
                        params.put("mob", mob);
                        Log.e(TAG, "Posting uid: " + params.toString());
                        return params;
                    }

                };

        //Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(stringRequest);
    }

    /**
     * True only for a zero-length string; a field holding just spaces counts as filled and is
     * sent.
     */
    public boolean isInputEmpty(EditText editDet) {
        return TextUtils.isEmpty(editDet.getText().toString());
    }

    /* ************************************************************************************************************
    ********************************************    OnCreate Method      **********************************************
    * ************************************************************************************************************/
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.forget_password_screen);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        sendOtpButton = (Button)findViewById(R.id.send_otp_btn);
        mobileInput = (EditText) findViewById(R.id.mobile_no);

        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read before validation but is used only when the field is not empty.
                mobileNumber = mobileInput.getText().toString();
                if (isInputEmpty(mobileInput)) {
                    mobileInput.setError("Required!");
                    Toast.makeText(ForgetPasswordActivity.this, "Please Enter your Registered Mobile!",Toast.LENGTH_SHORT).show();
                }else {
                    sendOtp(mobileNumber);
                }
            }
        });

    }
}
