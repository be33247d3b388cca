/*
 * Lists the logged-in user's places, newest first and capped at QUERY_COUNT, first from the local
 * cache and then from the network. Choose mode (0) saves the tapped place's object id in
 * preferences, puts the place in App.passedBackPlaceInfo and finishes with RESULT_OK. Edit mode
 * (1) opens EditPlaceActivity with request code 4004. The add button and the empty view open
 * EditPlaceActivity with no place. A place returned from EditPlaceActivity is either handed
 * straight back (choose mode) or merged into the list (edit mode).
 */
package com.calmerex.android.ui.chooseEdit;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.ui.App;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CEPlacesActivity extends CEBaseActivity {

    private List<PlaceInfo> data = new ArrayList<>();
    private PlaceInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new PlaceInfoAdapter();
        chooseEditList.setAdapter(adapter);

        refreshData();
    }

    private void refreshData() {
        AVQuery<PlaceInfo> query = AVObject.getQuery(PlaceInfo.class);

        // Requires a logged-in user, because getCurrentUser is dereferenced without a null check.
        query.whereEqualTo("userName", getCurrentUser().getUsername());

        // With this cache policy, done is called twice: first with the cached result, then with
        // the network result.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK); // 如果没有查询到缓存，那么查询结果和普通的查询没有区别。
        query.orderByDescending("createdAt");
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(15));
        query.setLimit(QUERY_COUNT);

        query.findInBackground(new FindCallback<PlaceInfo>() {
            // This counter belongs to a single query, because each refresh builds a new callback.
            private int count = 0;

            @Override
            public void done(List<PlaceInfo> list, AVException exception) {
                // 第一次回调为缓存数据，第二次为网络数据
                if (list != null) {
                    // The first call (count 0) is the cached answer and the second call is the
                    // network answer.
                    onRefreshData(list, count == 0);
                } else if (count == 1) {
                    // The network answer failed (a failed cache answer is only a cache miss).
                    Toast.makeText(CEPlacesActivity.this, getString(R.string.query_error, exception.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }

                // The spinner is cleared only on the second call, whether that call succeeded or
                // failed.
                if (count == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                count++;
            }
        });
    }

    private void onRefreshData(List<PlaceInfo> list, boolean isCacheData) {
        Log.d(LOG_TAG, "onRefreshData, isCacheData: " + isCacheData );
        if (!list.isEmpty()) {
            // Cached rows are used only to fill an empty screen, while network rows always replace
            // what is shown. For example, with 2 cached places and 5 on the server, the screen
            // shows 2 and then 5.
            if (data.size() <= 0 || isCacheData == false) {
                hideEmptyView();
                data.clear();
                data.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty cached answer changes nothing. Only an empty network answer shows the empty
            // view, and the existing data stays in memory.
            if (isCacheData == false) {
                // no places yet
                showEmptyView(R.string.empty_no_places, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        addItem();
                    }
                });
            }
        }
    }

    // ############### begin implement CEBaseActivity super method
    

    @Override
    protected void addItem() {
        openEditPlaceActivity(null);
    }

    @Override
    protected void swipeRefreshLayoutOnRefresh() {
        refreshData();
    }

    // ############### end implement CEBaseActivity super method

    // ############### handle item click event
    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView name;

        public ViewHolder(View itemView) {
            super(itemView);
            this.name = (TextView) itemView.findViewById(R.id.ce_info_name);
        }
    }

    /**
     * Binds straight to the activity's data list, so every change to data must be followed by
     * notifyDataSetChanged.
     */
    class PlaceInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(
                    getLayoutInflater().inflate(R.layout.ce_info_row, parent, false));
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Skips clicks that arrive while the holder has no valid position (-1) or a
                    // position outside the bounds of data.
                    if (holder.getAdapterPosition() < data.size() && holder.getAdapterPosition() >= 0) {
                        handlePlaceInfoClicked(data.get(holder.getAdapterPosition()));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.name.setText(data.get(position).getDisplayName());
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private void handlePlaceInfoClicked(PlaceInfo placeInfo) {
        // Any mode other than 0 or 1 leaves the tap unhandled.
        if (mode == 0) {
            finishCEPlaceActivity(placeInfo, true);
        } else if (mode == 1) {
            openEditPlaceActivity(placeInfo);
        }
    }

    private void openEditPlaceActivity(PlaceInfo placeInfo) {
        Intent intent = new Intent(this, EditPlaceActivity.class);
        // addItem passes null here, so the edit screen is opened with no place in that case.
        intent.putExtra("passed_place_info", placeInfo);
        // onActivityResult recognises the edit screen's answer by this request code.
        startActivityForResult(intent, 4004);
    }
    // ############### end handle item click event

    private void finishCEPlaceActivity(PlaceInfo placeInfo, boolean withAnimation) {
        if (prefs != null) {
            // The chosen place's id is written synchronously with commit before the screen
            // finishes.
            prefs.edit().putString("stored_placeInfo_object_id", placeInfo.getObjectId()).commit();
        }
        // store placeInfo to pass back
        Intent returnIntent = new Intent();
        // The place goes back through the static slot. The result Intent itself is empty.
        App.passedBackPlaceInfo = placeInfo;
        setResult(RESULT_OK, returnIntent);
        finish();

        if (!withAnimation) {
            // When the place comes straight back from the edit screen, this screen closes without
            // a transition animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(LOG_TAG, "request code: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == 4004 && resultCode == RESULT_OK) {

            // The slot is read and cleared at once, so a stale place cannot be handed over later.
            PlaceInfo placeInfo = App.passedBackPlaceInfo;
            App.passedBackPlaceInfo = null;
            if (placeInfo != null) {

                if (mode == 0) {
                    finishCEPlaceActivity(placeInfo, false);
                } else if (mode == 1) {
                    // handle data add and changed in edit activity
                    boolean exists = false;
                    for (PlaceInfo dataItem : this.data) {
                        // Matches by object id and copies the edited address, name, coordinates,
                        // town info and comment into the existing instance.
                        if (placeInfo.getObjectId().equals(dataItem.getObjectId())) {
                            // the placeInfo already exists
                            exists = true;
                            // modify the values
                            dataItem.setPlaceAddress(placeInfo.getPlaceAddress());
                            dataItem.setPlaceName(placeInfo.getPlaceName());
                            dataItem.setPlaceGeoPoint(placeInfo.getPlaceGeoLat(), placeInfo.getPlaceGeoLong());
                            dataItem.setPlaceTownInfo(placeInfo.getPlaceTownInfo());
                            dataItem.setPlaceComment(placeInfo.getPlaceComment());

                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (!exists) {
                        // A place that is not already in the list goes at position 0, matching the
                        // newest-first order. If the empty view was showing, it is removed.
                        this.data.add(0, placeInfo);
                        adapter.notifyDataSetChanged();
                        hideEmptyView();
                    }
                }

            }
        }
    }
}
