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
import in.ixrofen.ixrofen.model.ContactInfo;

import java.util.List;

/**
 * Binds each ContactInfo to a coupon row. getTitle is the code, getNotes the expiry,
 * getEmailAddress the maximum discount and getLastName the description. getMobile is the
 * percentage and getFirstName the image file name.
 */
public class CouponAdapter extends ArrayAdapter<ContactInfo> {
    private Activity activity;
    private int layoutResId;

    public List<ContactInfo> items;
    private ContactInfo currentItem;
    private String code, validTill, maxOff, description, percentOff, imageFile, imageUrl;

    public class CouponViewHolder {
        public TextView codeView;
        public TextView validTillView;
        public TextView maxOffView;
        public TextView descriptionView;
        public TextView percentOffView;
        public ImageView imageView;
    }

    public CouponAdapter(Activity context, int layoutResourceId, List<ContactInfo> items) {
        super(context, layoutResourceId, items);
        this.activity = context;
        layoutResId = layoutResourceId;
        this.items = items;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        CouponViewHolder couponViewHolder = null;
        if (rowView == null) {
            LayoutInflater inflater = ((LayoutInflater)
                    activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            // With a null parent, the layout params on the row's XML root are not applied.
            rowView = inflater.inflate(layoutResId, null);
            // Configure view holder
            couponViewHolder = new CouponViewHolder();
            rowView.setTag(couponViewHolder);
        } else
            couponViewHolder = (CouponViewHolder) rowView.getTag();
        // Equivalent to position < items.size(). Otherwise the row is returned still showing
        // whatever it last bound.
        if (items != null && position + 1 <= items.size()) {
            // The fields hold only the row being bound and are overwritten on every call.
            currentItem = items.get(position);

            couponViewHolder.codeView = (TextView) rowView.findViewById(R.id.coupon_code);
            couponViewHolder.validTillView = (TextView) rowView.findViewById(R.id.valid_till);
            couponViewHolder.imageView = (ImageView) rowView.findViewById(R.id.coupon_image);
            couponViewHolder.maxOffView = (TextView) rowView.findViewById(R.id.max_off);
            couponViewHolder.descriptionView = (TextView) rowView.findViewById(R.id.description);
            couponViewHolder.percentOffView = (TextView) rowView.findViewById(R.id.coupon_per_off);

            code = currentItem.getTitle();
            validTill = currentItem.getNotes();
            maxOff = currentItem.getEmailAddress();
            description = currentItem.getLastName();
            percentOff = currentItem.getMobile();
            imageFile = currentItem.getFirstName();
            // The file name is appended as is to the coupons image folder.
            imageUrl = "http://rental-shop.example/admin/images/coupons/" + imageFile;
            couponViewHolder.codeView.setText("Code: " + code);
            couponViewHolder.validTillView.setText("Expiry Date: " + validTill);
            // E.g. email address "200" shows "Max Off: " then the rupee_symbol string and "200".
            couponViewHolder.maxOffView.setText("Max Off: " + getContext().getResources().getString(R.string.rupee_symbol) + maxOff);
            couponViewHolder.descriptionView.setText("Description: " + description);
            // E.g. mobile "15" shows "15% Off".
            couponViewHolder.percentOffView.setText(percentOff + "% Off");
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
