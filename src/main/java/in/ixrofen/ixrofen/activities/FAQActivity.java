/*
 * Displays a remote FAQ page inside a WebView under an animated toolbar. onCreate finds the
 * WebView and calls loadPage. loadPage installs a WebViewClient that shows a progress dialog
 * during loading and keeps every followed link inside the same view, then enables JavaScript and
 * loads the page. onBackPressed steps back through the WebView's history before leaving the
 * screen.
 */
package in.ixrofen.ixrofen.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.ixrofen.ixrofen.R;

import java.util.Objects;

public class FAQActivity extends AppCompatActivity {

    private WebView webView;
    private TextView titleText;
    private Toolbar toolbar;
    private Animation animation;

    /* ************************************************************************************************************
    ********************************************    Method to load the web page      ************
    * ************************************************************************************************************/
    private void loadPage(String link) {

        // Set the progress dialog
        webView.setWebViewClient(new WebViewClient() {
            // Created lazily on the first resource load and never set back to null, so only that
            // first load shows the dialog; later loads find the field non-null and create none.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView webView, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(FAQActivity.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }


            // Dismisses the dialog when the page finishes; if no resource load came first the
            // field is still null and nothing happens.
            @Override
            public void onPageFinished(WebView view, String url) {
                // Close progressDialog
                if (progressDialog != null) progressDialog.dismiss();
            }

            // Loading the URL here and returning true keeps navigation inside this WebView rather
            // than handing the link to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                webView.loadUrl(url);
                return true;
            }
        });
        WebSettings webSettings = webView.getSettings();
        // JavaScript is turned on before loadUrl so that the first page already runs its scripts.
        webSettings.setJavaScriptEnabled(true);
        // load the page
        webView.loadUrl(link);
    }

    @Override
    public void onBackPressed() {
        // Back navigates the page history first; only when there is none does the activity close
        // with the slide-out animation.
        if (webView.canGoBack())
            webView.goBack();
        else {
            super.onBackPressed();
            overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
        }

    }

    /* ************************************************************************************************************
    ********************************************    OnCreate Method      **********************************************
    * ************************************************************************************************************/
    @Override
    protected void onCreate(Bundle s) {
        super.onCreate(s);
        setContentView(R.layout.faqs);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        // The WebView must be looked up before loadPage, which calls into it straight away.
        webView = (WebView) findViewById(R.id.webView1);
        loadPage("http://pages.example/privacy_policy/faq.php");

        toolbar = findViewById(R.id.toolbar_terms);
        titleText = findViewById(R.id.tooltext_terms);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        titleText.startAnimation(animation);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }
}
