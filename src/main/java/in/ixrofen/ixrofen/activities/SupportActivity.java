/*
 * Support screen with an animated toolbar title and three views that all place a direct call to a
 * fixed support number. makePhoneCall dials only when CALL_PHONE is already granted. Otherwise it
 * returns silently, because nothing in this class asks for the permission. The toolbar arrow and
 * the system back key both finish the screen with a slide-right transition.
 */
package in.ixrofen.ixrofen.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import in.ixrofen.ixrofen.R;

import java.util.Objects;

public class SupportActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolbarTitle,callText;
    private ImageView callButton;
    private LinearLayout callLayout;
    private Animation animation;
    /**
     * ACTION_CALL dials at once instead of opening the dialer, which is why the CALL_PHONE check
     * guards it.
     */
    public void makePhoneCall(){
        Intent intentCall = new Intent(Intent.ACTION_CALL);
        intentCall.setData(Uri.parse("tel:+910000000000"));
        // Without the permission the method returns with no prompt and no message to the user.
        if (ActivityCompat.checkSelfPermission(SupportActivity.this, Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){
            return;
        }
        else {
            startActivity(intentCall);
            Toast.makeText(this,"Calling...",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_screen);
        overridePendingTransition(R.anim.activity_slide_in,R.anim.activity_slide_out);
        toolbar = (Toolbar)findViewById(R.id.toolbar_support);
        toolbarTitle = (TextView)findViewById(R.id.toolbar_text_support);
        callButton = (ImageView)findViewById(R.id.call_customer);
        callText = (TextView)findViewById(R.id.call_cust_txt);
        callLayout = (LinearLayout)findViewById(R.id.linear_call);

        // The title drops in over 1000 ms using the anticipate-overshoot curve.
        animation = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down_to_center);
        animation.setInterpolator(new AnticipateOvershootInterpolator());
        animation.setDuration(1000);
        toolbarTitle.startAnimation(animation);

        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only after setSupportActionBar, so these calls must stay
        // below it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // An empty title leaves the animated TextView as the only visible title text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        // The arrow goes through onBackPressed, so both ways out use the same finish and
        // slide-right transition.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The icon, its label and the row around them all share one call handler.
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });
        callText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });
        callLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePhoneCall();
            }
        });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Set after finish so the leaving transition slides right, the reverse of the slide-in
        // used in onCreate.
        overridePendingTransition(R.anim.activity_slide_in_left,R.anim.activity_slide_out_right);
    }
}
