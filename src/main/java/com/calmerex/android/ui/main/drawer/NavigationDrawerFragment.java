/*
 * A navigation drawer that lists NavigationItem rows in a RecyclerView, keeps the selected
 * position, and reports each selection to the host activity, which must implement
 * NavigationDrawerCallbacks. The first selection happens in onCreate, before any view exists;
 * later taps go from the adapter into selectItem. The activity must call setup to wire up the
 * DrawerLayout and toolbar toggle. Until then closeDrawer does nothing and isDrawerOpen returns
 * false. The selected position survives recreation through onSaveInstanceState.
 */
package com.calmerex.android.ui.main.drawer;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmerex.android.ui.BaseFragment;
import com.xichexia.android.R;

import java.util.List;

/**
 * 侧边栏：列出 NavigationItem，选中一项时通知宿主 Activity 的 NavigationDrawerCallbacks
 */
public class NavigationDrawerFragment extends BaseFragment {

    private static final String LOG_TAG = "NavigationDrawerFragment";
    /**
     * Bundle key for the selected position. It is written in onSaveInstanceState and read in
     * onCreate.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Set in onAttach and cleared in onDetach, so selections made while detached are not
     * delivered.
     */
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mActionBarDrawerToggle;
    private DrawerLayout mDrawerLayout;
    /**
     * The drawer's own view inside the DrawerLayout. closeDrawer and isDrawerOpen pass it to pick
     * which drawer to act on.
     */
    private View mFragmentContainerView;

    private List<NavigationItem> mData;
    private NavigationDrawerAdapter adapter;

    /**
     * An index into mData. It stays 0 until a saved value or a selection replaces it.
     */
    private int mCurrentSelectedPosition = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // NavigationDrawerCallbacks.
        mCallbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent, which falls back to the first item.
            mCurrentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION);
        }

        // Must run before selectItem below, which returns early while mData is null.
        mData = NavigationItem.getNavigationItems(this);

        // 创建时就选中（默认第0项“快速下单”）。此时已 attach 到 Activity，
        // 放在这里而不是 onActivityCreated，是为了让 Activity 在 onCreate 里之后的 selectItem 生效
        selectItem(mCurrentSelectedPosition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView drawerList = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is created here, after the selection made in onCreate, which is why
        // selectItem checks it for null. Rows pick up mCurrentSelectedPosition when they first
        // bind.
        adapter = new NavigationDrawerAdapter();
        drawerList.setAdapter(adapter);
        return drawerList;
    }

    /**
     * @param fragmentId   侧边栏 fragment 在 Activity 布局中的 id
     * @param drawerLayout 侧边栏所在的 DrawerLayout
     * @param toolbar      显示开关按钮的 Toolbar
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mFragmentContainerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;

        // The toggle links the toolbar's navigation button to the drawer and updates its icon as
        // the drawer opens and closes.
        mActionBarDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(mActionBarDrawerToggle);

        // syncState is posted to the view's queue so it runs after the current pass rather than in
        // the middle of setup.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mActionBarDrawerToggle.syncState();
            }
        });
    }

    /**
     * 选中某一项；不在列表范围内的位置（如 -1）不做任何事
     */
    public void selectItem(int position) {
        // With 5 items, positions 0 to 4 pass. A tap whose holder position is pending gives -1 and
        // is dropped here.
        if (mData == null || position < 0 || position >= mData.size()) {
            return;
        }
        Log.d(LOG_TAG, "selectItem: " + position);

        mCurrentSelectedPosition = position;
        if (adapter != null) {
            // Rebinds every row so the old selection is cleared and the new one marked.
            adapter.notifyDataSetChanged();
        }
        // During the call made from onCreate, mDrawerLayout is still null, so this does nothing
        // there.
        closeDrawer();
        if (mCallbacks != null) {
            mCallbacks.onNavigationDrawerItemSelected(mData.get(position), position);
        }
    }

    public int getSelectedPosition() {
        return mCurrentSelectedPosition;
    }

    public boolean isDrawerOpen() {
        // Returns false until setup has run.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    public void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that onCreate can restore and reselect the same item after recreation.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentSelectedPosition);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallbacks = null;
    }

    /**
     * 侧边栏与登录无关
     */
    @Override
    protected void onLoginChanged(String newAvatarUri) {

    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public ViewHolder(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.drawer_row_text);
        }
    }

    class NavigationDrawerAdapter extends RecyclerView.Adapter<ViewHolder> {
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final ViewHolder holder = new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_row, parent, false));
            // Set once per holder, so the position is read at tap time instead of being captured
            // at bind time.
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectItem(holder.getAdapterPosition());
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.text.setText(mData.get(position).getText());
            // The item's drawable goes to the left of the text, sized by the drawable's intrinsic
            // bounds.
            holder.text.setCompoundDrawablesWithIntrinsicBounds(mData.get(position).getDrawable(), null, null, null);
            // 复用的 holder 保留旧状态，每次绑定都明确设置选中状态
            holder.text.setSelected(position == mCurrentSelectedPosition);
        }

        @Override
        public int getItemCount() {
            // Reads mData, which onCreate fills before onCreateView creates this adapter.
            return mData.size();
        }
    }
}
