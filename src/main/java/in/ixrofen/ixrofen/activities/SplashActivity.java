/*
 * Shows a splash screen with two entrance animations, then after three seconds opens MainActivity
 * and finishes itself. The status bar is styled by API level. A background thread does the
 * waiting, and the isFinishing check stops MainActivity from opening if the user already left.
 */
package in.ixrofen.ixrofen.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.ixrofen.ixrofen.R;

public class SplashActivity extends AppCompatActivity {
    private ImageView logoImage;
    private TextView entryNameText;
    private Animation logoMove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        logoImage = (ImageView)findViewById(R.id.logo_up);
        entryNameText = (TextView)findViewById(R.id.entry_name);



        // From API 23 the status bar can use dark icons, so it is turned white; older versions
        // keep a black bar. Context.getColor(int) also needs API 23.
        if (Build.VERSION.SDK_INT >=23){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(getColor(android.R.color.white));
        }
        else{
            getWindow().setStatusBarColor(Color.BLACK);
        }

        // This field is reused below, so after the text animation starts it refers only to that
        // one, and onDestroy cancels only the text animation.
        logoMove = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.animation_down_to_center);
        logoMove.setInterpolator(new AnticipateOvershootInterpolator());
        // Both animations last 2000 ms, which fits inside the 3000 ms delay, so they finish before
        // the screen switches.
        logoMove.setDuration(2000);
        logoImage.startAnimation(logoMove);

        logoMove = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.slide_in);
        logoMove.setDuration(2000);
        logoMove.setInterpolator(new BounceInterpolator());
        entryNameText.startAnimation(logoMove);

        // startActivity and finish are called from this plain background thread, not from the UI
        // thread.
        Thread timerThread = new Thread(){
            public void run(){
                try{
                    sleep(3000);
                }catch(InterruptedException e){
                    e.printStackTrace();
                }finally{
                    // If the user backed out during the wait, the activity is already finishing
                    // and MainActivity is not opened.
                    if (!isFinishing()) {
                        startActivity(new Intent(SplashActivity.this.getApplicationContext(),MainActivity.class));
                        finish();
                    }
                }
                super.run();
            }
        };
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels whichever animation the field last referenced, which is the text slide-in.
        logoMove.cancel();
    }
}
