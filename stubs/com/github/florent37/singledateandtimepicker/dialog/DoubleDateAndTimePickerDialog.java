// Stand-in for the SingleDateAndTimePicker library's DoubleDateAndTimePickerDialog (a date range picker):
// display() shows a plain AlertDialog with the two tab texts and their dates, starting at tab0Date and
// tab1Date; buttons move each date by minutesStep minutes or by a day, staying within minDateRange and
// maxDateRange; OK hands both dates, in order, to the listener. No wheels are drawn, so curved() and
// defaultDate() (the wheels' start when no tab date is set) change nothing here.
package com.github.florent37.singledateandtimepicker.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DoubleDateAndTimePickerDialog {

    public interface Listener {
        void onDateSelected(List<Date> dates);
    }

    public static class Builder {

        private final Context context;
        private boolean bottomSheet;
        private Integer backgroundColor;
        private Integer mainColor;
        private int minutesStep = 5;
        private boolean displayMinutes = true;
        private Date minDate;
        private Date maxDate;
        private Date tab0Date;
        private Date tab1Date;
        private String tab0Text = "";
        private String tab1Text = "";
        private Listener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder bottomSheet() {
            bottomSheet = true;
            return this;
        }

        public Builder backgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder mainColor(int color) {
            mainColor = color;
            return this;
        }

        public Builder minutesStep(int step) {
            minutesStep = step;
            return this;
        }

        public Builder curved() {
            return this;
        }

        public Builder minDateRange(Date date) {
            minDate = date;
            return this;
        }

        public Builder maxDateRange(Date date) {
            maxDate = date;
            return this;
        }

        public Builder displayMinutes(boolean display) {
            displayMinutes = display;
            return this;
        }

        public Builder defaultDate(Date date) {
            return this;
        }

        public Builder tab0Date(Date date) {
            tab0Date = date;
            return this;
        }

        public Builder tab1Date(Date date) {
            tab1Date = date;
            return this;
        }

        public Builder tab0Text(String text) {
            tab0Text = text;
            return this;
        }

        public Builder tab1Text(String text) {
            tab1Text = text;
            return this;
        }

        public Builder listener(Listener listener) {
            this.listener = listener;
            return this;
        }

        public void display() {
            final Date[] dates = {tab0Date, tab1Date};
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            if (backgroundColor != null) {
                content.setBackgroundColor(backgroundColor);
            }
            addTab(content, tab0Text, dates, 0);
            addTab(content, tab1Text, dates, 1);
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(content)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            listener.onDateSelected(new ArrayList<Date>(Arrays.asList(dates)));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            if (bottomSheet) {
                // Only moves the AlertDialog to the screen's bottom; the library's bottom sheet is
                // a dialog of its own.
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.show();
        }

        // One tab: its text, its date, and buttons that move the date within the range
        private void addTab(LinearLayout content, String text, final Date[] dates, final int index) {
            // displayMinutes only drops the minutes from this text, where the library hides its
            // minutes wheel.
            final SimpleDateFormat format = new SimpleDateFormat(displayMinutes ? "EEE d MMM yyyy HH:mm" : "EEE d MMM yyyy HH", Locale.getDefault());
            TextView title = new TextView(context);
            title.setText(text);
            if (mainColor != null) {
                title.setTextColor(mainColor);
            }
            final TextView dateText = new TextView(context);
            dateText.setText(format.format(dates[index]));
            LinearLayout buttons = new LinearLayout(context);
            // minutesStep sets how far the minute buttons move the date, standing in for the
            // library's minutes wheel step; 15, for example, gives labels "-15 min" and "+15 min"
            // and moves of 900000 ms.
            long step = TimeUnit.MINUTES.toMillis(minutesStep);
            long day = TimeUnit.DAYS.toMillis(1);
            String[] labels = {"-1 day", "-" + minutesStep + " min", "+" + minutesStep + " min", "+1 day"};
            long[] moves = {-day, -step, step, day};
            for (int i = 0; i < labels.length; i++) {
                final long move = moves[i];
                Button button = new Button(context);
                button.setText(labels[i]);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Date moved = new Date(dates[index].getTime() + move);
                        if (!moved.before(minDate) && !moved.after(maxDate)) {
                            dates[index] = moved;
                            dateText.setText(format.format(moved));
                        }
                    }
                });
                buttons.addView(button);
            }
            content.addView(title);
            content.addView(dateText);
            content.addView(buttons);
        }
    }
}
