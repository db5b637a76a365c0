/*
 * Binds RedeemPerksModel entries to reward grid cells holding a price, a title, a lock overlay and
 * a thumbnail. Thumbnails are loaded through the ImageLoader created with the adapter. Cells are
 * recycled: the first bind looks up a cell's children into a ViewHolder kept in its tag, and later
 * binds reuse that holder and overwrite all four fields. The model list is the constructor's
 * reference and is read on each call.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.models.RedeemPerksModel;
import com.obdarex.perkmobile.utils.ImageLoader;

import java.util.ArrayList;

public class RedeemOtherPerksAdapter extends BaseAdapter {

    private Context context;
    LayoutInflater inflater;
    public ImageLoader imageLoader;
    ArrayList<RedeemPerksModel> redeemPerks = new ArrayList<RedeemPerksModel>();

    /**
     * Holds the four child views looked up once per inflated cell.
     */
    private static class ViewHolder {
        protected ImageView thumbnail;
        protected TextView priceText;
        protected TextView description;
        protected ImageView lockImage;
    }

    public RedeemOtherPerksAdapter(Context context, ArrayList<RedeemPerksModel> redeemPerks) {
        this.context = context;
        // A single loader serves every cell this adapter binds.
        imageLoader = new ImageLoader(context);
        this.redeemPerks = redeemPerks;
    }

    @Override
    public int getCount() {
        return redeemPerks.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns null for every position, so a reward must be found by position in the caller's
        // list.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // All cells share ID 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Both a null view and an untagged one are inflated afresh and tagged, which keeps the
        // cast in the else branch valid.
        if (convertView == null || convertView.getTag() == null) {
            viewHolder = new ViewHolder();
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.custom_gridview_1, null);
            viewHolder.thumbnail = convertView.findViewById(R.id.grid_item_image);
            viewHolder.lockImage = convertView.findViewById(R.id.lock_image);
            viewHolder.priceText = convertView.findViewById(R.id.grid_item_rewardprice);
            viewHolder.description = convertView.findViewById(R.id.grid_item_rewardTitle);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        viewHolder.priceText.setText(redeemPerks.get(position).getRewardPrice());
        viewHolder.description.setText(redeemPerks.get(position).getRewardTitle());
        // A value of exactly "0" shows the lock and anything else hides it. Setting visibility in
        // both branches clears what a recycled cell showed before. A null value throws here.
        if (redeemPerks.get(position).getRewardUnlocked().equals("0")) {
            viewHolder.lockImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.lockImage.setVisibility(View.GONE);
        }

        // Requested on every bind, so a reused cell asks the loader for the new reward's image
        // each time.
        imageLoader.DisplayImage(redeemPerks.get(position).getRewardImage(), viewHolder.thumbnail);

        return convertView;
    }
}
