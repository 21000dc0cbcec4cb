/*
 * Acts as the signed-in home screen: a navigation drawer around RentOrEventFragment, which is
 * placed in the main container. onCreate checks the session first and calls logout when the user
 * is not logged in. Otherwise it reads the stored user row from DatabaseHelper, fills the drawer
 * header and posts the user's uid to the image endpoint. That response fills userList, and
 * showProfileImage draws its first entry. onResume re-reads only name and mobile, so changes saved
 * on other screens appear when the user comes back.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.material.navigation.NavigationView;

import de.hdodenhof.circleimageview.CircleImageView;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.fragments.RentOrEventFragment;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.d.SessionManager;
import in.ixrofen.ixrofen.model.CustomerInfo;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own drawer item listener; onCreate registers it with
 * setNavigationItemSelectedListener(this).
 */
public class CameraOrEventActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
{
    private static final String LOG_TAG = "CameraOrEventActivity";

    private NavigationView navigationView;
    private SessionManager session;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    private TextView nameText, mobileText;
    private CircleImageView userImage;
    private CustomerInfo currentUser;
    /**
     * Filled by loadUserImage's response and read by showProfileImage; it is created once in
     * onCreate and only ever appended to, so entry 0 is the first user the server returned.
     */
    private List<CustomerInfo> userList;
    private ActionBarDrawerToggle drawerToggle;
    private ImageView profileErrorIcon;
    /**
     * userId is the local row's id and uid is the value posted to the server; both come from
     * DatabaseHelper.getUser in onCreate.
     */
    private String uid, userId;
    private HashMap<String, String> userDetails;
    private DatabaseHelper userStore;
    /**
     * Copied from the stored user row; mobile, address, email, state, city and zip together decide
     * whether the profile warning icon shows.
     */
    private String userName, address, mobile, email, state, city, zip;
    private Animation animation;
    private TextView toolName;
    /**
     * Shared by loadUserImage and its two callbacks; it is non-cancelable, so only the response or
     * error listener closes it.
     */
    private ProgressDialog progressDialog;

