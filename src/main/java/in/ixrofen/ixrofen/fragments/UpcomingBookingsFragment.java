/*
 * Shows the signed-in user's upcoming bookings in a RecyclerView and lets each one be cancelled or
 * opened for details. onCreateView reads the uid from the local user table and posts it to the
 * bookings endpoint. It then parses the rental_bookings array into Booking objects and installs a
 * BookingsAdapter once the response arrives. The adapter binds each booking to a card: tapping the
 * card stores its ids in AppConstants and opens BookingDetailsActivity. The cancel button asks for
 * confirmation and then calls cancelBooking, which posts the ids to the cancel endpoint and
 * finishes the host activity after a successful reply.
 */
package in.ixrofen.ixrofen.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.activities.BookingDetailsActivity;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;
import in.ixrofen.ixrofen.network.AppConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network callbacks can arrive after the fragment is detached, so each one checks isAdded before
 * touching getActivity or resources.
 */
public class UpcomingBookingsFragment extends androidx.fragment.app.Fragment {

    private static final String TAG = UpcomingBookingsFragment.class.getSimpleName();

    private RecyclerView recyclerView;
    private ArrayList<Booking> bookings;
    private BookingsAdapter adapter;

    private DatabaseHelper dbHelper;
    HashMap<String, String> userInfo;
    /**
     * Read once in onCreateView and reused for both the list request and cancellations.
     */
    private String uid;

    public UpcomingBookingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view =  inflater.inflate(R.layout.fragment_uc_bookings, container, false);

        recyclerView = view.findViewById(R.id.rv18);
        // Starts empty and is filled only in the response callback; the RecyclerView has no
        // adapter until then.
        bookings = new ArrayList<>();


        dbHelper = new DatabaseHelper(getContext());
        userInfo = dbHelper.getUser();
        // Null when the local user table is empty, because getUser then returns an empty map.
        uid = userInfo.get("uid");

        // POST request whose form body comes from getParams below; Volley asks for it when
        // sending, by which point uid has been set.
        StringRequest my_req = new StringRequest(Request.Method.POST,
                "https://bookings.example/api/get_my_bookings.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Returning early avoids calling getActivity or getResources on a detached
                // fragment, where they would yield null or throw.
                if (!isAdded()) return;
                Log.d(TAG, response.toString());

                // An empty body is treated like a connection failure and shows the network-error
                // string instead of a list.
                if (response != null && response.length() != 0) {

                    try {
                        JSONObject jObj = new JSONObject(response);
                        // A missing rental_bookings key or any missing field throws JSONException;
                        // bookings parsed before the failure stay in the list.
                        JSONArray rBookingObject = jObj.getJSONArray("rental_bookings");

                        // Each element must carry all eleven fields read below; getString also
                        // turns numeric JSON values into their text.
                        for (int i = 0; i < rBookingObject.length(); i++) {

                            JSONObject bookingObj = rBookingObject.getJSONObject(i);
                            Booking bookingObjInstance = new Booking();
                            bookingObjInstance.setId(bookingObj.getString("id"));
                            bookingObjInstance.setOrderId(bookingObj.getString("orderid"));
                            bookingObjInstance.setCustId(bookingObj.getString("cust_id"));
                            bookingObjInstance.setPpName(bookingObj.getString("ppname"));
                            bookingObjInstance.setPpMobile(bookingObj.getString("ppmobile"));
                            bookingObjInstance.setFromDate(bookingObj.getString("f_date"));
                            bookingObjInstance.setToDate(bookingObj.getString("t_date"));
                            bookingObjInstance.setType(bookingObj.getString("type"));
                            bookingObjInstance.setStatus(bookingObj.getString("status"));
                            bookingObjInstance.setPayment(bookingObj.getString("payment"));
                            bookingObjInstance.setPrice(bookingObj.getString("price"));

                            bookings.add(bookingObjInstance);
                        }
                    } catch (JSONException e) {
                        // After the error toast, control still falls through to build the adapter,
                        // so a partial list can be shown.
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                    }

                    // Each response builds a fresh adapter and layout manager around the shared
                    // bookings list.
                    adapter = new BookingsAdapter(bookings, getContext());
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

                    recyclerView.setAdapter(adapter);

                }
                else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.failed_connect_network), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Form fields for the list request; uid comes from the local user row and is null
                // when no user is stored.
                params.put("bookings","mybookings" );
                params.put("status", "1");
                params.put("uid", uid);

