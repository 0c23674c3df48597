// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The rows of the contact search results: each shows the contact's name (built in code).
package com.alibaba.mobileim.ui.contact.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.gingko.model.contact.ISearchable;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

public class SearchAdapter extends BaseAdapter {
    private final Activity context;
    private final List<ISearchable> results;

    public SearchAdapter(Activity context, List<ISearchable> results, int type, UserContext userContext) {
        this.context = context;
        this.results = results;
    }

    /** Redraws the rows (they carry no heads to load). */
    public void notifyDataSetChangedWithAsyncLoad() {
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return results.size();
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(context);
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            row.setPadding(padding, padding, padding, padding);
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ISearchable item = results.get(position);
        row.setText(item instanceof IYWContact ? ((IYWContact) item).getShowName() : "");
        return row;
    }
}
