/*
 * Shared screen for the choose/edit lists. It inflates a layout with a toolbar, a pull-to-refresh
 * list, a floating add button and an empty-state view. Subclasses attach their adapter, load the
 * data, and implement addItem and swipeRefreshLayoutOnRefresh. The refresh spinner is turned on at
 * start and stays on until the subclass's query turns it off.
 */
package com.calmerex.android.ui.chooseEdit;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnykov.fab.FloatingActionButton;
import com.calmerex.android.support.DividerItemDecoration;
import com.calmerex.android.ui.BaseActivity;
import com.xichexia.android.R;

public abstract class CEBaseActivity extends BaseActivity {

    /**
     * Used by subclasses as the maximum number of rows a query fetches.
     */
    public static int QUERY_COUNT = 500;
    protected RecyclerView chooseEditList;
    protected SharedPreferences prefs;
    protected int mode = 0;// 0 choose; 1 edit
    protected SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout emptyContainer;
    private TextView emptyText;
    private Button emptyAddBtn;
    private FloatingActionButton fab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing extra gives 0, so the screen opens in choose mode by default.
        mode = getIntent().getIntExtra("choose_or_edit_mode", 0);


        setContentView(R.layout.activity_ce_base);
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        // A tap on the home arrow is handled by BaseActivity.onOptionsItemSelected, which finishes
        // the activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // for empty view use
        emptyContainer = (RelativeLayout) findViewById(R.id.empty_container);
        emptyText = (TextView) findViewById(R.id.empty_text);
        emptyAddBtn = (Button) findViewById(R.id.empty_add);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.myPrimaryColor, R.color.myAccentColor);

        chooseEditList = (RecyclerView) findViewById(R.id.ce_list);
        fab = (FloatingActionButton) findViewById(R.id.ce_fab);

        chooseEditList.setLayoutManager(new LinearLayoutManager(this));
        chooseEditList.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayoutOnRefresh();
            }
        });

        // Ties the add button's show/hide behaviour to the list's scrolling.
        fab.attachToRecyclerView(chooseEditList);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addItem();
            }
        });

        //make swipe refresh loading
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // This is posted to the main thread queue, so it runs only after the whole
                // onCreate chain, including the subclass's query start, has returned. The
                // subclass's query callback turns the spinner off.
                swipeRefreshLayout.setRefreshing(true);
            }
        });
    }

    /**
     * emptyString is a string resource id. The list and the add button are made INVISIBLE, so only
     * the empty view and its own add button can be used.
     */
    protected void showEmptyView(int emptyString, View.OnClickListener l) {
        emptyContainer.setVisibility(View.VISIBLE);
        emptyText.setText(emptyString);
        emptyAddBtn.setOnClickListener(l);
        fab.setVisibility(View.INVISIBLE);
        swipeRefreshLayout.setVisibility(View.INVISIBLE);
    }


    /**
     * Each view is restored only from the state that showEmptyView leaves it in. A view in any
     * other state keeps that state.
     */
    protected void hideEmptyView() {
        if (emptyContainer.getVisibility() != View.GONE) {
            emptyContainer.setVisibility(View.GONE);
        }
        if (fab.getVisibility() == View.INVISIBLE) {
            fab.setVisibility(View.VISIBLE);
        }
        if (swipeRefreshLayout.getVisibility() == View.INVISIBLE) {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void addItem();

    protected abstract void swipeRefreshLayoutOnRefresh();
}
