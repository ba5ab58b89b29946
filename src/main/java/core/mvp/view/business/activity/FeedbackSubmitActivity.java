/*
 * Collects an email address and a message for the feedback category chosen on the previous screen
 * and sends them as one GET request. FeedbackSubmitActivity only hosts FeedbackSubmitFragment; the
 * fragment binds its views, prefills the email from device accounts, then attaches text watchers
 * that enable the submit button only when both fields hold text. Submitting builds the URL from
 * the app version, the category title, the email and the message, queues the request, and at once
 * finishes with result code 10 so FeedbackActivity closes as well. The outcome is shown only as a
 * toast.
 */
package core.mvp.view.business.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.vshare.market.R;

import core.global.HttpClient;
import core.global.Logger;
import core.mvp.base.ThreadUtils;
import core.mvp.view.base.SinglePageFragmentActivity;
import core.mvp.view.business.clean.TitlebarFragment;
import core.url.ApiUrls;
import core.util.NetworkUtils;
import core.view.titlebar.TitlebarViewCommon;

import java.util.regex.Pattern;

public class FeedbackSubmitActivity extends SinglePageFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_layout);
        // The fragment manager restores the fragment after recreation, so a new one is added only
        // when none is found.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment == null) {
            fragment = new FeedbackSubmitFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public static class FeedbackSubmitFragment extends TitlebarFragment {

        /**
         * Must match the extra key FeedbackActivity uses when it starts this screen.
         */
        private static String titleContentKey = "titlecontent";

        private EditText emailEdit;
        private EditText feedbackEdit;
        private TextView submitButton;
        private TextView skipView;

        private String title;
        /**
         * Simple class name, used as the tag of the lifecycle debug logs.
         */
        protected String tag = getClass().getSimpleName();

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Logger.debug(tag, tag + "->onCreateView()");
            return inflater.inflate(R.layout.feedback_submit, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            Logger.debug(tag, tag + "->onViewCreated()");

            bindViews(view);
            // Prefill runs before setupListeners attaches the watchers, so filling the email
            // leaves the submit button alone; it stays disabled until the message is typed.
            prefillEmail(emailEdit);
            getTitlebar().setTitle(R.string.feedback_submit);
            getTitlebar().initBackButton();
            getTitlebar().initMenuButton();
            setBackClickFinish();
            setupListeners();
        }

        private void bindViews(View view) {
            emailEdit = (EditText) view.findViewById(R.id.feedback_submit_mail_edt);
            feedbackEdit = (EditText) view.findViewById(R.id.feedback_submit_feedback_edt);
            submitButton = (TextView) view.findViewById(R.id.feedback_submit_btn);
            skipView = (TextView) view.findViewById(R.id.feedback_submit_skip);
            setTitlebar((TitlebarViewCommon) view.findViewById(R.id.titlebar_view));
        }

        private void setupListeners() {
            // Category title from the launching intent; null if the extra is missing, and passed
            // unchanged into the feedback URL.
            title = getActivity().getIntent().getStringExtra(titleContentKey);
            skipView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            skipView.getPaint().setAntiAlias(true);
            // Starts disabled; only the two watchers below turn it on.
            submitButton.setEnabled(false);

            skipView.setOnClickListener(forumClickListener);
            submitButton.setOnClickListener(submitClickListener);

            feedbackEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0 && !emailEdit.getText().toString().trim().equals("")) {
                        submitButton.setBackgroundResource(R.drawable.action_buttom_onclick);
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.submit_btn_unenable);
                        submitButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            emailEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0 && !feedbackEdit.getText().toString().trim().equals("")) {

                        submitButton.setBackgroundResource(R.drawable.action_buttom_onclick);
                        submitButton.setEnabled(true);
                    } else {
                        submitButton.setBackgroundResource(R.drawable.submit_btn_unenable);
                        submitButton.setEnabled(false);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        /**
         * Created with the fragment instance; it opens WebViewActivity with the about_forums
         * string resource.
         */
        private View.OnClickListener forumClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebViewActivity.start(getActivity(),
                        getString(R.string.about_forums), null);
            }
        };

        private View.OnClickListener submitClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = emailEdit.getText().toString().trim();
                String message = feedbackEdit.getText().toString().trim();

                // The application context is kept because the toasts below can run after
                // finishWithResult has ended the activity.
                final Context context = getActivity().getApplicationContext();
                String version = NetworkUtils.getVersionName(context);

                String url = ApiUrls.getFeedbackUrl(version, title, email, message);
                HttpClient.Callback callback = new HttpClient.Callback() {

                    @Override
                    public void onSuccess(String result) {
                        // The callback thread is chosen by HttpClient; posting through ThreadUtils
                        // puts the Toast on the UI thread either way.
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.feedback_dialog_toast_suc
                                        , Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onFailure(String error) {
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, R.string.feedback_dialog_toast_fail
                                        , Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                };
                // NoCache makes each submission reach the network even for a URL already
                // requested; the message text also serves as the request tag.
                HttpClient.getInstance().newGetRequest()
                        .setUrl(url)
                        .setTag(message)
                        .setCacheMode(HttpClient.CacheMode.NoCache)
                        .setCallback(callback)
                        .execute();
                // Runs right after execute returns, without waiting for the response.
                finishWithResult();
            }
        };

        private void finishWithResult() {
            // Result code 10 is what FeedbackListFragment checks, together with request code 1, to
            // close the category list.
            getActivity().setResult(10);
            getActivity().finish();
        }

        private void prefillEmail(EditText emailEdit) {
            final Pattern pattern = Patterns.EMAIL_ADDRESS;
            // Each account name that matches the email pattern overwrites the field, so the last
            // match in the returned order wins; with no match the field keeps its text.
            Account[] accounts = AccountManager.get(getContext()).getAccounts();
            for (Account account : accounts) {
                if (pattern.matcher(account.name).matches()) {
                    emailEdit.setText(account.name);
                }
            }
        }
    }
}
