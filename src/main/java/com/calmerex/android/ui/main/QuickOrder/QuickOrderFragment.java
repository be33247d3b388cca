/*
 * Runs the quick car-wash order screen: a RecyclerView with a parallax header showing the login
 * state, a top row for the clean type and normal rows for account, car, place, time and comment.
 * The car, place and clean-type picks come back through onActivityResult, and the time pick comes
 * back through the time dialog callback. Each pick is kept in an order* field, and setDataString
 * rewrites the matching row text. updatePayInfo derives the shown price from orderCleanType and
 * firstOrderPerUser; that flag is read from shared preferences and then rechecked with a network
 * query. The pay button checks the fields, opens PayDialog and, once the order is saved, clears
 * time and comment, reopens MainActivity and pushes the order to workers.
 */
package com.calmerex.android.ui.main.QuickOrder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.calmerex.android.data.module.CarInfo;
import com.calmerex.android.data.module.CleanType;
import com.calmerex.android.data.module.OrderInfo;
import com.calmerex.android.data.module.PlaceInfo;
import com.calmerex.android.data.module.User;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.support.PolygonImageView;
import com.calmerex.android.ui.App;
import com.calmerex.android.ui.BaseFragment;
import com.calmerex.android.ui.chooseEdit.CEBaseActivity;
import com.calmerex.android.ui.chooseEdit.CECarsActivity;
import com.calmerex.android.ui.chooseEdit.CEPlacesActivity;
import com.calmerex.android.ui.cleanType.CleanTypeActivity;
import com.calmerex.android.ui.main.LoginActivity;
import com.calmerex.android.ui.main.MainActivity;
import com.calmerex.android.ui.pay.PayDialog;
import com.calmerex.android.ui.profile.ProfileActivity;
import com.calmerex.android.utils.DensityUtils;
import com.calmerex.android.utils.ImageDisplayOptionUtils;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.calmerex.android.utils.StringUtils;
import com.xichexia.android.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the time dialog listener so TimeInfoDialogFragment hands the chosen date and time
 * frame back through onTimeInfoClicked.
 */
public class QuickOrderFragment extends BaseFragment implements TimeInfoDialogFragment.OnTimeInfoClickedListener {

    /**
     * Hosts the parallax header plus one row per MakeOrderItems entry; the view types are chosen
     * in getItemViewType below.
     */
    private RecyclerView makeOrderList;

    // header
    private ImageView headerUnloginImageView;
    /**
     * These header views are only bound once initHeader has run, so setHeader must not be called
     * before onCreateView reaches initHeader.
     */
    private RelativeLayout headerLoginContainer;
    private PolygonImageView headerUserAvatar;
    private TextView headerUserDisplayName, headerUserMoney;

    // clean
    private List<MakeOrderItems> mData;
    /**
     * Built over the same mData list instance, so setDataString refills mData in place and then
     * only needs notifyDataSetChanged.
     */
    private ParallaxRecyclerAdapter<MakeOrderItems> adapter;

    // pay
    private TextView paySum, payComment;

    // loading
    private RelativeLayout quickOrderLoading;

    //是否首次下单
    private boolean firstOrderPerUser = true;

    //clean data
    private CleanType orderCleanType = CleanType.WashOut;
    /**
     * Stays null until the user picks a car or setOrderDefaultValues finds the stored one; the pay
     * button refuses to continue while it is null.
     */
    private CarInfo orderCarInfo = null;
    private PlaceInfo orderPlaceInfo = null;
    private String orderDateString = null;
    private String orderComment = null;
    /**
     * A value of -1 marks that no time frame is chosen; clearTimeInfo puts it back to -1 together
     * with a null date.
     */
    private int orderTimeFrame = - 1;

    public static  QuickOrderFragment newInstance() {
        return new QuickOrderFragment();
    }

    public QuickOrderFragment() {
    }

