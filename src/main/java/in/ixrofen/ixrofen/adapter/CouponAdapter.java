/*
 * Fills list rows with coupons: getView reuses or inflates a row, finds six views and fills them
 * from the Coupon at that position. Each text is a fixed label joined to a getter value. The image
 * is fetched by Glide from a fixed coupon folder plus the image file name. The string fields are
 * shared by every row and overwritten on each bind.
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
import in.ixrofen.ixrofen.model.Coupon;

import java.util.List;

/**
 * Binds each Coupon to a coupon row.
 */
public class CouponAdapter extends ArrayAdapter<Coupon> {
    private Activity activity;
    private int layoutResId;

    public List<Coupon> items;
    private Coupon currentItem;
    private String code, validTill, maxOff, description, percentOff, imageFile, imageUrl;

    public class CouponViewHolder {
        public TextView codeView;
        public TextView validTillView;
        public TextView maxOffView;
        public TextView descriptionView;
        public TextView percentOffView;
        public ImageView imageView;
    }

    public CouponAdapter(Activity context, int layoutResourceId, List<Coupon> items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        CouponViewHolder couponViewHolder = null;
        // With no row to recycle, one is inflated and a new holder is stored as its tag; a
        // recycled row gives its holder back through getTag.
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            couponViewHolder = new CouponViewHolder();
            rowView.setTag(couponViewHolder);
        } else
            couponViewHolder = (CouponViewHolder) rowView.getTag();
        // Same as position < items.size(); with a null list or a position past the end, the row is
        // returned without binding.
        if (items != null && position + 1 <= items.size()) {
            currentItem = items.get(position);

            // All six views are looked up on every bind, refreshing the holder for this row.
            couponViewHolder.codeView = (TextView) rowView.findViewById(R.id.coupon_code);
            couponViewHolder.validTillView = (TextView) rowView.findViewById(R.id.valid_till);
            couponViewHolder.imageView = (ImageView) rowView.findViewById(R.id.coupon_image);
            couponViewHolder.maxOffView = (TextView) rowView.findViewById(R.id.max_off);
            couponViewHolder.descriptionView = (TextView) rowView.findViewById(R.id.description);
            couponViewHolder.percentOffView = (TextView) rowView.findViewById(R.id.coupon_per_off);

            // The valid-till value is shown as received, with no date parsing.
            code = currentItem.getCode();
            validTill = currentItem.getValidTill();
            maxOff = currentItem.getMaxDiscount();
            description = currentItem.getDescription();
            percentOff = currentItem.getDiscountPercent();
            imageFile = currentItem.getImage();
            imageUrl = "http://rental-shop.example/admin/images/coupons/" + imageFile;
            // Values are concatenated as they are, so a null getter result shows as the text
            // "null" after its label.
            couponViewHolder.codeView.setText("Code: " + code);
            couponViewHolder.validTillView.setText("Expiry Date: " + validTill);
            // E.g. max discount "200" shows "Max Off: " then the rupee_symbol string and "200".
            couponViewHolder.maxOffView.setText("Max Off: " + getContext().getResources().getString(R.string.rupee_symbol) + maxOff);
            couponViewHolder.descriptionView.setText("Description: " + description);
            // E.g. discount percent "15" shows "15% Off".
            couponViewHolder.percentOffView.setText(percentOff + "% Off");
            // With no disk cache and the memory cache skipped, each bind fetches the image from
            // the network again; the placeholder shows in the meantime.
            Glide.with(activity).load(imageUrl)
                    .placeholder(R.drawable.placeholder_camera)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .centerCrop()
                    .into(couponViewHolder.imageView);
        }
        return rowView;
    }
}
