/*
 * Dialog for choosing a service time, with three tabs for today, tomorrow and the day after. Each
 * tab's page is a TimeInfoFragment built with that date, the township and the volume from the
 * arguments. A pick on a page goes to ownListener, which forwards the date string and time frame
 * to the caller's listener, if one is set, and then dismisses the dialog. Create the dialog
 * through getInstance, since onCreate reads both values from the arguments Bundle.
 */
package com.calmerex.android.ui.main.QuickOrder;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.astuetz.PagerSlidingTabStrip;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import java.util.Calendar;
import java.util.Date;

public class TimeInfoDialogFragment extends DialogFragment {

    private String townShip;
    private int newVolume;

    /**
     * Kept only in this field and not in the arguments, so a dialog recreated by the system has no
     * listener until setListener is called again. A pick then only dismisses the dialog.
     */
    private OnTimeInfoClickedListener listener;

    /**
     * Given to every page instead of the caller's listener, so that each pick also closes the
     * dialog.
     */
    private OnTimeInfoClickedListener ownListener = new OnTimeInfoClickedListener() {
        @Override
        public void onTimeInfoClicked(String dateString, int timeFrame) {
            if (listener != null) {
                listener.onTimeInfoClicked(dateString, timeFrame);
            }
            dismiss();
        }
    };

    public static TimeInfoDialogFragment getInstance(String townShip, int newVolume) {
        TimeInfoDialogFragment fragment = new TimeInfoDialogFragment();
        Bundle b = new Bundle();
        b.putString("time_info_passed_township", townShip);
        b.putInt("time_info_passed_time_volume", newVolume);
        fragment.setArguments(b);
        return fragment;
    }

    public void setListener(OnTimeInfoClickedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        townShip = getArguments().getString("time_info_passed_township");
        newVolume = getArguments().getInt("time_info_passed_time_volume");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_time_details, container, false);
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.dtd_tabs);
        ViewPager pager = (ViewPager) v.findViewById(R.id.dtd_pager);

        // Each Calendar is cut to midnight and then moved by whole days. Calendar.add rolls over
        // month and year ends: January 31 plus one day gives February 1.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        tomorrow.add(Calendar.DATE, 1);
        Calendar theDayAfterTomorrow = Calendar.getInstance();
        theDayAfterTomorrow.set(Calendar.HOUR_OF_DAY, 0);
        theDayAfterTomorrow.set(Calendar.MINUTE, 0);
        theDayAfterTomorrow.set(Calendar.SECOND, 0);
        theDayAfterTomorrow.set(Calendar.MILLISECOND, 0);
        theDayAfterTomorrow.add(Calendar.DATE, 2);
        Date[] dates = {today.getTime(), tomorrow.getTime(), theDayAfterTomorrow.getTime()};

        // Uses the child fragment manager because the pages live inside this dialog fragment.
        TimeInfoPagerAdapter adapter = new TimeInfoPagerAdapter(getChildFragmentManager(), dates);
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);

        // Window.requestFeature must come before the window's content is set, so it runs here,
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return v;
    }

    public interface OnTimeInfoClickedListener {
        void onTimeInfoClicked(String dateString, int timeFrame);
    }

    private class TimeInfoPagerAdapter extends FragmentPagerAdapter {
        private Date[] dates;

        public TimeInfoPagerAdapter(FragmentManager fm, Date[] dates) {
            super(fm);
            this.dates = dates;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return StringUtils.timeInfoFromDate(dates[position]);
        }

        /**
         * The pager calls this only for pages it does not already hold, passing each one its date
         * as a string.
         */
        @Override
        public Fragment getItem(int position) {
            TimeInfoFragment fragment = TimeInfoFragment.getInstance(StringUtils.stringFromDate(dates[position]),
                    townShip, newVolume);
            fragment.setListener(ownListener);
            return fragment;
        }

        /**
         * Always three, the length of the dates array built in onCreateView.
         */
        @Override
        public int getCount() {
            return dates.length;
        }
    }
}
