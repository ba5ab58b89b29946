/*
 * Hosts a swipe-to-refresh RecyclerView screen and exposes its loading, error, empty and
 * bottom-bar views to a presenter through Contracts.View2. Configuration flows from Builder into
 * the fragment arguments, is read back in onCreate and is written again in onSaveInstanceState.
 * The lifecycle order matters: onViewCreated finds the views, then fetches the presenter from the
 * host activity by id and attaches to it. onActivityCreated then installs a LoadMoreScrollListener
 * over that presenter. onDestroyView detaches and drops everything view-bound, and onDestroy
 * releases the header animator and the EventBus registration.
 */
package core.mvp.view.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vshare.market.R;

import core.feature.stats.EventReporter;
import core.global.EventBus;
import core.global.Logger;
import core.mvp.base.Contracts;
import core.mvp.base.Refreshable;
import core.mvp.viewhelper.StateRecyclerView;
import com.pnikosis.materialishprogress.ProgressWheel;

public class BaseRecyclerFragment extends BaseFragment implements
        View.OnClickListener, Refreshable, Contracts.View2 {

	/**
	 * PresenterProvider provide relative Presenter
	 */
	private Contracts.Presenter presenter = null;

	/**
	 * LoadMore listener for recyclerView
	 */
	private LoadMoreScrollListener loadMoreListener;

	// ID used to obtain the presenter from the hosting activity
	private int id;
	// 下拉刷新的拉动距离
	private int dragDist;
	// 是否支持下拉刷新
	private boolean enableRefresh;
	// 动态设置headerView的上拉下拉效果
	private boolean enableHeaderAnim;
	/**
	 * Created only when the header-animation flag is set, so every use is guarded by a null check.
	 */
	private HeaderAnimation headerAnimator = null;

	protected StateRecyclerView recyclerView;

	private SwipeRefreshLayout refreshLayout;
	private ProgressWheel loadingWheel;
	/**
	 * Bound in initViews and nulled in onDestroyView, so the show and hide methods must not run
	 * between onDestroyView and the next initViews.
	 */
	private View errorView, bottomView, bottomButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister call at the end of onDestroy.
		EventBus.getInstance().register(this);

		Bundle arguments = getArguments();
		// Arguments take priority, so saved state is read only when the fragment has no arguments,
		// for example one built without Builder. Missing keys yield 0 or false.
		Bundle bundle = arguments != null ? arguments : savedInstanceState;
		if (bundle != null) {
			id = bundle.getInt("ID");
			dragDist = bundle.getInt("TAG_DRAG_DIST");
			enableRefresh = bundle
					.getBoolean("TAG_ENABLE_REFRESH");
			enableHeaderAnim = bundle
					.getBoolean("TAG_ENABLE_HEADER_ANIM");
		}

		if (enableHeaderAnim) {
			headerAnimator = new HeaderAnimator(getActivity());
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		Logger.debug(TAG, TAG + "->onCreateView()" + " id: " + id);

		return inflater.inflate(R.layout.recycler_fragment, container, false);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putInt("ID", id);// Request based fragment ID
		outState.putInt("TAG_DRAG_DIST", dragDist);
		outState.putBoolean("TAG_ENABLE_REFRESH", enableRefresh);
		outState.putBoolean("TAG_ENABLE_HEADER_ANIM",
				enableHeaderAnim);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		initViews(view);
		// Runs after initViews and before onActivityCreated, so the presenter exists by the time
		// the load-more listener is built.
		bindPresenter();
	}

	private void bindPresenter() {
		FragmentActivity context = getActivity();
		if (context instanceof ActivityPresenterProvider) {
			presenter = (Contracts.Presenter) ((ActivityPresenterProvider) context)
					.getPresenter(id);
			presenter.attachView(this);
		}
		// A host activity that does not implement ActivityPresenterProvider ends here. A null from
		// getPresenter(id) has already failed at attachView.
		if (presenter == null) throw new NullPointerException(
				"mPresenter must not be null!");
	}

	@SuppressLint("NewApi")
	protected void initViews(View view) {
		refreshLayout = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_refresh_layout);
		recyclerView = (StateRecyclerView) view
				.findViewById(R.id.common_layout_recycleview);
		recyclerView.setItemAnimator(null);
		loadingWheel = (ProgressWheel) view.findViewById(R.id.loadingProgressBar);
		errorView = view.findViewById(R.id.common_layout_error);
		bottomView = view.findViewById(R.id.bottomView);
		bottomButton = bottomView.findViewById(R.id.bottom_button);
		bottomButton.setOnClickListener(this);

		// Applies the saved flag; setRefreshable calls made before the view existed had no layout
		// to act on.
		setRefreshable(enableRefresh);

		int color1 = getResources().getColor(R.color.progress_wheel_color_1);
		int color2 = getResources().getColor(R.color.progress_wheel_color_2);
		int color3 = getResources().getColor(R.color.progress_wheel_color_3);
		int color4 = getResources().getColor(R.color.progress_wheel_color_4);
		refreshLayout.setColorSchemeColors(color1, color2, color3, color4);
		// dragDist is taken as dp and converted to pixels, e.g. the Builder default 100 at density
		// 2.0 gives a 200 px end target.
		refreshLayout.setProgressViewEndTarget(false,
				(int) (dragDist * getActivity().getResources().getDisplayMetrics().density));

		initRefreshListener();
		
		// Looked up in the activity's layout, not in this fragment's view, so it is null unless
		// the host has a view with that id.
		final View headerView = getActivity().findViewById(R.id.header);
		if (headerAnimator != null) {
			headerAnimator.setHeaderView(headerView);
			headerAnimator.attachRecyclerView(recyclerView);
		}
	}

	private void initRefreshListener() {
		refreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							// Passes 0 to the presenter. The NullPointerException is swallowed so
							// a refresh after the presenter is gone does nothing.
							getPresenter().requestLoad(0);
						} catch (NullPointerException ignored) {
						}
					}
				});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getPresenter() here relies on bindPresenter having already run in onViewCreated.
		initLoadMoreListener();
		if (headerAnimator != null) {
			headerAnimator.init();
		}
	}

	private void initLoadMoreListener() {
		loadMoreListener = new LoadMoreScrollListener<Contracts.Presenter>(
				getPresenter());
		recyclerView.addOnScrollListener(loadMoreListener);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// The listener is removed and the presenter detached before the fields are nulled. The
		// recycler view reference itself is kept.
		recyclerView.removeOnScrollListener(loadMoreListener);

		if (presenter != null) {
			presenter.detachView();
		}

		refreshLayout.setOnRefreshListener(null);
		
		presenter = null;
		loadMoreListener = null;

		refreshLayout = null;
		loadingWheel = null;
		errorView = null;
		bottomView = null;
		bottomButton = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (headerAnimator != null) {
			headerAnimator.cancel();
			headerAnimator.release();
			headerAnimator = null;
		}

		// Undoes the registration from onCreate.
		EventBus.getInstance().unregister(this);
	}

	@Override
	public Context getActivityContext() {
		return getActivity();
	}

	@Override
	public Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	@Override
	public RecyclerView getRecyclerView() {
		return recyclerView;
	}

	protected View getErrorView() {
		return errorView;
	}

	@Override
	public void showLoading() {
		errorView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideLoading() {
		errorView.setVisibility(View.GONE);
	}

	@Override
	public void showEmpty() {
		loadingWheel.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideEmpty() {
		loadingWheel.setVisibility(View.GONE);
	}

	@Override
	public void showError() {
		refreshLayout.setRefreshing(true);		
	}
	
	@Override
	public void hideError() {
		refreshLayout.setRefreshing(false);
	}

	@Override
	public void showLoadMore() {
		bottomView.setVisibility(View.GONE);
		// Hides the bottom bar and makes it unclickable. setLayoutType shows it again.
		bottomView.setClickable(false);
	}
	
	@Override
	public void hideLoadMore() {
	}

	@Override
	public void showContent() {
	}

	@Override
	public void setLayoutType(int layoutType) {
		// 设置底部框可见
		bottomView.setVisibility(View.VISIBLE);
		bottomView.setClickable(true);
		// 设置底部按钮tag
		bottomButton.setTag(layoutType);
	}

	@Override
	public void setRefreshable(boolean enable) {
		// Calls before the view exists, or after onDestroyView, have no effect. The enableRefresh
		// field is not changed, so a recreated view goes back to the argument value.
		if (refreshLayout != null) {
			refreshLayout.setEnabled(enable);
		}
	}

	public void setDragDist(int dist) {
		// Used only when initViews runs. onCreate reads the arguments value again on recreation,
		// which overrides this setter.
		dragDist = dist;
	}

	public <T extends Contracts.Presenter> T getPresenter() {
		// Unchecked cast: a wrong type argument fails with ClassCastException at the caller, not
		// here.
		return (T) presenter;
	}

	@Override
	public void refresh() {
		if (headerAnimator != null) {
			headerAnimator.reset();
		}
	}

	public void setBottomView(View bottomView) {
		// initViews reassigns this field from the inflated layout, so a value set earlier is
		// replaced.
		this.bottomView = bottomView;
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bottom_button:
            // The event code is sent with no extra data before the load is requested.
            EventReporter.sendEvent(getContext(),
                    "A000D11", null);
            onBottomClick(v);
            break;

        default:
            break;
        }
	}
	
	private void onBottomClick(View v) {
		try {
			// Unboxing a missing tag throws NullPointerException, which is caught, so a click
			// before setLayoutType does nothing. Type 0 then calls showError and any other type
			// calls showEmpty.
			int type = (Integer) v.getTag();
			getPresenter().requestLoad(type);

			if (type == 0) {
				showError();
			} else {
				showEmpty();
			}

		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * Fragment arguments Builder
	 * 
	 */
	public static class Builder {
		/*
		 * Instance variable
		 */

		private boolean enableRefresh = true;
		/**
		 * Defaults: refresh and header animation on, id 0, drag distance 100 dp.
		 */
		private boolean enableHeaderAnim = true;
		private int id = 0;
		// 滑动刷新的拉动距离
		private int dragDist = 100;

		public Builder() {
		}

		/*
		 * Set method
		 */

		public Builder setLayoutType(int id) {
			// Despite the setter's name, the value becomes the fragment's "ID" argument, which
			// selects the presenter.
			this.id = id;
			return this;
		}

		public Builder setColumnCount(int dragDist) {
			// The value becomes the "TAG_DRAG_DIST" argument, the refresh pull distance in dp.
			this.dragDist = dragDist;
			return this;
		}

		public Builder setLoadMoreEnabled(boolean enavle) {
			// The value becomes the "TAG_ENABLE_REFRESH" argument, which enables or disables
			// swipe-to-refresh.
			this.enableRefresh = enavle;
			return this;
		}

		public Builder setHeaderAnimEnabled(boolean enable) {
			this.enableHeaderAnim = enable;
			return this;
		}

		/**
		 * Apply all set options to a Bundle
		 * 
		 * @return a non-null bundle
		 */
		protected Bundle buildArguments() {
			// Keys must match those read in onCreate and written in onSaveInstanceState.
			Bundle bundle = new Bundle();

			// Recyclerview options
			bundle.putInt("ID", id);
			bundle.putInt("TAG_DRAG_DIST", dragDist);
			bundle.putBoolean("TAG_ENABLE_REFRESH",
					enableRefresh);
			bundle.putBoolean("TAG_ENABLE_HEADER_ANIM",
					enableHeaderAnim);

			return bundle;
		}

		/**
		 * 创建不带标题栏的Fragment
		 * 
		 * @return a non-null android's fragment object
		 */
		public Fragment build() {
			Fragment newFragment = new BaseRecyclerFragment();

			Bundle bundle = buildArguments();
			// buildArguments here always returns a new Bundle, so the arguments are always set.
			if (bundle != null) {
				newFragment.setArguments(bundle);
			}

			return newFragment;
		}
	}
}
