/*
 * Shows the nine time frames of one day in one township as a three-column grid, marks each one
 * bookable or not, and reports a tap on a bookable frame to the listener given to setListener.
 * onCreate reads the date, township and new order volume from the arguments written by
 * getInstance. onCreateView first counts the township's normal workers and, once that count is
 * known, fetches the day's orders there. When the orders arrive, setBookableThroughTime closes
 * frames already past today, and setBookableThroughList closes frames whose booked volume plus the
 * new volume exceeds capacity; then the grid is refreshed. Both queries are kept in fields so they
 * can be cancelled when the view is destroyed.
 */
package com.calmerex.android.ui.main.QuickOrder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.utils.DateUtils;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A fragment displays which time is bookable.
 */

public class TimeInfoFragment extends Fragment {

    /**
     * Filled in onCreate from the arguments. dateString is compared with today's date string and
     * passed back on a tap. newVolume is weighed against 120 per worker, in the same unit as the
     * order volumes.
     */
    private String dateString = null;
    private String townShip = null;
    private int newVolume = 0;

    /**
     * Holds one item per frame 0 to 8, each at the list position equal to its frame;
     * setBookableThroughList relies on this when it reads the per-frame sums by position. Flags
     * start true, and the code here only ever clears them.
     */
    private List<TimeInfoItem> data = getTimeInfoItems();

    /**
     * Receives the date and frame of a tapped bookable cell; while it is null, taps do nothing.
     */
    private TimeInfoDialogFragment.OnTimeInfoClickedListener listener = null;

    /**
     * Kept so that a query still running can be cancelled before it is replaced and when the view
     * is destroyed.
     */
    private AVQuery<User> userQuery = null;
    private AVQuery<OrderInfo> query = null;

    public void setListener(TimeInfoDialogFragment.OnTimeInfoClickedListener aListener) {
        listener = aListener;
    }

    /**
     * Stores the inputs in the arguments bundle. The three keys must match the ones onCreate
     * reads, and the framework keeps the arguments when it recreates the fragment.
     */
    public static TimeInfoFragment getInstance(String aDateString, String aTownShip, int aNewVolume) {
        TimeInfoFragment timeInfoFragment = new TimeInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("time_info_passed_date_string", aDateString);
        bundle.putString("time_info_passed_township", aTownShip);
        bundle.putInt("time_info_passed_time_volume", aNewVolume);
        timeInfoFragment.setArguments(bundle);
        return timeInfoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null for a fragment built without getInstance, so these reads need the
        // bundle that getInstance sets.
        dateString = getArguments().getString("time_info_passed_date_string");
        townShip = getArguments().getString("time_info_passed_township");
        newVolume = getArguments().getInt("time_info_passed_time_volume");
        Log.d("TimeInfoFragment", "dateString: " + dateString + ", township: " + townShip + ", newVolume: " + newVolume);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_time_info, container, false);

        final RecyclerView timeInfoList = (RecyclerView) view.findViewById(R.id.time_info_list);
        final ProgressBar timeInfoProgress = (ProgressBar) view.findViewById(R.id.time_info_progress);

        timeInfoList.setHasFixedSize(true);

        // Three columns lay the nine frames out as three rows of three.
        timeInfoList.setLayoutManager(new GridLayoutManager(view.getContext(), 3));

        // The adapter reads the shared data list directly, so changing flags in that list and then
        // calling notifyDataSetChanged is enough to redraw.
        final TimeInfoViewAdapter adapter = new TimeInfoViewAdapter();
        timeInfoList.setAdapter(adapter);

