package in.ixrofen.ixrofen.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.e.a.d;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a.a.a.l;
import com.a.a.o;
import com.a.a.t;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.app.MyApplication;
import in.ixrofen.ixrofen.d.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookingsFragment extends d {

    private static final String TAG = "b";
    private RecyclerView recyclerView;
    private ArrayList<Booking> bookings;
    private BookingAdapter adapter;
    private DatabaseHelper session;
    HashMap<String, String> sessionData;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_uc_bookings, container, false);
        recyclerView = view.findViewById(R.id.rv18);
        bookings = new ArrayList<>();

        session = new DatabaseHelper(l());
        sessionData = session.getUser();
        final String uid = sessionData.get("uid");

        // method 1 is a POST request
        l bookingReq =
                new l(1, "http://rentals.example/api/get_my_bookings.php",
                        new o.b<String>() {

                            @Override
                            public void a(String response) {
                                Log.d(TAG, response.toString());
                                if (response != null && response.length() != 0) {
                                    try {
                                        JSONObject jObject = new JSONObject(response);
                                        JSONArray bookingsArray = jObject.getJSONArray("rental_bookings");
                                        for (int i = 0; i < bookingsArray.length(); i++) {
                                            JSONObject bookingObject = bookingsArray.getJSONObject(i);
                                            Booking booking = new Booking();
                                            booking.setId(bookingObject.getString("id"));
                                            booking.setOrderId(bookingObject.getString("orderid"));
                                            booking.setCustId(bookingObject.getString("cust_id"));
                                            booking.setPpName(bookingObject.getString("ppname"));
                                            booking.setPpMobile(bookingObject.getString("ppmobile"));
                                            booking.setFromDate(bookingObject.getString("f_date"));
                                            booking.setToDate(bookingObject.getString("t_date"));
                                            booking.setType(bookingObject.getString("type"));
                                            booking.setStatus(bookingObject.getString("status"));
                                            booking.setPayment(bookingObject.getString("payment"));
                                            booking.setPrice(bookingObject.getString("price"));
                                            bookings.add(booking);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    adapter = new BookingAdapter(bookings, l());
                                    recyclerView.setLayoutManager(new LinearLayoutManager(l()));
                                    recyclerView.setAdapter(adapter);
                                } else {
                                    Toast.makeText(n(),
                                            o().getString(R.string.failed_connect_network),
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, new o.a_2() {

                    @Override
                    public void a(t error) {
                        Log.e(TAG, "Error: " + error.getMessage());
                        Toast.makeText(n(), error.getMessage(),
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                }) {

            // form parameters sent with the request
            @Override
            protected Map<String, String> l() {
                Map<String, String> params = new HashMap<>();
                params.put("bookings", "mybookings");
                params.put("status", "3");
                params.put("uid", uid);
                Log.e(TAG, "Posting params cameras: " + params.toString());
                return params;
            }

        };
        // Making the request
        MyApplication.getInstance().addToRequestQueue(bookingReq);

        return view;
    }

    class BookingAdapter extends RecyclerView.a_2 {

        private ArrayList<Booking> bookings;
        private Context context;

        public BookingAdapter(ArrayList<Booking> bookings, Context context) {
            this.bookings = bookings;
            this.context = context;
        }

        @Override
        public RecyclerView.x a(ViewGroup parent, int viewType) {
            return createViewHolder(parent, viewType);
        }

        @Override
        public int a() {
            return bookings.size();
        }

        @Override
        public void a(RecyclerView.x holder, int position) {
            bindBooking((BookingAdapter.BookingViewHolder) holder, position);
        }

        public BookingAdapter.BookingViewHolder createViewHolder(ViewGroup parent, int viewType) {
            View view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.booking_list_item, parent, false);

            return new BookingAdapter.BookingViewHolder(view);
        }

        public void bindBooking(BookingAdapter.BookingViewHolder holder, int position) {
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
            String cost = "Total Price " + BookingsFragment.this.l().getResources().getString(R.string.rupee_symbol)
                    + price;
            holder.setPrice(cost);
        }

        public class BookingViewHolder extends RecyclerView.x {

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

            void setOrderId(String value) {
                orderIdView = (TextView) a.findViewById(R.id.order_id);
                orderIdView.setText("#" + value);
            }

            void setPpName(String value) {
                ppNameView = (TextView) a.findViewById(R.id.pp_name);
                ppNameView.setText(value);
            }

            void setPpMobile(String value) {
                ppMobileView = (TextView) a.findViewById(R.id.pp_mobile);
                ppMobileView.setText(value);
            }

            void setFromDate(String value) {
                fromDateView = (TextView) a.findViewById(R.id.from_date);
                fromDateView.setText(value);
            }

            void setToDate(String value) {
                toDateView = (TextView) a.findViewById(R.id.to_date);
                toDateView.setText(value);
            }

            void setPrice(String value) {
                priceView = (TextView) a.findViewById(R.id.price);
                priceView.setText(value);
            }
        }
    }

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
