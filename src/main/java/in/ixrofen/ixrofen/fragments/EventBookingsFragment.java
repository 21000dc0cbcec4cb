/*
 * Shows the signed-in user's event bookings as a scrolling list. onCreateView reads the stored uid
 * from DatabaseHelper and posts it to a booking endpoint through the app-wide Volley queue. It
 * returns the inflated view at once, with no adapter set. When the reply arrives, the listener
 * parses the "event_bookings" array into EventBooking objects in the shared events list and
 * attaches an EventBookingAdapter, whose view holder fills one eb_list_item row per booking. Both
 * callbacks return early once the fragment is no longer attached, so no Toast or resource lookup
 * runs on a detached fragment.
 */
package in.ixrofen.ixrofen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventBookingsFragment extends Fragment {
    private RecyclerView eventList;
    private EventBookingAdapter adapter;
    /**
     * Filled by the response listener and handed by reference to the adapter, so both read the
     * same rows.
     */
    private ArrayList<EventBooking> events;
    private DatabaseHelper session;
    /**
     * Map returned by the local user store; only its "uid" entry is read here.
     */
    HashMap<String, String> userDetails;

    private static final String TAG = EventBookingsFragment.class.getSimpleName();

    /**
     * The framework recreates fragments through a no-argument public constructor, so this must
     * stay.
     */
    public EventBookingsFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_event_bookings, container, false);
        eventList = (RecyclerView) view.findViewById(R.id.rv_events);


        // A fresh list on each view creation, so a recreated view does not repeat rows from an
        // earlier load.
        events = new ArrayList<EventBooking>();

        // Local user store
        session = new DatabaseHelper(getContext());

        // Fetching stored user details
        userDetails = session.getUser();
        // Captured once as a final local so the anonymous getParams below can read it when Volley
        // builds the request body.
        final String uid = userDetails.get("uid");

        String FETCH_EVENTS_URL = "https://bookings.example/api/get_my_events.php";

        // Building the request sends nothing; it goes out only when it is added to the queue
        // below, and the listener runs later on the main thread.
        StringRequest events_request = new StringRequest(StringRequest.Method.POST, FETCH_EVENTS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the user has left this screen; getActivity
                        // and getResources would then be unusable, so the whole reply is dropped.
                        if (!isAdded()) return;
                        Log.d(TAG, response.toString());
                        // An empty body is treated as a network failure and shown with the shared
                        // failure message instead of being parsed.
                        if (response != null && response.length() != 0) {
                            try {
                                // Throws JSONException when the body is not a JSON object, and
                                // getJSONArray throws when "event_bookings" is missing, so both
                                // end in the catch below.
                                JSONObject obj = new JSONObject(response);

                                // Parsing json object response
                                // response will be a json object
                                JSONArray event_bookings = obj.getJSONArray("event_bookings");

                                // looping through json and adding to events list
                                for (int i = 0; i < event_bookings.length(); i++) {
                                    // getString throws on any missing field, which stops the loop
                                    // at that element; bookings already added stay in the list.
                                    JSONObject event_booking_obj = event_bookings.getJSONObject(i);
                                    EventBooking booking = new EventBooking();
                                    booking.setEventBookingId(event_booking_obj.getString("event_booking_id"));
                                    booking.setPpName(event_booking_obj.getString("ppname"));
                                    booking.setEname(event_booking_obj.getString("ename"));
                                    booking.setEventDate(event_booking_obj.getString("event_dt"));
                                    booking.setBookingDate(event_booking_obj.getString("booking_dt"));

                                    events.add(booking);
                                }

                            } catch (JSONException e) {
                                // Execution continues after this handler, so whatever rows were
                                // parsed before the failure are still shown.
                                e.printStackTrace();
                                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs on every non-empty reply, even after a parse error; with zero
                            // parsed rows the list is simply empty.
                            adapter = new EventBookingAdapter(events, getContext());
                            eventList.setLayoutManager(new LinearLayoutManager(getContext()));
                            eventList.setAdapter(adapter);

                        } else {
                            // getResources is safe here only because of the isAdded check at the
                            // top.
                            Toast.makeText(getActivity(), getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach guard as the success path, so no Toast is shown for a screen the
                // user has left.
                if (!isAdded()) return;
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley calls this when it form-encodes the POST body: "events"="mybookings" plus the
            // user's uid.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to events url
                Map<String, String> params = new HashMap<String, String>();
                params.put("events", "mybookings");
                params.put("uid", uid);

                // Logs the outgoing fields, uid included, at error level.
                Log.e(TAG, "Posting events: " + params.toString());
                return params;
            }

        };

        {
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(events_request);
        }

        return view;
    }
    /**
     * Plain holder for one booking; every value is kept exactly as the server's string, and dates
     * are never parsed.
     */
    class EventBooking {
        private String eventBookingId, ppName, ename, eventDate, bookingDate;

        public EventBooking() {
        }

        public String getEventBookingId() {
            return eventBookingId;
        }

        public void setEventBookingId(String eventBookingId) {
            this.eventBookingId = eventBookingId;
        }

        public String getPpName() {
            return ppName;
        }

        public void setPpName(String ppName) {
            this.ppName = ppName;
        }

        public String getEname() {
            return ename;
        }

        public void setEname(String ename) {
            this.ename = ename;
        }

        public String getEventDate() {
            return eventDate;
        }

        public void setEventDate(String eventDate) {
            this.eventDate = eventDate;
        }

        public String getBookingDate() {
            return bookingDate;
        }

        public void setBookingDate(String bookingDate) {
            this.bookingDate = bookingDate;
        }
    }
    /**
     * Keeps the list it is given rather than a copy, so it shows whatever that list holds when
     * rows are bound.
     */
    class EventBookingAdapter extends RecyclerView.Adapter<EventBookingAdapter.EventBookingViewHolder> {

        private ArrayList<EventBooking> events;
        private Context context;


        public EventBookingAdapter(ArrayList<EventBooking> events, Context context) {
            super();
            this.events = events;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return events.size();
        }

        @Override
        public EventBookingViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // Every row uses the same layout, so viewType is passed along but does not change the
            // result.
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(EventBookingViewHolder holder, final int position) {
            bindEvent(holder, position);
        }

        /**
         * Reads one booking by adapter position and pushes its fields into the holder. The two
         * dates get fixed English labels; for example, event date "2020-01-05" is shown as "Event
         * Date: 2020-01-05".
         */
        public void bindEvent(EventBookingViewHolder holder, int position) {

            String eventBookingId        = events.get(position).getEventBookingId();
            String ppName       = events.get(position).getPpName();
            String ename       = events.get(position).getEname();
            String eventDate       = events.get(position).getEventDate();
            String bookingDate       = events.get(position).getBookingDate();

            holder.setBookingId(eventBookingId);
            holder.setPpName(ppName);
            holder.setEname(ename);
            holder.setEventDate("Event Date: " + eventDate);
            holder.setBookingDate("Event Booking Date & Time: " + bookingDate);

        }

        public EventBookingViewHolder buildViewHolder(ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView adds the row to the parent itself;
            // passing the parent still applies its layout params.
            View view = inflater.inflate(R.layout.eb_list_item, parent, false);
            return new EventBookingViewHolder(view);
        }

        public class EventBookingViewHolder extends RecyclerView.ViewHolder {

            private TextView idView, ppNameView, enameView, eventDateView, bookingDateView;

            /**
             * Looks up the row's TextViews once per holder; the setters below look each one up
             * again before writing.
             */
            public EventBookingViewHolder(View view) {
                super(view);
                idView                  = (TextView) itemView.findViewById(R.id.eb_id);
                ppNameView              = (TextView) itemView.findViewById(R.id.pp_name);
                eventDateView           = (TextView) itemView.findViewById(R.id.event_date);
                bookingDateView         = (TextView) itemView.findViewById(R.id.eb_date);
                enameView                  = (TextView) itemView.findViewById(R.id.ename);
            }

            /**
             * Prefixes the id with "#", so id "42" is shown as "#42".
             */
            void setBookingId(String eventBookingId) {
                idView = (TextView) itemView.findViewById(R.id.eb_id);
                idView.setText("#" + eventBookingId);
            }

            void setPpName(String ppName) {
                ppNameView = (TextView) itemView.findViewById(R.id.pp_name);
                ppNameView.setText(ppName);
            }

            void setEname(String ename) {
                enameView = (TextView) itemView.findViewById(R.id.ename);
                enameView.setText(ename);
            }

            void setEventDate(String eventDate) {
                eventDateView = (TextView) itemView.findViewById(R.id.event_date);
                eventDateView.setText(eventDate);
            }

            void setBookingDate(String bookingDate) {
                bookingDateView = (TextView) itemView.findViewById(R.id.eb_date);
                bookingDateView.setText(bookingDate);
            }
        }
    }

}
