/*
 * Fills list rows with pickup points: getView reuses or inflates a row and sets the name and
 * address from the PickupPoint at that position. It shows one bundled location icon in every row's
 * image view, so nothing is loaded over the network.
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
 * Binds each PickupPoint to a location row.
 */
public class LocationAdapter extends ArrayAdapter<PickupPoint> {
    private Activity activity;
    private int layoutResId;

    public List<PickupPoint> items;
    private PickupPoint currentItem;
    private String name, address, imageFile;

    public class LocationViewHolder {
        public TextView nameView;
        public TextView addressView;
        public ImageView imageView;
    }

    public LocationAdapter(Activity context, int layoutResourceId, List<PickupPoint> items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        LocationViewHolder locationViewHolder = null;
        // With no row to recycle, one is inflated and a new holder is kept as its tag; otherwise
        // the holder is taken back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            locationViewHolder = new LocationViewHolder();
            rowView.setTag(locationViewHolder);
        } else
            locationViewHolder = (LocationViewHolder) rowView.getTag();
        // Same as position < items.size(); a null list or past-the-end position leaves the row
        // unbound.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // Views are looked up on every bind, not just on inflation.
            locationViewHolder.nameView = (TextView) rowView.findViewById(R.id.pp_name);
            locationViewHolder.addressView = (TextView) rowView.findViewById(R.id.pp_address);
            locationViewHolder.imageView = (ImageView) rowView.findViewById(R.id.pp_image);

            name = currentItem.getName();
            address = currentItem.getAddress();
            imageFile = currentItem.getImage();

            locationViewHolder.nameView.setText(name);
            locationViewHolder.addressView.setText(address);

            // The drawable is fetched from resources on each bind; the icon is the same whatever
            // the item.
            Drawable d = activity.getResources().getDrawable(R.drawable.location_icon);
            locationViewHolder.imageView.setImageDrawable(d);
        }
        return rowView;
    }
}
