/*
 * Loads promo coupons from the server and shows them in a ListView through CouponAdapter. onCreate
 * prepares the toolbar, the empty coupon list and the ListView, then calls fetchCoupons only when
 * a network is available; otherwise just a toast appears. fetchCoupons posts one form field behind
 * a blocking progress dialog, parses the reply into Coupon objects appended to the shared list,
 * and hands that list to showCoupons.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.adapter.CouponAdapter;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.model.Coupon;
import in.ixrofen.ixrofen.network.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OffersDealsActivity extends AppCompatActivity {
    private static final String LOG_TAG = "OffersDealsActivity";
    private Toolbar toolbar;
    private TextView toolName;
    private Animation fade;
    private ListView couponsListView;
    private CouponAdapter couponAdapter;
    /**
     * Created in onCreate before fetchCoupons runs; the response appends to it and showCoupons
     * binds it.
     */
    private List<Coupon> coupons;
    private ProgressDialog loadingDialog;

    /**
     * The dialog cannot be cancelled, so the screen stays blocked until the success or error
     * callback dismisses it.
     */
    public void fetchCoupons() {
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getResources().getString(R.string.loading_cameras));
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "http://api.acme.example/mobile_api/coupons_list.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(LOG_TAG, response.toString());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }


                // An empty body gets the same toast as having no network, and the list is left
                // unbound.
                if (response == null || response.length() == 0) {
                    Toast.makeText(OffersDealsActivity.this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // Check for error node in json
                        String error = jObj.getString("error");
                        if(error.equals("0")){
                            JSONArray couponsArray = jObj.getJSONArray("coupons");
                            // Each coupon needs all six string fields. A missing field throws and
                            // ends the loop, keeping coupons already appended.
                            for (int i = 0; i < couponsArray.length(); i++) {
                                JSONObject coupon = couponsArray.getJSONObject(i);
                                Coupon ci = new Coupon();
                                ci.setCode(coupon.getString("code"));
                                ci.setDescription(coupon.getString("description"));
                                ci.setDiscountPercent(coupon.getString("disper"));
                                ci.setMaxDiscount(coupon.getString("maxdis"));
                                ci.setValidTill(coupon.getString("validtill"));
                                ci.setImage(coupon.getString("c_image"));
                                coupons.add(ci);
                            }
                        }else if(error.equals("1")){
                            Toast.makeText(OffersDealsActivity.this,"No Promo Codes are Available!!",Toast.LENGTH_LONG).show();
                        }else{
                            Toast.makeText(OffersDealsActivity.this,"Somthing went Wrong!",Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // JSON error
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    // Reached in the success, no-coupon, other-flag and JSON-error cases alike, so
                    // the list always shows whatever was appended. Only the Volley error path
                    // skips it.
                    showCoupons();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(LOG_TAG, "Error: " + error.getMessage());
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting params
                Map<String, String> params = new HashMap<String, String>();
                // The single form field sent in the POST body.
                params.put("get_coupons", "acme");
                Log.e(LOG_TAG, "Posting params cameras: " + params.toString());
                return params;
            }

        };

        // Adding request to request queue
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    public void showCoupons(){
        // A new adapter is made over the same list on each call; the notify right after setAdapter
        // only triggers a redraw.
        couponAdapter = new CouponAdapter(this, R.layout.coupon_item, coupons);
        couponsListView.setAdapter(couponAdapter);
        couponAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Replaces the default exit animation with a slide back to the right.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offers_deals_activity);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        toolbar =  findViewById(R.id.toolbar_offer);
        toolName = findViewById(R.id.tool_name_offer);
        fade = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down_to_center);

        fade.setInterpolator(new AnticipateOvershootInterpolator());
        fade.setDuration(1000);

        toolName.startAnimation(fade);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // The list and the ListView must exist before fetchCoupons, because the response callback
        // uses both.
        coupons = new ArrayList<Coupon>();
        couponsListView = findViewById(R.id.coupons_listView);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        if (NetworkUtils.isNetworkAvailable(this)) {
            fetchCoupons();
        } else {
            Toast.makeText(this, getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
        }

    }
}
