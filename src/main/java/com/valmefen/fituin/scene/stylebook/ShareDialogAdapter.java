/*
 * Feeds the share dialog's list from a list of ShareItem rows, drawing type 0 items as section
 * headers and type 1 items as save or app rows. Views are recycled per type and keep a
 * ShareViewHolder in their tag. An app row's label, icon and component names are read from its
 * ResolveInfo the first time it is bound, and the click handler in ShareHelper launches the
 * package and activity stored here.
 */
package com.valmefen.fituin.scene.stylebook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmefen.fituin.R;

import java.util.ArrayList;

public final class ShareDialogAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<ShareItem> items;

    public ShareDialogAdapter(ShareHelper helper, Context context, ArrayList<ShareItem> items) {
        this.context = context;
        this.items = items;
    }

    public long getItemId(int position) {
        return position;
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    /**
     * Two layouts, header and row; getItemViewType returns the item type, 0 or 1, so a recycled
     * view matches the layout it is reused for.
     */
    public int getViewTypeCount() {
        return 2;
    }

    public boolean isEnabled(int position) {
        return items.get(position).type == 1; // only app rows are clickable, not headers
    }

    public int getItemViewType(int position) {
        return items.get(position).type;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ShareItem item = (ShareItem) getItem(position);
        boolean isHeader = (item.type == 0);
        ShareViewHolder holder = null;

        if (convertView == null) {
            holder = new ShareViewHolder();

            // Header holders get only a title; their icon and divider stay null, and the header
            // branch below reads only the title.
            if (getItemViewType(position) == 0) {
                convertView = LayoutInflater.from(context).inflate(R.layout.share_dialog_list_header, null);
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
            }
            else {
                convertView = LayoutInflater.from(context).inflate(R.layout.share_dialog_list_row, null);
                holder.icon = (ImageView) convertView.findViewById(android.R.id.icon);
                holder.title = (TextView) convertView.findViewById(android.R.id.text1);
                holder.divider = convertView.findViewById(R.id.seperator);
            }
            convertView.setTag(holder);
        } else {
            holder = (ShareViewHolder)convertView.getTag();
        }

        if (isHeader) {
            holder.title.setText(item.label);
        }
        else {
            // PackageManager lookups happen once per item, because resolveInfo is cleared
            // afterwards and later binds skip this block. A label that is already set is kept.
            if (item.resolveInfo != null) {
                if (item.label == null)
                    item.label = item.resolveInfo.loadLabel(context.getPackageManager());
                item.icon = item.resolveInfo.loadIcon(context.getPackageManager());
                item.packageName = item.resolveInfo.activityInfo.packageName;
                item.activityName = item.resolveInfo.activityInfo.name;
                item.resolveInfo = null;
            }
            holder.title.setText(item.label);
            if (item.icon != null)
                holder.icon.setImageDrawable(item.icon);

            // The separator shows only when the next row is also an app row. Example: rows save,
            // header, A, B hide the separator on save and B and show it on A. INVISIBLE keeps the
            // row height unchanged.
            if (position < (getCount() - 1) && items.get(position + 1).type == 1) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }
}
