/*
 * Lists every CleanType from CleanType.getData() as a row and marks the one received in the
 * passed_clean_type extra as selected. A tapped row is returned to the caller under the same extra
 * key with RESULT_OK. The adapter reads the activity's data array and passedCleanType directly,
 * and its click listener calls finishWithCleanType, which ends the screen.
 */
package com.calmerex.android.ui.cleanType;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calmerex.android.data.module.CleanType;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

/**
 * 选择服务类型，传入的 passed_clean_type 被标出；点选后以 passed_clean_type 返回
 */
public class CleanTypeActivity extends BaseActivity {

    /**
     * Loaded once when the activity is constructed. Adapter positions index straight into this
     * array.
     */
    private CleanType[] data = CleanType.getData();
    /**
     * Null when the caller sends no extra, and then no row is marked as selected.
     */
    private CleanType passedCleanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clean_type);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        passedCleanType = (CleanType) getIntent().getSerializableExtra("passed_clean_type");

        RecyclerView cleanTypeList = (RecyclerView) findViewById(R.id.clean_type_list);
        cleanTypeList.setLayoutManager(new LinearLayoutManager(this));
        cleanTypeList.setAdapter(new CleanTypeAdapter());
    }

    /**
     * The result is set before finish() so the caller receives the chosen type with RESULT_OK.
     */
    private void finishWithCleanType(CleanType cleanType) {
        Log.d(LOG_TAG, "clean type chosen: " + cleanType.name());
        Intent returnIntent = new Intent();
        returnIntent.putExtra("passed_clean_type", cleanType);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView name;
        public TextView price;
        public TextView comment;

        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.clean_type_root);
            name = (TextView) itemView.findViewById(R.id.clean_type_name);
            price = (TextView) itemView.findViewById(R.id.clean_type_price);
            comment = (TextView) itemView.findViewById(R.id.clean_type_comment);
        }
    }

    class CleanTypeAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is attached once per holder, not on each bind. It therefore asks
            // for the holder's adapter position at click time.
            final ViewHolder holder = new ViewHolder(
                    getLayoutInflater().inflate(R.layout.clean_type_row, parent, false));
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives -1 while the holder's position is pending. The
                    // range check drops such taps instead of indexing outside the array.
                    if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() < data.length) {
                        finishWithCleanType(data[holder.getAdapterPosition()]);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CleanType cleanType = data[position];
            holder.name.setText(cleanType.getCleanName());
            // The price is held as text and parsed to a double before it is formatted into the
            // clean_type_price string.
            holder.price.setText(getString(R.string.clean_type_price, StringUtils.parseDouble(cleanType.getPrice())));
            holder.comment.setText(cleanType.getComment());
            // Set on every bind, to true or false, so a recycled row never keeps another type's
            // selection. The match is by reference (==).
            holder.root.setSelected(cleanType == passedCleanType);
        }

        @Override
        public int getItemCount() {
            return data.length;
        }
    }
}
