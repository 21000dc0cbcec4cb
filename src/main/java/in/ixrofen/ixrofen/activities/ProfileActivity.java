/*
 * Shows the user profile read from DatabaseHelper.getUser, using the keys name, mobile, email,
 * address, city, state and zip. View lookups and the toolbar title animation happen once in
 * onCreate. The text fields are refilled in onResume each time the screen becomes visible, both
 * right after onCreate and on return from EditProfileActivity. The edit button opens that screen
 * without finishing this one, so back from it comes here.
 */
package in.ixrofen.ixrofen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.HashMap;
import java.util.Objects;

public class ProfileActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private TextView toolText;
    private Animation titleAnimation;
    private TextView nameText, mobileText, emailText, addressText, cityText, stateText, zipText;
    private Button editButton;
    private DatabaseHelper userStore;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // The exit slide is applied after the close request and mirrors the slide-in set in
        // onCreate.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_screen);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        toolbar = (Toolbar) findViewById(R.id.toolbar_profile);
        toolText = (TextView) findViewById(R.id.tool_name_profile);
        titleAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.down_to_center);
        titleAnimation.setInterpolator(new AnticipateOvershootInterpolator());
        // 1000 ms, the same duration as the privacy screen's title animation.
        titleAnimation.setDuration(1000);
        toolText.startAnimation(titleAnimation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setTitle("");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toolbar arrow reuses onBackPressed, so both ways out play the same reverse
                // slide.
                onBackPressed();
            }
        });

        nameText = (TextView) findViewById(R.id.profile_name);
        mobileText = (TextView) findViewById(R.id.profile_mobile);
        emailText = (TextView) findViewById(R.id.profile_email);
        addressText = (TextView) findViewById(R.id.profile_address);
        cityText = (TextView) findViewById(R.id.profile_city);
        stateText = (TextView) findViewById(R.id.profile_state);
        zipText = (TextView) findViewById(R.id.profile_zip);
        editButton = (Button) findViewById(R.id.edit_profile_btn);

        // Created here but first read in onResume, which runs after onCreate returns.
        userStore = new DatabaseHelper(getApplicationContext());

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, EditProfileActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every return, so the values saved by the edit screen show here
        HashMap<String, String> userDetails = userStore.getUser();
        // A key missing from the map yields null, and TextView shows null as empty text.
        nameText.setText(userDetails.get("name"));
        mobileText.setText(userDetails.get("mobile"));
        emailText.setText(userDetails.get("email"));
        addressText.setText(userDetails.get("address"));
        cityText.setText(userDetails.get("city"));
        stateText.setText(userDetails.get("state"));
        zipText.setText(userDetails.get("zip"));
    }
}
