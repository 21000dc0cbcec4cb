/*
 * Shows the terms page in an embedded WebView and lets the user record agreement with a checkbox
 * linked to the stored order. onCreate reads the current order id and terms flag from
 * DatabaseHelper and sets the checkbox from the flag. Every click writes "1" or "0" back for that
 * order. loadTermsPage then sets up the WebView client and starts loading. Back navigation, from
 * the device button or the toolbar arrow, first steps back through the WebView history and leaves
 * the screen only when no history remains.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.HashMap;
import java.util.Objects;

public class TermsAndCondition extends AppCompatActivity {

    /**
     * Both values come from the stored order in onCreate; orderId names the row that checkbox
     * clicks update.
     */
    String orderId, terms;
    private CheckBox readCheckBox;
    private WebView webView;
    private Toolbar toolbar;
    private Animation downToCenterAnim;
    private TextView toolTipText;
    private DatabaseHelper session;

    private void loadTermsPage(String myPage) {
        webView.setWebViewClient(new WebViewClient() {
            // Created lazily on the first resource load and never reset to null, so this client
            // shows at most one dialog in its lifetime, even when later pages load.
            ProgressDialog progressDialog;

            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(TermsAndCondition.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog != null) progressDialog.dismiss();
            }

            // Loading the link into the same view and returning true keeps navigation inside this
            // screen instead of handing the link to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                view.loadUrl(url);
                return true;
            }

        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(myPage);

    }

    @Override
    public void onBackPressed() {
        // Pages reached through links are kept in the WebView history, so back undoes them one at
        // a time before the activity closes.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            // Slides out in the opposite direction to the entry transition set in onCreate.
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.termscondition);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        webView = (WebView) findViewById(R.id.webView1);
        readCheckBox = (CheckBox) findViewById(R.id.read_checkbox);

        session = new DatabaseHelper(getApplicationContext());
        HashMap<String, String> orderSession = session.getOrder();
        orderId = orderSession.get("order_id");
        terms = orderSession.get("terms");
        // Only the exact string "1" counts as agreed; any other stored value leaves the box
        // unchecked.
        if(terms.equals("1")) {
            readCheckBox.setChecked(true);
        } else {
            readCheckBox.setChecked(false);
        }

        readCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isChecked already holds the new state when the click arrives, so the stored flag
                // always matches what the user sees.
                if (readCheckBox.isChecked()) {
                    session.updateOrderTerms("1", orderId);
                }
                else {
                    session.updateOrderTerms("0", orderId);
                }
            }
        });

        loadTermsPage("http://rentals.example/admin/privacy_policy/terms_conditions.html");

        toolbar = (Toolbar) findViewById(R.id.toolbar_terms);
        toolTipText = (TextView) findViewById(R.id.tooltext_terms);
        downToCenterAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.down_to_center);
        // Makes the tooltip text pull back, overshoot its target and then settle, over one second.
        downToCenterAnim.setInterpolator(new AnticipateOvershootInterpolator());
        downToCenterAnim.setDuration(1000);
        toolTipText.startAnimation(downToCenterAnim);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // Sends the toolbar arrow through onBackPressed so it gets the same WebView-history
        // behaviour and exit transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button event
                onBackPressed();
            }
        });
    }
}
