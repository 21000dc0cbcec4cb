/*
 * Lists the signed-in user's current bookings in a RecyclerView. onCreateView reads the user id
 * from DatabaseHelper, posts it with fixed form parameters to the bookings endpoint through the
 * shared Volley queue, and returns the view at once. The list fills in later, in the response
 * callback, which parses the JSON into Booking objects. BookingAdapter then binds each Booking
 * into a BookingViewHolder row showing order id, name, mobile, dates and price.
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

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingsFragment extends Fragment {

    private static final String TAG = BookingsFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Filled only by the response callback; the adapter keeps a reference to this same list, not a
     * copy.
     */
    private ArrayList<Booking> bookings;
    private BookingAdapter adapter;
    private DatabaseHelper session;
    HashMap<String, String> sessionData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uc_bookings, container, false);
        recyclerView = view.findViewById(R.id.rv18);
        bookings = new ArrayList<>();

        session = new DatabaseHelper(getContext());
        sessionData = session.getUser();
        // Declared final so the anonymous request's getParams can read it when Volley builds the
        // body.
        final String uid = sessionData.get("uid");

        // method 1 is a POST request
        StringRequest bookingReq =
                new StringRequest(Request.Method.POST, "https://rentals.example/api/get_my_bookings.php",
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // The callback can arrive after the fragment is detached;
                                // returning here keeps getActivity, getContext and getResources
                                // from being used without a host.
                                if (!isAdded()) return;
                                Log.d(TAG, response.toString());
                                // An empty body is treated as a network failure and shows the
                                // failed_connect_network message instead of a list.
                                if (response != null && response.length() != 0) {
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        // Expects an object holding a "rental_bookings" array.
                                        // Each element must have every key read below, because
                                        // getString throws when a key is missing.
                                        JSONArray bookingsArray = jObject.getJSONArray("rental_bookings");
                                        for (int i = 0; i < bookingsArray.length(); i++) {
                                            JSONObject bookingObject = bookingsArray.getJSONObject(i);
                                            Booking booking = new Booking();
                                            booking.setId(bookingObject.getString("id"));
                                            booking.setOrderId(bookingObject.getString("orderid"));
                                            booking.setCustId(bookingObject.getString("cust_id"));
                                            // "ppname" and "ppmobile" fill the name and mobile
                                            // shown in each row.
                                            booking.setPpName(bookingObject.getString("ppname"));
                                            booking.setPpMobile(bookingObject.getString("ppmobile"));
                                            booking.setFromDate(bookingObject.getString("f_date"));
                                            booking.setToDate(bookingObject.getString("t_date"));
                                            booking.setType(bookingObject.getString("type"));
                                            booking.setStatus(bookingObject.getString("status"));
                                            booking.setPayment(bookingObject.getString("payment"));
                                            booking.setPrice(bookingObject.getString("price"));
                                            // A booking is added only after all its fields are
                                            // read. A failure partway through an element drops
                                            // that element but keeps the ones before it.
                                            bookings.add(booking);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // After a parse error the code still goes on to build the
                                        // adapter, so bookings parsed before the error are still
                                        // shown.
                                        Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    // Each response attaches a new adapter and layout manager
                                    // instead of updating an existing adapter.
                                    adapter = new BookingAdapter(bookings, getContext());
                                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    Toast.makeText(getActivity(),
                                            getResources().getString(R.string.failed_connect_network),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as the success path, so the toast is only built while
                        // a host activity exists.
                        if (!isAdded()) return;
                        Log.e(TAG, "Error: " + error.getMessage());
                        Toast.makeText(getActivity(), error.getMessage(),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }) {

            // form parameters sent with the request
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("bookings", "mybookings");
                // Status "3" selects which bookings the server returns for this screen; the
                // history screen sends "2" to the same endpoint.
                params.put("status", "3");
                params.put("uid", uid);
                // Logs the full parameter map, including the user id, at error level each time the
                // request body is built.
                Log.e(TAG, "Posting params cameras: " + params.toString());
                return params;
            }

        };
        // Making the request
        MyApplication.getInstance().addToRequestQueue(bookingReq);

        return view;
    }

    /**
     * Raw RecyclerView.Adapter with one row type; viewType is passed along but never changes the
     * layout.
     */
    class BookingAdapter extends RecyclerView.Adapter {

        private ArrayList<Booking> bookings;
        private Context context;

        /**
         * Keeps the list by reference, so the adapter sees later changes to it, but nothing here
         * calls the notify methods.
         */
        public BookingAdapter(ArrayList<Booking> bookings, Context context) {
            this.bookings = bookings;
            this.context = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return buildViewHolder(parent, viewType);
        }

        @Override
        public int getItemCount() {
            // The row count equals the number of bookings parsed; zero gives an empty list with no
            // placeholder.
            return bookings.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder always returns a BookingViewHolder.
            bindBooking((BookingAdapter.BookingViewHolder) holder, position);
        }

        public BookingAdapter.BookingViewHolder buildViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.booking_list_item, parent, false);

            return new BookingAdapter.BookingViewHolder(view);
        }

        public void bindBooking(BookingAdapter.BookingViewHolder holder, int position) {
            // position is always in range because getItemCount reports the size of this same list.
            String orderId = bookings.get(position).getOrderId();
            String ppName = bookings.get(position).getPpName();
            String ppMobile = bookings.get(position).getPpMobile();
            String fromDate = bookings.get(position).getFromDate();
            String toDate = bookings.get(position).getToDate();
            String price = bookings.get(position).getPrice();
            holder.setOrderId(orderId);
            holder.setPpName(ppName);
            holder.setPpMobile(ppMobile);
            holder.setFromDate(fromDate);
            holder.setToDate(toDate);
            // Builds the price label from a prefix, the rupee_symbol string resource and the raw
            // price. For example, price "1500" gives "Total Price " + symbol + "1500". Nothing
            // parses the number, so any server string is shown unchanged.
            String cost = "Total Price " + BookingsFragment.this.getContext().getResources().getString(R.string.rupee_symbol)
                    + price;
            holder.setPrice(cost);
        }

        /**
         * Keeps references to the six text views of one booking_list_item row.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {

            private TextView orderIdView, ppNameView, ppMobileView, fromDateView, toDateView,
                    priceView;

            public BookingViewHolder(View view) {
                super(view);
                orderIdView = (TextView) view.findViewById(R.id.order_id);
                ppNameView = (TextView) view.findViewById(R.id.pp_name);
                ppMobileView = (TextView) view.findViewById(R.id.pp_mobile);
                fromDateView = (TextView) view.findViewById(R.id.from_date);
                toDateView = (TextView) view.findViewById(R.id.to_date);
                priceView = (TextView) view.findViewById(R.id.price);
            }

            /**
             * Each setter looks up its view again from itemView before setting the text, so the
             * result does not depend on the lookups done in the constructor.
             */
            void setOrderId(String value) {
                orderIdView = (TextView) itemView.findViewById(R.id.order_id);
                // Order ids are shown with a leading "#"; for example, "1024" becomes "#1024".
                orderIdView.setText("#" + value);
            }

            void setPpName(String value) {
                ppNameView = (TextView) itemView.findViewById(R.id.pp_name);
                ppNameView.setText(value);
            }

            void setPpMobile(String value) {
                ppMobileView = (TextView) itemView.findViewById(R.id.pp_mobile);
                ppMobileView.setText(value);
            }

            void setFromDate(String value) {
                fromDateView = (TextView) itemView.findViewById(R.id.from_date);
                fromDateView.setText(value);
            }

            void setToDate(String value) {
                toDateView = (TextView) itemView.findViewById(R.id.to_date);
                toDateView.setText(value);
            }

            void setPrice(String value) {
                priceView = (TextView) itemView.findViewById(R.id.price);
                priceView.setText(value);
            }
        }
    }

    /**
     * Holds one booking as strings taken straight from the JSON keys, with no type conversion or
     * checking.
     */
    class Booking {
        private String id;
        private String orderId;
        private String custId;
        private String ppName;
        private String ppMobile;
        private String fromDate;
        private String toDate;
        private String type;
        private String status;
        private String payment;
        private String price;

        /**
         * All fields start null, and the parser in onResponse sets them one by one.
         */
        public Booking() {

        }

        public String getOrderId() {
            return orderId;
        }

        public String getPpName() {
            return ppName;
        }

        public String getPpMobile() {
            return ppMobile;
        }

        public String getFromDate() {
            return fromDate;
        }

        public String getToDate() {
            return toDate;
        }

        public String getPrice() {
            return price;
        }

        public void  setId(String id) {
            this.id = id;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void  setCustId(String custId) {
            this.custId = custId;
        }

        public void  setPpName(String ppName) {
            this.ppName = ppName;
        }

        public void setPpMobile(String ppMobile) {
            this.ppMobile = ppMobile;
        }

        public void setFromDate(String fromDate) {
            this.fromDate = fromDate;
        }

        public void setToDate(String toDate) {
            this.toDate = toDate;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }

        public void  setPrice(String price) {
            this.price = price;
        }
    }
}
