/*
 * Fills list rows with pickup points shown as parking slots: getView reuses or inflates a row and
 * sets the name, address and hourly price from the PickupPoint at that position. It also turns the
 * item's booked flag into a coloured stock label. Every row shows the same bundled location icon.
 * The string fields are shared across rows and overwritten on each bind.
 */
package in.ixrofen.ixrofen.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.model.PickupPoint;

import java.util.List;

/**
 * Binds each PickupPoint to a parking slot row.
 */
public class ParkingSlotAdapter extends ArrayAdapter<PickupPoint> {
    private Activity activity;
    private int layoutResId;

    public List<PickupPoint> items;
    private PickupPoint currentItem;
    private String name, address, status, price;

    public class ParkingSlotViewHolder {
        public TextView nameView;
        public TextView addressView;
        public TextView statusView;
        public ImageView imageView;
        public TextView priceView;
    }

    public ParkingSlotAdapter(Activity context, int layoutResourceId, List<PickupPoint> items) {
        super(context, layoutResourceId, items);
        activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ParkingSlotViewHolder parkingSlotViewHolder = null;
        // A null rowView gets a freshly inflated row with a new holder as its tag; a recycled row
        // gives its holder back via getTag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            parkingSlotViewHolder = new ParkingSlotViewHolder();
            rowView.setTag(parkingSlotViewHolder);
        } else
            parkingSlotViewHolder = (ParkingSlotViewHolder) rowView.getTag();
        // Same as position < items.size(); otherwise the row is returned without binding.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // Views are looked up on every bind, refreshing the holder.
            parkingSlotViewHolder.nameView = (TextView) rowView.findViewById(R.id.pp_name);
            parkingSlotViewHolder.addressView = (TextView) rowView.findViewById(R.id.pp_address);
            parkingSlotViewHolder.imageView = (ImageView) rowView.findViewById(R.id.pp_image);
            parkingSlotViewHolder.statusView = (TextView) rowView.findViewById(R.id.pp_status);
            parkingSlotViewHolder.priceView = (TextView) rowView.findViewById(R.id.pp_price);

            name = currentItem.getName();
            address = currentItem.getAddress();
            status = currentItem.getBooked();
            price = currentItem.getPrice();

            parkingSlotViewHolder.nameView.setText(name);
            parkingSlotViewHolder.addressView.setText(address);
            // E.g. price "40" shows the rupee_symbol string followed by "40 per hour".
            parkingSlotViewHolder.priceView.setText(getContext().getResources().getString(R.string.rupee_symbol) + price + " per hour");
            // Only the exact string "1" counts as booked and shows a red "Out Of Stock"; any other
            // value, such as "0", shows a green "In Stock", and a null booked value throws
            // NullPointerException here.
            if (status.equals("1")) {
                parkingSlotViewHolder.statusView.setText("Out Of Stock");
                parkingSlotViewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.red));
            } else {
                parkingSlotViewHolder.statusView.setText("In Stock");
                parkingSlotViewHolder.statusView.setTextColor(activity.getResources().getColor(R.color.green));
            }
            // The icon is the same for every slot.
            Drawable d = activity.getResources().getDrawable(R.drawable.location_icon);
            parkingSlotViewHolder.imageView.setImageDrawable(d);
        }
        return rowView;
    }
}
