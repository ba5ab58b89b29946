/*
 * Full-screen loading dialog for a live show. It shows the show's nickname and title, loads the
 * avatar into a centre image and into a background image that a BlurringView blurs, and spins two
 * ring views while open. onCreate reads the show from newInstance's arguments. onActivityCreated
 * then looks up the views, sets up the blur, binds the show and starts the animation, and
 * bindLiveShow can be called later to switch to another show. The animator is built once and
 * cancelled in onDestroy. The dialog can't be cancelled, and back is passed to the activity.
 */
package com.taldelor.vshow.fragment;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.util.NicknameFormatter;
import com.taldelor.vshow.entity.LiveShow;

/**
 * Dialog showing the blurred avatar of a live show with a rotating loading animation.
 * Use the {@link LiveLoadingDialogFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class LiveLoadingDialogFragment extends DialogFragment {

    /**
     * Bundle key under which newInstance stores the show and onCreate reads it back.
     */
    private static final String ARG_LIVE_SHOW = "param1";

    private LiveShow liveShow;
    private ValueAnimator rotateAnimator;

    private ImageView textureImage;
    private TextView nicknameText;
    private TextView titleText;
    private ImageView backgroundImage;
    private BlurringView blurringView;
    private View loadingRingOne;
    private View loadingRingTwo;


    public LiveLoadingDialogFragment () {
        // Required empty public constructor
    }

    public static LiveLoadingDialogFragment newInstance (LiveShow liveShow) {
        LiveLoadingDialogFragment fragment = new LiveLoadingDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_LIVE_SHOW, liveShow);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null show is ignored and the current one kept. Before onActivityCreated has found the
     * views, the show is only stored; onActivityCreated later binds the stored field.
     */
    public void bindLiveShow(LiveShow liveShow) {
        if (liveShow != null) {
            this.liveShow = liveShow;

            if (nicknameText != null) {
                nicknameText.setText(NicknameFormatter.format(liveShow.nickname, liveShow.vshowId));
            }

            if (titleText != null) {
                titleText.setText(liveShow.liveName);
            }

            loadAvatar();
        }
    }

    public void loadAvatar() {
        // Skipped until onActivityCreated has found the views. The same avatar URL goes to the
        // sharp centre image and to the background that gets blurred.
        if (backgroundImage != null) {
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(liveShow.avatar, textureImage);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(liveShow.avatar, backgroundImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // The BlurringView draws a blurred copy of backgroundImage, so it must redraw
                    // once the bitmap arrives; otherwise it keeps the blur of the empty view.
                    blurringView.invalidate();
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            liveShow = getArguments().getParcelable(ARG_LIVE_SHOW);
        }
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        android.view.View view = getView();
        if (view != null) {
            textureImage = (ImageView) view.findViewById(ResourceIds.Id2.image_view_center);
            backgroundImage = (ImageView) view.findViewById(ResourceIds.Id2.image_view);
            nicknameText = (TextView) view.findViewById(ResourceIds.Id2.nickname);
            titleText = (TextView) view.findViewById(ResourceIds.Id2.title);
            blurringView = (BlurringView) view.findViewById(ResourceIds.Id2.blurring_view);

            // Radius 5 and a fully transparent overlay colour (0x0), so the blur is not tinted;
            // the source is the background image.
            blurringView.setBlurRadius(5);
            blurringView.setOverlayColor(0x0);
            blurringView.setBlurredView(backgroundImage);


            loadingRingOne = view.findViewById(ResourceIds.Id2.loading_1);
            loadingRingTwo = view.findViewById(ResourceIds.Id2.loading_2);

            // Binds the show read in onCreate, or the one set earlier through bindLiveShow, now
            // that the views exist.
            bindLiveShow(liveShow);
            startLoadingAnimation();
        }
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(ResourceIds.Layout.ll_fragment_blurry, container, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed () {
                // Back is forwarded to the activity instead of closing only the dialog. Cancel and
                // outside-touch are disabled, so nothing else dismisses it from the user side.
                getActivity().onBackPressed();
            }
        };
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    private void startLoadingAnimation() {
        // The null check means repeated calls never start a second animator.
        if (rotateAnimator == null) {
            // Animates 0 to 100 linearly over 2 s and repeats forever.
            rotateAnimator = ValueAnimator.ofFloat(0,100);
            rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
            rotateAnimator.setDuration(2 * 1000);
            rotateAnimator.setInterpolator(new LinearInterpolator());
            rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate (ValueAnimator animation) {
                    // Maps 0..100 to drawable levels 0..10000, the range over which a
                    // RotateDrawable turns between its start and end angles. For example, 25 gives
                    // 2500, a quarter of the turn. Both ring backgrounds must be RotateDrawables
                    // for the casts below.
                    int level = (int)((((float)animation.getAnimatedValue()) / 100f) * 10000f);

                    RotateDrawable rotate = (RotateDrawable) loadingRingOne.getBackground();
                    // setLevel returns true only when the new level changes the drawable, and only
                    // then is it invalidated.
                    if (rotate.setLevel(level)) {
                        rotate.invalidateSelf();
                    }

                    rotate = (RotateDrawable) loadingRingTwo.getBackground();
                    if (rotate.setLevel(level)) {
                        rotate.invalidateSelf();
                    }
                }
            });
            rotateAnimator.start();
        }
    }

    private void stopLoadingAnimation() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            // Cleared so that a later startLoadingAnimation would build a fresh animator.
            rotateAnimator = null;
        }
    }

    @Override
    public void onDestroy () {
        super.onDestroy();

        // The animator repeats infinitely, so it is cancelled here to stop it updating the ring
        // views after destruction.
        stopLoadingAnimation();
    }

}
