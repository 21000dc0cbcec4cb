/*
 * Lets the signed-in user change name, mobile, email, address and zip. onCreate fills those fields
 * from the stored user row and makes the state and city fields non-editable. The update button
 * checks the five fields in order and stops at the first empty one. When all are filled,
 * updateProfile posts them with the stored uid as cust_id. An error value of "0" updates the local
 * row with the same inputs and closes the screen; any other reply leaves stored data unchanged.
 */
package in.ixrofen.ixrofen.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity
{
    /**
     * The tag takes ProfileActivity's simple name, so this screen's log lines appear under that
     * tag.
     */
    private static final String LOG_TAG = ProfileActivity.class.getSimpleName();

    private EditText stateEdit, cityEdit;
    private EditText nameEdit, phoneEdit, emailEdit, addressEdit, zipEdit;
    private Button updateButton;
    private ProgressBar progressBar;
    /**
     * Snapshots of the form taken on each button click; the success callback writes these fields,
     * not updateProfile's parameters, to the local store.
     */
    private String nameInput, phoneInput, emailInput, addressInput, zipInput;
    /**
     * userId is the local row's id, used for the local update; uid is sent to the server as
     * cust_id.
     */
    private String userId, uid, name, address, mobile, email, state, city, zip;
    private DatabaseHelper userStore;
    private HashMap<String, String> userDetails;

    /**
     * Sends the five values as a POST form and reads the reply's error field. The progress bar is
     * hidden on success, on an error value, on bad JSON and on a network error.
     */
    public void updateProfile(final String name, final String mobile, final String email, final String address, final String zip)
    {
        // Creating volley request obj
        StringRequest movieReq = new StringRequest(StringRequest.Method.POST,
                "https://camera-rental.example/api/edit_user_profile.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(LOG_TAG, response.toString());

                        try
                        {
                            // A reply that is not JSON, or has no error key, throws into the catch
                            // below and leaves the local row untouched. getString turns a numeric
                            // 0 into "0", so either form counts as success.
                            JSONObject jsonObj = new JSONObject(response);

                            // check for error flag
                            if (jsonObj.getString("error").equals("0"))
                            {
                                // Updating the local database with the new profile data
                                userStore.updateUser(userId, nameInput, emailInput, addressInput, phoneInput, zipInput);

                                // Showing the success message
                                Toast.makeText(getApplicationContext(), "Profile Updated Successfully!", Toast.LENGTH_SHORT).show();
                                Toast.makeText(EditProfileActivity.this, userId + nameInput + emailInput + addressInput + phoneInput + zipInput, Toast.LENGTH_SHORT).show();

                                // Close the edit screen
                                finish();
                            }
                            else   // error in updating the profile
                                Toast.makeText(getApplicationContext(), "Profile not Updated!", Toast.LENGTH_LONG).show();

                            //Hide the progressBar at last
                            progressBar.setVisibility(View.GONE);
                        }
                        catch (JSONException e)
                        {
                            // JSON error
                            Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(LOG_TAG, "Error: " + error.getMessage());
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();

                        //Hide the progressBar at last
                        progressBar.setVisibility(View.GONE);
                    }
                })
        {
            // Inside this anonymous class, name, mobile, zip, address and email are
            // updateProfile's parameters, which shadow the fields of the same names; uid is the
            // field loaded in onCreate. State and city are not sent.
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to the edit profile url
                Map<String, String> params = new HashMap<>();

                params.put("name", name);
                params.put("mobile", mobile);
                params.put("zip", zip);
                params.put("address", address);
                params.put("email", email);
                params.put("cust_id", uid);

                Log.e(LOG_TAG, "Posting params: " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(movieReq);
    }


    // Empty Field Checking
    public boolean isFieldEmpty(EditText checkField)
    {
        // editText String
        String check = checkField.getText().toString();

        // check String
        return TextUtils.isEmpty(check);
    }

    /**
     * overridePendingTransition follows finish() so the left/right slide is used when this screen
     * closes.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    /**
     * The stored row is read once here to prefill the form; a null from getUser leaves that field
     * empty, since setText treats null as empty text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_profile_screen);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        stateEdit = (EditText) findViewById(R.id.state);
        cityEdit = (EditText) findViewById(R.id.city);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        emailEdit = (EditText) findViewById(R.id.edit_email);
        addressEdit = (EditText) findViewById(R.id.edit_address);
        zipEdit = (EditText) findViewById(R.id.edit_zip);

        updateButton = (Button) findViewById(R.id.update_profile_btn);
        // State and city can be neither focused nor clicked, so they cannot be edited here; they
        // are never filled from the row or sent by updateProfile.
        stateEdit.setFocusable(false);
        stateEdit.setClickable(false);

        cityEdit.setFocusable(false);
        cityEdit.setClickable(false);

        userStore = new DatabaseHelper(getApplicationContext());

        // getUser returns a map keyed by column name; userId and uid are kept for the update and
        // the request, and the rest prefill the form.
        userDetails = userStore.getUser();
        userId = userDetails.get("id");
        name = userDetails.get("name");
        address = userDetails.get("address");
        mobile = userDetails.get("mobile");
        uid = userDetails.get("uid");
        email = userDetails.get("email");
        state = userDetails.get("state");
        city = userDetails.get("city");
        zip = userDetails.get("zip");

        nameEdit.setText(name);
        phoneEdit.setText(mobile);
        emailEdit.setText(email);
        addressEdit.setText(address);
        zipEdit.setText(zip);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        updateButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The inputs are copied before validation, so these fields hold this click's text
                // even when a check fails.
                nameInput = nameEdit.getText().toString();
                phoneInput = phoneEdit.getText().toString();
                emailInput = emailEdit.getText().toString();
                addressInput = addressEdit.getText().toString();
                zipInput = zipEdit.getText().toString();

                // Checks run in the order name, mobile, email, address, zip, and only the first
                // empty field is flagged per click; for example, with email and zip both empty,
                // only email gets the error. isFieldEmpty uses TextUtils.isEmpty, so a field
                // holding only spaces passes.
                if (isFieldEmpty(nameEdit))
                {
                    nameEdit.setError("Required!");
                    Toast.makeText(EditProfileActivity.this, "Please Enter your Name!", Toast.LENGTH_SHORT).show();
                }
                else if (isFieldEmpty(phoneEdit))
                {
                    phoneEdit.setError("Required!");
                    Toast.makeText(EditProfileActivity.this, "Please Enter your Mobile!", Toast.LENGTH_SHORT).show();
                }
                else if (isFieldEmpty(emailEdit))
                {
                    emailEdit.setError("Required!");
                    Toast.makeText(EditProfileActivity.this, "Please Enter your Email!", Toast.LENGTH_SHORT).show();
                }
                else if (isFieldEmpty(addressEdit))
                {
                    addressEdit.setError("Required!");
                    Toast.makeText(EditProfileActivity.this, "Please Enter your Address!", Toast.LENGTH_SHORT).show();
                }
                else if (isFieldEmpty(zipEdit))
                {
                    zipEdit.setError("Required!");
                    Toast.makeText(EditProfileActivity.this, "Please Enter your Zip!", Toast.LENGTH_SHORT).show();
                }
                else // Fields are all filled
                {
                    updateProfile(nameInput, phoneInput, emailInput, addressInput, zipInput);
                }
            }
        });
    }
}
