/*
 * Full-screen live-room dialog holding a two-page ViewPager. Page 0 is an empty Fragment; page 1
 * is a LiveRoomFragment built from the show, host and private flags that newInstance stores in the
 * arguments. onActivityCreated reads those arguments, attaches the adapter and opens on page 1,
 * and the adapter passes the dialog's listener to the room page each time it instantiates it. The
 * close button and the back key both call listener.onClose instead of dismissing, so the listener
 * decides when the dialog goes away.
 */
package com.taldelor.vshow.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldelor.vshow.ResourceIds;
import com.taldelor.vshow.entity.LiveShow;

public class LiveDialogFragment extends DismissableDialogFragment {

    /**
     * Callbacks to the dialog's host. The dialog itself calls only onClose; the whole listener is
     * handed on to the LiveRoomFragment page.
     */
    public interface LiveDialogListener {
        boolean canDismiss();
        void onVisibilityChanged(boolean loading);

        void onTabSelected(int pos);

        void onOpen();
        void onClose();

        void onRestore();

        /** Host only: the room's camera and flash buttons. */
        void switchCamera();

        boolean isFlashEnabled();

        void toggleFlash();

        void onShareClicked();

        void onFollowClicked();

        boolean isHost();
    }
    private LiveDialogListener listener;
    private LiveShow liveShow;
    private boolean isHost;
    private boolean isPrivate;


    /**
     * Keys match those written in newInstance. Without arguments, the fields keep their defaults:
     * a null show and false flags.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            isHost = args.getBoolean("is_host");
            liveShow = args.getParcelable("live_info");
            isPrivate = args.getBoolean("is_private");
        }
    }


    public static LiveDialogFragment newInstance (LiveShow show, boolean isHost, boolean isPrivate) {
        LiveDialogFragment fragment = new LiveDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_host", isHost);
        args.putParcelable("live_info", show);
        args.putBoolean("is_private", isPrivate);
        fragment .setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against the container but not attached; DialogFragment places the returned view
        // in its dialog.
        View view = inflater.inflate(ResourceIds.Layout.ll_fragment_live, container, false);
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog (Bundle savedInstanceState) {
        // Back is routed through closeDialog instead of dismissing. Together with
        // setCancelable(false), the dialog stays open until the listener acts.
        Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Translucent_NoTitleBar) {
            @Override
            public void onBackPressed () {
                closeDialog();
            }
        };
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View view = getView();
        if (view != null) {
            readArguments();
            // readArguments runs before the adapter is built, so getItem sees the show and flags
            // it passes to LiveRoomFragment.
            ViewPager pager = (ViewPager)view.findViewById(ResourceIds.Id2.content_pager);

            LivePagerAdapter adapter = new LivePagerAdapter(getChildFragmentManager());
            pager.setAdapter(adapter);
            // Opens on the room page without animation; the empty page 0 sits to its left.
            pager.setCurrentItem(1, false);


            view.findViewById(ResourceIds.Id2.close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v) {
                    if (listener != null)  {
                        listener.onClose();
                    }
                }
            });
        }
    }


    public void setListener(LiveDialogListener listener) {
        this.listener = listener;
    }

    protected void closeDialog () {
        if (listener != null) {
            listener.onClose();
        }
    }


    @Override
    public void onDestroy () {
        super.onDestroy();
    }

    /**
     * FragmentPagerAdapter keeps created pages in the child fragment manager and calls getItem
     * only when no fragment exists for a position. instantiateItem runs on every attach, so a
     * restored room page also receives the current listener.
     */
    class LivePagerAdapter extends FragmentPagerAdapter {
        LivePagerAdapter (FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem (int position) {
            Fragment fragment = null;
            // Positions other than 0 and 1 would return null; getCount keeps the pager within
            // 0..1.
            switch (position) {
                case 0:
                    fragment = new Fragment();
                break;
                case 1:
                    fragment = LiveRoomFragment.newInstance(liveShow, isHost, isPrivate);
                break;

            }
            return fragment;
        }

        @Override
        public Object instantiateItem (ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // Page 1 is always a LiveRoomFragment, so the cast holds. The room gets whatever
            // listener is set at that moment, possibly null.
            if (position == 1) {
                ((LiveRoomFragment)item).setLiveListener(listener);
            }

            return item;
        }

        @Override
        public int getCount () {
            return 2;
        }
    }
}
