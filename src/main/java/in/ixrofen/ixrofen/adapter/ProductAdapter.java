/*
 * Fills list rows with order items: getView reuses or inflates a row, sets title, total, due rate
 * and price from the OrderItem at that position, and loads its image through Glide. The item's
 * type picks the server folder for the image: camera images for "cam" and accessory images for
 * "acce". Fields such as imageUrl live on the adapter, not on the row, so each bind overwrites the
 * previous row's values.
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
import in.ixrofen.ixrofen.model.OrderItem;

import java.util.List;

/**
 * Binds each OrderItem to a product row.
 */
public class ProductAdapter extends ArrayAdapter<OrderItem> {
    private Activity activity;
    private int layoutResId;

    public List<OrderItem> items;
    private OrderItem currentItem;
    private String title, price, imageFile, imageUrl, dueRate, totalCost, productType;

    public class ProductViewHolder {
        public TextView titleView;
        public TextView priceView;
        public TextView dueRateView;
        public TextView totalView;
        public ImageView imageView;
    }

    public ProductAdapter(Activity context, int layoutResourceId, List<OrderItem> items) {
        super(context, layoutResourceId, items);
        activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        ProductViewHolder productViewHolder = null;
        // A fresh row is inflated with a new holder as its tag; a recycled row gives its holder
        // back through getTag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            productViewHolder = new ProductViewHolder();
            rowView.setTag(productViewHolder);
        } else
            productViewHolder = (ProductViewHolder) rowView.getTag();
        // Same as position < items.size(); a null list or past-the-end position leaves the row
        // unbound.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // All five views are looked up again on each bind.
            productViewHolder.titleView = (TextView) rowView.findViewById(R.id.prod_title);
            productViewHolder.priceView = (TextView) rowView.findViewById(R.id.prod_price);
            productViewHolder.dueRateView = (TextView) rowView.findViewById(R.id.prod_duerate);
            productViewHolder.totalView = (TextView) rowView.findViewById(R.id.total_cost);
            productViewHolder.imageView = (ImageView) rowView.findViewById(R.id.prod_image);

            title = currentItem.getName();
            price = currentItem.getPrice();
            imageFile = currentItem.getImage();
            dueRate = currentItem.getDueRate();
            totalCost = currentItem.getTotalRent();
            productType = currentItem.getType();
            // A null type throws NullPointerException here. For a type other than "cam" or "acce",
            // imageUrl is not assigned and keeps the value from the previous bind, or null before
            // any bind.
            if (productType.equals("cam")) {
                imageUrl = "http://rental-shop.example/admin/images/camera/" + imageFile;
            } else if (productType.equals("acce")) {
                imageUrl = "http://rental-shop.example/admin/images/accessories/" + imageFile;
            }
            productViewHolder.titleView.setText(title);
            // E.g. total rent "1200" shows the rupee_symbol string and "1200" with no unit.
            productViewHolder.totalView.setText(getContext().getResources().getString(R.string.rupee_symbol) + totalCost);
            // E.g. due rate "20" shows "Due Rate: " then the rupee_symbol string and "20 per
            // hour".
            productViewHolder.dueRateView.setText("Due Rate: " + getContext().getResources().getString(R.string.rupee_symbol) + dueRate + " per hour");
            // E.g. price "300" shows "Price:" then the rupee_symbol string and "300 per hour".
            // There is no space after the colon, unlike "Due Rate: ".
            productViewHolder.priceView.setText("Price:" + getContext().getResources().getString(R.string.rupee_symbol) + price + " per hour");
            // The placeholder shows until the download ends; the image is cropped to fill the
            // view.
            Glide.with(activity).load(imageUrl)
                    .placeholder(R.drawable.placeholder_camera)
                    .centerCrop()
                    .into(productViewHolder.imageView);
        }
        return rowView;
    }
}
