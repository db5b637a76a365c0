/*
 * Renders a list of notifications into rows that show the text, a background tint and a badge
 * icon. Each entry is a map that must hold a "text" and a "state" value. getItem and getItemId
 * both derive from the "text" entry, and getView reads "state" to tint rows marked new. The list
 * passed to the constructor replaces the empty list the field starts with and is read directly on
 * every call.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarex.perkmobile.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CustomNotificationAdapter extends BaseAdapter {
    public ArrayList<HashMap<String, String>> notificationData = new ArrayList<HashMap<String, String>>();
    Context con;

    public CustomNotificationAdapter(Context context, ArrayList<HashMap<String, String>> notificationData) {
        this.notificationData = notificationData;
        this.con = context;
    }

    public int getCount() {
        return notificationData.size();
    }

    public Object getItem(int position) {
        // A map without "text" makes this throw NullPointerException, as it also does in getItemId
        // and getView.
        return notificationData.get(position).get("text").toString();
    }

    public long getItemId(int position) {
        // IDs come from the text's hashCode, so two notifications with identical text get the same
        // ID.
        return notificationData.get(position).get("text").hashCode();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        convertView = vi.inflate(R.layout.custom_notification_list, null);
        LinearLayout customNotificationLayout = convertView.findViewById(R.id.customNotificationLayout);
        // Only a state of exactly "new" gets the light-blue tint and every other value gets white;
        // equals is called on the stored value, so the map must contain "state".
        if (notificationData.get(position).get("state").equals("new")) {
            customNotificationLayout.setBackgroundColor(Color.parseColor("#EFF5FD"));
        } else {
            customNotificationLayout.setBackgroundColor(Color.WHITE);
        }
        TextView notificationText = convertView.findViewById(R.id.notificationText);
        ImageView badge_earning = convertView.findViewById(R.id.badge_earning);

        // contains is case-sensitive, so both spellings are checked: "3 tokens" and "Token bonus"
        // get the token badge, while "TOKEN" falls through to the earnings badge.
        if (notificationData.get(position).get("text").contains("token") || notificationData.get(position).get("text").contains("Token")) {
            badge_earning.setImageResource(R.drawable.token);
        } else {
            badge_earning.setImageResource(R.drawable.badge_earning);
        }

        notificationText.setText(notificationData.get(position).get("text"));

        return convertView;

    }
}
