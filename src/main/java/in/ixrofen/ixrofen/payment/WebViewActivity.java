/*
 * Builds the payment flow in a fixed order. onCreate stores the launching intent, prepares the
 * WebView with its script bridge and page-finished check, and only then calls loadRsaKey. The key
 * reply goes through encrypt and then startTransaction, which posts the form into that same
 * WebView. When a return page finishes loading, script calls back into StatusInterface, which
 * switches to the UI thread to replace the WebView with the status text. Every later step reads
 * its extras from mainIntent, so that field must be set before loadRsaKey runs.
 */
package in.ixrofen.ixrofen.payment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.crypto.Cipher;

/**
 * Payment screen opened by OrderDetails.startPayment. Fetches the gateway's RSA key, encrypts the
 * amount and currency with it and posts the order to the gateway's transaction page. When the
 * WebView reaches redirect_url or cancel_url the status text of that page is shown.
 */
public class WebViewActivity extends AppCompatActivity {
    private static final String TAG = WebViewActivity.class.getSimpleName();
    private static final String TRANS_URL = "https://secure.payment.example/transaction/transaction.do?command=initiateTransaction";
    /**
     * Intent extras copied into the transaction form in this order; each one must be present,
     * because URLEncoder.encode is applied to every value and fails on null.
     */
    private static final String[] ORDER_FIELDS = {"access_code", "merchant_id", "order_id", "redirect_url",
            "cancel_url", "billing_name", "billing_tel", "billing_email", "billing_address", "billing_city",
            "billing_state", "billing_country"};

    private Toolbar toolbar;
    private TextView toolText, statusText;
    private Animation titleAnimation;
    private WebView webView;
    private ProgressDialog progressDialog;
    /**
     * Assigned in onCreate before loadRsaKey; the request callbacks and startTransaction read
     * their extras from it.
     */
    private Intent mainIntent;

    public void loadRsaKey(final String accessCode, final String orderId) {
        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // listeners dismisses it.
        progressDialog = new ProgressDialog(WebViewActivity.this);
        progressDialog.setMessage(getResources().getString(R.string.loading_payment));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The whole response body is taken as the key: it is trimmed and then passed to encrypt,
        // so leading or trailing whitespace and newlines don't break the Base64 decode.
        StringRequest strReq = new StringRequest(Request.Method.POST, mainIntent.getStringExtra("rsa_key_url"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                try {
                    // Only amount and currency are encrypted; the other order fields go in plain
                    // form. Example: extras amount 140 and currency INR give the plain text
                    // amount=140&currency=INR.
                    String amountAndCurrency = "amount=" + mainIntent.getStringExtra("amount")
                            + "&currency=" + mainIntent.getStringExtra("currency");
                    startTransaction(encrypt(amountAndCurrency, response.trim()));
                } catch (Exception e) {
                    // Any failure in key parsing, encryption or form encoding ends here with a
                    // toast. The dialog is already gone and no page is posted.
                    Toast.makeText(getApplicationContext(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Error: " + error.getMessage());
                // The dialog is dismissed on failure as well, so a failed key request does not
                // leave the screen blocked.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("access_code", accessCode);
                params.put("order_id", orderId);
                Log.e(TAG, "Posting params: " + params.toString());
                return params;
            }
        };

        // The request runs on the application's shared queue; neither listener runs before this
        // call returns.
        MyApplication.getInstance().addToRequestQueue(strReq);
    }

    // RSA with PKCS#1 padding under the Base64 X.509 public key, the result in Base64
    private String encrypt(String plainText, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // NO_WRAP keeps the ciphertext on one line for the single enc_val field. PKCS#1 padding
        // limits input to the key size minus 11 bytes: a 2048-bit key takes at most 245 bytes, far
        // more than the amount and currency text needs.
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private void startTransaction(String encVal) throws UnsupportedEncodingException {
        // Builds an x-www-form-urlencoded body with field=value& for each ORDER_FIELDS entry, then
        // enc_val last with no trailing ampersand. For example, order_id 1000001 adds
        // order_id=1000001&.
        StringBuilder postData = new StringBuilder();
        for (String field : ORDER_FIELDS) {
            postData.append(field).append('=')
                    .append(URLEncoder.encode(mainIntent.getStringExtra(field), "UTF-8")).append('&');
        }
        postData.append("enc_val=").append(URLEncoder.encode(encVal, "UTF-8"));
        // The gateway page loads inside this WebView, so its later redirect to the return URL
        // reaches onPageFinished.
        webView.postUrl(TRANS_URL, postData.toString().getBytes("UTF-8"));
    }

    public class StatusInterface {
        @JavascriptInterface
        public void showStatus(final String status) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.setVisibility(View.GONE);
                    statusText.setText(status);
                    statusText.setVisibility(View.VISIBLE);
                    Toast.makeText(getApplicationContext(), status, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // The slide-out-to-the-right transition is set after the activity finishes; it mirrors the
        // slide-in played in onCreate.
        super.onBackPressed();
        finish();
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar_payment);
        toolText = (TextView) findViewById(R.id.tool_name_payment);
        // The title drops in over one second with an anticipate-overshoot curve.
        titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        titleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        titleAnimation.setDuration(1000);
        toolText.startAnimation(titleAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The action bar title is emptied so only the animated toolText shows a title.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mainIntent = getIntent();
        final String redirectUrl = mainIntent.getStringExtra("redirect_url");
        final String cancelUrl = mainIntent.getStringExtra("cancel_url");

        statusText = (TextView) findViewById(R.id.payment_status);
        webView = (WebView) findViewById(R.id.webview_payment);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name PaymentStatus must match the object the script in onPageFinished calls.
        webView.addJavascriptInterface(new StatusInterface(), "PaymentStatus");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is a prefix match, so the return URLs still match when the gateway appends
                // a query string. Other pages, including the gateway's own, are left alone.
                if (url.startsWith(redirectUrl) || url.startsWith(cancelUrl)) {
                    // Reads all visible text of the return page and sends it to showStatus; the
                    // result callback is null because the status comes back through the bridge
                    // instead.
                    view.evaluateJavascript("PaymentStatus.showStatus(document.body.innerText);", null);
                }
            }
        });

        // Called last, after the WebView and its client exist, because a key reply posts straight
        // into webView.
        loadRsaKey(mainIntent.getStringExtra("access_code"), mainIntent.getStringExtra("order_id"));
    }
}
