/*
 * Builds store rows from maps carrying "name", "mobile", "tablet", "points" and "payout" entries.
 * Each row shows the name, a points icon coloured by the mobile and tablet flags, and a reward
 * line. The list lives in a public static field, so the list passed to the most recently
 * constructed instance is the one every instance and any outside reader sees. Each getView call
 * inflates a fresh row, so nothing carries over between positions.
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

import java.util.ArrayList;
import java.util.HashMap;

public class ListViewAllStoresAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    /**
     * Static, yet assigned through this in the constructor, so building a second adapter switches
     * the first one to the new list as well.
     */
    public static ArrayList<HashMap<String, String>> allPartnerList;

    public ListViewAllStoresAdapter(ArrayList<HashMap<String, String>> allPartner, Context con
    ) {
        super();
        this.context = con;
        this.allPartnerList = allPartner;
    }

    @Override
    public int getCount() {
        return allPartnerList.size();
    }

    @Override
    public Object getItem(int position) {
        return allPartnerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // HashMap hashCode sums its entries' hashes, so two stores with identical maps share an
        // ID.
        return allPartnerList.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View vi = inflater.inflate(R.layout.custom_listview_item, null);

        TextView store_name = vi.findViewById(R.id.store_name);

        ImageView pointsicon = vi.findViewById(R.id.pointsicon);
        TextView store_reward = vi.findViewById(R.id.store_reward);

        // A missing name leaves the layout's default text.
        if (allPartnerList.get(position).get("name") != null)
            store_name.setText(allPartnerList.get(position).get("name"));
        // Four flag combinations are matched. "1"/"1" gives the green icon, while "0"/"0", tablet
        // "1" with mobile "0", and mobile "1" with tablet "0" all give gray. The null checks run
        // first, so a missing flag or any other value never throws and leaves the layout's own
        // background untouched.
        if (allPartnerList.get(position).get("mobile") != null && allPartnerList.get(position).get("tablet") != null && allPartnerList.get(position).get("mobile").equals("1") && allPartnerList.get(position).get("tablet").equals("1")) {
            pointsicon.setBackgroundResource(R.drawable.icon_points_green);
        } else if (allPartnerList.get(position).get("mobile") != null && allPartnerList.get(position).get("tablet") != null && allPartnerList.get(position).get("mobile").equals("0") && allPartnerList.get(position).get("tablet").equals("0")) {
            pointsicon.setBackgroundResource(R.drawable.icon_points_gray);
        } else if (allPartnerList.get(position).get("tablet") != null && allPartnerList.get(position).get("mobile") != null && (allPartnerList.get(position).get("tablet").equals("1") && allPartnerList.get(position).get("mobile").equals("0"))) {
            pointsicon.setBackgroundResource(R.drawable.icon_points_gray);
        } else if (allPartnerList.get(position).get("mobile") != null && allPartnerList.get(position).get("tablet") != null && (allPartnerList.get(position).get("mobile").equals("1") && allPartnerList.get(position).get("tablet").equals("0"))) {
            pointsicon.setBackgroundResource(R.drawable.icon_points_gray);
        }

        // "payout" is read only when "points" is present and must then exist. Points "5" with a
        // payout containing "Flat" shows "5 Points"; any other payout shows "5 Points/$". Without
        // points the reward line keeps its layout text.
        if (allPartnerList.get(position).get("points") != null) {
            if (allPartnerList.get(position).get("payout").contains("Flat")) {
                store_reward.setText(allPartnerList.get(position).get("points") + " Points");
            } else {
                store_reward.setText(allPartnerList.get(position).get("points") + " Points/$");
            }
        }
        return vi;
    }


}
