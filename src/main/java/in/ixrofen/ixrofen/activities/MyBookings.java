/*
 * Shows the user's bookings as five swipeable pages, each a fragment supplied by
 * BookingsPagerAdapter. onCreate sets up a toolbar with an animated title and a back arrow. It
 * then links the TabLayout and ViewPager both ways, so tapping a tab turns the page and swiping a
 * page selects its tab. Leaving plays slide animations that reverse the ones used on entry.
 */
package in.ixrofen.ixrofen.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.fragments.BookingsFragment;
import in.ixrofen.ixrofen.fragments.EventBookingsFragment;
import in.ixrofen.ixrofen.fragments.HistoryFragment;
import in.ixrofen.ixrofen.fragments.RentalBookingsFragment;
import in.ixrofen.ixrofen.fragments.UpcomingBookingsFragment;

import java.util.Objects;

public class MyBookings extends AppCompatActivity {
    private BookingsPagerAdapter adapter;
    private Toolbar toolbar_bookings;
    private TextView tool_name_booking;
    private Animation fade;
    private TabLayout news_tab;


    private ViewPager container11;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // This runs after finishing, so it replaces the default exit animation with a slide back
        // to the right.
        overridePendingTransition(R.anim.activity_slide_in_left, R.anim.activity_slide_out_right);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_booking_activity);
        overridePendingTransition(R.anim.activity_slide_in, R.anim.activity_slide_out);
        news_tab=(TabLayout)findViewById(R.id.news_tab);
        container11=(ViewPager)findViewById(R.id.container11);

        toolbar_bookings = findViewById(R.id.toolbar_booking);
        tool_name_booking = findViewById(R.id.tool_name_booking);
        fade = AnimationUtils.loadAnimation(getApplicationContext(),R.anim.down_to_center);

        // Anticipate-overshoot makes the title pull back, pass its end point and settle, over 1000
        // ms.
        fade.setInterpolator(new AnticipateOvershootInterpolator());
        fade.setDuration(1000);

        tool_name_booking.startAnimation(fade);

        setSupportActionBar(toolbar_bookings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The empty title leaves the animated TextView as the only visible toolbar text.
        Objects.requireNonNull(getSupportActionBar()).setTitle("");

        toolbar_bookings.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Together with the next line this keeps tab selection and page position in step in both
        // directions.
        news_tab.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(container11));
        container11.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(news_tab));
        adapter = new BookingsPagerAdapter(getSupportFragmentManager());
        container11.setAdapter(adapter);
    }


    //Running adapter for the dynamic fragments in the tablayout
    private class BookingsPagerAdapter extends FragmentPagerAdapter {
        public BookingsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new UpcomingBookingsFragment();

                case 1:
                    return new HistoryFragment();

                case 2:
                    return new BookingsFragment();

                case 3:
                    return new RentalBookingsFragment();

                case 4:
                    return new EventBookingsFragment();

                default:
                    return null;
            }
        }

        @Override
        public int getCount() {

            // Must match positions 0 to 4 in getItem; a larger count would reach the null default.
            return 5;
        }
    }
}
