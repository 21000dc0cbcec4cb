/*
 * Signs a user in with a mobile number and password. onCreate reads a stored registration id from
 * the "gen_rentals" preferences and wires the buttons. The sign-in button validates the fields and
 * calls signIn, which POSTs the credentials and that id through the shared Volley queue. When
 * "error" is "0", the profile fields in the reply are written to two stores, the DatabaseHelper
 * user row and the SessionManager login session. HomeScreenActivity is then opened and this screen
 * finished. The progress bar is shown just before the request and hidden on every reply path.
 */
package in.ixrofen.ixrofen.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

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

public class SignInActivity extends AppCompatActivity {

    private static final String TAG = SignInActivity.class.getSimpleName();
    public ImageView backButton;
    public Button signUpButton;
    EditText mobileField;
    EditText passwordField;
    /**
     * Captured at click time and handed to signIn, whose parameters of the same names shadow these
     * fields.
     */
    String mobile, password;
    private TextView forgetPasswordView;
    private ProgressBar progressBar;
    private SharedPreferences preferences;
    private String regId;
    private SessionManager userStore;
    private DatabaseHelper userSession;

    /**
     * True only for zero-length text; a field holding only spaces counts as filled.
     */
    public boolean isEmpty(EditText getempty) {
        String Data = getempty.getText().toString();
        return TextUtils.isEmpty(Data);
    }
    @Override
    public void onBackPressed() {
        // Back always ends on MainActivity: the default back handling runs first, then
        // MainActivity is started and this screen is finished explicitly.
        super.onBackPressed();
        Intent intent = new Intent(SignInActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_in);

        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        backButton = (ImageView) findViewById(R.id.back_btn);
        signUpButton = (Button) findViewById(R.id.sign_up_btn);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mobileField = (EditText) findViewById(R.id.contact2);
        passwordField = (EditText) findViewById(R.id.password2);
        userStore = new SessionManager(this);

        // The back image does the same as the system back key, except that it skips the default
        // back handling.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignInActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        preferences = getSharedPreferences("gen_rentals", Context.MODE_PRIVATE);
        // "0" is used when no id has been stored, so signIn always sends some regid value.
        regId = preferences.getString("regId", "0");
        userSession = new DatabaseHelper(getApplicationContext());

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mobile = mobileField.getText().toString();
                password = passwordField.getText().toString();

                // Checks run in order: empty mobile, then empty password, then length. For
                // example, "98765" is not empty, but its length of 5 is not 10, so it is flagged
                // as invalid. Only the length is checked, not which characters are used.
                if (isEmpty(mobileField)) {

                    mobileField.setError("Required!");
                    Toast.makeText(SignInActivity.this, "Please Enter your Mobile!", Toast.LENGTH_SHORT).show();

                } else if (isEmpty(passwordField)) {
                    passwordField.setError("Required!");
                    Toast.makeText(SignInActivity.this, "Please Enter your Password!", Toast.LENGTH_SHORT).show();

                } else if (mobileField.length() > 10 || mobileField.length() < 10) {
                    mobileField.setError("Invalid Mobile Number!");
                    Toast.makeText(SignInActivity.this, "Please enter your 10 Digit Mobile Number!", Toast.LENGTH_SHORT).show();

                } else {
                    // The bar is shown only after validation passes, so a failed check never
                    // leaves it spinning.
                    progressBar.setVisibility(View.VISIBLE);
                    signIn(mobile, password, regId);
                }
            }
        });

        forgetPasswordView = (TextView) findViewById(R.id.forget_password);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SignInActivity.this, ForgetPasswordActivity.class);
                startActivity(intent);

            }
        });
    }


    /**
     * The parameters shadow the fields of the same names. The JSON reply decides whether both
     * stores are written and the home screen opens.
     */
    public void signIn(final String mobile, final String password, final String regId) {
        StringRequest strReq = new StringRequest(StringRequest.Method.POST, "https://app-backend.example/mobile_api/signin.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {
                    JSONObject jObj = new JSONObject(response);
                    String error = jObj.getString("error");
                    String message = jObj.getString("message");
                    if (error.equals("0")) {
                        // All eight keys must be present; a missing one throws before anything is
                        // stored, so nothing is written from an incomplete reply.
                        String id = jObj.getString("id");
                        String name = jObj.getString("name");
                        String mobile = jObj.getString("mobile");
                        String email = jObj.getString("email");
                        String address = jObj.getString("address");
                        String state = jObj.getString("state");
                        String city = jObj.getString("city");
                        String zipcode = jObj.getString("zip");

                        // insertUser takes city before state, the reverse of the order in which
                        // they are read above.
                        userSession.insertUser(id, name, mobile, email, address, city, state, zipcode);
                        // The login session receives only id, name, mobile and email; the address
                        // fields live only in the DatabaseHelper row.
                        userStore.createLoginSession(id, name, mobile, email);

                        // finish runs after startActivity, so pressing back on the home screen
                        // does not return here.
                        Intent intent = new Intent(SignInActivity.this, HomeScreenActivity.class);
                        startActivity(intent);
                        finish();
                        // The toast uses the application context, so it still shows after this
                        // screen has finished.
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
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
                // Posting parameters to login url
                HashMap<String, String> params = new HashMap<>();
                params.put("mobile", mobile);
                params.put("password", password);
                params.put("regid", regId);
                // Only the keys are logged so the password stays out of the log
                Log.e(TAG, "Posting params: " + params.keySet());

                return params;
            }
        };

        MyApplication.getInstance().addToRequestQueue(strReq);
    }

}
