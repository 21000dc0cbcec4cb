/*
 * Fills list rows with cameras: getView reuses or inflates a row, finds its name, price, count and
 * image views, and fills them from the Camera at that position. Price and due rate share one text
 * view, and the count gets a trailing plus sign. The image is loaded by Glide from a fixed camera
 * folder plus the image file name. The string fields are shared by all rows and overwritten on
 * each bind.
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
import in.ixrofen.ixrofen.model.Camera;

import java.util.List;

/**
 * Binds each Camera to a camera row.
 */
public class CameraAdapter extends ArrayAdapter<Camera> {
    private Activity activity;
    private int layoutResId;

    public List<Camera> items;
    private Camera currentItem;
    private String name, price, count, dueRate, imageFile, imageUrl;

    public class CameraViewHolder {
        public TextView nameView;
        public TextView priceView;
        public TextView countView;
        public ImageView imageView;
    }

    public CameraAdapter(Activity context, int layoutResourceId, List<Camera> items) {
        super(context, layoutResourceId, items);
        activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        CameraViewHolder cameraViewHolder = null;
        // A null rowView means a fresh row: it is inflated and given a new holder as its tag;
        // otherwise the holder is read back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            cameraViewHolder = new CameraViewHolder();
            rowView.setTag(cameraViewHolder);
        } else
            cameraViewHolder = (CameraViewHolder) rowView.getTag();

        // Binds only when items is non-null and position is below its size; otherwise the row
        // comes back as it is.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            cameraViewHolder.nameView = (TextView) rowView.findViewById(R.id.headL1);
            cameraViewHolder.priceView = (TextView) rowView.findViewById(R.id.camera_price);
            cameraViewHolder.imageView = (ImageView) rowView.findViewById(R.id.camera_image);
            // All four views are looked up again on every bind, so a recycled holder always points
            // at this row's views.
            cameraViewHolder.countView = (TextView) rowView.findViewById(R.id.camera_count);

            name = currentItem.getModel();
            dueRate = currentItem.getDueRate();
            price = currentItem.getPrice();
            count = currentItem.getCount();
            imageFile = currentItem.getImage();
            imageUrl = "http://rental-shop.example/admin/images/camera/" + imageFile;
            cameraViewHolder.nameView.setText(name);
            // E.g. price "500" and due rate "50" give "Price 500 Due Rate 50 per hour", with the
            // rupee_symbol string before each amount.
            cameraViewHolder.priceView.setText("Price " + getContext().getResources().getString(R.string.rupee_symbol) + price + " Due Rate " + getContext().getResources().getString(R.string.rupee_symbol) + dueRate + " per hour");
            // E.g. count "5" shows "5+".
            cameraViewHolder.countView.setText(count + "+");
            // The placeholder shows until Glide finishes; the image is cropped to fill the view.
            Glide.with(activity).load(imageUrl)
                    .placeholder(R.drawable.placeholder_camera)
                    .centerCrop()
                    .into(cameraViewHolder.imageView);
        }
        return rowView;
    }
}
