package core.mvp.view.business.activity;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.StubServer;

/** A topic opens with the apps the store lists in it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TopicActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void showsTheTopicsApps() throws Exception {
        JSONObject catalog = Screens.catalog();
        JSONObject topic = catalog.getJSONArray("topics").getJSONObject(0);
        List<String> members = new ArrayList<>();
        for (int i = 0; i < topic.getJSONArray("items").length(); i++) members.add(topic.getJSONArray("items").getString(i));
        List<String> titles = new ArrayList<>();
        JSONArray apps = catalog.getJSONArray("apps");
        for (int i = 0; i < apps.length(); i++) {
            if (members.contains(apps.getJSONObject(i).getString("appid"))) titles.add(apps.getJSONObject(i).getString("title"));
        }

        Bundle extras = new Bundle();
        extras.putString("extra_topicid", topic.getString("id"));
        extras.putString("extra_title", topic.getString("title"));
        Intent intent = new Intent().putExtras(extras);
        TopicActivity activity = Robolectric.buildActivity(TopicActivity.class, intent).setup().get();

        assertNotNull("no app of the topic shown", Screens.waitForText(activity, titles));
    }
}
