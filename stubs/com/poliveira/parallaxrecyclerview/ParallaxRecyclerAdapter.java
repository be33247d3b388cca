// Stands in for ParallaxRecyclerAdapter (com.poliveira.parallaxrecyclerview), which no registry serves:
// a RecyclerView adapter whose first row is a header that moves at half speed as the list scrolls.
package com.poliveira.parallaxrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;

public class ParallaxRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = Integer.MIN_VALUE;

    private List<T> data;
    private RecyclerAdapterMethods methods;
    private View header;
    private FrameLayout headerContainer;

    /**
     * The rows of the list below the header. The methods get data positions, the header excluded.
     */
    public interface RecyclerAdapterMethods {
        void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position);

        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

        int getItemCount();

        int getItemViewType(int position);
    }

    public ParallaxRecyclerAdapter(List<T> data) {
        this.data = data;
    }

    public void implementRecyclerAdapterMethods(RecyclerAdapterMethods methods) {
        this.methods = methods;
        notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /**
     * Makes the view the first row of the list. While the list scrolls it is moved down by half
     * the scrolled distance, so it goes up at half the speed of the rows.
     */
    public void setParallaxHeader(View header, final RecyclerView view) {
        this.header = header;
        headerContainer = new FrameLayout(view.getContext());
        headerContainer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headerContainer.addView(header);
        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                translateHeader();
            }
        });
        notifyDataSetChanged();
    }

    private void translateHeader() {
        if (headerContainer.getParent() != null) {
            this.header.setTranslationY(-headerContainer.getTop() / 2f);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new RecyclerView.ViewHolder(headerContainer) {
            };
        }
        return methods.onCreateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (header != null) {
            if (position == 0) {
                return;
            }
            position--;
        }
        methods.onBindViewHolder(viewHolder, position);
    }

    @Override
    public int getItemCount() {
        return (header != null ? 1 : 0) + (methods != null ? methods.getItemCount() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (header != null) {
            if (position == 0) {
                return VIEW_TYPE_HEADER;
            }
            position--;
        }
        return methods.getItemViewType(position);
    }
}
