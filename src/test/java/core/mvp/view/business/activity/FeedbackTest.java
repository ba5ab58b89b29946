package core.mvp.view.business.activity;

import static core.service.ServicesTestSupport.awaitRequest;
import static core.service.ServicesTestSupport.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.vshare.market.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StubServer;

/** Feedback: picking a subject, writing the message and sending it to the store. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Before
    public void clear() {
        StubServer.clearRecorded();
        network(true);
    }

    /** Taps the first subject of the feedback list and opens the screen it asks for. */
    private static FeedbackSubmitActivity pickFirstSubject() {
        FeedbackActivity list = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.feedback_listview);
        // position 0 is the list's header
        listView.getAdapter().getView(1, null, listView).performClick();
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(FeedbackSubmitActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<FeedbackSubmitActivity> submit = Robolectric.buildActivity(FeedbackSubmitActivity.class, next);
        return submit.setup().get();
    }

    @Test
    public void feedbackOnAPickedSubjectReachesTheStore() throws Exception {
        FeedbackSubmitActivity submit = pickFirstSubject();
        ((EditText) submit.findViewById(R.id.feedback_submit_mail_edt)).setText("me@example.com");
        ((EditText) submit.findViewById(R.id.feedback_submit_feedback_edt)).setText("Downloads stall at 99%");
        submit.findViewById(R.id.feedback_submit_btn).performClick();
        StubServer.Recorded sent = awaitRequest("/api/feedback/add");
        assertEquals("Downloads stall at 99%", sent.param("content"));
        assertEquals("me@example.com", sent.param("contact"));
        assertEquals(submit.getString(R.string.feedback_about_app), sent.param("subject"));
        assertTrue(submit.isFinishing());
        assertEquals(10, shadowOf(submit).getResultCode());
    }

    @Test
    public void anEmptyMessageCannotBeSent() {
        FeedbackSubmitActivity submit = pickFirstSubject();
        ((EditText) submit.findViewById(R.id.feedback_submit_mail_edt)).setText("me@example.com");
        EditText message = submit.findViewById(R.id.feedback_submit_feedback_edt);
        message.setText("x");
        assertTrue(submit.findViewById(R.id.feedback_submit_btn).isEnabled());
        message.setText("");
        assertFalse(submit.findViewById(R.id.feedback_submit_btn).isEnabled());
    }
}
