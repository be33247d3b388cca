/*
 * An adapter that wraps another RecyclerView adapter and places header views before its items and
 * footer views after them. Each header gets the view type -1000 plus its index and each footer
 * -2000 plus its index, while the base adapter's own types pass through unchanged. Positions are
 * shifted by the header count before they reach the base adapter, and only base rows are bound,
 * because header and footer views are fixed.
 */
package com.tumblr.bookends;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class Bookends<T extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<View> mHeaders = new ArrayList<>();
    private final List<View> mFooters = new ArrayList<>();
    /**
     * All item calls for positions between the headers and the footers are delegated to this
     * adapter.
     */
    private final T mBase;

    public Bookends(T base) {
        mBase = base;
    }

    /**
     * Footers are shown in the order they are added; a null view is rejected.
     */
    public void addFooter(View view) {
        if (view == null) {
            throw new IllegalArgumentException("You can't have a null footer!");
        }
        mFooters.add(view);
    }

    private boolean isHeader(int viewType) {
        // Header types fill the range from -1000 up to, but not including, -1000 plus the header
        // count, so with 2 headers they are -1000 and -999. The base adapter's types must stay
        // outside this range and the footer range, or its rows would be taken for headers or
        // footers.
        return viewType >= -1000 && viewType < mHeaders.size() - 1000;
    }

    private boolean isFooter(int viewType) {
        // Footer types fill the range from -2000 up to, but not including, -2000 plus the footer
        // count.
        return viewType >= -2000 && viewType < mFooters.size() - 2000;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final RecyclerView.ViewHolder viewHolder;
        if (isHeader(viewType)) {
            // Recovers the index from the type, for example -999 + 1000 = 1, which is the second
            // header.
            int whichHeader = Math.abs(viewType + 1000);
            View headerView = mHeaders.get(whichHeader);
            // ViewHolder is abstract, so an empty anonymous subclass wraps the stored view itself.
            viewHolder = new RecyclerView.ViewHolder(headerView) {};
        } else if (isFooter(viewType)) {
            int whichFooter = Math.abs(viewType + 2000);
            View footerView = mFooters.get(whichFooter);
            viewHolder = new RecyclerView.ViewHolder(footerView) {};
        } else {
            viewHolder = mBase.onCreateViewHolder(viewGroup, viewType);
        }
        return viewHolder;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Only positions that belong to the base adapter are bound, after subtracting the header
        // count, so with 1 header position 1 binds base item 0.
        if (i >= mHeaders.size() && i < mHeaders.size() + mBase.getItemCount()) {
            mBase.onBindViewHolder(viewHolder, i - mHeaders.size());
        }
    }

    @Override public int getItemCount() {
        return mHeaders.size() + mBase.getItemCount() + mFooters.size();
    }

    @Override public int getItemViewType(int position) {
        // Example with 1 header, 3 base items and 2 footers. Position 0 gives -1000, positions 1
        // to 3 give the base types of items 0 to 2, position 4 gives 4 - 2000 - 1 - 3 = -2000, and
        // position 5 gives -1999.
        return position < mHeaders.size()
                ? position - 1000
                : position < mHeaders.size() + mBase.getItemCount()
                    ? mBase.getItemViewType(position - mHeaders.size())
                    : position - 2000 - mHeaders.size() - mBase.getItemCount();
    }

}
