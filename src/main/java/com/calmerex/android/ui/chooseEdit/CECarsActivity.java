/*
 * Lists the logged-in user's cars, newest first and capped at QUERY_COUNT, first from the local
 * cache and then from the network. In choose mode (0), tapping a car stores its object id in
 * preferences, puts it in App.passedBackCarInfo and finishes with RESULT_OK. In edit mode (1),
 * tapping a car opens EditCarActivity with request code 4003. The add button and the empty view
 * open EditCarActivity with no car. When EditCarActivity returns a car, choose mode hands it
 * straight back. Edit mode merges it into the list by object id, or puts it at the top if it is
 * new.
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
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.ui.App;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class CECarsActivity extends CEBaseActivity {

    private List<CarInfo> data = new ArrayList<>();
    private CarInfoAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new CarInfoAdapter();
        chooseEditList.setAdapter(adapter);

        refreshData();
    }

    private void refreshData() {
        AVQuery<CarInfo> query = AVObject.getQuery(CarInfo.class);

        // Assumes a logged-in user: if getCurrentUser returned null, this line would throw.
        query.whereEqualTo("userName", getCurrentUser().getUsername());

        // With this cache policy, done is called twice: first with the cached result, then with
        // the network result.
        query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK); // 如果没有查询到缓存，那么查询结果和普通的查询没有区别。
        query.orderByDescending("createdAt");
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(15));
        query.setLimit(QUERY_COUNT);

        query.findInBackground(new FindCallback<CarInfo>() {
            // A new callback is created on every refresh, so the counter starts again at 0 for
            // each query.
            private int count = 0;

            @Override
            public void done(List<CarInfo> list, AVException exception) {
                // 第一次回调为缓存数据，第二次为网络数据
                if (list != null) {
                    // count 0 means the cached answer and count 1 means the network answer.
                    onRefreshData(list, count == 0);
                } else if (count == 1) {
                    // The network answer failed (a failed cache answer is only a cache miss).
                    Toast.makeText(CECarsActivity.this, getString(R.string.query_error, exception.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }

                // The spinner stops only after the network answer, whether it succeeded or failed.
                if (count == 1) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                count++;
            }
        });
    }

    private void onRefreshData(List<CarInfo> list, boolean isCacheData) {
        Log.d(LOG_TAG, "onRefreshData, isCacheData: " + isCacheData + ", list: "+list.toString() );
        // A cached list is shown only when the screen has no data yet, so it never overwrites rows
        // already shown during a pull-to-refresh. A network list always replaces the rows. For
        // example, with 3 cars in the cache and 4 on the server, the first call shows 3 rows and
        // the second call shows 4.
        if (!list.isEmpty()) {
            if (data.size() <= 0 || isCacheData == false) {
                hideEmptyView();
                data.clear();
                data.addAll(list);
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty cached list is ignored. Only an empty network answer shows the empty view.
            // That view hides the list but leaves data as it is.
            if (isCacheData == false) {
                // no cars yet
                showEmptyView(R.string.empty_no_cars, new View.OnClickListener() {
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
        openEditCarActivity(null);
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
     * Reads the activity's data list directly, so every change to data must be followed by
     * notifyDataSetChanged.
     */
    class CarInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(
                    getLayoutInflater().inflate(R.layout.ce_info_row, parent, false));
            holder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition can be -1 (no position) while the list is changing, so
                    // clicks outside the bounds of data are ignored.
                    if (holder.getAdapterPosition() < data.size() && holder.getAdapterPosition() >= 0) {
                        handleCarInfoClicked(data.get(holder.getAdapterPosition()));
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Fills the four-argument row format from the car's number prefix, number, color and
            // brand.
            holder.name.setText(getString(R.string.ce_cars_item_string, data.get(position).getCarNoHead(), data.get(position).getCarNo(),
                    data.get(position).getCarColor(), data.get(position).getCarBrand()));
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private void handleCarInfoClicked(CarInfo carInfo) {
        // Any mode other than 0 or 1 makes a tap do nothing.
        if (mode == 0) {
            finishCECarActivity(carInfo, true);
        } else if (mode == 1) {
            openEditCarActivity(carInfo);
        }
    }

    private void openEditCarActivity(CarInfo carInfo) {
        Intent intent = new Intent(this, EditCarActivity.class);
        // addItem passes null here, so the edit screen receives no car in that case.
        intent.putExtra("passed_car_info", carInfo);
        // onActivityResult recognises the edit screen's answer by this request code.
        startActivityForResult(intent, 4003);

    }
    // ############### end handle item click event

    private void finishCECarActivity(CarInfo carInfo, boolean withAnimation) {
        if (prefs != null) {
            // commit writes the chosen id synchronously before the screen finishes.
            prefs.edit().putString("stored_carInfo_object_id", carInfo.getObjectId()).commit();
        }

        // store carInfo to pass back
        Intent returnIntent = new Intent();
        // The car goes back through the static slot. returnIntent carries no data.
        App.passedBackCarInfo = carInfo;
        setResult(RESULT_OK, returnIntent);
        finish();

        if (!withAnimation) {
            // When the car comes straight back from the edit screen, this screen closes without a
            // transition animation.
            overridePendingTransition(0, 0);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.d(LOG_TAG, "request code: " + requestCode + ", resultCode: " + resultCode);
        if (requestCode == 4003 && resultCode == RESULT_OK) {

            // The slot is read and then cleared, so a later result cannot pick up this car again.
            CarInfo carInfo = App.passedBackCarInfo;
            App.passedBackCarInfo = null;

            if (carInfo != null) {
                Log.d(LOG_TAG, "passed CarInfo is not null: " + carInfo.toString());
                if (mode == 0) {
                    finishCECarActivity(carInfo, false);
                } else if (mode == 1) {
                    // handle data changed in edit activity
                    boolean exists = false;
                    for (CarInfo dataItem : this.data) {
                        // Matches by object id and copies the four edited fields into the existing
                        // instance, so the adapter keeps the same row objects.
                        if (carInfo.getObjectId().equals(dataItem.getObjectId())) {
                            // the carInfo already exists
                            exists = true;
                            // modify the values
                            dataItem.setCarColor(carInfo.getCarColor());
                            dataItem.setCarNoHead(carInfo.getCarNoHead());
                            dataItem.setCarNo(carInfo.getCarNo());
                            dataItem.setCarBrand(carInfo.getCarBrand());
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (!exists) {
                        // A car that is not already in the list goes at position 0, matching the
                        // newest-first order. If the list was empty, the empty view is removed.
                        this.data.add(0, carInfo);
                        adapter.notifyDataSetChanged();
                        hideEmptyView();
                    }
                }

            }
        }
    }
}
