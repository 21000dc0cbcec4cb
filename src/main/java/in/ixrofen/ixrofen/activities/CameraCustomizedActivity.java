/*
 * Shows the camera_customized layout and does nothing else; it has no data loading, listeners or
 * navigation of its own.
 */
package in.ixrofen.ixrofen.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.ixrofen.ixrofen.R;

public class CameraCustomizedActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_customized);
    }
}
