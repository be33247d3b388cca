/*
 * Shows the current user's profile as a list under a parallax avatar header, and sends row taps to
 * nickname editing, wallet top-up, or the car and place editors. Rows come from ProfileItems into
 * mData, which the adapter reads, and setDataString changes one row's hint in place and then
 * refreshes the list. Tapping the avatar starts an image pick, then a square crop, then shows the
 * cropped file and uploads it on a background thread. On finish the activity returns RESULT_OK
 * with two flags saying whether the car or place editors were opened.
 */
package com.calmerex.android.ui.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.poliveira.parallaxrecyclerview.ParallaxRecyclerAdapter;
import com.soundcloud.android.crop.Crop;
import com.calmerex.android.data.module.User;
import com.calmerex.android.push.PushHelper;
import com.calmerex.android.support.PolygonImageView;
import com.calmerex.android.ui.BaseActivity;
import com.calmerex.android.ui.chooseEdit.CECarsActivity;
import com.calmerex.android.ui.chooseEdit.CEPlacesActivity;
import com.calmerex.android.ui.pay.PayAccountActivity;
import com.calmerex.android.utils.DensityUtils;
import com.calmerex.android.utils.ImageDisplayOptionUtils;
import com.calmerex.android.utils.PicFileUtils;
import com.calmerex.android.utils.SimpleDialogUtils;
import com.xichexia.android.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProfileActivity extends BaseActivity
{
    private List<ProfileItems> mData;
    private ParallaxRecyclerAdapter<ProfileItems> adapter;
    private PolygonImageView avatar;
    /**
     * Set to true as soon as the editor is opened, whether or not anything is changed there, and
     * reported to the caller in finish.
     */
    private boolean isCarEdited = false;
    private boolean isPlaceEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView profileList = (RecyclerView) findViewById(R.id.profile_list);
        profileList.setLayoutManager(new LinearLayoutManager(this));

        User currentUser = getCurrentUser();
        // currentUser is dereferenced with no null check, so this screen relies on a logged-in
        // user.
        mData = ProfileItems.getProfileItems(this, currentUser.getNickName(), currentUser.getMoneyString());
        adapter = new ParallaxRecyclerAdapter<>(mData);
        View header = LayoutInflater.from(this).inflate(R.layout.profile_header, profileList, false);
        avatar = (PolygonImageView) header.findViewById(R.id.profile_header_avatar);
        // A radius of 10dp is converted to pixels for the device's screen density.
        avatar.setCornerRadius(DensityUtils.convertDpToPixel(10.0F, this));
        // With no avatar file, the header keeps whatever image the layout supplies.
        if (currentUser.getAvatarFile() != null) {
            getImageLoader().displayImage(currentUser.getAvatarFile().getUrl(), avatar, ImageDisplayOptionUtils.getUserDisplayOptions());
        }
        avatar.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The picker's result comes back through onActivityResult as Crop.REQUEST_PICK,
                // which then starts the crop.
                Crop.pickImage(ProfileActivity.this);
            }
        });
        adapter.setParallaxHeader(header, profileList);

        adapter.implementRecyclerAdapterMethods(new ParallaxRecyclerAdapter.RecyclerAdapterMethods()
        {
            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
            {
                // The listener captures this row's item, so a tap dispatches on the type of the
                // row that was bound.
                final ProfileItems profileItem = mData.get(position);
                // 左边图标
                ((ViewHolder) viewHolder).mainText.setCompoundDrawablesWithIntrinsicBounds(profileItem.getItemDrawable(), 0, 0, 0);
                // 主要内容
                ((ViewHolder) viewHolder).mainText.setText(profileItem.getItemText());
                // 次要内容
                ((ViewHolder) viewHolder).secondaryText.setHint(profileItem.getItemHint());
                // 点击事件处理
                ((ViewHolder) viewHolder).root.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        handleItemClicks(profileItem.getType());
                    }
                });
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
            {
                return new ViewHolder(getLayoutInflater().inflate(R.layout.profile_row, viewGroup, false));
            }

            @Override
            public int getItemCount()
            {
                return mData.size();
            }

            @Override
            public int getItemViewType(int position)
            {
                // Every row uses the single profile_row layout, so one view type is enough.
                return 0;
            }
        });
        adapter.setData(mData);
        profileList.setAdapter(adapter);
    }

    private void handleItemClicks(ProfileItems.ProfileItemsType type)
    {
        switch (type) {
            case PayMoney:
                Intent intent = new Intent(this, PayAccountActivity.class);
                // The request code 10976 is matched in onActivityResult to refresh the money row
                // after a top-up.
                startActivityForResult(intent, 10976);
                break;
            case NickName:
                // Only users whose type equals "user" may rename; every other type gets a toast
                // instead.
                if (getCurrentUser().getUserType().equals("user")) {
                    SimpleDialogUtils.showEditTextDialog(this, R.string.profile_change_nickname, 0, R.string.positive_btn_string,
                        R.string.profile_change_nickname_hint, new SimpleDialogUtils.GetContentListener()
                        {
                            @Override
                            public void onGetEditTextContent(String content)
                            {
                                User user = getCurrentUser();
                                // The save runs in the background and the broadcast and row update
                                // follow at once, so the screen shows the new nickname even if the
                                // save later fails.
                                user.setNickName(content);
                                user.saveInBackground();
                                sendLoginChangedBroadcast();
                                setDataString(ProfileItems.ProfileItemsType.NickName, content);
                            }
                        });
                } else {
                    Toast.makeText(this, getString(R.string.cannot_change_nickname), Toast.LENGTH_SHORT).show();
                }
                break;
            case MyCars:
                // Recorded before launch so finish can tell the caller to reload cars.
                isCarEdited = true;
                Intent carIntent = new Intent(this, CECarsActivity.class);
                carIntent.putExtra("choose_or_edit_mode", 1);
                startActivity(carIntent);
                break;
            case MyAddress:
                isPlaceEdited = true;
                Intent placeIntent = new Intent(this, CEPlacesActivity.class);
                placeIntent.putExtra("choose_or_edit_mode", 1);
                startActivity(placeIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consumed = true;
        if (item.getItemId() == R.id.action_logout) {
            // Logout clears the user, refreshes the push installation with null, notifies
            // listeners, then finishes, which still returns RESULT_OK with the edit flags.
            AVUser.logOut();
            PushHelper.refreshInstallation(null);
            sendLoginChangedBroadcast();
            finish();
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView mainText;
        public TextView secondaryText;
        public RelativeLayout root;
        public ViewHolder(View itemView)
        {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.pr_root);
            mainText = (TextView) itemView.findViewById(R.id.pr_main);
            secondaryText = (TextView) itemView.findViewById(R.id.pr_secondary);
        }
    }

    @Override
    public void finish()
    {
        // RESULT_OK is returned on every exit, including back and logout, so the caller decides
        // what to reload from the two flags alone.
        Intent returnIntent = new Intent();
        returnIntent.putExtra("passed_profile_car_edited", isCarEdited);
        returnIntent.putExtra("passed_profile_place_edited", isPlaceEdited);
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 从gallery获取图片进行剪裁
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            // The crop output always goes to the same cache file, so each new crop overwrites the
            // last one.
            Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped_image"));
            Crop.of(data.getData(), destination).asSquare().start(this);
        } else if (requestCode == Crop.REQUEST_CROP) {
            // Any crop result code is passed on, so handleCrop can show an error.
            handleCrop(resultCode, data);
        }
        // 钱包修改
        else if (requestCode == 10976 && resultCode == RESULT_OK) {
            // The money text is read again from the current user and formatted with the same
            // string resource ProfileItems uses.
            setDataString(ProfileItems.ProfileItemsType.PayMoney, getString(R.string.user_account_money_simple, getCurrentUser().getMoneyString()));
        }
    }

    /**
     * Takes the current user when constructed on the UI thread, then uploads off it.
     */
    class SaveAvatarTask extends AsyncTask<Void, Void, Void>
    {
        private String filePath;
        private User currentUser;

        public SaveAvatarTask(String filePath)
        {
            this.filePath = filePath;
            this.currentUser = getCurrentUser();
        }

        @Override
        protected Void doInBackground(Void... voids)
        {
            try {
                // AVFile.save blocks until the upload ends, which is why it runs in
                // doInBackground; only after it succeeds is the user's avatar field set and saved.
                // On failure the exception is only printed, while the header already shows the new
                // image.
                AVFile newAvatar = AVFile.withFile(PicFileUtils.getUserAvatarName(currentUser.getUsername()), new File(filePath));
                newAvatar.save();
                currentUser.setAvatarFile(newAvatar);
                currentUser.saveInBackground();
            } catch (AVException | IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void handleCrop(int resultCode, Intent result)
    {
        if (resultCode == RESULT_OK) {
            Uri uri = Crop.getOutput(result);
            // The image is shown and the new path is broadcast before the upload starts, so the UI
            // does not wait for the network.
            avatar.setImageURI(uri);
            sendLoginChangedBroadcast(uri.getPath());
            SaveAvatarTask saveAvatarTask = new SaveAvatarTask(uri.getPath());
            // THREAD_POOL_EXECUTOR runs the upload in parallel instead of queuing it behind other
            // AsyncTasks on the default serial executor.
            saveAvatarTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (resultCode == Crop.RESULT_ERROR) {
            // A cancelled crop matches neither branch and is ignored.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void setDataString(ProfileItems.ProfileItemsType type, String content)
    {
        // The copy holds the same item objects, so setItemHint below changes the item mData also
        // holds; clearing and refilling mData keeps the list instance the adapter reads. For
        // example, setDataString(NickName, "Sam") changes the first row's hint and redraws it.
        List<ProfileItems> data = new ArrayList<>(mData);
        boolean changed = false;
        for (ProfileItems item : data) {    // 在data数组中找到要修改profile的item，取代原来的item
            if (item.getType() == type) {
                item.setItemHint(content);
                changed = true;
                break;
            }
        }
        // If no row has the given type, the list is left as it was and is not refreshed.
        if (changed) {
            mData.clear();
            mData.addAll(data);
            adapter.notifyDataSetChanged();
        }
    }
}
