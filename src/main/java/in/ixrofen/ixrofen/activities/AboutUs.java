/*
 * Shows the about-us web page inside a WebView under a toolbar whose title text slides into place.
 * onCreate wires the views and calls loadPage, which installs a WebViewClient that keeps followed
 * links inside the same view and shows a progress dialog while loading. Back presses, from the
 * device or the toolbar arrow, walk the WebView's history first and leave the screen only when
 * there is nothing to go back to.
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
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.ixrofen.ixrofen.R;

import java.util.Objects;

public class AboutUs extends AppCompatActivity {
    private Animation centerAnimation;
    private Toolbar toolbar;
    private TextView toolText;
    private WebView webView;

    /**
     * Attaches the client before loading, so the first request already goes through it; JavaScript
     * is enabled before loadUrl so scripts on the first page run.
     */
    private void loadPage(String url) {
        this.webView.setWebViewClient(new WebViewClient() {
            // Created lazily on the first resource load and never reset to null, so the dialog
            // appears at most once for this client, even across later link navigations.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView webView, String resourceUrl) {
                if (this.progressDialog == null) {
                    this.progressDialog = new ProgressDialog(AboutUs.this);
                    this.progressDialog.setMessage("Loading...");
                    this.progressDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView webView, String pageUrl) {
                // The null check covers a page that finishes before any resource load created the
                // dialog.
                if (this.progressDialog != null) this.progressDialog.dismiss();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String targetUrl) {
                // Loads the link in this same WebView and returns true, so navigation never leaves
                // the app.
                webView.loadUrl(targetUrl);
                return true;
            }
        });
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Consumes the back press while WebView history remains.
        if (this.webView.canGoBack()) {
            this.webView.goBack();
            return;
        }
        super.onBackPressed();
        // Called after super.onBackPressed so the reverse slide applies to this screen's exit.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about_us);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        // Must be assigned before loadPage, which dereferences webView.
        this.webView = (WebView) findViewById(R.id.webView1);
        loadPage("http://rentals.example/admin/privacy_policy/aboutus.php");
        this.toolbar = (Toolbar) findViewById(R.id.toolbar_terms);
        this.toolText = (TextView) findViewById(R.id.tooltext_terms);
        this.centerAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        this.centerAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        this.centerAnimation.setDuration(1000L);
        this.toolText.startAnimation(this.centerAnimation);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routes the arrow through onBackPressed so it gets the same history handling.
                AboutUs.this.onBackPressed();
            }
        });
    }
}
