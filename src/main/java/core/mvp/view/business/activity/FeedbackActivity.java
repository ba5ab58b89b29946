/*
 * Shows a list of six feedback categories and hands the chosen one to FeedbackSubmitActivity. The
 * activity only hosts FeedbackListFragment in R.id.container; the fragment binds the list and
 * title bar, fills FeedbackItemAdapter from three parallel resource arrays, and starts the submit
 * screen for a result. When the submit screen ends with result code 10, the fragment closes this
 * activity too, so a finished submission returns past the category list.
 */
package core.mvp.view.business.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.vshare.market.R;

import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.view.titlebar.TitlebarViewCommon;
import core.viewV2.FeedBackItem;

public class FeedbackActivity extends SinglePageFragmentActivity {

    public static void start(Context context) {
        Intent i = new Intent(context, FeedbackActivity.class);
        if (i != null) {
            // NEW_TASK permits calling start from a non-activity context such as the application
            // context.
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(i);
    }

    private Fragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        // After a configuration change the fragment manager restores the fragment by itself;
        // looking it up first keeps a second copy from being added on top.
        fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new FeedbackListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class FeedbackListFragment extends TitlebarFragment {

        private ListView listView;
        private FeedbackItemAdapter adapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.feedback, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // bindViews must run first: it registers the title bar through setTitlebar before
            // getTitlebar is used and sets listView before setupList.
            bindViews(view);
            getTitlebar().setTitle(R.string.drawer_feedback);
            getTitlebar().initBackButton();
            getTitlebar().initMenuButton();
            setupList();
            setBackClickFinish();
        }

        private void bindViews(View view) {
            listView = (ListView) view.findViewById(R.id.feedback_listview);
            setTitlebar((TitlebarViewCommon) view.findViewById(R.id.titlebar_view));
        }

        @SuppressLint("InflateParams")
        private void setupList() {
            // The three arrays are parallel, index i of each giving the icon, title and
            // explanation of row i. getCount uses titles.length, so every array needs at least
            // that many entries or getView throws ArrayIndexOutOfBoundsException.
            int[] pics = {
                    R.drawable.about_some_apps,
                    R.drawable.about_the_design,
                    R.drawable.bug_issue,
                    R.drawable.slow_speed,
                    R.drawable.suggestion,
                    R.drawable.others
            };
            int[] titles = {
                    R.string.feedback_about_app,
                    R.string.feedback_about_design,
                    R.string.feedback_bug_issue,
                    R.string.feedback_slow_speed,
                    R.string.feedback_suggestion,
                    R.string.feedback_others
            };
            int[] descripts = {
                    R.string.feedback_about_app_explain,
                    R.string.feedback_about_design_explain,
                    R.string.feedback_bug_issue_explain,
                    R.string.feedback_slow_speed_explain,
                    R.string.feedback_suggestion_explain,
                    R.string.feedback_suggestion_explain
            };

            adapter = new FeedbackItemAdapter(pics, titles, descripts);
            View header = LayoutInflater.from(getContext()).inflate(
                    R.layout.feedback_list_header, null);
            // The header is added before setAdapter, which older ListView versions require. The
            // ListView offsets for the header, so getView still receives positions 0 to 5.
            listView.addHeaderView(header);
            listView.setAdapter(adapter);
        }

        @Override
        public void onActivityResult(int reqCode, int resultCode, Intent data) {
            // Request code 1 comes from the row click below and result code 10 from
            // FeedbackSubmitFragment.finishWithResult; any other result only goes to super.
            if (reqCode == 1 && resultCode == 10) {
                getActivity().finish();
            }
            super.onActivityResult(reqCode, resultCode, data);
        }

        private class FeedbackItemAdapter extends BaseAdapter {

            int[] icons;
            int[] titles;
            int[] descriptions;

            public FeedbackItemAdapter(int[] icons, int[] titles, int[] descriptions) {
                this.icons = icons;
                this.titles = titles;
                this.descriptions = descriptions;
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public Object getItem(int position) {
                // Nothing looks rows up by item or id; each row view carries its own click
                // listener, so these return fixed values.
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FeedBackItem view;
                // A recycled row is reused as it is; the ListView hands back only rows this
                // adapter made, so the cast holds.
                if (convertView == null) {
                    view = new FeedBackItem(getContext());
                } else {
                    view = (FeedBackItem) convertView;
                }

                view.leftImage.setImageResource(icons[position]);
                view.titleView.setText(titles[position]);
                view.explainView.setText(descriptions[position]);
                view.rightImage.setImageResource(R.drawable.feedback_image);
                view.setBackgroundColor(Color.WHITE);

                final FeedBackItem clickedItem = view;
                // The listener is replaced on every bind, so a recycled row captures its current
                // view. The title sent is read from the view at click time, trimmed, under the key
                // FeedbackSubmitFragment reads.
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Intent i = new Intent(getContext(), FeedbackSubmitActivity.class);
                        i.putExtra("titlecontent", clickedItem.titleView.getText().toString().trim());
                        // Called on the fragment, not the activity, so the result comes back to
                        // this fragment's onActivityResult.
                        startActivityForResult(i, 1);
                    }
                });
                return view;
            }

        }

    }

}
