/*
 * Shows the signed-in user's rental bookings as a scrolling list with a coloured status label per
 * row. onCreateView reads the stored uid from DatabaseHelper and posts it, with fixed "bookings"
 * and "status" fields, through the app-wide Volley queue. It returns the view before any reply
 * arrives. The listener turns the "rental_bookings" array into RentalBooking objects in the shared
 * bookings list and then attaches a RentalBookingAdapter. The adapter binds each booking into a
 * total_booking_list_item row, choosing the status label and colour from the booking's cancel flag
 * and status code.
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

/**
 * A simple {@link Fragment} subclass.
 */
public class RentalBookingsFragment extends Fragment {
    private RecyclerView recyclerView;
    private RentalBookingAdapter adapter;
    /**
     * Filled by the response listener and passed by reference to the adapter, so both read the
     * same rows.
     */
    private ArrayList<RentalBooking> bookings;
    private DatabaseHelper session;
    /**
     * Map from the local user store; only "uid" is read from it.
     */
    HashMap<String, String> userDetails;

    private static final String TAG = RentalBookingsFragment.class.getSimpleName();

    /**
     * Required by the framework so it can recreate the fragment after configuration changes or
     * process death.
     */
    public RentalBookingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_uc_bookings, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv18);

        // A new list per view creation, so rows from a previous load are never shown twice.
        bookings = new ArrayList<RentalBooking>();

        // Local user store
        session = new DatabaseHelper(getContext());

        // Fetching stored user details
        userDetails = session.getUser();
        // Final local so the anonymous getParams can read it later, when Volley builds the body.
        final String uid = userDetails.get("uid");

        String FETCH_ITEMS_URL = "https://bookings.example/api/get_my_bookings.php";
        // Only built here; it is sent once added to the queue below, and its callbacks then run on
        // the main thread.
        StringRequest book_request = new StringRequest(StringRequest.Method.POST, FETCH_ITEMS_URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops the reply when the fragment has been detached, since getActivity
                        // and getResources would be unusable.
                        if (!isAdded()) return;
                        Log.d(TAG, response.toString());
                        // An empty body is reported with the shared network-failure message and
                        // nothing is parsed.
                        if (response != null && response.length() != 0) {
                            try {
                                // A body that is not a JSON object, or one without
                                // "rental_bookings", throws here and skips straight to the catch.
                                JSONObject obj = new JSONObject(response);

                                // Parsing json object response
                                // response will be a json object
                                JSONArray booking_orders = obj.getJSONArray("rental_bookings");

                                // looping through json and adding to bookings list
                                for (int i = 0; i < booking_orders.length(); i++) {
                                    // All twelve fields must be present; one missing getString
                                    // throws and ends the loop, keeping the rows already added.
                                    JSONObject booking_order_obj = booking_orders.getJSONObject(i);
                                    RentalBooking booking = new RentalBooking();
                                    booking.setId(booking_order_obj.getString("id"));
                                    booking.setOrderId(booking_order_obj.getString("orderid"));
                                    booking.setCustId(booking_order_obj.getString("cust_id"));
                                    booking.setPpName(booking_order_obj.getString("ppname"));
                                    booking.setPpMobile(booking_order_obj.getString("ppmobile"));
                                    booking.setFromDate(booking_order_obj.getString("f_date"));
                                    booking.setToDate(booking_order_obj.getString("t_date"));
                                    booking.setType(booking_order_obj.getString("type"));
                                    booking.setStatus(booking_order_obj.getString("status"));
                                    booking.setCanceled(booking_order_obj.getString("is_canceled"));
                                    booking.setPayment(booking_order_obj.getString("payment"));
                                    booking.setPrice(booking_order_obj.getString("price"));
                                    bookings.add(booking);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                // The handler does not return, so the adapter below is still
                                // attached with any rows parsed before the error.
                                Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                            // Runs for every non-empty reply, so a failed parse still replaces the
                            // list with what was read, possibly zero rows.
                            adapter = new RentalBookingAdapter(bookings, getContext());
                            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                            recyclerView.setAdapter(adapter);

                        } else {
                            Toast.makeText(getActivity(), getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same detach guard as the success path.
                if (!isAdded()) return;
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {

            // Volley reads these as form fields for the POST body: "bookings"="mybookings",
            // "status"="0" and the user's uid.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to bookings url
                Map<String, String> params = new HashMap<String, String>();
                params.put("bookings", "mybookings");
                params.put("status", "0");
                params.put("uid", uid);

                // Logs the outgoing fields, uid included, at error level.
                Log.e(TAG, "Posting params cameras: " + params.toString());
                return params;
            }

        };

        {
            // Adding request to request queue
            MyApplication.getInstance().addToRequestQueue(book_request);
        }

        return view;
    }

    /**
     * One booking with every value held as the server's raw string; the adapter maps the canceled
     * and status strings to labels itself.
     */
    class RentalBooking {
        private String id, orderId, custId, ppName, ppMobile, fromDate, toDate, type, status, canceled, payment, price;

        public RentalBooking() {
        }

        public String getOrderId() {
            return orderId;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPpName() {
            return ppName;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getFromDate() {
            return fromDate;
        }

        public void setCustId(String custId) {
            this.custId = custId;
        }

        public String getPpMobile() {
            return ppMobile;
        }

        public void setPpName(String ppName) {
            this.ppName = ppName;
        }

        public String getToDate() {
            return toDate;
        }

        public void setFromDate(String fromDate) {
            this.fromDate = fromDate;
        }

        public String getStatus() {
            return status;
        }

        public void setPpMobile(String ppMobile) {
            this.ppMobile = ppMobile;
        }

        public String getCanceled() {
            return canceled;
        }

        public void setToDate(String toDate) {
            this.toDate = toDate;
        }

        public String getPrice() {
            return price;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCanceled(String canceled) {
            this.canceled = canceled;
        }

        public void setPayment(String payment) {
            this.payment = payment;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }

    /**
     * Holds a reference to the fragment's list, not a copy, and binds rows from it by position.
     */
    class RentalBookingAdapter extends RecyclerView.Adapter<RentalBookingAdapter.RentalBookingViewHolder> {

        private ArrayList<RentalBooking> bookings;
        private Context context;


        public RentalBookingAdapter(ArrayList<RentalBooking> bookings, Context context) {
            super();
            this.bookings = bookings;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }

        @Override
        public RentalBookingViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
            // One layout for all rows, so viewType has no effect on the holder built.
            return buildViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RentalBookingViewHolder holder, final int position) {
            bindBooking(holder, position);
        }

        /**
         * Reads one booking by position, sets the status label first and then fills the other text
         * fields.
         */
        public void bindBooking(RentalBookingViewHolder holder, int position) {

            String orderId      = bookings.get(position).getOrderId();
            String ppName       = bookings.get(position).getPpName();
            String ppMobile     = bookings.get(position).getPpMobile();
            String fromDate     = bookings.get(position).getFromDate();
            String toDate       = bookings.get(position).getToDate();
            String price        = bookings.get(position).getPrice();
            String canceled     = bookings.get(position).getCanceled();
            String status       = bookings.get(position).getStatus();

            // Status label and colour: the cancel flag is checked before the booking status
            if (canceled.equals("1")) {
                // Example: canceled "1" with status "2" gives "Canceled" in red. Canceled "0" with
                // status "3" gives "Completed" in green. A status outside 1 to 3 matches no
                // branch, so setStatusWithColor is not called and the status view keeps its
                // current text and colour.
                holder.setStatusWithColor("Canceled", R.color.red);
            } else if (status.equals("1")) {
                holder.setStatusWithColor("Upcoming", R.color.colorAccent);
            } else if (status.equals("2")) {
                holder.setStatusWithColor("Ongoing", R.color.darkBlue);
            } else if (status.equals("3")) {
                holder.setStatusWithColor("Completed", R.color.green);
            }

            holder.setOrderId(orderId);
            holder.setPpName(ppName);
            holder.setPpMobile(ppMobile);
            holder.setFromDate(fromDate);
            holder.setToDate(toDate);
            // Builds the text from a fixed label, the rupee symbol string resource and the raw
            // price. For example, price "1500" is shown as "Total Price " followed by the symbol
            // and "1500". The resource is read through the fragment's context, not the adapter's
            // stored one.
            holder.setPrice("Total Price " + RentalBookingsFragment.this.getContext().getResources().getString(R.string.rupee_symbol) + price);

        }

        public RentalBookingViewHolder buildViewHolder(ViewGroup parent, final int viewType) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false because RecyclerView attaches rows itself; the parent still
            // supplies layout params.
            View view = inflater.inflate(R.layout.total_booking_list_item, parent, false);
            return new RentalBookingViewHolder(view);
        }

        public class RentalBookingViewHolder extends RecyclerView.ViewHolder {

            private TextView orderIdView, ppNameView, ppMobileView, fromDateView, toDateView, priceView, statusView;

            /**
             * Caches all seven TextViews of a row; each setter below looks its view up again
             * before writing.
             */
            public RentalBookingViewHolder(View view) {
                super(view);
                orderIdView             = (TextView) itemView.findViewById(R.id.order_id);
                ppNameView              = (TextView) itemView.findViewById(R.id.pp_name);
                ppMobileView            = (TextView) itemView.findViewById(R.id.pp_mobile);
                fromDateView            = (TextView) itemView.findViewById(R.id.from_date);
                toDateView              = (TextView) itemView.findViewById(R.id.to_date);
                priceView               = (TextView) itemView.findViewById(R.id.price);
                statusView              = (TextView) itemView.findViewById(R.id.status);
            }

            /**
             * Prefixes the order id with "#", so "1001" is shown as "#1001".
             */
            void setOrderId(String orderId) {
                orderIdView = (TextView) itemView.findViewById(R.id.order_id);
                orderIdView.setText("#" + orderId);
            }

            /**
             * color is a colour resource id, resolved through the fragment's resources before it
             * is applied to the label.
             */
            void setStatusWithColor(String status, int color) {
                statusView = (TextView) itemView.findViewById(R.id.status);
                statusView.setText(status);
                statusView.setTextColor(RentalBookingsFragment.this.getResources().getColor(color));
            }

            void setPpName(String ppName) {
                ppNameView = (TextView) itemView.findViewById(R.id.pp_name);
                ppNameView.setText(ppName);
            }

            void setPpMobile(String ppMobile) {
                ppMobileView = (TextView) itemView.findViewById(R.id.pp_mobile);
                ppMobileView.setText(ppMobile);
            }

            void setFromDate(String fromDate) {
                fromDateView = (TextView) itemView.findViewById(R.id.from_date);
                fromDateView.setText(fromDate);
            }

            void setToDate(String toDate) {
                toDateView = (TextView) itemView.findViewById(R.id.to_date);
                toDateView.setText(toDate);
            }

            /**
             * Receives the fully built price text from bindBooking and writes it unchanged.
             */
            void setPrice(String price) {
                priceView = (TextView) itemView.findViewById(R.id.price);
                priceView.setText(price);
            }
        }
    }
}