    /**
     * On logout every order field goes back to its empty state and the first-order flag is set to
     * true in memory and in storage. On login only the first-order check runs, and only while the
     * flag is still true.
     */
    @Override
    protected void onLoginChanged(String newAvatarUri) {
        Log.d("QuickOrderFragment", "onLoginChanged");
        // header
        setHeader(newAvatarUri);
        // The account row shows the username, or an empty string, which lets the row hint show
        // when nobody is logged in.
        setDataString(MakeOrderItems.MakeOrderItemsType.AccountPhone, getBaseActivity().getCurrentUser() == null ? "" : getBaseActivity().getCurrentUser().getUsername());
        if (getBaseActivity().getCurrentUser() == null) {
            // data
            orderCarInfo = null;
            orderPlaceInfo = null;
            orderDateString = null;
            orderTimeFrame = - 1;
            orderComment = null;
            firstOrderPerUser = true;
            // Persisting true means the next onCreateView also starts from first-order pricing
            // until checkFirstOrderPerUser proves otherwise.
            storeFirstOrderPerUser(true);
            setDataString(MakeOrderItems.MakeOrderItemsType.CommentInfo, "");
            setDataString(MakeOrderItems.MakeOrderItemsType.PlaceInfo, "");
            setDataString(MakeOrderItems.MakeOrderItemsType.CarInfo, "");
            setDataString(MakeOrderItems.MakeOrderItemsType.TimeInfo, "");
        } else {
            // After the flag has become false it stays false for this login, so the network query
            // is skipped.
            if (firstOrderPerUser) {
                checkFirstOrderPerUser();
            }
        }

        // pay
        updatePayInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * The steps in here run in a fixed order. The adapter must exist before initHeader, because
     * setHeader calls adapter.notifyDataSetChanged and setParallaxHeader needs the adapter. The
     * pay TextViews must be bound before updatePayInfo writes to them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_quick_order, container, false);

        // init view
        makeOrderList = (RecyclerView) view.findViewById(R.id.make_order_list);

        Button btnPay = (Button) view.findViewById(R.id.btn_pay);

        paySum = (TextView) view.findViewById(R.id.pay_sum);
        payComment = (TextView) view.findViewById(R.id.pay_comment);

        quickOrderLoading = (RelativeLayout) view.findViewById(R.id.quick_order_loading);

        // init recycler
        makeOrderList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Row list built with the username, or with null when not logged in.
        mData = MakeOrderItems.getMakeOrderItems(this, getBaseActivity().hasLogin() ? getBaseActivity().getCurrentUser().getUsername() : null);

        adapter = new ParallaxRecyclerAdapter<>(mData);

        // get first order per user
        firstOrderPerUser = getFirstOrderPerUserFromStorage();

        // Supplies the per-row binding to the parallax adapter; getItemViewType splits rows into
        // the clean-type row and plain text rows.
        adapter.implementRecyclerAdapterMethods(new ParallaxRecyclerAdapter.RecyclerAdapterMethods() {

            // TYPE_TOP marks the CleanChoice row and TYPE_NORMAL marks every other row.
            final int TYPE_TOP = 0;
            final int TYPE_NORMAL = 1;

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
                int itemType = getItemViewType(position);
                final MakeOrderItems makeOrderItem = mData.get(position);

                // bind the view in correct view holder
                if (itemType == TYPE_TOP) {
                    // set wash or wax pic
                    if (orderCleanType.name().startsWith("Wash")) {
                        ((TopViewHolder) viewHolder).img.setImageResource(R.drawable.wash);
                    } else if (orderCleanType.name().startsWith("Wax")) {
                        ((TopViewHolder) viewHolder).img.setImageResource(R.drawable.wax);
                    }

                    ((TopViewHolder) viewHolder).title.setText(orderCleanType.getCleanName());
                    ((TopViewHolder) viewHolder).description.setHint(orderCleanType.getComment());

                    // The add-wash-in switch is shown only for WashOut and WashOutAndIn, and
                    // toggling it moves between those two types. For example, checking it while on
                    // WashOut gives WashOutAndIn, which updates the price and clears any chosen
                    // time.
                    if (orderCleanType == CleanType.WashOut || orderCleanType == CleanType.WashOutAndIn) {
                        ((TopViewHolder) viewHolder).addWashInRoot.setVisibility(View.VISIBLE);
                        ((TopViewHolder) viewHolder).addWashInRoot.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ((TopViewHolder) viewHolder).addWashInSwitch.setChecked(! ((TopViewHolder) viewHolder).addWashInSwitch.isChecked());
                            }
                        });
                        ((TopViewHolder) viewHolder).addWashInSwitch.setChecked(orderCleanType == CleanType.WashOutAndIn);
                        ((TopViewHolder) viewHolder).addWashInSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                // The guard ensures the switch can only swap between the two
                                // wash-out types and never overwrites any other clean type.
                                if (orderCleanType == CleanType.WashOut || orderCleanType == CleanType.WashOutAndIn) {
                                    if (isChecked) {
                                        orderCleanType = CleanType.WashOutAndIn;
                                    } else {
                                        orderCleanType = CleanType.WashOut;
                                    }
                                    // update price info
                                    updatePayInfo();
                                    // clear time info
                                    clearTimeInfo();
                                    // Posted so the refresh runs on a later pass of the message
                                    // loop rather than inside the check-change callback. That
                                    // callback can fire from setChecked while the RecyclerView is
                                    // still binding.
                                    new Handler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        ((TopViewHolder) viewHolder).addWashInRoot.setVisibility(View.GONE);
                        ((TopViewHolder) viewHolder).addWashInRoot.setOnClickListener(null);
                        ((TopViewHolder) viewHolder).addWashInSwitch.setOnCheckedChangeListener(null);
                    }
                } else {
                    ((NormalViewHolder) viewHolder).textView.setCompoundDrawablesWithIntrinsicBounds(makeOrderItem.getItemDrawable(), 0, 0, 0);
                    ((NormalViewHolder) viewHolder).textView.setHint(makeOrderItem.getItemHint());
                    ((NormalViewHolder) viewHolder).textView.setText(makeOrderItem.getItemText());
                    ((NormalViewHolder) viewHolder).textView.setOnClickListener(new View.OnClickListener() {
                        // Every plain row routes its click through handleNormalClicks, using the
                        // type of the item bound at this position.
                        @Override
                        public void onClick(View view) {
                            handleNormalClicks(makeOrderItem.getType());
                        }
                    });
                }
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                int itemType = getItemViewType(i);
                RecyclerView.ViewHolder returnViewHolder;

