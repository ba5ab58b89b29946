/*
 * Extends the recycler fragment with a title bar whose text, background color and search/download
 * buttons are set through fragment arguments. Its onCreate and onSaveInstanceState handle the
 * extra keys after the base class handles its own. initViews, called from the base onViewCreated,
 * first binds the base views and then configures the title bar and its click handlers.
 * TitlebarBuilder adds these keys to the base Builder's bundle.
 */
package core.mvp.view.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vshare.market.R;

import core.mvp.viewhelper.ActivityDispatcher;
import core.view.titlebar.TitlebarViewCommon;

public class TitlebarRecyclerFragment extends BaseRecyclerFragment {

	/**
	 * Titlebar view
	 */
	private TitlebarViewCommon titlebar;

	/*
	 * titlebar fragment showDownload select
	 */

	private String title;
	private boolean showDownload;
	private boolean showSearch;
	private int titleColor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The base class reads its keys first. This class then reads its own keys from the same
		// source, with arguments preferred over saved state.
		super.onCreate(savedInstanceState);

		Bundle arguments = getArguments();
		Bundle bundle = arguments != null ? arguments : savedInstanceState;
		if (bundle != null) {
			showDownload = bundle.getBoolean("TAG_SHOW_DOWNLOAD_BUTTON");
			showSearch = bundle.getBoolean("TAG_SHOW_SEARCH_BUTTON");
			titleColor = bundle.getInt("TAG_TITLE_COLOR");
			title = bundle.getString("TAG_TITLE");
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.titlebar_recycler_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("TAG_TITLE", title);
		outState.putBoolean("TAG_SHOW_DOWNLOAD_BUTTON", showDownload);
		outState.putBoolean("TAG_SHOW_SEARCH_BUTTON", showSearch);
		outState.putInt("TAG_TITLE_COLOR", titleColor);
	}

	@Override
	@SuppressLint("NewApi")
	protected void initViews(View view) {
		super.initViews(view);

		// The titlebar layout must also contain every view the base initViews looks up, or that
		// call fails first.
		titlebar = (TitlebarViewCommon) view.findViewById(R.id.titlebar_view);
		titlebar.setTitle(title);
		titlebar.setBackgroundColor(titleColor);
		if (!showDownload) {// 不展示下载图标
			titlebar.hideDownloadButton();
		}
		if (!showSearch) {
			titlebar.hideRightImage();
		}

		initBackButton();
		initSearchButton();
		initDownloadButton();
	}

	private void initBackButton() {
		// Back closes the whole host activity, not just this fragment.
		titlebar.backButton
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
	}

	public void initSearchButton() {
		// 监听查询
		titlebar.rightImage
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Dispatches action 201 using the activity as context, with no extra data.
						ActivityDispatcher.dispatchAction(
								201,
								getActivityContext(), null, null);
					}
				});
	}

	public void initDownloadButton() {
		titlebar.downloadButton
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ActivityDispatcher.dispatchAction(
								203,
								getActivityContext(), null, null);
					}
				});
	}

	//******************************TitlebarBuilder*************

	/**
	 * Title bar Builder
	 *
	 */
	public static class TitlebarBuilder extends BaseRecyclerFragment.Builder {
		/*
		 * Instance variable
		 */
		private String title = "";
		private boolean showSearch = true;
		private boolean showDownload = true;
		/**
		 * Defaults: empty title, both buttons shown, color -1. Without arguments the fragment
		 * falls back to 0 and false instead.
		 */
		private int titleColor = -1;

		/**
		 * Apply all set options to a Bundle
		 * 
		 * @return a non-null bundle
		 */
		@Override
		protected Bundle buildArguments() {
			// Starts from the base bundle so the base keys and these keys travel together in one
			// arguments bundle.
			Bundle bundle = super.buildArguments();
			bundle.putString("TAG_TITLE", title);
			bundle.putBoolean("TAG_SHOW_DOWNLOAD_BUTTON", showDownload);
			bundle.putBoolean("TAG_SHOW_SEARCH_BUTTON", showSearch);
			bundle.putInt("TAG_TITLE_COLOR", titleColor);
			return bundle;
		}

		/*
		 * Set method
		 */

		public TitlebarBuilder setTitle(String title) {
			this.title = title;
			return this;
		}

		public TitlebarBuilder setShowSearch(boolean show) {
			this.showSearch = show;
			return this;
		}

		public TitlebarBuilder setShowDownload(boolean showDownload) {
			this.showDownload = showDownload;
			return this;
		}

		public TitlebarBuilder setTitleColor(int color) {
			this.titleColor = color;
			return this;
		}

		/**
		 * Inherited setters return Builder, so chain these title setters first. build() still
		 * dispatches to this override through a Builder reference.
		 */
		@Override
		public Fragment build() {
			Bundle bundle = buildArguments();
			Fragment newFragment = new TitlebarRecyclerFragment();
			newFragment.setArguments(bundle);

			return newFragment;
		}
	}
}
