/*
 * Presents a registration form and two social sign-in buttons, and every path ends in a POST to a
 * backend endpoint through the shared request queue held by MyApplication. The form path checks
 * the fields in the click handler, shows the progress bar and calls signUp. On success, signUp
 * opens OtpActivity with the returned id. The Google path runs startGoogleSignIn, then
 * onActivityResult with request code 7, then handleGoogleSignIn, then signUpWithGoogle. The
 * Facebook path runs the LoginButton callback, a Graph "me" request and parseFacebookProfile, then
 * signUpWithFacebook. Both social paths store the returned user through DatabaseHelper and
 * SessionManager and open HomeScreenActivity, and onActivityResult must forward every result to
 * callbackManager so the Facebook callback fires.
 */
package in.ixrofen.ixrofen.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends AppCompatActivity {
    private static final String TAG = SignUpActivity.class.getSimpleName();
    Button signUpButton;
    EditText nameField, mobileField, emailField, passwordField, confirmPasswordField;
    private ProgressBar progressBar;
    /**
     * Snapshot of the form text, refreshed on every sign-up click and passed to signUp as
     * arguments.
     */
    String userName, mobile, email, password, confirmPassword;
    /**
     * Holds a DatabaseHelper despite the field name; a successful social sign-up writes the
     * server's user record into it through insertUser.
     */
    private DatabaseHelper userSession;
    /**
     * Holds the SessionManager; createLoginSession is called on it after a successful social
     * sign-up, alongside the insertUser call.
     */
    private  SessionManager userDatabase;
    public ImageView backButton;
    GoogleSignInClient mGoogleSignInClient;
    //FaceBookButtons
    LoginButton fbLogin;
    /**
     * Static, so one manager is shared by every instance of this activity and each onCreate
     * replaces it; onActivityResult feeds results to whichever one was created last.
     */
    public static CallbackManager callbackManager;
    // Google
    SignInButton signInButton;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sign_up);
        overridePendingTransition(R.anim.activity_slide_in,R.anim.activity_slide_out);
        nameField = (EditText) findViewById(R.id.username2);
        mobileField = (EditText) findViewById(R.id.contact2);
        emailField = (EditText) findViewById(R.id.email2);
        passwordField = (EditText) findViewById(R.id.password2);
        confirmPasswordField = (EditText) findViewById(R.id.cpassword2);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        signUpButton = (Button) findViewById(R.id.sign_up_btn);
        backButton = (ImageView)findViewById(R.id.back_btn);
        // The back arrow and the system back key both open MainActivity and finish this screen, so
        // it does not stay on the back stack.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent open_main = new Intent(SignUpActivity.this, MainActivity.class);
                startActivity(open_main);
                finish();
            }
        });
        // Both helpers are created once per activity and are used only from the social sign-up
        // response callbacks.
        userSession = new DatabaseHelper(getApplicationContext());
        userDatabase = new SessionManager(SignUpActivity.this);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // The text is read again on every click, so a retry after a failed check uses what
                // the user has typed since.
                userName = nameField.getText().toString();
                mobile = mobileField.getText().toString();
                email = emailField.getText().toString();
                password = passwordField.getText().toString();
                confirmPassword = confirmPasswordField.getText().toString();

                // The checks run in a fixed order and only the first failure is reported: all five
                // empties first, then email format, then the password match, then mobile length.
                if (isFieldEmpty(nameField)) {
                    nameField.setError("Required!");
                    Toast.makeText(SignUpActivity.this, "Please Enter your Name!", Toast.LENGTH_SHORT).show();
                } else if (isFieldEmpty(mobileField)) {
                    mobileField.setError("Required!");
                    Toast.makeText(SignUpActivity.this, "Please Enter your Mobile!", Toast.LENGTH_SHORT).show();
                } else if (isFieldEmpty(emailField)) {
                    emailField.setError("Required!");
                    Toast.makeText(SignUpActivity.this, "Please Enter your Email!", Toast.LENGTH_SHORT).show();
                } else if (isFieldEmpty(passwordField)) {
                    passwordField.setError("Required!");
                    Toast.makeText(SignUpActivity.this, "Please Enter your Password!", Toast.LENGTH_SHORT).show();
                } else if (isFieldEmpty(confirmPasswordField)) {
                    confirmPasswordField.setError("Required!");
                    Toast.makeText(SignUpActivity.this, "Please Confirm your Password!", Toast.LENGTH_SHORT).show();
                } else if (!isValidEmail(emailField)) {
                    emailField.setError("Enter Valid Email!");
                    Toast.makeText(SignUpActivity.this, "Enter Valid Email!", Toast.LENGTH_SHORT).show();
                } else if (!password.equals(confirmPassword)) {
                    passwordField.setError("Password not Matched!");
                    confirmPasswordField.setError("Password not Matched!");
                    Toast.makeText(SignUpActivity.this, "Password not Matched!!", Toast.LENGTH_SHORT).show();
                }else if (mobileField.length()> 10){
                    mobileField.setError("Invalid Mobile Number!");
                    Toast.makeText(SignUpActivity.this,"Please enter your 10 Digit Mobile Number!",Toast.LENGTH_SHORT).show();
                }else if(mobileField.length()<10){
                    mobileField.setError("Invalid Mobile Number!");
                    Toast.makeText(SignUpActivity.this,"Please enter your 10 Digit Mobile Number!",Toast.LENGTH_SHORT).show();
                }else {
                    // The progress bar is shown only on this path, and every response, parse-error
                    // and network-error branch in signUp hides it again.
                    progressBar.setVisibility(View.VISIBLE);
                    signUp(userName, mobile, email, password);
                }
            }
        });
        //Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        //FaceBook Sign In
        callbackManager = CallbackManager.Factory.create();

        mGoogleSignInClient = GoogleSignIn.getClient(this,gso);
        signInButton = (SignInButton) findViewById(R.id.google_btn);
        fbLogin = (LoginButton) findViewById(R.id.facebook_btn);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGoogleSignIn();
            }
        });

        // Email may still be absent from the Graph reply; onCompleted turns a missing email into
        // an empty string.
        fbLogin.setReadPermissions(Arrays.asList("email","public_profile"));
        // Callback registration
        fbLogin.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {
                String accessToken = loginResult.getAccessToken().getToken();
                Toast.makeText(SignUpActivity.this,accessToken,Toast.LENGTH_SHORT).show();
                // Passing a request to the Graph API, we request the user’s id, name and email
                GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The bundle keys read below are the ones parseFacebookProfile writes;
                        // keys it skipped read back as null.
                        Bundle dataBundle = parseFacebookProfile(object);
                        String userID = dataBundle.getString("idFacebook");
                        String first_name = dataBundle.getString("first_name");
                        String last_name = dataBundle.getString("last_name");
                        String email = dataBundle.getString("email");
                        String profile_picture = dataBundle.getString("profile_pic");
                        String name = first_name + " " + last_name;
                        Toast.makeText(SignUpActivity.this,userID + " - " + first_name + " - " + last_name + " - " + email,Toast.LENGTH_SHORT).show();
                        // A missing email, whether null or the literal text "null", is sent to the
                        // server as an empty string.
                        if(email == null || email.equals("null")) email = "";
                        signUpWithFacebook(name,userID,email,profile_picture);
                    }
                });
                // The Graph reply holds only the fields listed here, and these are the keys
                // parseFacebookProfile looks for.
                Bundle bundle = new Bundle();
                bundle.putString("fields", "id,first_name,last_name,email");
                request.setParameters(bundle);
                // The request runs in the background and calls onCompleted with the profile JSON
                // when it finishes.
                request.executeAsync();
            }
            // Cancel and error do nothing; the progress bar is never shown on the Facebook path,
            // so there is nothing to reset.
            @Override
            public void onCancel() {
            }
            @Override
            public void onError(FacebookException exception) {
            }
        });
    }

    /**
     * Builds a Bundle with idFacebook and profile_pic always set, plus first_name, last_name and
     * email when present. If "id" is absent, getString throws and the outer catch logs it, leaving
     * the bundle empty. The picture URL is built from the id with type=large, and the method
     * returns null only if that URL cannot be built.
     */
    private Bundle parseFacebookProfile(JSONObject data) {
        Bundle bundle = new Bundle();
        try {
            String userID = data.getString("id");

            // -----------------------To access the User Profile Pic ---------------------------------
            URL picture_url; //To handle "MalformedURLException"
            try {
                picture_url = new URL("https://graph.facebook.com/" + userID + "/picture?type=large");
                Log.i("profile_pic", picture_url + "");
                String picture = picture_url.toString();
                if(picture.equals(null) || picture.equals("null")) picture = "";
                bundle.putString("profile_pic", picture);
            } catch (MalformedURLException e) {
                e.printStackTrace();
                return null;
            }

            bundle.putString("idFacebook", userID);

            // Optional keys are copied only when the JSON has them, so callers must expect null
            // for any of the three.
            if (data.has("first_name"))
                bundle.putString("first_name", data.getString("first_name"));
            if (data.has("last_name"))
                bundle.putString("last_name", data.getString("last_name"));
            if (data.has("email"))
                bundle.putString("email", data.getString("email"));

        } catch (Exception e) {
            Log.d(TAG, "BUNDLE Exception : "+e.toString());
        }

        return bundle;
    }

    /**
     * getResult throws ApiException when sign-in did not succeed, for example on cancel; that is
     * only logged and no request is sent.
     */
    private void handleGoogleSignIn(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            if (account != null) {
                String full_name = account.getDisplayName();
                // The account id, not a given name, is what travels under this variable and is
                // posted as google_id.
                String givenName = account.getId();
                String email = account.getEmail();
                Uri imageUrl = account.getPhotoUrl();
                signUpWithGoogle(full_name,givenName,email,imageUrl);
            }
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "signInResult:failed code=" + e.getStatusCode());

        }
    }
    private void startGoogleSignIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // Request code 7 must match the check in onActivityResult, or the result never reaches
        // handleGoogleSignIn.
        startActivityForResult(signInIntent, 7);
    }
    /**
     * The response JSON must hold error, message and exist, and on success also id, name, email,
     * mobile, address, state, city and zip. Any missing key throws JSONException, which ends in an
     * error toast with nothing stored.
     */
    public void signUpWithGoogle(final String full_name, final String givenName, final String email, final Uri imageUrl){
        StringRequest gSignUpReq = new StringRequest(Request.Method.POST,

                "https://api.example/app_api/google_signup.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, response.toString());
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String error = jsonObject.getString("error");
                    String message = jsonObject.getString("message");
                    String exist = jsonObject.getString("exist");

                    Toast toast = null;

                    // Only the string "0" counts as success; any other value just shows the
                    // server's message as a long toast.
                    if (error.equals("0")) {

                        String userID = jsonObject.getString("id");
                        String userName = jsonObject.getString("name");
                        String userEmail = jsonObject.getString("email");
                        String contact = jsonObject.getString("mobile");
                        String userAddress = jsonObject.getString("address");
                        String userState = jsonObject.getString("state");
                        String userCity = jsonObject.getString("city");
                        String userZip = jsonObject.getString("zip");

                        // insertUser takes city before state, the reverse of the order they are
                        // read above, so keep the argument order when editing.
                        userSession.insertUser(userID, userName, contact, userEmail, userAddress,
                                userCity, userState, userZip);
                        userDatabase.createLoginSession(userID,userName,contact,userEmail);


                        // It is safe to switch screens and finish before the toast appears,
                        // because the toast is built with the application context.
                        Intent toMainScreen = new Intent(SignUpActivity.this, HomeScreenActivity.class);
                        startActivity(toMainScreen);
                        finish();

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }
                    else

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);

                    // Both branches assign toast, so it is never null here.
                    toast.show();
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("google_id", givenName);
                params.put("name",full_name);
                params.put("email", email);
                params.put("profile_pic","");


                Log.e(TAG, "Posting params: " + params.toString());

                return params;
            }

        };

        // Volley delivers onResponse and onErrorResponse on the main thread, so the callbacks can
        // touch views directly.
        MyApplication.getInstance().addToRequestQueue(gSignUpReq);

    }
    /**
     * Uses the same response protocol as signUpWithGoogle, but posts fb_id and the Graph picture
     * URL to the Facebook endpoint.
     */
    public void signUpWithFacebook(final String full_name, final String idFacebook, final String email, final String pic){
        StringRequest fbSignUpReq = new StringRequest(Request.Method.POST,

                "https://api.example/app_api/fb_signup.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d(TAG, response.toString());
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String error = jsonObject.getString("error");
                    String message = jsonObject.getString("message");
                    String exist = jsonObject.getString("exist");

                    Toast toast = null;

                    if (error.equals("0")) {

                        String userID = jsonObject.getString("id");
                        String userName = jsonObject.getString("name");
                        String userEmail = jsonObject.getString("email");
                        String contact = jsonObject.getString("mobile");
                        String userAddress = jsonObject.getString("address");
                        String userState = jsonObject.getString("state");
                        String userCity = jsonObject.getString("city");
                        String userZip = jsonObject.getString("zip");

                        // On success this path stores the user locally and opens
                        // HomeScreenActivity, matching the Google path.
                        userSession.insertUser(userID, userName, contact, userEmail, userAddress,
                                userCity, userState, userZip);
                        userDatabase.createLoginSession(userID,userName,contact,userEmail);


                        Intent toMainScreen = new Intent(SignUpActivity.this, HomeScreenActivity.class);
                        startActivity(toMainScreen);
                        finish();

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);
                    }
                    else

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);

                    toast.show();
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("fb_id", idFacebook);
                params.put("name",full_name);
                params.put("email", email);
                params.put("profile_pic",pic);


                Log.e(TAG, "Posting params: " + params.toString());

                return params;
            }

        };

        MyApplication.getInstance().addToRequestQueue(fbSignUpReq);

    }

    public boolean isValidEmail(EditText target) {
        CharSequence email = target.getText().toString();
        return (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches());
    }

    /**
     * Unlike the social paths, this stores nothing locally. A success only hands the server's id
     * to OtpActivity under the extra key "id".
     */
    public void signUp(final String name, final String mobile, final String email, final String password) {

        StringRequest signReq = new StringRequest(Request.Method.POST,
                "https://api.example/app_api/signup.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, response.toString());
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    String error = jsonObject.getString("error");
                    String message = jsonObject.getString("message");
                    String exist = jsonObject.getString("exist");

                    Toast toast = null;

                    // Any other value of error keeps the user on this screen with the server
                    // message shown for longer.
                    if (error.equals("0")) {

                        String id = jsonObject.getString("id");

                        Intent toOtpScreen = new Intent(SignUpActivity.this, OtpActivity.class);
                        toOtpScreen.putExtra("id",id);
                        startActivity(toOtpScreen);
                        finish();

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT);

                    }
                    else

                        toast = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);

                    toast.show();
                    progressBar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    Toast.makeText(getApplicationContext(),"Error: " + e.getMessage(),Toast.LENGTH_LONG).show();
                    progressBar.setVisibility(View.GONE);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(),error.getMessage(),Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("mobile", mobile);
                params.put("name", name);
                params.put("password",password);
                params.put("email",email);


                // Keep the password out of the log
                Map<String, String> loggedParams = new HashMap<String, String>(params);
                // The removal acts on the copy, so the map returned below still carries the
                // password in the POST body.
                loggedParams.remove("password");
                Log.e(TAG, "Posting params: " + loggedParams.toString());

                return params;
            }

        };
        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(signReq);


    }

    /**
     * Only zero-length text counts as empty, so a field holding just spaces passes this check.
     */
    public boolean isFieldEmpty(EditText field) {
        String result = field.getText().toString();
        return TextUtils.isEmpty(result);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the Facebook manager first, which is what triggers the
        // LoginButton's onSuccess, onCancel or onError.
        callbackManager.onActivityResult(requestCode,resultCode,data);
        if (requestCode == 7) {
            // A failed or cancelled sign-in still produces a task here; the failure surfaces as
            // ApiException inside handleGoogleSignIn.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignIn(task);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent open_main = new Intent(SignUpActivity.this, MainActivity.class);
        startActivity(open_main);
        finish();
    }

}