                // Tapping the clean-type row opens CleanTypeActivity with the current type.
                // Request code 4111 is matched in onActivityResult to read the new type back.
                if (itemType == TYPE_TOP) {
                    final TopViewHolder holder = new TopViewHolder(getActivity().getLayoutInflater().inflate(R.layout.make_order_top_row, viewGroup, false));
                    returnViewHolder = holder;
                    holder.root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // launch clean type activity
                            Intent cleanTypeIntent = new Intent(getBaseActivity(), CleanTypeActivity.class);
                            cleanTypeIntent.putExtra("passed_clean_type", orderCleanType);
                            startActivityForResult(cleanTypeIntent, 4111);
                        }
                    });
                    holder.addWashInRoot.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            holder.addWashInSwitch.setChecked(holder.addWashInSwitch.isChecked());
                        }
                    });
                } else {
                    // Plain rows use a single TextView whose left drawable, hint and text come
                    // from the item.
                    returnViewHolder = new NormalViewHolder(getActivity().getLayoutInflater().inflate(R.layout.make_order_normal_row, viewGroup, false));
                }

                return returnViewHolder;
            }

            @Override
            public int getItemCount() {
                return mData.size();
            }

            @Override
            public int getItemViewType(int position) {
                // Only the CleanChoice item is drawn with the top layout.
                return mData.get(position).getType() == MakeOrderItems.MakeOrderItemsType.CleanChoice ? TYPE_TOP : TYPE_NORMAL;
            }
        });

        // init
        btnPay.setOnClickListener(payListener);

        // Must follow adapter creation, since the header is attached through the adapter.
        initHeader();

        // Hands the same mData list back to the adapter after the header is in place.
        adapter.setData(mData);

        makeOrderList.setAdapter(adapter);

        // Runs on every view creation, even when storage already says false, so a stale stored
        // value can be corrected; it does nothing when logged out.
        checkFirstOrderPerUser();

        updatePayInfo();

        // Restores the last chosen car and place, if they can be found in the local query cache.
        setOrderDefaultValues();

        return view;
    }

    /**
     * Both lookups use CACHE_ONLY, so they read only locally cached results, the newest
     * QUERY_COUNT entries by createdAt. The stored object id is matched against that list. If the
     * id is missing or not among those entries, the field and row stay empty. The callbacks run
     * asynchronously, so the fields may be filled after onCreateView returns.
     */
    private void setOrderDefaultValues() {
        if (getBaseActivity().hasLogin()) {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (prefs != null) {
                // car
                AVQuery<CarInfo> query = AVObject.getQuery(CarInfo.class);
                query.whereEqualTo("userName", getBaseActivity().getCurrentUser().getUsername());
                query.setCachePolicy(AVQuery.CachePolicy.CACHE_ONLY);
                query.orderByDescending("createdAt");
                query.setLimit(CEBaseActivity.QUERY_COUNT);
                query.findInBackground(new FindCallback<CarInfo>() {
                    @Override
                    public void done(List<CarInfo> list, AVException e) {
                        // A null or empty result, such as a cache miss, leaves the car unset.
                        if (list != null && !list.isEmpty()) {
                            String storedCarInfoObjectIdToFind = prefs.getString("stored_carInfo_object_id", null);
                            if (storedCarInfoObjectIdToFind != null) {
                                CarInfo carInfoToSet = null;
                                for (CarInfo carInfo : list) {
                                    // A linear scan that stops at the first entry whose object id
                                    // equals the stored id.
                                    if (storedCarInfoObjectIdToFind.equals(carInfo.getObjectId())) {
                                        carInfoToSet = carInfo;
                                        break;
                                    }
                                }
                                if (carInfoToSet != null) {
                                    // Sets the car and shows it using the plate head, number,
                                    // colour and brand in the ce_cars_item_string format.
                                    orderCarInfo = carInfoToSet;
                                    // set data string of car info
                                    setDataString(MakeOrderItems.MakeOrderItemsType.CarInfo, getString(R.string.ce_cars_item_string, orderCarInfo.getCarNoHead(), orderCarInfo.getCarNo(), orderCarInfo.getCarColor(), orderCarInfo.getCarBrand()));
                                }
                            }
                        }
                    }
                });

                // place
                AVQuery<PlaceInfo> placeQuery = AVObject.getQuery(PlaceInfo.class);
                placeQuery.whereEqualTo("userName", getBaseActivity().getCurrentUser().getUsername());
                placeQuery.setCachePolicy(AVQuery.CachePolicy.CACHE_ONLY);
                placeQuery.orderByDescending("createdAt");
                placeQuery.setLimit(CEBaseActivity.QUERY_COUNT);
                // Same restore flow as for cars, but keyed by stored_placeInfo_object_id, with the
                // row showing the place's display name.
                placeQuery.findInBackground(new FindCallback<PlaceInfo>() {
                    @Override
                    public void done(List<PlaceInfo> list, AVException e) {
                        if (list != null && !list.isEmpty()) {
                            String storedPlaceInfoObjectIdToFind = prefs.getString("stored_placeInfo_object_id", "");
                            if (storedPlaceInfoObjectIdToFind != null) {
                                PlaceInfo placeInfoToSet = null;
                                for (PlaceInfo placeInfo : list) {
                                    if (storedPlaceInfoObjectIdToFind.equals(placeInfo.getObjectId())) {
                                        placeInfoToSet = placeInfo;
                                        break;
                                    }
                                }
                                if (placeInfoToSet != null) {
                                    orderPlaceInfo = placeInfoToSet;
                                    setDataString(MakeOrderItems.MakeOrderItemsType.PlaceInfo, orderPlaceInfo.getDisplayName());
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Asks the server, never the cache, whether this user has any order with orderStatus of 1 or
     * more. A hit sets the flag to false in memory and in storage and then refreshes the price. No
     * hit, or an error, leaves the flag as it was, so this method only ever moves it from true to
     * false.
     */
    private void checkFirstOrderPerUser() {
        if (getBaseActivity().hasLogin()) {
            Log.d("QuickOrderFragment", "start checking firstOrderPerUser");
            AVQuery<OrderInfo> query = AVObject.getQuery(OrderInfo.class);
            query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
            query.whereEqualTo("orderUserName", getBaseActivity().getCurrentUser().getUsername());
            query.whereGreaterThanOrEqualTo("orderStatus", 1);
            // One result is enough because only whether such an order exists matters.
            query.setLimit(1);
            query.findInBackground(new FindCallback<OrderInfo>() {
                @Override
                public void done(List<OrderInfo> list, AVException e) {
                    Log.d("QuickOrderFragment", "checking firstOrderPerUser result got back");
                    if (list != null && ! list.isEmpty()) {
                        Log.d("QuickOrderFragment", "change firstOrderPerUser to false");
                        firstOrderPerUser = false;
                        storeFirstOrderPerUser(false);
                        updatePayInfo();
                    }
                }
            });
        }
    }

    /**
     * commit writes to disk synchronously before returning.
     */
    private void storeFirstOrderPerUser(boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        editor.putBoolean("firstOrderPerUser", value);
        editor.commit();
    }

    /**
     * Defaults to true when the key has never been written, as on a first run.
     */
    private boolean getFirstOrderPerUserFromStorage() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getBoolean("firstOrderPerUser", true);
    }

    /**
     * The first-order price applies only when both conditions hold. With firstOrderPerUser true
     * and WashOut, the total shows 1.0 with the first-time note. Any other type, or a flag of
     * false, shows the type's own price with the normal description. The same rule is repeated in
     * payListener, so the two must be kept in step. A null clean type leaves the text unchanged.
     */
    private void updatePayInfo() {
        if (orderCleanType != null) {
            if (firstOrderPerUser && (orderCleanType == CleanType.WashOut || orderCleanType == CleanType.WashOutAndIn)) {
                payComment.setText(getString(R.string.pay_first_time));
                paySum.setText(getString(R.string.pay_sum_result, StringUtils.parseDouble(1.0)));
            } else {
                paySum.setText(getString(R.string.pay_sum_result, StringUtils.parseDouble(orderCleanType.getPrice())));
                payComment.setText(R.string.pay_description);
            }
        }
    }

    /**
     * handle clicks on normal view holder
     * @param type  clicked make order items type
     */
    private void handleNormalClicks(MakeOrderItems.MakeOrderItemsType type) {
        Log.d("QuickOrderFragment", "type: " + type.name());
        switch (type) {
            // When logged in, confirming the dialog logs out, refreshes the push installation with
            // null, broadcasts the login change and opens the login screen. When logged out, the
            // login screen opens directly.
            case AccountPhone:
                if (getBaseActivity().hasLogin()) {
                    SimpleDialogUtils.showSimpleAlertDialog(getActivity(), R.string.change_phone_question, 0, R.string.positive_btn_string, R.string.negative_btn_string, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    AVUser.logOut();
                                    PushHelper.refreshInstallation(null);
                                    getBaseActivity().sendLoginChangedBroadcast();
                                    startLoginActivity();
                                }
                            },
                            null);
                } else {
                    startLoginActivity();
                }
                break;
            // Opens the car list in mode 0. Request code 4005 is matched in onActivityResult,
            // which reads the pick from App.passedBackCarInfo.
            case CarInfo:
                if (getBaseActivity().hasLogin()) {
                    Intent carInfoIntent = new Intent(getBaseActivity(), CECarsActivity.class);
                    carInfoIntent.putExtra("choose_or_edit_mode", 0);
                    startActivityForResult(carInfoIntent, 4005);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            // Opens the place list in mode 0. Request code 4006 is matched in onActivityResult,
            // which reads App.passedBackPlaceInfo.
            case PlaceInfo:
                if (getBaseActivity().hasLogin()) {
                    Intent orderPlaceInfoIntent = new Intent(getBaseActivity(), CEPlacesActivity.class);
                    orderPlaceInfoIntent.putExtra("choose_or_edit_mode", 0);
                    startActivityForResult(orderPlaceInfoIntent, 4006);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            case TimeInfo:
                if (getBaseActivity().hasLogin()) {
                    // A place is required first, because the dialog is built from the place's town
                    // info and the clean type's time volume.
                    if (orderPlaceInfo == null) {
                        Toast.makeText(getActivity(), getString(R.string.order_place_info_toast), Toast.LENGTH_SHORT).show();
                    } else {
                        TimeInfoDialogFragment dialog = TimeInfoDialogFragment.getInstance(orderPlaceInfo.getPlaceTownInfo(), orderCleanType.getTimeVolume());
                        // This fragment receives the pick through onTimeInfoClicked.
                        dialog.setListener(this);
                        dialog.show(getFragmentManager(), null);
                    }
                } else {
                    Toast.makeText(getActivity(), getString(R.string.login_toast), Toast.LENGTH_SHORT).show();
                }
                break;
            // The comment is the only row editable without logging in. The entered text becomes
            // orderComment and the row text.
            case CommentInfo:
                SimpleDialogUtils.showEditTextDialog(getActivity(), R.string.moi_comment_info, 0, R.string.positive_btn_string, R.string.moi_comment_hint, new SimpleDialogUtils.GetContentListener() {
                    @Override
                    public void onGetEditTextContent(String value) {
                        orderComment = value;
                        setDataString(MakeOrderItems.MakeOrderItemsType.CommentInfo, orderComment);
                    }
                });
                break;
        }
    }

    private void startLoginActivity() {
        Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
        startActivity(loginIntent);
    }

    /**
     * The header is inflated against makeOrderList for layout params but not attached;
     * setParallaxHeader attaches it. Tapping the avatar opens ProfileActivity with request code
     * 50987, which onActivityResult checks for edited cars and places.
     */
    private void initHeader() {
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.make_order_header, makeOrderList, false);
        headerUnloginImageView = (ImageView) header.findViewById(R.id.header_unlogin_imageView);
        headerLoginContainer = (RelativeLayout) header.findViewById(R.id.header_login_container);
        headerUserAvatar = (PolygonImageView) header.findViewById(R.id.header_user_avatar);
        headerUserDisplayName = (TextView) header.findViewById(R.id.header_user_display_name);
        headerUserMoney = (TextView) header.findViewById(R.id.header_user_money);
        // Rounds the avatar corners by 10dp, converted to pixels for this screen's density.
        headerUserAvatar.setCornerRadius(DensityUtils.convertDpToPixel(10.0F, getActivity()));

        headerUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent profileIntent = new Intent(getActivity(), ProfileActivity.class);
                startActivityForResult(profileIntent, 50987);
            }
        });

        setHeader(null);
        adapter.setParallaxHeader(header, makeOrderList);
    }

    /**
     * Shows the logged-in or logged-out header. The avatar source goes in this priority: a new
     * local file path, then the user's remote avatar URL through the image loader, then the
     * default drawable. Workers get a name prefix. For example, a worker with an empty nickname
     * and username "abc" is shown as the worker prefix followed by "abc".
     */
    private void setHeader(String newAvatarURI) {
        Log.d("QuickOrderFragment", "set header");
        User currentUser = getBaseActivity().getCurrentUser();
        if (currentUser != null) {
            headerUnloginImageView.setVisibility(View.GONE);
            headerLoginContainer.setVisibility(View.VISIBLE);

            String prefix = "";
            if (currentUser.getUserType().equals("worker")) {
                prefix = getString(R.string.worker_prefix);
            }

            if (currentUser.getNickName() == null || currentUser.getNickName().isEmpty()) {
                headerUserDisplayName.setText(prefix + currentUser.getUsername());
            } else {
                headerUserDisplayName.setText(prefix + currentUser.getNickName());
            }

            headerUserMoney.setText(getString(R.string.user_account_money, currentUser.getMoneyString()));

            if (newAvatarURI != null) {
                headerUserAvatar.setImageURI(Uri.fromFile(new File(newAvatarURI)));
            } else if (currentUser.getAvatarFile() != null) {
                getBaseActivity().getImageLoader().displayImage(currentUser.getAvatarFile().getUrl(), headerUserAvatar, ImageDisplayOptionUtils.getUserDisplayOptions());
            } else {
                headerUserAvatar.setImageResource(R.drawable.bg_user);
            }
        } else {
            headerUnloginImageView.setVisibility(View.VISIBLE);
            headerLoginContainer.setVisibility(View.GONE);
        }

        // Refreshes the list so the header change is drawn.
        adapter.notifyDataSetChanged();
    }

    /**
     * Workers are refused first. Others must pass, in order, the checks for login, car, place and
     * time. The price uses the same first-order rule as updatePayInfo, and PayDialog is then shown
     * in the child fragment manager with the listener below.
     */
    private View.OnClickListener payListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getBaseActivity().hasLogin() && getBaseActivity().getCurrentUser().getUserType().equals("worker")){
                Toast.makeText(getBaseActivity(),getString(R.string.pay_worker_invalid),Toast.LENGTH_SHORT).show();
            }else {
                if (orderCleanType != null) {
                    if (!getBaseActivity().hasLogin()) {
                        Toast.makeText(getActivity(), getString(R.string.login_toast), Toast.LENGTH_SHORT).show();
                    } else if (orderCarInfo == null) {
                        Toast.makeText(getActivity(), getString(R.string.pay_invalid_no_car), Toast.LENGTH_SHORT).show();
                    } else if (orderPlaceInfo == null) {
                        Toast.makeText(getActivity(), getString(R.string.pay_invalid_no_place), Toast.LENGTH_SHORT).show();
                    } else if (orderDateString == null && orderTimeFrame == -1) {
                        Toast.makeText(getActivity(), getString(R.string.pay_invalid_no_timeinfo), Toast.LENGTH_SHORT).show();
                    } else {
                        double price;
                        if (firstOrderPerUser && (orderCleanType == CleanType.WashOut || orderCleanType == CleanType.WashOutAndIn)) {
                            price = 1.0;
                        } else {
                            price = orderCleanType.getPrice();
                        }
                        PayDialog.newInstance(orderCleanType, orderCarInfo, orderPlaceInfo, orderDateString, orderTimeFrame, orderComment, price, payDialogListener)
                                .show(getChildFragmentManager(), "");
                    }
                }
            }
        }
    };

    /**
     * onStartPaying shows the loading overlay. Success hands off to saveOrderInfo, which hides the
     * overlay. Failure hides it, clears the time and shows the reason when one is given.
     */
    private PayDialog.PayDialogListener payDialogListener = new PayDialog.PayDialogListener() {
        @Override
        public void onPaidSuccess(OrderInfo orderInfo, double money, double actualPay) {
            saveOrderInfo(orderInfo);
        }

        @Override
        public void onPaidFail(String reason) {
            quickOrderLoading.setVisibility(View.GONE);
            clearTimeInfo();
            if(reason != null) {
                Toast.makeText(getActivity(), reason, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onStartPaying() {
            quickOrderLoading.setVisibility(View.VISIBLE);
        }

        @Override
        public void onNotPay(OrderInfo orderInfo) {
            // Saves the unpaid order. On success it clears time and comment and navigates the same
            // way as a paid order, but without the first-order recheck or the worker push.
            if (orderInfo != null) {
                orderInfo.saveInBackground(new SaveCallback() {
                    @Override
                    public void done(AVException e) {
                        if (e == null) {
                            clearTimeInfo();
                            clearCommentInfo();
                            showOrderFragment();
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.save_new_order_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }

        @Override
        public void onForceCancelOrder(OrderInfo orderInfo) {

        }
    };

    /**
     * The loading overlay is hidden on both outcomes. On success the first-order flag is rechecked
     * if it is still true, and time and comment are cleared while car and place are kept for the
     * next order. The push uses the order's township and the object id assigned by the save.
     */
    private void saveOrderInfo(final OrderInfo orderInfo) {
        if (orderInfo != null) {
            orderInfo.saveInBackground(new SaveCallback() {
                @Override
                public void done(AVException e) {
                    quickOrderLoading.setVisibility(View.GONE);
                    if (e == null) {
                        // check first order
                        if (firstOrderPerUser) {
                            checkFirstOrderPerUser();
                        }

                        clearTimeInfo();
                        clearCommentInfo();

                        showOrderFragment();
                        PushHelper.pushNewOrderToWorker(orderInfo.getOrderTownShip(), orderInfo.getObjectId());
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.save_new_order_error, e.getLocalizedMessage()), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Relaunches MainActivity with navigation_drawer_init_position set to 1.
     */
    private void showOrderFragment() {
        // start main activity
        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        mainIntent.putExtra("navigation_drawer_init_position", 1);
        startActivity(mainIntent);
    }

    /**
     * Car and place come back through static fields on App, which are nulled right away so a later
     * result cannot reuse an old pick. An early return on null also skips the remaining checks,
     * which only matters for that one request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("QuickOrderFragment", "onActivityResult");
        if (requestCode == 4005 && resultCode == Activity.RESULT_OK) {
            CarInfo result = App.passedBackCarInfo;
            App.passedBackCarInfo = null;

            if (result == null) {
                return;
            }

            orderCarInfo = result;
            setDataString(MakeOrderItems.MakeOrderItemsType.CarInfo, getString(R.string.ce_cars_item_string, orderCarInfo.getCarNoHead(), orderCarInfo.getCarNo(), orderCarInfo.getCarColor(), orderCarInfo.getCarBrand()));
        }

        if (requestCode == 4006 && resultCode == Activity.RESULT_OK) {
            PlaceInfo result = App.passedBackPlaceInfo;
            App.passedBackPlaceInfo = null;

            if (result == null) {
                return;
            }

            orderPlaceInfo = result;
            setDataString(MakeOrderItems.MakeOrderItemsType.PlaceInfo, orderPlaceInfo.getDisplayName());
        }

        // The clean type comes back as an Intent extra. Redrawing updates the top row. The time is
        // cleared because its slots were chosen with the previous type's time volume.
        if (requestCode == 4111 && resultCode == Activity.RESULT_OK) {
            CleanType cleanType = (CleanType) data.getSerializableExtra("passed_clean_type");
            // modify current clean type
            if (cleanType == null) {
                return;
            }
            orderCleanType = cleanType;
            adapter.notifyDataSetChanged();
            // update price info
            updatePayInfo();
            // clear time info
            clearTimeInfo();
        }

        // Checked whatever the result code. An edited car or place clears the held selection, and
        // a place edit also clears the time, because the time was picked for that place's town.
        if (requestCode == 50987) {
            if (data.getBooleanExtra("passed_profile_car_edited", false)) {
                clearCarInfo();
            }
            if (data.getBooleanExtra("passed_profile_place_edited", false)) {
                clearPlaceInfo();
                clearTimeInfo();
            }
        }
    }

    /**
     * Each clear helper nulls its field and empties its row text, so the row hint shows again.
     */
    private void clearPlaceInfo() {
        orderPlaceInfo = null;
        setDataString(MakeOrderItems.MakeOrderItemsType.PlaceInfo, "");
    }

    private void clearCarInfo() {
        orderCarInfo = null;
        setDataString(MakeOrderItems.MakeOrderItemsType.CarInfo, "");
    }

    /**
     * Resets both the date and the frame, the pair the pay check reads.
     */
    private void clearTimeInfo() {
        orderDateString = null;
        orderTimeFrame = -1;
        setDataString(MakeOrderItems.MakeOrderItemsType.TimeInfo, "");
    }

    private void clearCommentInfo() {
        orderComment = null;
        setDataString(MakeOrderItems.MakeOrderItemsType.CommentInfo, "");
    }

    /**
     * Holds the clean-type row's views, including the add-wash-in container and its switch.
     */
    static class TopViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout root;
        public TextView title;
        public TextView description;
        public ImageView img;
        public RelativeLayout addWashInRoot;
        public SwitchCompat addWashInSwitch;

        public TopViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.motr_root);
            title = (TextView) itemView.findViewById(R.id.motr_title);
            description = (TextView) itemView.findViewById(R.id.motr_description);
            img = (ImageView) itemView.findViewById(R.id.motr_img);
            addWashInRoot = (RelativeLayout) itemView.findViewById(R.id.motr_addWashIn);
            addWashInSwitch = (SwitchCompat) itemView.findViewById(R.id.motr_addWashIn_switch);
        }
    }

    /**
     * Holds the single TextView used by every plain row.
     */
    static class NormalViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;

        public NormalViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.monr_text);
        }
    }

    /**
     * The row text is the date, two spaces and the text StringUtils gives for the frame number.
     */
    @Override
    public void onTimeInfoClicked(String date, int timeFrame) {
        orderDateString = date;
        orderTimeFrame = timeFrame;

        //set time info
        setDataString(MakeOrderItems.MakeOrderItemsType.TimeInfo, orderDateString + "  " + StringUtils.timeFrameDetailsForInteger(orderTimeFrame));
    }

    // ----------------- helper method ------------------------- //
    private void setDataString(MakeOrderItems.MakeOrderItemsType type, String value) {
        // Marks whether any row of the given type was found, so the list is only refreshed when
        // something changed.
        boolean valueSet = false;

        // The copy holds the same item objects, so setting text on a match also changes the item
        // in mData. Only the first item of the type is updated. Clearing mData and adding the copy
        // back keeps the same order. If no row has the type, nothing changes and no refresh is
        // sent.
        List<MakeOrderItems> newData = new ArrayList<>(mData);
        for(MakeOrderItems item : newData) {
            if (item.getType() == type) {
                item.setItemText(value);
                valueSet = true;
                break;
            }
        }

        if( valueSet ) {
            this.mData.clear();
            this.mData.addAll(newData);
            adapter.notifyDataSetChanged();
        }
    }
}
