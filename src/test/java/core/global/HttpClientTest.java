package core.global;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    private static String[] get(String url) throws InterruptedException {
        final String[] result = new String[2];
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().newGetRequest().url(url).cacheMode(HttpClient.CacheMode.NoCache)
                .callback(new HttpClient.Callback() {
                    @Override
                    public void onSuccess(String body) {
                        result[0] = body;
                        done.countDown();
                    }

                    @Override
                    public void onFailure(String error) {
                        result[1] = error;
                        done.countDown();
                    }
                }).execute();
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void getsOverHttpsWithTheAppsParametersAndReportsHttpErrors() throws Exception {
        String[] ok = get("https://api.catalog.example/api/rank/list/?group=app");
        assertTrue(ok[0], ok[0].contains("\"data\""));
        String[] missing = get("http://api.store.example/api/app/new/?appid=no.such.app");
        assertTrue(missing[1], missing[1].startsWith("code: 404"));
    }
}
