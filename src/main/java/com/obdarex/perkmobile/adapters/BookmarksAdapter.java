/*
 * Supplies a list view with one row per BookmarkItem, each showing the item's title and URL in the
 * history-row layout. The constructor keeps the caller's list reference, so getCount, getItem and
 * getView read it as it currently stands. The type string given at construction only decides
 * whether the row icon is swapped for the bookmark drawable.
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
import com.obdarex.perkmobile.models.BookmarkItem;

import java.util.List;

public class BookmarksAdapter extends BaseAdapter {

    private Context context;
    private static LayoutInflater inflater = null;
    private List<BookmarkItem> bookmarkList;
    private String type = "";

    public BookmarksAdapter(List<BookmarkItem> itemList, Context con, String type) {
        super();
        this.context = con;
        this.bookmarkList = itemList;
        this.type = type;
    }

    @Override
    public int getCount() {
        return bookmarkList.size();
    }

    @Override
    public Object getItem(int position) {
        return bookmarkList.get(position);
    }

    @Override
    public long getItemId(int position) {
        BookmarkItem bookmarkItem = bookmarkList.get(position);
        // The row ID is the item's hashCode, so two items that hash alike share an ID; whether
        // equal-content items collide depends on how BookmarkItem defines hashCode.
        return bookmarkItem.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call and convertView is not reused, so each row starts
        // from the layout's own defaults.
        View vi = inflater.inflate(R.layout.custom_listview_history_item, null);
        ImageView icon = vi.findViewById(R.id.faviconimage);

        // Only the exact, case-sensitive string "bookmark" changes the icon; any other type keeps
        // the layout's default image.
        if (type.equals("bookmark"))
            icon.setImageResource(R.drawable.btn_browser_newbookmark_disabled);
        TextView url = vi.findViewById(R.id.urltext);
        TextView title = vi.findViewById(R.id.titletext);

        title.setText(bookmarkList.get(position).getTitle());
        url.setText(bookmarkList.get(position).getUrl());

        return vi;
    }

}
