/*
 * Shows the signed-in account's orders in a paged, pull-to-refresh list and opens an order's
 * details when its row is tapped. refreshData asks for the first page with cache-then-network, so
 * its callback runs twice and the first answer is treated as cache. The scroll listener fetches
 * later pages of 20 by skipping the rows already held in data. Both paths share one query field,
 * and starting either one cancels whatever query is still running. The footer spinner doubles as
 * the "more pages" flag: it shows only after a full page, and the scroll listener loads only while
 * it is visible.
 */
package com.calmerex.android.ui.main.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.tumblr.bookends.Bookends;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.OrderPaidMethod;
import com.calmerex.android.data.module.OrderStatus;
import com.calmerex.android.support.DividerItemDecoration;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.BaseFragment;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.orderDetails.OrderDetailsActivity;
import com.calmerex.android.utils.DateUtils;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OrderFragment extends BaseFragment {


    private RelativeLayout emptyContainer;
    private Button emptyAddBtn;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView footerEnd;
    private CircleProgressBar footerLoading;

    /**
     * Rows backing the adapter. Its size is also the skip offset for the next page, so it must
     * hold exactly the rows already fetched.
     */
    private List<OrderInfo> data = new ArrayList<>();
    /**
     * Wraps the row adapter so the footer view sits after the last order.
     */
    private Bookends<OrderInfoAdapter> adapter;
    /**
     * Set while a page request is in flight so idle scrolls don't start a second one. It is
     * cleared when the page returns or when a refresh starts.
     */
    private boolean isLoadingMore = false;
    /**
     * Set while a refresh waits for its network answer; no page is loaded then, since loading one
     * would cancel the refresh.
     */
    private boolean isRefreshing = false;

    /**
     * Order id asked for before the fragment was attached; onAttach opens it and then clears it.
     */
    private String pendingOrderObjectId = null;
    /**
     * The single query in flight, whether a refresh or a page; it is cancelled before either path
     * starts a new one.
     */
    private AVQuery<OrderInfo> query;

    public OrderFragment() {
    }

    public static OrderFragment newInstance() {
        return new OrderFragment();
    }

    @Override
    protected void onLoginChanged(String newAvatarUrl) {
        // A login change swaps whose orders are shown, so the list is reloaded from the first
        // page.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        emptyContainer = (RelativeLayout) view.findViewById(R.id.order_empty_container);
        emptyAddBtn = (Button) view.findViewById(R.id.order_empty_add);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.order_refresh_layout);
        RecyclerView orderList = (RecyclerView) view.findViewById(R.id.order_list);
        orderList.addOnScrollListener(loadMoreData);

        swipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor, R.color.myAccentColor);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        orderList.setLayoutManager(new LinearLayoutManager(getBaseActivity()));
        orderList.addItemDecoration(new DividerItemDecoration(getBaseActivity(), LinearLayoutManager.VERTICAL, true));


        // The footer holds both the end marker and the loading spinner; controlFooter decides
        // which of them shows.
        View footerView = getActivity().getLayoutInflater().inflate(R.layout.list_footer, orderList, false);
        footerEnd = (ImageView) footerView.findViewById(R.id.list_footer_end);
        footerLoading = (CircleProgressBar) footerView.findViewById(R.id.list_footer_loading);
        footerLoading.setColorSchemeResources(R.color.myPrimaryColor, R.color.myAccentColor);

        OrderInfoAdapter orderInfoAdapter = new OrderInfoAdapter();
        adapter = new Bookends<>(orderInfoAdapter);

        adapter.addFooter(footerView);
        orderList.setAdapter(adapter);

        // The indicator is posted rather than set directly, so it is applied after the view
        // returned here is laid out; the refresh itself has already started.
        refreshData();
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });
        return view;
    }


    private AVQuery<OrderInfo> getQuery(boolean isRefresh) {
        AVQuery<OrderInfo> query = AVObject.getQuery(OrderInfo.class);
        // A refresh shows cached rows first and then the network answer. A page request skips the
        // cache and starts after the rows already held, so with 40 rows it asks for rows 41 to 60.
        if (isRefresh) {
            query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
        } else {
            query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
            query.setSkip(data.size());
        }
        // Cached answers older than 15 days are not used.
        query.setMaxCacheAge(TimeUnit.DAYS.toMillis(15));

        // Fetches the linked car and place objects along with the orders, since onBindViewHolder
        // reads both for every row.
        query.include("orderCarInfo");
        query.include("orderPlaceInfo");
        // Page size. The checks against 20 in onRefreshData and onLoadMoreData rely on this same
        // number.
        query.setLimit(20);

        // Users see their own orders, newest first. Workers see orders in their town with status 1
        // or higher, sorted by order date descending and then by time slot ascending. Any other
        // user type gets no filter and no sort order.
        if (getBaseActivity().getCurrentUser().getUserType().equals("user")) {
            query.orderByDescending("createdAt");
            query.whereEqualTo("orderUserName", getBaseActivity().getCurrentUser().getUsername());
        } else if (getBaseActivity().getCurrentUser().getUserType().equals("worker")) {
            query.orderByDescending("orderDate");
            query.addAscendingOrder("orderTimeFrame");
            query.whereEqualTo("orderTownShip", getBaseActivity().getCurrentUser().getWorkerTownInfo());
            query.whereGreaterThanOrEqualTo("orderStatus", 1);
        }

        return query;

    }


    public void refreshData() {
        // Without a login there is nothing to query, so only the empty view is shown.
        if (!getBaseActivity().hasLogin()) {
            showEmptyView();
        } else {
            // Cancels any page or refresh still running so its late answer can't mix into the new
            // list.
            if(query != null) {
                query.cancel();
                query = null;
            }
            // Any page load was just cancelled, so the flag is reset here.
            isLoadingMore = false;
            isRefreshing = true;
            query = getQuery(true);
            query.findInBackground(new FindCallback<OrderInfo>() {
                // Counts callbacks. With cache-then-network, the first call is taken as cache and
                // the second as network, and the second call ends the refresh indicator.
                private int count = 0;

                @Override
                public void done(List<OrderInfo> list, AVException e) {
                    // A null list changes no rows but still counts, so the second call ends the
                    // refresh either way.
                    if (list != null) {
                        onRefreshData(list, count == 0);
                    }
                    if (count == 1) {
                        isRefreshing = false;
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    count++;
                }
            });
        }
    }

    private void onRefreshData(List<OrderInfo> list, boolean isCacheData) {
        Log.d("OrderFragment", "onRefreshData, isCacheData: " + isCacheData + ", list: " + list.toString());
        // Answers can arrive after the fragment has left its activity; views are not touched in
        // that case.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (!list.isEmpty()) {
            // Cache answers are ignored once rows are showing, so a refresh doesn't briefly swap
            // the current list for older cached rows. Network answers always replace the list.
            if (!(data.size() > 0 && isCacheData)) {
                hideEmptyView();
                data.clear();
                data.addAll(list);
                adapter.notifyDataSetChanged();
                // A full page means more rows may exist, so the spinner shows; a shorter page
                // shows the end marker. For example, 20 rows show the spinner and 7 rows show the
                // end marker.
                controlFooter(true, list.size() >= 20);
            }
        } else {
            // An empty cache proves nothing yet; only an empty network answer shows the empty
            // view.
            if (!isCacheData) {
                showEmptyView();
            } else {
                // DO NOTHING, WAIT UNTILL NET DATA COME
            }
        }
    }

    private void onLoadMoreData(List<OrderInfo> list) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // Cleared first so a later idle scroll can ask again, whatever this page returned.
        isLoadingMore = false;
        // New rows are appended after the ones already held. A page under 20 rows means the last
        // page was reached, so the end marker replaces the spinner; a full page leaves the spinner
        // showing.
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
            adapter.notifyDataSetChanged();
            if (list.size() < 20) {
                controlFooter(true, false);
            }
        } else if (list != null) {
            // A failed page (null list) keeps the spinner, so the next scroll tries it again.
            controlFooter(true, false);
        }
    }

    private void showMakeOrderFragment() {
        // Reopens MainActivity with drawer position 0, which is the index of the quick-order entry
        // in NavigationItem.getNavigationItems.
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra("navigation_drawer_init_position", 0);
        startActivity(intent);
    }

    /**
     * When showFooter is false, both views are hidden. Otherwise exactly one of the spinner or the
     * end marker shows, and the scroll listener checks the spinner's visibility to decide whether
     * to load.
     */
    private void controlFooter(boolean showFooter, boolean showLoading) {
        if (!showFooter) {
            footerEnd.setVisibility(View.INVISIBLE);
            footerLoading.setVisibility(View.INVISIBLE);
        } else if (showLoading) {
            footerEnd.setVisibility(View.INVISIBLE);
            footerLoading.setVisibility(View.VISIBLE);
        } else {
            footerEnd.setVisibility(View.VISIBLE);
            footerLoading.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the list for the empty panel, whose button leads to placing an order. The click
     * listener is set again on each call.
     */
    protected void showEmptyView() {
        emptyContainer.setVisibility(View.VISIBLE);
        emptyAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMakeOrderFragment();
            }
        });
        swipeRefreshLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Changes only the views that are not already in the list-showing state.
     */
    protected void hideEmptyView() {
        if (emptyContainer.getVisibility() != View.GONE) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (swipeRefreshLayout.getVisibility() == View.INVISIBLE) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Exactly one of orderInfo or orderObjectId is passed, and the other is null. A tapped row
     * passes the loaded order; openOrderDetailsActivityRightAwayIfPossible and onAttach pass only
     * the id. Request code 3921 ties the result back to onActivityResult.
     */
    private void startOrderDetailsActivity(OrderInfo orderInfo, String orderObjectId, boolean withTransitionAnimation) {
        if(getActivity() == null) {
            Log.d("OrderFragment", "getActivity is null");
        }
        Intent intent = new Intent(getActivity(), OrderDetailsActivity.class);
        intent.putExtra("passed_order_info", orderInfo);
        intent.putExtra("passed_order_object_id", orderObjectId);
        startActivityForResult(intent, 3921);

        // overridePendingTransition(0, 0) turns off the animation for the activity just started.
        if (!withTransitionAnimation) {
            getActivity().overridePendingTransition(0, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 3921) {
            if (resultCode == Activity.RESULT_OK) {
                // The details screen hands the order back through a static field on App. It is
                // cleared at once so a later result can't reuse it.
                OrderInfo orderInfo = App.passedBackOrderInfo;
                App.passedBackOrderInfo = null;
                if (orderInfo != null) {
                    boolean exists = false;
                    // Rows are matched by object id. A match is replaced in place, and an order
                    // not in the list triggers a full refresh.
                    for (int i = 0; i < this.data.size(); i++) {
                        if (orderInfo.getObjectId().equals(this.data.get(i).getObjectId())) {
                            exists = true;
                            this.data.set(i, orderInfo);
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                    if (!exists) {
                        refreshData();
                    }
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Opens an order asked for while detached, now that there is an activity to start from.
        if (pendingOrderObjectId != null) {
            startOrderDetailsActivity(null, pendingOrderObjectId, false);
            pendingOrderObjectId = null;
        }
    }

    public void openOrderDetailsActivityRightAwayIfPossible(String objectId) {
        Log.d("OrderFragment", "openOrderDetailsActivityRightAwayIfPossible with objectId: " + objectId);
        // A detached fragment has no activity to start from, so the id is kept for onAttach.
        if (getActivity() == null) {
            pendingOrderObjectId = objectId;
        } else {
            startOrderDetailsActivity(null, objectId, false);
        }
    }

    private RecyclerView.OnScrollListener loadMoreData = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Checks only when scrolling stops, and only once the last item is in view. The
            // visibleItemCount > 0 check skips an empty layout.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();

                if (visibleItemCount > 0 && lastVisibleItem >= totalItemCount - 1 && !isLoadingMore && !isRefreshing) {
                    // Only load more while the footer shows the loading indicator
                    if (footerLoading.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    Log.d("OrderFragment", "Loading more");
                    // Set before the request so further idle events wait for this page.
                    isLoadingMore = true;
                    if(query != null) {
                        query.cancel();
                        query = null;
                    }
                    query = getQuery(false);
                    query.findInBackground(new FindCallback<OrderInfo>() {
                        @Override
                        public void done(List<OrderInfo> list, AVException e) {
                            // The list is null on failure; onLoadMoreData handles that case.
                            onLoadMoreData(list);
                        }
                    });
                }
            }
        }
    };

    class OrderInfoAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            final ViewHolder holder = new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.order_info_row, viewGroup, false));
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, since rows can shift after binding. A row
                    // tapped while the list changes has no position yet.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    startOrderDetailsActivity(data.get(holder.getAdapterPosition()), null, true);
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            final OrderInfo orderInfo = data.get(position);

            // An order with status 0 whose time slot has passed is set to -1 and saved in the
            // background during binding. The status text below then reads the new value.
            if (orderInfo.getOrderStatus() == 0 && isExpired(orderInfo.getOrderDate(), orderInfo.getOrderTimeFrame())) {
                orderInfo.setOrderStatus(-1);
                orderInfo.saveInBackground();
            }

            viewHolder.orderCleanType.setText(orderInfo.getCleanTypeName());
            viewHolder.orderTimeInfo.setText(getString(R.string.oir_time, orderInfo.getOrderDate() + "  " + orderInfo.getOrderTimeFrameDetails()));
            viewHolder.orderCarInfo.setText(getString(R.string.oir_car, orderInfo.getOrderCarInfo().getCarNoHead() + " " + orderInfo.getOrderCarInfo().getCarNo()));
            // Users see the place's display name. Workers see its address plus who holds the
            // order.
            if (getBaseActivity().getCurrentUser().getUserType().equals("user")) {
                viewHolder.orderPlaceInfo.setText(getString(R.string.oir_place, orderInfo.getOrderPlaceInfo().getDisplayName()));
                viewHolder.orderWorkerInfo.setVisibility(View.GONE);
            } else if (getBaseActivity().getCurrentUser().getUserType().equals("worker")) {
                viewHolder.orderPlaceInfo.setText(getString(R.string.oir_place, orderInfo.getOrderPlaceInfo().getPlaceAddress()));

                // No executor means the order is open to take. An executor equal to the current
                // username means it is this worker's; any other executor means it belongs to
                // another worker.
                if (orderInfo.getOrderExecutor() == null) {
                    viewHolder.orderWorkerInfo.setTextColor(getResources().getColor(R.color.order_worker_info_avaiale));
                    viewHolder.orderWorkerInfo.setText(R.string.order_worker_info_avaiale);
                } else if (orderInfo.getOrderExecutor().equals(getBaseActivity().getCurrentUser().getUsername())) {
                    viewHolder.orderWorkerInfo.setTextColor(getResources().getColor(R.color.order_worker_info_mine));
                    viewHolder.orderWorkerInfo.setText(R.string.order_worker_info_mine);
                } else {
                    viewHolder.orderWorkerInfo.setTextColor(getResources().getColor(R.color.order_worker_info_others));
                    viewHolder.orderWorkerInfo.setText(R.string.order_worker_info_others);
                }
            }
            viewHolder.orderStatus.setText(OrderStatus.getOrderStatusFromInteger(orderInfo.getOrderStatus()));

            // The pay method shows only for positive statuses; 0 and -1 hide it.
            if (orderInfo.getOrderStatus() > 0) {
                viewHolder.orderPayMethod.setVisibility(View.VISIBLE);
                viewHolder.orderPayMethod.setText(getString(R.string.oir_pay_method, OrderPaidMethod.getPayMethodString(getActivity(), orderInfo.getPaidMethod())));
            } else {
                viewHolder.orderPayMethod.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts order rows only; the Bookends wrapper adds the footer.
            return data.size();
        }
    }

    /**
     * Looks up each row's views once, when the holder is created.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout root;

        public TextView orderCleanType;

        /**
         * 可抢 | 已接 | 他人
         */
        public TextView orderWorkerInfo;

        public TextView orderStatus;


        /**
         * 车牌号码
         */
        public TextView orderCarInfo;

        public TextView orderPlaceInfo;

        /**
         * 预约时间
         */
        public TextView orderTimeInfo;

        /**
         * 支付方式
         */
        public TextView orderPayMethod;


        public ViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.oir_root);
            orderCleanType = (TextView) itemView.findViewById(R.id.oir_clean_type_name);
            orderWorkerInfo = (TextView) itemView.findViewById(R.id.oir_worker_info);
            orderStatus = (TextView) itemView.findViewById(R.id.oir_status);
            orderCarInfo = (TextView) itemView.findViewById(R.id.oir_car);
            orderPlaceInfo = (TextView) itemView.findViewById(R.id.oir_place);
            orderTimeInfo = (TextView) itemView.findViewById(R.id.oir_time);
            orderPayMethod = (TextView) itemView.findViewById(R.id.oir_pay_method);
        }
    }


    /**
     * Decides whether an order's slot is over. The order date is compared with today's midnight:
     * earlier days are expired and later days are not. A date equal to today's midnight, or one
     * that doesn't parse, falls through to the slot check.
     */
    private static boolean isExpired(String orderDateString, int timeFrame) {
        Calendar current = Calendar.getInstance();
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        Date orderDate = StringUtils.dateFormString(orderDateString);
        if (orderDate != null) {
            int compareResult = orderDate.compareTo(current.getTime());
            if (compareResult == -1) {
                return true;
            } else if (compareResult == 1) {
                return false;
            }
        }
        // Slot 0 maps to hour 7 and each next slot adds 2, up to slot 8 at hour 23; for example,
        // slot 3 gives 13. Unknown slots keep 7.
        int h = 7;
        switch (timeFrame) {
            case 0: {
                h = 7;
                break;
            }
            case 1: {
                h = 9;
                break;
            }
            case 2: {
                h = 11;
                break;
            }
            case 3: {
                h = 13;
                break;
            }
            case 4: {
                h = 15;
                break;
            }
            case 5: {
                h = 17;
                break;
            }
            case 6: {
                h = 19;
                break;
            }
            case 7: {
                h = 21;
                break;
            }
            case 8: {
                h = 23;
                break;
            }
            default:
        }
        // The order is expired once now is after DateUtils.getComparedTime(h, 15); for slot 3 that
        // is getComparedTime(13, 15).
        return Calendar.getInstance().after(DateUtils.getComparedTime(h, 15));
    }
}
