// Stand-in for the Alibaba mobileim (OpenIM) SDK, which no registry serves.
// The contact search: filters the contacts it was given by the typed text (in the name or the
// spelling) into the result list it was made with. Empty text finds nothing.
package com.alibaba.mobileim.ui.contact.component;

import android.widget.Filter;

import com.alibaba.mobileim.gingko.model.contact.ISearchable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SearchFilter extends Filter {
    private final List<ISearchable> results;
    private final List<ComparableContact> searchList = new ArrayList<ComparableContact>();

    public SearchFilter(List<ISearchable> results) {
        this.results = results;
    }

    public synchronized void clear() {
        searchList.clear();
    }

    public synchronized void addSearchList(List<ComparableContact> contacts) {
        searchList.addAll(contacts);
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<ISearchable> found = new ArrayList<ISearchable>();
        String text = constraint != null ? constraint.toString().trim() : "";
        if (text.length() > 0) {
            String upper = text.toUpperCase(Locale.US);
            synchronized (this) {
                for (ComparableContact contact : searchList) {
                    String name = contact.getShowName();
                    if ((name != null && name.toUpperCase(Locale.US).contains(upper)) || contact.spell.contains(upper)) {
                        found.add(contact);
                    }
                }
            }
        }
        FilterResults filterResults = new FilterResults();
        filterResults.values = found;
        filterResults.count = found.size();
        return filterResults;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void publishResults(CharSequence constraint, FilterResults filterResults) {
        results.clear();
        results.addAll((List<ISearchable>) filterResults.values);
    }
}