    /**
     * Ends the session locally by clearing both session flags, removing the stored user and
     * replacing this screen with MainActivity. It is called from onCreate when the session is not
     * logged in and from the drawer's logout item.
     */
    private void logout()
    {
        // Updating login session value to false
        session.setLoggedIn(false);
        session.setWaitingForSms(false);

        // Logout may run from onCreate before the local store was opened
        if (userStore == null)
            userStore = new DatabaseHelper(getApplicationContext());

        //Delete Existing User data from local SQLite database
        userStore.deleteUser();

        //Move to the MainActivity on logout success
        Intent intent = new Intent(CameraOrEventActivity.this, MainActivity.class);
        // finish() right after this removes this screen, so it is not left under MainActivity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Posts uid to the image endpoint and, on a non-empty reply, parses its "user" array into
     * userList before calling showProfileImage. HTTP or network errors go to the error listener,
     * which only logs, hides the dialog and shows the message; neither path retries.
     */
    public void loadUserImage(final String uid)
    {
        // Showing progress dialog before making http request
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(R.string.loading_user_details));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // Creating volley request obj
        StringRequest movieReq = new StringRequest(StringRequest.Method.POST,
                "https://camera-rental.example/api/request_image.php",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.d(LOG_TAG, response.toString());

                        // Hiding the progress dialog after all task complete.
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();

                        // An empty body is reported as a network failure. A non-empty body that is
                        // not the expected JSON falls into the catch below and still reaches
                        // showProfileImage.
                        if (response != null && response.length() != 0)
                        {
                            try
                            {
                                JSONObject jsonObj = new JSONObject(response);

                                // Parsing json object response
                                // response will be a json object
                                JSONArray jArray = jsonObj.getJSONArray("user");

                                // Parse the JSON response array by iterating over it
                                for (int i = 0; i < jArray.length(); i++)
                                {
                                    // Each element becomes one CustomerInfo with only id and image
                                    // set. getString throws if either key is missing, which ends
                                    // the loop at that element and keeps users added before it;
                                    // for example, if element 2 of 3 lacks image, element 1 stays
                                    // in userList.
                                    JSONObject object = jArray.getJSONObject(i);
                                    CustomerInfo user = new CustomerInfo();

                                    user.setId(object.getString("id"));
                                    user.setImage(object.getString("image"));

                                    // Adding user to users array
                                    userList.add(user);

                                }
                            }
                            catch (JSONException e)
                            {
                                // After a parse failure the code still goes on to
                                // showProfileImage, which uses whatever was added before the
                                // failure, or the placeholder if nothing was.
                                e.printStackTrace();
                            }

                            //Show the User Profile Image now. all good
                            showProfileImage();

                        }
                        else
                        {
                            // Empty response, report the network failure
                            Toast.makeText(CameraOrEventActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        Log.e(LOG_TAG, "Error: " + error.getMessage());
                        if (progressDialog != null && progressDialog.isShowing())
                            progressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                })
        {
            // Volley calls getParams when it builds the POST form body, so the body carries the
            // uid passed to loadUserImage, captured as a final parameter.
            @Override
            protected Map<String, String> getParams()
            {
                // Posting parameters to image url
                Map<String, String> params = new HashMap<>();

                params.put("uid", uid);

                Log.e(LOG_TAG, "Posting UID: " + params.toString());

                return params;
            }
        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(movieReq);
    }

    /**
     * Maps each drawer item to an intent for its screen. Invite builds a plain-text ACTION_SEND
     * share instead, and logout runs directly with intent left null. Every id, including an
     * unknown one, closes the drawer and returns true, so the item is shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item)
    {
        Intent intent = null;
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (id == R.id.nav_bookings)
            intent = new Intent(CameraOrEventActivity.this, MyBookings.class);
        else if (id == R.id.nav_offers_deals)
            intent = new Intent(CameraOrEventActivity.this, OffersDealsActivity.class);
        else if (id == R.id.nav_report_damage)
            intent = new Intent(CameraOrEventActivity.this, ReportsDamageActivity.class);
        else if (id == R.id.nav_profile)
            intent = new Intent(CameraOrEventActivity.this, ProfileActivity.class);
        else if (id == R.id.nav_invite)
        {
            // No target class is set, so the system resolves any app that accepts text/plain
            // sends; the message ends with this app's package name appended to the store link.
            intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, "Camera Rental\n\n" +
                    " I Would like to share this Android Application with you. Here You Can Download This Application from PlayStore https://play.google.com/store/apps/details?id="
                    + getPackageName());
            intent.setType("text/plain");
        }
        else if (id == R.id.nav_privacy)
            intent = new Intent(CameraOrEventActivity.this, PrivacyPolicyActivity.class);
        else if (id == R.id.nav_about_us)
            intent = new Intent(CameraOrEventActivity.this, AboutUs.class);
        else if (id == R.id.nav_support)
            intent = new Intent(CameraOrEventActivity.this, SupportActivity.class);
        else if (id == R.id.nav_faq)
            intent = new Intent(CameraOrEventActivity.this, FAQActivity.class);
        else if (id == R.id.nav_logout)
            logout();

        // Only a non-null intent is started; the logout branch has already started MainActivity
        // itself.
        if (intent != null)
            startActivity(intent);

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * Shows userList's first entry in the header image: Glide loads its URL when there is one,
     * otherwise the placeholder drawable is set. An empty list also gets the placeholder.
     */
    public void showProfileImage()
    {
        if (userList.isEmpty())
        {
            // No user entry received, show the default image
            userImage.setImageDrawable(getResources().getDrawable(R.drawable.user_placeholder));
            return;
        }

        currentUser = userList.get(0);

        //Fetching User Profile Image URL
        String imageUrl = currentUser.getImage();

        // A URL counts as missing when it is null, empty or the literal text null, which getString
        // can return for a JSON null; for example, "image": null falls back to the placeholder.
        if (imageUrl != null && !imageUrl.isEmpty() && !imageUrl.equals("null"))
        {
            //Load the Profile Image into ImageView using Third Party Library Glide
            Glide.with(getApplicationContext())
                    .load(imageUrl)
                    .thumbnail(0.5f)
                    .dontAnimate()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(userImage);
        }
        else
        {
            Drawable defaultUserImage = getResources().getDrawable(R.drawable.user_placeholder);
            userImage.setImageDrawable(defaultUserImage);
        }
    }

    /**
     * Sets up the toolbar and animated title, then returns through logout when the session is not
     * logged in; the drawer, stored details, header and fragment are set up only past that check.
     * userImage is found before loadUserImage is called, so it exists when the response reaches
     * showProfileImage.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_event_activity);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        // initializing the views
        toolbar = (Toolbar) findViewById(R.id.toolbar6);
        toolName = (TextView) findViewById(R.id.tool_name);
        // down_to_center is played over 1000 ms with an anticipate-overshoot curve, so the title
        // pulls back first, overshoots its end and then settles.
        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        toolName.startAnimation(animation);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if no action bar is installed; setSupportActionBar just
        // above installs the toolbar, and the empty title clears its default text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        userList = new ArrayList<>();

        session = new SessionManager(getApplicationContext());
        if (!session.isLoggedIn())
        {
            // return stops onCreate after logout, so no drawer, database read or request is set up
            // for a logged-out session.
            logout();
            return;
        }

        drawerLayout = findViewById(R.id.drawer_layout1);
        drawerToggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(drawerToggle);
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        drawerToggle.syncState();

        userStore = new DatabaseHelper(getApplicationContext());

        // A key that is absent from getUser's map yields null for that value here.
        userDetails = userStore.getUser();
        userName = userDetails.get("name");
        address = userDetails.get("address");
        mobile = userDetails.get("mobile");
        userId = userDetails.get("id");
        uid = userDetails.get("uid");
        email = userDetails.get("email");
        state = userDetails.get("state");
        city = userDetails.get("city");
        zip = userDetails.get("zip");

        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(this);
        View headerView = navigationView.getHeaderView(0);
        // The warning icon lives in the profile menu item's own action view, not in the drawer
        // header.
        View profileView = navigationView.getMenu().findItem(R.id.nav_profile).getActionView();

        profileErrorIcon = profileView.findViewById(R.id.profile_error);

        // The icon shows if any of these six values is null; name is not checked. For example, a
        // row with every field but zip set shows it, while an empty-string zip counts as present
        // and hides it.
        if (mobile != null && address != null && email != null && state != null && city != null && zip != null)
            profileErrorIcon.setVisibility(View.INVISIBLE);
        else
            profileErrorIcon.setVisibility(View.VISIBLE);

        nameText = (TextView) headerView.findViewById(R.id.name_txt);
        mobileText = (TextView) headerView.findViewById(R.id.mobile_txt);
        userImage = (CircleImageView) headerView.findViewById(R.id.userImageView);

        // The image request goes out only when NetworkUtils reports a connection; otherwise a
        // toast reports the failure and the header keeps the image the layout gives it.
        if (NetworkUtils.isNetworkAvailable(this))
            loadUserImage(uid);
        else
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();

        nameText.setText(userName);
        mobileText.setText(mobile);

        FragmentTransaction f = getSupportFragmentManager().beginTransaction();

        f.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        f.add(R.id.container_main, new RentOrEventFragment());
        f.commit();
    }

    /**
     * Relies on userStore, nameText and mobileText, which onCreate sets only past the login check.
     * It refreshes name and mobile, but not the warning icon or the image.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        userDetails = userStore.getUser();
        userName = userDetails.get("name");
        mobile = userDetails.get("mobile");
        nameText.setText(userName);
        mobileText.setText(mobile);
    }
}
