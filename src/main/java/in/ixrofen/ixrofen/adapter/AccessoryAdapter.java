/*
 * Fills list rows with accessories: getView reuses or inflates a row, looks up its name, price and
 * image views, and sets them from the Accessory at that position. The image is loaded
 * asynchronously through Glide from a fixed server folder plus the accessory's image file name.
 * The per-row string fields are overwritten on each call, so they hold only the last row bound.
 */
package in.ixrofen.ixrofen.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.model.Accessory;

import java.util.List;

/**
 * Binds each Accessory to an accessory row.
 */
public class AccessoryAdapter extends ArrayAdapter<Accessory> {
    private Activity activity;
    private int layoutResId;

    public List<Accessory> items;
    private Accessory currentItem;
    private String itemName, itemPrice, imageFile, imageUrl;

    public class AccessoryViewHolder {
        public TextView nameView;
        public TextView priceView;
        public ImageView imageView;
    }

    public AccessoryAdapter(Activity context, int layoutResourceId, List<Accessory> items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        AccessoryViewHolder accessoryViewHolder = null;
        // With no row to recycle, a new one is inflated and its holder is kept as the tag; a
        // recycled row returns its holder through getTag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            accessoryViewHolder = new AccessoryViewHolder();
            rowView.setTag(accessoryViewHolder);
        } else
            accessoryViewHolder = (AccessoryViewHolder) rowView.getTag();
        // Same as position < items.size(); a null list or out-of-range position returns the row
        // unbound.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // Views are looked up on every bind, not just on inflation.
            accessoryViewHolder.nameView = (TextView) rowView.findViewById(R.id.acceName);
            accessoryViewHolder.priceView = (TextView) rowView.findViewById(R.id.accePrice);
            accessoryViewHolder.imageView = (ImageView) rowView.findViewById(R.id.acceImage);

            itemName = currentItem.getAccName();
            itemPrice = currentItem.getAccPrice();
            imageFile = currentItem.getAccImage();
            imageUrl = "http://rental-shop.example/admin/images/accessories/" + imageFile;

            accessoryViewHolder.nameView.setText(itemName);
            // E.g. price "250" shows the rupee_symbol string followed by "250 per day".
            accessoryViewHolder.priceView.setText(getContext().getResources().getString(R.string.rupee_symbol) + itemPrice + " per day");
            // Glide shows the placeholder until the download ends, then crops the image to fill
            // the view.
            Glide.with(activity).load(imageUrl)
                    .placeholder(R.drawable.placeholder_camera)
                    .centerCrop()
                    .into(accessoryViewHolder.imageView);
        }
        return rowView;
    }
}
