/*
 * Hosts the app's main screen: a toolbar, a navigation drawer and one container in which seven
 * pages are switched. The drawer fragment reports each selection to
 * onNavigationDrawerItemSelected. That method looks the page up by tag, creates and adds it the
 * first time, and later shows it while hiding the others. The start page can come from intent
 * extras in onCreate or onNewIntent, and an order id passed the same way is held until the orders
 * page opens. A shared flag decides whether the service-location menu item is visible, and
 * invalidateOptionsMenu reapplies it.
 */
package com.calmerex.android.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.GetCallback;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.ui.main.QuickOrder.QuickOrderFragment;
import com.calmerex.android.ui.main.drawer.NavigationDrawerCallbacks;
import com.calmerex.android.ui.main.drawer.NavigationDrawerFragment;
import com.calmerex.android.ui.main.drawer.NavigationItem;
import com.calmerex.android.ui.main.order.OrderFragment;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.xichexia.android.R;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements NavigationDrawerCallbacks {
	/**
	 * Set up in onCreate before any page is selected; every later selectItem call goes through it.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;

	/**
	 * Each page field stays null until its page is first selected, and is then reassigned from a
	 * tag lookup on every selection; getFragmentsNeedHide reads all seven.
	 */
	private QuickOrderFragment quickOrderFragment;
	private OrderFragment orderFragment;
	private ServiceIntroFragment serviceIntroFragment;
	private ServicePricesFragment servicePricesFragment;
	private MaintainKnowledgeFragment maintainKnowledgeFragment;
	private FAQFragment faqFragment;
	private SettingsFragment settingsFragment;

	/**
	 * Set from the intent by handleNavigationDrawerInitPosition and cleared once it has been
	 * passed to the orders page.
	 */
	private String initOrderObjectId = null;

	/**
	 * Read by onCreateOptionsMenu; only the quick-order page sets it true, and every other page
	 * sets it false.
	 */
	private boolean showServiceLocationMenu = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
		setSupportActionBar(mToolbar);

		PushHelper.setDefaultPushCallback(this);

		// The drawer must be found and set up before handleNavigationDrawerInitPosition, which
		// calls selectItem on it.
		mNavigationDrawerFragment = (NavigationDrawerFragment)
				getSupportFragmentManager().findFragmentById(R.id.fragment_drawer);

		mNavigationDrawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), mToolbar);

		AVAnalytics.trackAppOpened(getIntent());

		handleNavigationDrawerInitPosition(getIntent(), true);

		if (hasLogin() && getCurrentUser().getUserType().equals("worker")
				&& mNavigationDrawerFragment.getSelectedPosition() != 1) {
			// 如果是工人，但位置没有选中到“我的订单”，强制选中，并且不显示“服务区域”菜单
			showServiceLocationMenu = false;
			// Rebuilds the menu so that onCreateOptionsMenu rereads the flag just cleared.
			invalidateOptionsMenu();

			mNavigationDrawerFragment.selectItem(1);
		}

		// Runs after the start page is chosen; its result arrives later on a callback.
		refreshCurrentUser();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		Log.d(LOG_TAG, "onNewIntent");

		handleNavigationDrawerInitPosition(intent, false);
	}

	/**
	 * 初始化显示界面或者在onNewIntent收到通知时使用
	 *
	 * @param intent
	 * @param inOnCreate 是否在onCreate中
	 */
	private void handleNavigationDrawerInitPosition(Intent intent, boolean inOnCreate) {
		// A missing extra gives -1, which is still passed to selectItem unless this is onCreate
		// with position 0. For example, an intent with position 1 and an order id opens the orders
		// page and then that order.
		int position = intent.getIntExtra("navigation_drawer_init_position", -1);

		// Overwritten on every call, so an intent without this extra clears any pending id.
		initOrderObjectId = intent.getStringExtra("initted_order_object_id");

		if (inOnCreate && position == 0) {
			// onCreate中会默认显示QuickOrderFragment
			return;
		}

		if (mNavigationDrawerFragment != null) {
			mNavigationDrawerFragment.selectItem(position);
		}
	}

	private void refreshCurrentUser() {
		if (hasLogin()) {
			getCurrentUser().fetchInBackground(new GetCallback<AVObject>() {
				@Override
				public void done(AVObject avObject, AVException e) {
					// The fetch can finish while the activity is closing; in that case the
					// callback does nothing.
					if (isFinishing()) {
						return;
					}

					// Runs whether or not the fetch returned an object.
					PushHelper.refreshInstallation(getCurrentUser());

					if (avObject != null) {
						// 用户信息发生变化，告诉相关需要关注用户的界面更新界面
						sendLoginChangedBroadcast();
					}
				}
			});
		} else {
			// With no login, the installation is refreshed with no user.
			PushHelper.refreshInstallation(null);
		}

	}

	/**
	 * Returns all seven page fields except the shown one (List.remove drops its first equal
	 * entry). Pages never opened are null entries: returning to the quick-order page when only it
	 * and the orders page exist gives the orders page plus five nulls.
	 */
	private Fragment[] getFragmentsNeedHide(Fragment shownFragment) {
		List<Fragment> fragments = new ArrayList<>();
		fragments.add(quickOrderFragment);
		fragments.add(orderFragment);
		fragments.add(serviceIntroFragment);
		fragments.add(servicePricesFragment);
		fragments.add(maintainKnowledgeFragment);
		fragments.add(faqFragment);
		fragments.add(settingsFragment);
		fragments.remove(shownFragment);
		return fragments.toArray(new Fragment[fragments.size()]);
	}

	/**
	 * Every case follows the same steps: a tag lookup, create-and-add or show-and-hide, then
	 * setting the menu flag and rebuilding the menu. A type with no case does nothing.
	 */
	@Override
	public void onNavigationDrawerItemSelected(NavigationItem navigationItem, int position) {
		switch (navigationItem.getType()) {
			case QuickOrder:
				quickOrderFragment = (QuickOrderFragment) getFragmentByTag("QuickOrderFragment");
				if (quickOrderFragment == null) {
					quickOrderFragment = QuickOrderFragment.newInstance();
					addFragment(R.id.container, quickOrderFragment, "QuickOrderFragment");
				} else {
					showFragment(quickOrderFragment, getFragmentsNeedHide(quickOrderFragment));
				}

				showServiceLocationMenu = true;
				invalidateOptionsMenu();
				break;
			case MyOrders:
				orderFragment = (OrderFragment) getFragmentByTag("OrderFragment");
				if (orderFragment == null) {
					orderFragment = OrderFragment.newInstance();
					addFragment(R.id.container, orderFragment, "OrderFragment");
				} else {
					// An existing orders page is refreshed before it is shown; a newly created one
					// is not.
					orderFragment.refreshData();
					showFragment(orderFragment, getFragmentsNeedHide(orderFragment));
				}
				// Opens the order from the intent only once, then clears the id so a later visit
				// does not reopen it.
				if (initOrderObjectId != null) {
					orderFragment.openOrderDetailsActivityRightAwayIfPossible(initOrderObjectId);
					initOrderObjectId = null;
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
			case ServiceIntro:
				serviceIntroFragment = (ServiceIntroFragment) getFragmentByTag("ServiceIntroFragment");
				if (serviceIntroFragment == null) {
					serviceIntroFragment = ServiceIntroFragment.newInstance("service_intro.html");//创建时的html文件名
					addFragment(R.id.container, serviceIntroFragment, "ServiceIntroFragment");
				} else {
					showFragment(serviceIntroFragment, getFragmentsNeedHide(serviceIntroFragment));
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
			case ServicePrices:
				servicePricesFragment = (ServicePricesFragment) getFragmentByTag("ServicePricesFragment");
				if (servicePricesFragment == null) {
					servicePricesFragment = ServicePricesFragment.newInstance("service_prices.html");
					addFragment(R.id.container, servicePricesFragment, "ServicePricesFragment");
				} else {
					showFragment(servicePricesFragment, getFragmentsNeedHide(servicePricesFragment));
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
			case MaintainKnowledge:
				maintainKnowledgeFragment = (MaintainKnowledgeFragment) getFragmentByTag("MaintainKnowledgeFragment");
				if (maintainKnowledgeFragment == null) {
					maintainKnowledgeFragment = MaintainKnowledgeFragment.newInstance("maintain_knowledge.html");
					addFragment(R.id.container, maintainKnowledgeFragment, "MaintainKnowledgeFragment");
				} else {
					showFragment(maintainKnowledgeFragment, getFragmentsNeedHide(maintainKnowledgeFragment));
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
			case FAQ:
				faqFragment = (FAQFragment) getFragmentByTag("FAQFragment");
				if (faqFragment == null) {
					faqFragment = FAQFragment.newInstance("faq.html");
					addFragment(R.id.container, faqFragment, "FAQFragment");
				} else {
					showFragment(faqFragment, getFragmentsNeedHide(faqFragment));
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
			case Settings:
				settingsFragment = (SettingsFragment) getFragmentByTag("SettingsFragment");
				if (settingsFragment == null) {
					settingsFragment = SettingsFragment.newInstance();
					addFragment(R.id.container, settingsFragment, "SettingsFragment");
				} else {
					showFragment(settingsFragment, getFragmentsNeedHide(settingsFragment));
				}

				showServiceLocationMenu = false;
				invalidateOptionsMenu();
				break;
		}
	}

	/**
	 * Back first closes the drawer, then returns guests and users of type "user" to position 0.
	 * Workers, and anyone already at 0, get the default action, so a worker on the orders page
	 * leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (mNavigationDrawerFragment.isDrawerOpen()) {
			mNavigationDrawerFragment.closeDrawer();
		} else if (mNavigationDrawerFragment.getSelectedPosition() != 0
				&& (!hasLogin() || getCurrentUser().getUserType().equals("user"))) {
			// 如果不是回到最上面的位置，回到最上面
			mNavigationDrawerFragment.selectItem(0);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Called again after each invalidateOptionsMenu, so the item's visibility follows the page
	 * selected last.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		menu.findItem(R.id.action_service_location).setVisible(showServiceLocationMenu);
		return true;
	}

	/**
	 * Only the service-location item is handled here, by showing a one-button alert; all other
	 * items go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		switch (item.getItemId()) {
			case R.id.action_service_location:
				SimpleDialogUtils.showSimpleAlertDialog(
						this,
						R.string.action_service_location,
						R.string.service_location_detail,
						R.string.positive_btn_string,
						0,
						null,
						null
				);
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}

		return handled;
	}

}
