/*
 * Fills list rows with events: getView reuses or inflates a row, finds its name, description and
 * image views, and fills them from the Event at that position. The image is fetched by Glide from
 * a fixed event folder plus the image file name, without caching. The string fields are
 * overwritten on each bind and hold only the last row.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.model.Event;

import java.util.List;

/**
 * Binds each Event to an event row.
 */
public class EventAdapter extends ArrayAdapter<Event> {
    private Activity activity;
    private int layoutResId;

    public List<Event> items;
    private Event currentItem;
    private String name, description, imageFile, imageUrl;

    /**
     * Holds the row's views; its fields are filled on each bind, not when it is created.
     */
    public class EventViewHolder {
        public TextView nameView;
        public TextView descriptionView;
        public ImageView imageView;
    }

    public EventAdapter(Activity context, int layoutResourceId, List<Event> items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        EventViewHolder eventViewHolder = null;
        // A new row is inflated with a fresh holder as its tag; a recycled one gives back its
        // holder via getTag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            eventViewHolder = new EventViewHolder();
            rowView.setTag(eventViewHolder);
        } else
            eventViewHolder = (EventViewHolder) rowView.getTag();
        // Same as position < items.size(); a null list or out-of-range position leaves the row
        // unbound.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // Views are looked up on every bind, not just after inflating.
            eventViewHolder.nameView = (TextView) rowView.findViewById(R.id.event_name);
            eventViewHolder.descriptionView = (TextView) rowView.findViewById(R.id.event_desc);
            eventViewHolder.imageView = (ImageView) rowView.findViewById(R.id.event_image);

            name = currentItem.getName();
            description = currentItem.getDescription();
            imageFile = currentItem.getImage();
            // A null image name yields a URL ending in "null".
            imageUrl = "http://rental-shop.example/admin/images/events/" + imageFile;
            eventViewHolder.nameView.setText(name);
            eventViewHolder.descriptionView.setText(description);
            // This chain calls fitCenter() before the target view, where the other adapters call centerCrop().
            Glide.with(activity).load(imageUrl)
                    .placeholder(R.drawable.placeholder_camera)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(eventViewHolder.imageView);
        }
        return rowView;
    }
}