                Log.e(TAG, "Posting params cameras: " + params.toString());

                return params;
            }

        };
        MyApplication.getInstance().addToRequestQueue(my_req);

        return view;
    }


    /**
     * Holds one booking as strings taken from the response; only the fields that bindBooking reads
     * have getters.
     */
    class Booking{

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

        public Booking() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPpName() {
            return ppName;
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

        public String getFromDate() {
            return fromDate;
        }

        public void setPpMobile(String ppMobile) {
            this.ppMobile = ppMobile;
        }

        public String getToDate() {
            return toDate;
        }

        public void setFromDate(String fromDate) {
            this.fromDate = fromDate;
        }

        public String getPrice() {
            return price;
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

        public void setPrice(String price) {
            this.price = price;
        }

    }

    /**
     * Holds the fragment's bookings list by reference, so it shows whatever the response callback
     * added to it.
     */
    class BookingsAdapter extends RecyclerView.Adapter<BookingsAdapter.BookingViewHolder> {
        private ArrayList<Booking> bookings;
        private Context context;

        public BookingsAdapter(ArrayList<Booking> bookings, Context context) {
            this.bookings = bookings;
            this.context = context;
        }

        @Override
        public BookingViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createBookingViewHolder(viewGroup, i);
        }

        @Override
        public void onBindViewHolder(BookingViewHolder viewHolder, int i) {
            bindBooking(viewHolder, i);
        }

        @Override
        public int getItemCount() {
            return bookings.size();
        }

        /**
         * Copies the row's fields into final locals so the click listeners below capture this
         * booking's values instead of reading the list at click time.
         */
        public void bindBooking(BookingViewHolder viewHolder, int position) {
            final String orderId = bookings.get(position).getOrderId();
            final String ppName = bookings.get(position).getPpName();
            final String ppMobile = bookings.get(position).getPpMobile();
            final String fromDate = bookings.get(position).getFromDate();
            final String toDate = bookings.get(position).getToDate();
            final String price = bookings.get(position).getPrice();
            final String bookingId = bookings.get(position).getId();

            viewHolder.setOrderId(orderId);
            viewHolder.setPpName(ppName);
            viewHolder.setPpMobile(ppMobile);
            viewHolder.setFromDate(fromDate);
            viewHolder.setToDate(toDate);
            // Built as "Total Price " + rupee string + price, so a price of "1200" ends in the
            // symbol followed by 1200; it uses the fragment's context, which must still be
            // attached.
            viewHolder.setPrice("Total Price " + UpcomingBookingsFragment.this.getContext().getResources().getString(R.string.rupee_symbol)+price);

            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel this Reservation

                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                            UpcomingBookingsFragment.this.getActivity(), R.style.MyCustomAlert1);
                    alertDialogBuilder.setTitle("Upcoming Bookings!");
                    alertDialogBuilder.setMessage("Are you sure you want to Cancel this Booking ??");

                    alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // Passes the fragment-wide uid as the customer id; nothing is sent
                            // unless the user taps OK.
                            cancelBooking(bookingId, orderId, uid);

                        }
                    });

                    alertDialogBuilder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();

                    alertDialog.show();

                }
            });

            viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids reach BookingDetailsActivity through static fields on AppConstants
                    // rather than Intent extras, so they must be set before startActivity.
                    AppConstants.bookingId = bookingId;
                    AppConstants.orderId = orderId;
                    context.startActivity(new Intent(context, BookingDetailsActivity.class));
                }
            });
        }

        public BookingViewHolder createBookingViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.upcoming_booking_list, viewGroup, false);
            return new BookingViewHolder(view);
        }

        /**
         * Caches the row's views; each setter below looks its view up again from itemView before
         * setting the text.
         */
        public class BookingViewHolder extends RecyclerView.ViewHolder {
            private TextView orderIdText;
            private TextView ppNameText;
            private TextView ppMobileText;
            private TextView fromDateText;
            private TextView toDateText;
            private TextView priceText;

            private CardView cardView;
            private TextView cancelButton;

            public BookingViewHolder(View view) {
                super(view);
                orderIdText = view.findViewById(R.id.order_id);
                ppNameText = view.findViewById(R.id.pp_name);
                ppMobileText = view.findViewById(R.id.pp_mobile);
                fromDateText = view.findViewById(R.id.from_date);
                toDateText = view.findViewById(R.id.to_date);
                priceText = view.findViewById(R.id.price);
                cardView = view.findViewById(R.id.cv_booking);
                cancelButton = view.findViewById(R.id.cancel_button);
            }

            void setOrderId(String text) {

                orderIdText = itemView.findViewById(R.id.order_id);
                // Order ids get a leading #, so 42 is shown as #42.
                orderIdText.setText("#"+text);
            }

            void setPpName(String text) {
                ppNameText = itemView.findViewById(R.id.pp_name);
                ppNameText.setText(text);
            }

            void setPpMobile(String text) {
                ppMobileText = itemView.findViewById(R.id.pp_mobile);
                ppMobileText.setText(text);
            }

            void setFromDate(String text) {
                fromDateText = itemView.findViewById(R.id.from_date);
                fromDateText.setText(text);
            }

            void setToDate(String text) {
                toDateText = itemView.findViewById(R.id.to_date);
                toDateText.setText(text);
            }

            void setPrice(String text) {
                priceText = itemView.findViewById(R.id.price);
                priceText.setText(text);
            }

        }
    }

    /**
     * Posts a cancellation for one booking and reports the server's message. On success it shows a
     * dialog that can only be closed with OK, which finishes the host activity.
     */
    public void cancelBooking(final String bookingId, final String orderId, final String customerId){
        StringRequest my_req = new StringRequest(Request.Method.POST,
                "https://bookings.example/api/cancel_booking.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.d(TAG, response.toString());

                try {
                    JSONObject jObj = new JSONObject(response);
                    // Both the error and message keys are required; a missing one lands in the
                    // JSONException branch.
                    String err = jObj.getString("error");
                    String errMsg = jObj.getString("message");

                    // Only the string "0" counts as success; any other error value just shows the
                    // message in a toast.
                    if(err.equals("0")){

                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();

                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(
                                getActivity(), R.style.MyCustomAlert1);
                        alertDialogBuilder.setTitle("Canceled!");

                        // Not cancelable, so back presses and outside taps do not dismiss it, and
                        // OK is the only way out.
                        alertDialogBuilder
                                .setCancelable(false);

                        alertDialogBuilder.setMessage(errMsg);
                        alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            // OK finishes the whole host activity, not only this fragment.
                            public void onClick(DialogInterface dialog, int id) {

                                // Close Activity
                                getActivity().finish();

                                dialog.dismiss();

                            }
                        });

                        androidx.appcompat.app.AlertDialog alertDialog = alertDialogBuilder.create();
                        alertDialog.show();

                    }else{
                        Toast.makeText(getActivity(), errMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(getActivity(), "Error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                Log.e(TAG, "Error: " + error.getMessage());
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }

        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                // Form fields for the cancel request, taken from the tapped booking and the stored
                // uid.
                params.put("booking_id", bookingId);
                params.put("order_id", orderId);
                params.put("cust_id", customerId);

                Log.e(TAG, "Posting params: " + params.toString());

                return params;
            }

        };
        MyApplication.getInstance().addToRequestQueue(my_req);
    }
}
