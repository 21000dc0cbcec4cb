/*
 * Acts as the entry screen. If SessionManager reports a logged-in user, it forwards straight to
 * HomeScreenActivity and closes itself. Otherwise it shows sign-in and sign-up buttons, each of
 * which opens its screen and finishes this one.
 */
package in.ixrofen.ixrofen.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.d.SessionManager;

public class MainActivity extends AppCompatActivity {
    private Button signInButton, signUpButton;
    private SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(getApplicationContext());
        if (session.isLoggedIn()) {
            startActivity(new Intent(MainActivity.this, HomeScreenActivity.class));
            finish();
            // Returning right after finish means no layout is inflated and the button lookups
            // below never run for a signed-in user.
            return;
        }
        setContentView(R.layout.main_screen);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);

        signInButton = (Button) findViewById(R.id.sign_in_btn);
        signUpButton = (Button) findViewById(R.id.sign_up_btn);

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignInActivity.class));
                // Finishing removes this screen from the back stack, so pressing back on the
                // sign-in screen does not land here again.
                finish();
            }
        });

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SignUpActivity.class));
                finish();
            }
        });
    }
}
