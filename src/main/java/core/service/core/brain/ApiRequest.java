package core.service.core.brain;

import core.global.HttpClient;
import core.mvp.base.ThreadUtils;
import core.url.ApiUrls;

public class ApiRequest {
    public interface ResultListener {
        public void onSuccess(String result);
        public void onFailure(String result);
    }

    public static void request(Object caller, final ResultListener listener) {
        final String url = ApiUrls.getUpgradeUrl();

        final HttpClient.Callback cb = new HttpClient.Callback() {
            @Override
            public void onSuccess(final String result) {
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onSuccess(result);
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String result) {
                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(listener != null) {
                            listener.onFailure(result);
                        }
                    }
                });
            }
        };

        HttpClient.getInstance().newGetRequest().url(url).callback(cb).execute();
    }
}