        // first query all worker in townShip
        if (userQuery != null) {
            // Cancels a query left over from an earlier view of this same instance before the
            // field is replaced.
            userQuery.cancel();
        }
        userQuery = AVQuery.getQuery(User.class);
        userQuery.whereEqualTo("userType", "worker");
        userQuery.whereEqualTo("userTypeLevel", "normal");
        userQuery.whereEqualTo("workerTownInfo", townShip);
        // At most 500 workers are returned, so a frame's capacity never exceeds 500 × 120 = 60000.
        userQuery.setLimit(500);
        // Capacity is based on the worker list fetched from the network, not on a cached copy.
        userQuery.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);

        userQuery.findInBackground(new FindCallback<User>() {
            @Override
            public void done(List<User> list, AVException e) {
                // A failed or empty result leaves 0 workers, which later closes every frame for any
                // positive new volume. A failure is also shown.
                int workerCount = 0;
                if (e != null) {
                    Toast.makeText(getActivity(), getString(R.string.query_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                }
                if (list == null || list.isEmpty()) {
                    Log.d("TimeInfoFragment", "no worker in <" + townShip + ">");
                } else {
                    // The worker count is the number of matching users; each one adds 120 to every
                    // frame's capacity.
                    workerCount = list.size();
                }
                // then query all time, exactly how much time are booked already
                if (query != null) {
                    query.cancel();
                }
                // Orders are matched on the exact date string and township, the same values that
                // drive the worker count and the today check.
                query = AVQuery.getQuery(OrderInfo.class);
                query.whereEqualTo("orderDate", dateString);
                query.whereEqualTo("orderTownShip", townShip);

                query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
                query.orderByDescending("createdAt");
                // Only the 500 newest orders of the day, ordered by createdAt, reach the per-frame
                // sums.
                query.setLimit(500);
                // This final copy lets the inner callback read the count.
                final int workerTotal = workerCount;
                // The order query is started inside the worker callback, so it runs only once the
                // worker count is known.
                query.findInBackground(new FindCallback<OrderInfo>() {
                    @Override
                    public void done(List<OrderInfo> list, AVException e) {
                        // Both calls only clear flags, so the time check first closes past frames
                        // and the list check skips those. When this query fails the booked minutes
                        // are unknown, so it is shown and no frame is offered, as with no workers.
                        setBookableThroughTime(dateString, data);
                        if (e != null) {
                            Toast.makeText(getActivity(), getString(R.string.query_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                        }
                        setBookableThroughList(list, data, e == null ? workerTotal : 0, newVolume, dateString);
                        // Redraws all nine cells, since any number of flags may have changed. The
                        // list replaces the progress bar only here, so it stays hidden while
                        // either query is running.
                        adapter.notifyDataSetChanged();
                        timeInfoList.setVisibility(View.VISIBLE);
                        timeInfoProgress.setVisibility(View.GONE);
                    }
                });
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels both queries in case either is still running when the view goes away.
        if (userQuery != null) {
            userQuery.cancel();
        }
        if (query != null) {
            query.cancel();
        }
    }

    /**
     * One grid cell: a frame index from 0 to 8 and whether that frame can still be booked.
     */
    private class TimeInfoItem {

        public int timeInfoTimeFrame = 0;
        public boolean timeInfoBookable = true;

        public TimeInfoItem(int aTimeFrame, boolean aBookable) {
            timeInfoTimeFrame = aTimeFrame;
            timeInfoBookable = aBookable;
        }
    }

    /**
     * Looks up the cell's views once per holder, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout timeInfoRoot;
        public TextView timeInfoName;
        public TextView timeInfoStatus;
        public View topD;
        public View bottomD;
        public View leftD;
        public View rightD;

        public ViewHolder(View itemView) {
            super(itemView);

            timeInfoRoot = (RelativeLayout) itemView.findViewById(R.id.time_info_root);
            timeInfoName = (TextView) itemView.findViewById(R.id.time_info_cell_name);
            timeInfoStatus = (TextView) itemView.findViewById(R.id.time_info_cell_status);
            topD = itemView.findViewById(R.id.time_info_cell_top_d);
            bottomD = itemView.findViewById(R.id.time_info_cell_bottom_d);
            leftD = itemView.findViewById(R.id.time_info_cell_left_d);
            rightD = itemView.findViewById(R.id.time_info_cell_right_d);
        }
    }

    /**
     * Shows each entry of the shared data list in one cell, in list order.
     */
    class TimeInfoViewAdapter extends RecyclerView.Adapter<ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The click listener is attached once per holder and reads the current position at tap
            // time, so it stays correct when the holder is reused for another cell.
            final ViewHolder holder = new ViewHolder(getActivity().getLayoutInflater().inflate(R.layout.time_info_cell, parent, false));
            holder.timeInfoRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // callback here; a cell tapped while the list changes has no position yet
                    if (listener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                            && data.get(holder.getAdapterPosition()).timeInfoBookable) {
                        // Reports the item's frame value, not its position, together with the date
                        // this fragment was created for.
                        listener.onTimeInfoClicked(dateString, data.get(holder.getAdapterPosition()).timeInfoTimeFrame);
                    }
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The cell label comes from StringUtils.timeFrameDetailsForInteger for the frame
            // index.
            holder.timeInfoName.setText(StringUtils.timeFrameDetailsForInteger(data.get(position).timeInfoTimeFrame));
            // Both branches set text, clickability and colours, because a recycled holder keeps
            // whatever the previous cell left. Cells that are not bookable are also made
            // non-clickable, and onClick checks the flag again.
            if (data.get(position).timeInfoBookable) {
                holder.timeInfoStatus.setText(getString(R.string.time_info_bookable));
                holder.timeInfoRoot.setClickable(true);
                holder.timeInfoStatus.setTextColor(getResources().getColor(R.color.myTextPrimaryColor));
                holder.timeInfoName.setTextColor(getResources().getColor(R.color.myTextPrimaryColor));
            } else {
                holder.timeInfoStatus.setText(getString(R.string.time_info_not_bookable));
                holder.timeInfoRoot.setClickable(false);
                holder.timeInfoStatus.setTextColor(getResources().getColor(R.color.gray));
                holder.timeInfoName.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        @Override
        public int getItemCount() {
            // Always 9 for the list built by getTimeInfoItems.
            return data.size();
        }
    }

    /**
     * 根据当前已经预约的每个时间段的订单和当前时间，判断每个时间段是否可以预约
     *
     * @param aTimeInfoList      所有当前已经预约的订单
     * @param aLocalData         本地data
     * @param aTownWorkers       本镇所有工人数量
     * @param aNewOrderTimeInfo  当前所要预约的时间长度信息
     * @param aCurrentDateString 当前所要预约的日期字符串
     */
    private static void setBookableThroughList(List<OrderInfo> aTimeInfoList, List<TimeInfoItem> aLocalData,
                                               int aTownWorkers, int aNewOrderTimeInfo, String aCurrentDateString) {
        // Holds one sum per frame 0 to 8. Orders with a frame outside that range are skipped
        // rather than written out of bounds.
        int[] timeInfoArr = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0};
        // first get how many order already booked in all time frame (timeVolume = 120*worker), then check if with new volume still bookable
        if (aTimeInfoList != null && !aTimeInfoList.isEmpty()) {
            for (OrderInfo info : aTimeInfoList) {
                if (info.getOrderStatus() >= 1) { //only count orders with status 1 or higher
                    int timeFrame = info.getOrderTimeFrame();
                    int timeVolume = info.getTimeVolume();
                    if (timeFrame < 0 || timeFrame > 8) continue;
                    timeInfoArr[timeFrame] += timeVolume;
                }
            }
        }

        // A frame closes when its booked volume plus the new volume exceeds 120 per worker, less
        // the minutes already lost today. Example: 2 workers give 240; with 180 booked, a new
        // volume of 60 reaches 240, which is not above 240, so the frame stays open, while 90
        // reaches 270 and closes it. If 30 minutes are lost today, the limit drops to 210 and 60
        // closes it as well. Frames already closed are skipped and never reopened.
        for (int i = 0; i < aLocalData.size(); i++) {
            if (aLocalData.get(i).timeInfoBookable &&
                    timeInfoArr[i] + aNewOrderTimeInfo > aTownWorkers * 120 - wastedMinutes(aCurrentDateString, i)) {
                aLocalData.get(i).timeInfoBookable = false;
            }
        }

    }

    /**
     * 如果预约的是当天的订单，根据当前时间计算该时间段中已经无法使用的分钟数（0、30、60或90），
     * 在判断可用时间总量时需要减去
     */
    public static int wastedMinutes(String aDateString, int aTimeFrame) {
        // Reads the clock once. Any date other than today's string returns 0 without looking at
        // the frame.
        Calendar calendar = Calendar.getInstance();
        String todayString = StringUtils.stringFromDate(calendar.getTime());
        if (!todayString.equals(aDateString)) return 0;

        // For frame k the four cut times lie at (6 + 2k) hours minus 15, plus 15, plus 45 and plus
        // 75 minutes, giving 0, 30, 60 or 90 in turn. Example: at 6:20 today, frame 0 is past 5:45
        // and 6:15 but before 6:45, so 60 is lost.
        switch (aTimeFrame) {
            case 0:
                if (calendar.before(DateUtils.getComparedTime(5, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(6, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(6, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(7, 15))) {
                    return 90;
                }
                // After a frame's last cut time (7:15 for frame 0) the switch falls through to
                // return 0. By then getBookable has already closed that frame, and
                // setBookableThroughList skips closed frames, so in this fragment the 0 adds no
                // capacity back.
                break;
            case 1:
                if (calendar.before(DateUtils.getComparedTime(7, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(8, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(8, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(9, 15))) {
                    return 90;
                }
                break;
            case 2:
                if (calendar.before(DateUtils.getComparedTime(9, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(10, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(10, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(11, 15))) {
                    return 90;
                }
                break;
            case 3:
                if (calendar.before(DateUtils.getComparedTime(11, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(12, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(12, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(13, 15))) {
                    return 90;
                }
                break;
            case 4:
                if (calendar.before(DateUtils.getComparedTime(13, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(14, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(14, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(15, 15))) {
                    return 90;
                }
                break;
            case 5:
                if (calendar.before(DateUtils.getComparedTime(15, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(16, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(16, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(17, 15))) {
                    return 90;
                }
                break;
            case 6:
                if (calendar.before(DateUtils.getComparedTime(17, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(18, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(18, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(19, 15))) {
                    return 90;
                }
                break;
            case 7:
                if (calendar.before(DateUtils.getComparedTime(19, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(20, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(20, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(21, 15))) {
                    return 90;
                }
                break;
            case 8:
                if (calendar.before(DateUtils.getComparedTime(21, 45))) {
                    return 0;
                } else if (calendar.before(DateUtils.getComparedTime(22, 15))) {
                    return 30;
                } else if (calendar.before(DateUtils.getComparedTime(22, 45))) {
                    return 60;
                } else if (calendar.before(DateUtils.getComparedTime(23, 15))) {
                    return 90;
                }
                break;
            // Frames outside 0 to 8 lose nothing.
            default:
                break;
        }
        return 0;
    }

    /**
     * 如果预约的是当天的订单，需要根据当前时间是否已经过了特定时间段判断当前时间段是否可以预约
     *
     * @param aDateString    当前所要预约的时间字符串
     * @param aLocalDataList 当前所有时间信息
     */
    private static void setBookableThroughTime(String aDateString, List<TimeInfoItem> aLocalDataList) {
        // One clock reading serves every frame, so all cells are judged against the same moment.
        Calendar calendar = Calendar.getInstance();
        String todayString = StringUtils.stringFromDate(calendar.getTime());
        // aDateString must be in the format StringUtils.stringFromDate produces; otherwise no
        // frame is ever closed by time.
        if (todayString.equals(aDateString)) {
            Log.d("TimeInfoFragment", "today's schedule, need to set bookable");
            for (TimeInfoItem item : aLocalDataList) {
                // Only clears flags, so frames closed for any reason stay closed.
                if (!getBookable(item.timeInfoTimeFrame, calendar)) {
                    item.timeInfoBookable = false;
                }
            }
        }
    }

    /**
     * Frame k stays bookable while the current time is before (7 + 2k):15, the last cut time
     * wastedMinutes uses for that frame. Example: frame 2 closes at 11:15. Any other index gets
     * frame 0's 7:15.
     */
    private static boolean getBookable(int aIndex, Calendar aCalendar) {
        int cutoffHour;
        switch (aIndex) {
            case 0:
                cutoffHour = 7;
                break;
            case 1:
                cutoffHour = 9;
                break;
            case 2:
                cutoffHour = 11;
                break;
            case 3:
                cutoffHour = 13;
                break;
            case 4:
                cutoffHour = 15;
                break;
            case 5:
                cutoffHour = 17;
                break;
            case 6:
                cutoffHour = 19;
                break;
            case 7:
                cutoffHour = 21;
                break;
            case 8:
                cutoffHour = 23;
                break;
            default:
                cutoffHour = 7;
                break;
        }
        return aCalendar.before(DateUtils.getComparedTime(cutoffHour, 15));
    }


    /**
     * Builds nine items, frames 0 to 8 in order, all open. It is called once, from the field
     * initializer, so every view this fragment instance creates shares the same items and any
     * flags cleared earlier.
     */
    private List<TimeInfoItem> getTimeInfoItems() {
        List<TimeInfoItem> timeInfoItems = new ArrayList<>();
        timeInfoItems.add(new TimeInfoItem(0, true));
        timeInfoItems.add(new TimeInfoItem(1, true));
        timeInfoItems.add(new TimeInfoItem(2, true));
        timeInfoItems.add(new TimeInfoItem(3, true));
        timeInfoItems.add(new TimeInfoItem(4, true));
        timeInfoItems.add(new TimeInfoItem(5, true));
        timeInfoItems.add(new TimeInfoItem(6, true));
        timeInfoItems.add(new TimeInfoItem(7, true));
        timeInfoItems.add(new TimeInfoItem(8, true));
        return timeInfoItems;
    }
}
