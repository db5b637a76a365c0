/*
 * Draws the navigation drawer menu from parallel arrays of titles, left icons and right icons,
 * styling rows by position and by exact title text. setData must run before the list asks for
 * rows, because getCount reads the title array's length. The icon arrays are indexed alongside the
 * titles, so they need at least as many entries. The static
 * MobileLauncherActivity.Menuwithperkapps flag decides whether the dark block of rows ends at 15
 * or at 14. The state flags from setData dim, relabel or annotate particular entries.
 */
package com.obdarex.perkmobile.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdarex.perkmobile.MobileLauncherActivity;
import com.obdarex.perkmobile.R;

public class MenuListAdapter extends BaseAdapter {

    String[] mTitle;
    int[] mIcon;
    int[] mIconRight;
    boolean is_perktab = false;
    boolean is_checkedin = false;
    String notifications = "";
    boolean is_private = false;
    boolean is_loading = false;
    boolean is_bookmark = false;
    Context context;
    LayoutInflater inflater;
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    public MenuListAdapter(Context context) {

        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        editor = sharedPreferences.edit();

    }

    /**
     * Replaces all menu state at once. The adapter keeps the passed arrays, so later changes to
     * them appear the next time rows are drawn. noticount is shown as-is beside "My Account".
     */
    public void setData(String[] title, int[] iconleft, int[] iconright, boolean isperktab, boolean ischeckin, String noticount, boolean isprivate, boolean loading, boolean bookmark) {
        this.mTitle = title;
        this.mIcon = iconleft;
        this.mIconRight = iconright;
        this.is_perktab = isperktab;
        this.is_checkedin = ischeckin;
        this.notifications = noticount;
        this.is_private = isprivate;
        this.is_loading = loading;
        this.is_bookmark = bookmark;
    }

    @Override
    public int getCount() {
        // Throws until setData has run, since mTitle starts null.
        return mTitle.length;
    }

    @Override
    public Object getItem(int position) {
        return mTitle[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new holder and view are built for every row; the holder is not stored on the view, so
        // it only groups the lookups for this call.
        ViewHolder viewHolder = new ViewHolder();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating against parent without attaching gives the row params generated by the list,
        // which the height read below depends on.
        View view = inflater.inflate(R.layout.drawer_list_header, parent, false);
        viewHolder.row = view.findViewById(R.id.menu_row);
        viewHolder.Item = view.findViewById(R.id.menu_item);
        viewHolder.leftIcon = view.findViewById(R.id.icon_left);
        viewHolder.rightIcon = view.findViewById(R.id.icon_right);
        viewHolder.righttext = view.findViewById(R.id.menu_right_text);

        viewHolder.Item.setText(mTitle[position]);
        viewHolder.leftIcon.setImageResource(mIcon[position]);
        viewHolder.rightIcon.setImageResource(mIconRight[position]);

        if (MobileLauncherActivity.Menuwithperkapps) {

            // With perk apps, rows 8 and 15 are shortened to 60% of the layout height, with 12sp
            // text and no left icon. For a 100 px row this gives 60 px, and the int cast drops any
            // fraction.
            if (position == 8 || position == 15) {
                int normalheight = view.getLayoutParams().height;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (normalheight * 0.6));
                viewHolder.Item.setTextSize(12f);
                viewHolder.row.setLayoutParams(params);

                viewHolder.leftIcon.setVisibility(View.GONE);
            }
            if (position >= 8 && position <= 15) {
                viewHolder.row.setBackgroundResource(R.drawable.menu_bg_dark);
            }

        } else {
            // Without perk apps the block is one row shorter, with the short rows at 8 and 14.
            if (position == 8 || position == 14) {
                int normalheight = view.getLayoutParams().height;
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT,
                        (int) (normalheight * 0.6));
                viewHolder.Item.setTextSize(12f);
                viewHolder.row.setLayoutParams(params);

                viewHolder.leftIcon.setVisibility(View.GONE);
            }
            if (position >= 8 && position <= 14) {
                viewHolder.row.setBackgroundResource(R.drawable.menu_bg_dark);
            }
        }
        // Runs regardless of the flag, so rows 8 to 14 are dark in both modes; row 15 gets the
        // dark background only from the perk-apps branch.
        if (position >= 8 && position <= 14) {
            viewHolder.row.setBackgroundResource(R.drawable.menu_bg_dark);
        }
        // On a perk tab these page-specific entries are dimmed by text colour only; nothing else
        // about the row changes here.
        if (is_perktab && (mTitle[position].equals("Checkin") || mTitle[position].equals("Bookmark this Page") || mTitle[position].equals("Full Screen") || mTitle[position].equals("Find in Page") || mTitle[position].equals("Share")))
            viewHolder.Item.setTextColor(Color.parseColor("#4C4C4C"));
        // When checked in, row 0 is relabelled "Checked In" in red with the checked-in icon,
        // whatever title it was given.
        if (is_checkedin && position == 0) {
            viewHolder.Item.setText("Checked In");
            viewHolder.Item.setTextColor(Color.RED);
            viewHolder.leftIcon.setImageResource(R.drawable.icon_checkedin);
        }

        // Right icons are assigned for every row above, and this is the one place one is
        // explicitly made visible.
        if (mTitle[position].equals("GET MORE PERK APPS!")) {
            viewHolder.rightIcon.setVisibility(View.VISIBLE);
        }
        // Titles are matched by exact, case-sensitive text, so a renamed entry loses this styling.
        if (mTitle[position].equals("My Account")) {
            viewHolder.righttext.setText(notifications);
            viewHolder.righttext.setVisibility(View.VISIBLE);
        }
        // Because this runs last, a checked-in row 0 whose title is still "Checkin" ends up grey
        // rather than red while private or loading.
        if ((is_private || is_loading) && mTitle[position].equals("Checkin"))
            viewHolder.Item.setTextColor(Color.parseColor("#4C4C4C"));

        return view;
    }

    /**
     * Groups the five looked-up child views of one menu row.
     */
    private static class ViewHolder {
        protected LinearLayout row;
        protected TextView Item;
        protected ImageView leftIcon;
        protected ImageView rightIcon;
        protected TextView righttext;
    }

}
