/*
 * End-of-broadcast summary for a viewer: it reads the LiveShow passed as the "live_show" extra,
 * fetches the show's visit, coin and like totals and the host's profile, and fills the views as
 * each answer arrives. The host's avatar image is drawn both as the small avatar and as a blurred
 * full-screen cover. Follow and share taps only prompt for the full app, and on destroy a record
 * update is sent based on the hidden private checkbox.
 */
package com.taldelor.vshow;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.taldelor.vshow.manager.UserDetailCache;
import com.taldelor.vshow.entity.LiveShow;
import com.taldelor.vshow.entity.LiveStatistic;
import com.taldelor.vshow.entity.UserDetail;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.view.DownloadDialog;
import com.taldelor.vshow.view.ManuallyToggleButton;
import com.taldelor.vshow.web.ObjectResponseHandler;
import com.taldelor.vshow.web.impl.GetLiveStatisticReq;
import com.taldelor.vshow.web.impl.UpdateRecordReq;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class LiveStopActivity extends CommonActivity {
    private LiveShow liveShow;
    private TextView peopleNumView;
    private TextView coinsNumView;
    private TextView likesNumView;
    private ManuallyToggleButton followButton;
    private TextView nicknameView;
    private ImageView coverImageView;
    private BlurringView blurringView;
    private ImageView avatarView;
    private CheckBox privateCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ll_activity_live_stop);

        // Required: later steps dereference liveShow, so a launch without this extra fails.
        liveShow = getIntent().getParcelableExtra("live_show");

        peopleNumView = (TextView) findViewById(R.id.people_num);
        coinsNumView = (TextView) findViewById(R.id.coins_num);
        likesNumView = (TextView) findViewById(R.id.likes_num);
        followButton = (ManuallyToggleButton) findViewById(R.id.btn_follow);
        followButton.setChecked(false);

        nicknameView = (TextView) findViewById(R.id.nickname);

        coverImageView = (ImageView) findViewById(R.id.image_view);
        blurringView = (BlurringView) findViewById(R.id.blurring_view);
        // Radius 15 over black with alpha 0x99, about 60 percent opaque, dims the cover behind the
        // text.
        blurringView.setBlurRadius(15);
        blurringView.setOverlayColor(0x99000000);
        blurringView.setBlurredView(coverImageView);

        avatarView = (ImageView) findViewById(R.id.avatar);
        privateCheckBox = (CheckBox) findViewById(R.id.private_checkbox);

        loadStatistics();

        // The private checkbox is hidden, so the user cannot change the value onDestroy reads;
        // follow is visible but only leads to the download prompt.
        privateCheckBox.setVisibility(View.GONE);
        followButton.setVisibility(View.VISIBLE);

        UserDetailCache.getInstance().getUserDetail(liveShow.userId, new UserDetailCache.UserDetailCallback() {
            @Override
            public void onSuccess(UserDetail userDetail) {
                // The async callbacks here skip UI work once the activity is destroyed, since
                // answers can arrive after the screen closes.
                if (!isDestroyed()) {
                    String nickname = NicknameFormatter.format(userDetail.nickname, userDetail.vshowId);
                    showUserInfo(nickname, userDetail.avatar);
                }
            }

            // Profile failures are ignored; the nickname and images stay as the layout left them.
            @Override
            public void onError(int errcode, String message) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked maps to 0 and unchecked to 1; the request runs with a null handler, so its
        // result is never observed.
        UpdateRecordReq req = new UpdateRecordReq(liveShow.liveId, privateCheckBox.isChecked() ? 0 : 1);
        req.execute(null);
    }

    private void showUserInfo(String nickname, String headImagePath) {
        nicknameView.setText(nickname);
        ImageLoader.getInstance().loadImage(headImagePath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // One bitmap serves both views; invalidating the BlurringView makes it redraw the
                // blur from the new cover.
                coverImageView.setImageBitmap(loadedImage);
                avatarView.setImageBitmap(loadedImage);
                blurringView.invalidate();
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
    }

    private void loadStatistics() {
        new GetLiveStatisticReq(liveShow.liveId).execute(new ObjectResponseHandler<LiveStatistic>() {
            @Override
            public void onResult(LiveStatistic statistics) {
                if (!isDestroyed()) {
                    peopleNumView.setText(String.valueOf(statistics.totalVisit));
                    coinsNumView.setText(String.valueOf(statistics.totalVmoney));
                    likesNumView.setText(String.valueOf(statistics.totalLike));
                }
            }

            @Override
            public void onFailure(int errcode, String message) {
            }
        });
    }

    public void closeClick(View view) {
        finish();
    }

    public void startShare(View view) {
        // Share and follow both route to the same download prompt.
        DownloadDialog.launchOrPrompt(this);
    }

    public void toggleFollow(View view) {
        DownloadDialog.launchOrPrompt(this);
    }
}
