/*
 * Fills a grid of store tiles from maps with "name", "points", "payout" and "logo" entries,
 * showing the name, a reward line and a logo. The constructor creates one ImageLoader from the
 * application context, and every getView call reuses it to load logos into the tile's image view.
 * getItem and getItemId simply echo the position, so callers look rows up in their own list.
 */
package com.obdarex.perkmobile.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdarex.perkmobile.R;
import com.obdarex.perkmobile.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
    private static LayoutInflater inflater = null;
    public ImageLoader imageLoader;

    public ImageAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A single loader serves every tile this adapter draws.
        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the map.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = activity.getLayoutInflater().inflate(R.layout.custom_imageview_layout, null);
        // an empty store name leaves its cell blank
        if ((data.get(position).get("name") + "hola").equals("hola"))
            vi.setVisibility(View.INVISIBLE);
        else {
            // A missing "name" is not caught by the test above: null concatenates to "nullhola",
            // so such tiles reach this branch and are filled like any other.
            ImageView iv = vi.findViewById(R.id.store_image);
            TextView store_name = vi.findViewById(R.id.store_name);
            TextView store_reward = vi.findViewById(R.id.store_reward);

            store_name.setText(data.get(position).get("name"));
            // Reward text is set only when "points" exists, and then "payout" must exist too;
            // points "50" with a payout containing "Flat" gives "50 Points", any other payout
            // gives "50 Points/$".
            if (data.get(position).get("points") != null) {
                if (data.get(position).get("payout").contains("Flat")) {
                    store_reward.setText(data.get(position).get("points") + " Points");
                } else {
                    store_reward.setText(data.get(position).get("points") + " Points/$");
                }
            }
            imageLoader.DisplayImage(data.get(position).get("logo"), iv);
        }
        return vi;
    }
}
