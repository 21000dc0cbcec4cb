/*
 * Feeds a RecyclerView with one card per AccessoryType. onCreateViewHolder inflates the acces_type
 * layout into a CategoryViewHolder, and onBindViewHolder hands that holder to bindItem. bindItem
 * sets the card's image from a drawable id, its title from the type name and its count line from
 * the type id. The holder is an inner class, so it reads the adapter's context and clickListener
 * directly.
 */
package in.ixrofen.ixrofen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import in.ixrofen.ixrofen.R;
import in.ixrofen.ixrofen.model.AccessoryType;

import java.util.ArrayList;

/**
 * Shows one card per AccessoryType.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<AccessoryType> items;
    private Context context;

    public class CategoryViewHolder extends RecyclerView.ViewHolder {

        private CardView cardView;
        private ImageView imageView;
        private TextView titleView, countView;

        public CategoryViewHolder(View itemView) {
            super(itemView);

            cardView = (CardView) itemView.findViewById(R.id.cv9);
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            titleView = (TextView) itemView.findViewById(R.id.itemName);
            countView = (TextView) itemView.findViewById(R.id.itemIds);
            itemView.setTag(this);
            // Reads clickListener at the moment the holder is built; setting the field later does
            // not reach holders already created.
            itemView.setOnClickListener(clickListener);

        }

        void setTitle(String title) {
            // Each setter looks its view up again rather than using the field set in the
            // constructor.
            titleView = (TextView) itemView.findViewById(R.id.itemName);
            titleView.setText(title);
        }

        void setCount(String title) {
            countView = (TextView) itemView.findViewById(R.id.itemIds);
            countView.setText(title);
        }

        void setImage(int imageRes) {
            imageView = (ImageView) itemView.findViewById(R.id.item_image);
            // getImage() must be a valid drawable id, or getDrawable throws
            // Resources.NotFoundException.
            imageView.setImageDrawable(context.getResources().getDrawable(imageRes));
        }
    }

    private View.OnClickListener clickListener;

    public CategoryAdapter(ArrayList<AccessoryType> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // Throws NullPointerException if the adapter was built with a null list.
        return items.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return inflateViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because every holder comes from inflateViewHolder.
        bindItem((CategoryViewHolder) viewHolder, position);
    }

    public void bindItem(CategoryViewHolder viewHolder, int position) {
        viewHolder.setImage(items.get(position).getImage());
        viewHolder.setTitle(items.get(position).getTypeName());
        // E.g. type id "12" shows "12 Restaurants".
        viewHolder.setCount(items.get(position).getTypeId() + " Restaurants");
    }

    public CategoryViewHolder inflateViewHolder(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false applies its layout params while leaving the
        // attaching to RecyclerView; the view type i is ignored, so every item uses the same
        // layout.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.acces_type, viewGroup, false);
        return new CategoryViewHolder(itemView);
    }
}
