/*
 * Loads paged list JSON through `HttpClient` into a `PageData` model. The Builder fixes the URL,
 * item class, GET or POST method, paging and caching, and the constructor appends a page
 * placeholder to the URL when paging is on. `load` dispatches on the load type to `reload`,
 * `loadIfIdle` or `loadMore`; each builds the page URL and calls `request`, which picks a cache
 * mode and starts the HTTP call. The callback parses the response off the UI thread, copies it
 * into the model on the UI thread, then notifies the listener. `init` must run before `load`, and
 * the `loading` flag and stored request let later loads skip or cancel work already in flight.
 */
package core.mvp.presenter2;

import android.text.TextUtils;

import core.data.base.VSListData;
import core.global.HttpClient;
import core.global.Logger;
import core.mvp.base.ThreadUtils;
import core.mvp.presenter.PageData;

import java.util.HashMap;

public class ListPresenter<DataType extends PageData> extends BasePresenter<DataType> {

    private final String tag = getClass().getSimpleName();

    /**
     * URL template; when paging is on it ends with a `page=%d` placeholder that `buildPageUrl`
     * fills in.
     */
    private StringBuffer url;
    private BodyProvider bodyProvider;
    private Class<?> itemClass;
    private VSListData.PostHandler postHandler;
    private HttpClient.RequestBuilder request;

    private boolean loading = false;
    /**
     * Reset to 1 by `reload` and `loadIfIdle`; set to the model's current page plus one by
     * `loadMore`.
     */
    private int page = 1;
    // 1 = GET, 2 = POST
    private int requestMethod = 1;
    private boolean paging;
    private boolean cacheEnabled;
    /**
     * `requestStartTime` first holds a start timestamp, and `onSuccess` overwrites it with the
     * elapsed milliseconds; the other two timing fields are reused the same way.
     */
    private long requestStartTime;
    private long parseStartTime;
    private long parseDuration;

    private ListPresenter(Builder builder) {
        // A missing URL or item class fails at build time rather than at the first load.
        if (builder.url == null || builder.itemClass == null) {
            throw new NullPointerException("builder.url == null || builder.clz == null");
        }

        this.paging = builder.paging;
        this.cacheEnabled = builder.cacheEnabled;
        this.itemClass = builder.itemClass;
        this.postHandler = builder.postHandler;
        this.requestMethod = builder.requestMethod;
        this.bodyProvider = builder.bodyProvider;
        this.page = builder.page;
        // `buildUrl` reads `this.paging`, so this line must follow the assignment of `paging`
        // above.
        this.url = buildUrl(builder.url);
    }

    // loadType: 0 = reload, 1 = load if idle, 3 = load more
    @Override
    public void load(final int loadType) {
        // Before `init` or after `release`, `load` returns silently.
        if (!isAttached()) return;

        if (model == null || context == null) {
            throw new NullPointerException("mModel == null || mContext == null");
        }

        Logger.log(tag, "loadType = " + loadType + ", mRequestMethod = " + requestMethod);

        // Any other load type, such as 2, does nothing.
        if (loadType == 0) {
            reload(loadType);
        } else if (1 == loadType) {
            loadIfIdle(loadType);
        } else if (3 == loadType) {
            // 加载更多
            loadMore(loadType);
        }
    }

    //重新加载，并停止之前的加载
    private void reload(int loadType) {
        page = 1;
        String url = buildPageUrl(page);
        // Cancelling first stops any in-flight response from landing after the reloaded first
        // page.
        if (loading) cancel();
        request(url, page, loadType);
    }

    //如果没有加载，则开始加载，不停止正在加载的请求
    private void loadIfIdle(int loadType) {
        page = 1;
        String url = buildPageUrl(page);
        if (!loading) request(url, page, loadType);
    }

    //加载更多
    private void loadMore(final int loadType) {
        // While a request is in flight, load-more is dropped without any callback.
        if (!loading) {
            if (!paging) {  //不允许分页，直接回调加载成功
                if (listener != null) listener.onLoadSuccess(loadType);
            } else {
                if (model.hasMoreToLoad()) {
                    // The next page comes from the model, not the local counter: if the model's
                    // current page is 2, page 3 is requested.
                    page = model.getCurrentPage() + 1;
                    request(buildPageUrl(page), page, loadType);
                } else if (listener != null) {
                    listener.onLoadError(loadType, "No more data need to load");
                }
            }
        }
    }

    @Override
    public void cancel() {
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    @Override
    public void release() {
        super.release();
        // `super.release` has already cleared the model, so callbacks still pending from the
        // cancelled request find a null model and do nothing.
        cancel();
        itemClass = null;
        url = null;
        bodyProvider = null;
        postHandler = null;
        listener = null;
    }

    /**
     * An empty URL is ignored. Otherwise the current request is cancelled and the template is
     * rebuilt using the current paging setting.
     */
    public void setUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            cancel();
            this.url = buildUrl(url);
        }
    }

    /**
     * if paging is allowed, append a "page=%d" placeholder
     */
    private StringBuffer buildUrl(String url) {
        // Example: "/list?cat=1" becomes "/list?cat=1&page=%d", and "/list" becomes
        // "/list?page=%d".
        StringBuffer sb = new StringBuffer(url);
        if (paging) {
            if (url.contains("?")) sb.append("&page=%d");
            else sb.append("?page=%d");
        }
        return sb;
    }

    private String buildPageUrl(int page) {
        String result;
        if (paging) {
            try {
                // `String.format` fills `%d` with the page. If the URL holds other `%` sequences
                // that make `format` throw, the literal placeholder is replaced instead.
                result = String.format(url.toString(), page);
            } catch (Exception e) {
                result = url.toString().replace("page=%d", "page=" + page);
            }
        } else {
            result = url.toString();
        }
        return result;
    }

    private void request(String url, int page, int loadType) {
        // No request is sent and `loading` stays unchanged when the URL is empty or the presenter
        // is detached.
        if (TextUtils.isEmpty(url) || !isAttached()) return;

        Logger.log(tag, "loadType = " + loadType + ", url = " + url);

        loading = true;
        // Both clocks start together; one measures the network time and the other network plus
        // parse time.
        requestStartTime = parseStartTime = System.currentTimeMillis();

        HttpClient.Callback callback = createCallback(loadType);
        HttpClient.CacheMode cacheMode = HttpClient.CacheMode.UseCache;
        // Only cache the 1st page
        if (page == 1 && cacheEnabled) {
            if (loadType == 0) {
                cacheMode = HttpClient.CacheMode.Refresh;
            } else if (loadType == 1) {
                cacheMode = HttpClient.CacheMode.UseCache;
            } else if (loadType == 3) {
                cacheMode = HttpClient.CacheMode.NoCache;
            }
        } else {
            cacheMode = HttpClient.CacheMode.NoCache;
        }

        // Only method values 1 and 2 send anything.
        if (requestMethod == 1) {
            Logger.log(tag, "mRequestMethod == REQUEST_METHOD_GET");
            // The request is stored so cancel can stop it.
            request = HttpClient.getInstance()
                    .newGetRequest()
                    .setUrl(url)
                    .setCallback(callback)
                    .setCacheMode(cacheMode)
                    .execute();
        } else if (requestMethod == 2) {
            Logger.log(tag, "mRequestMethod == REQUEST_METHOD_POST");
            // With no body provider the POST is sent with null form params.
            HashMap<String, String> body = null;
            if (bodyProvider != null) {
                body = bodyProvider.getBody();
                Logger.log(tag, "body = " + body);
            }
            request = HttpClient.getInstance()
                    .newPostRequest()
                    .setUrl(url)
                    .setFormParams(body)
                    .setCallback(callback)
                    .setCacheMode(cacheMode)
                    .execute();
        }
    }

    private HttpClient.Callback createCallback(final int loadType) {
        return new HttpClient.Callback() {
            @Override
            public void onSuccess(final String response) {
                // `requestStartTime` now becomes the network duration, and `parseDuration` is
                // stamped as the start of parsing.
                requestStartTime = System.currentTimeMillis() - requestStartTime;
                parseDuration = System.currentTimeMillis();
                // `loading` is cleared before parsing starts, so a new load may begin while this
                // response is still being parsed.
                loading = false;

                final Runnable parseAndUiRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The model is read once. If it has been released (null), parsing is
                        // skipped and the listener is never called.
                        final PageData pageModel = model;
                        if (pageModel != null) {
                            final VSListData data = parseData(response);
                            Logger.log(tag, "onSuccess->runOnWorkThread->json success");
                            ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pageModel.copy(data);
                                    if (listener != null) {
                                        //计算HTTP请求的时间和json解析的时间
                                        pageModel.setRequestDuration(requestStartTime);
                                        // `parseStartTime` becomes the time from request start to
                                        // now, and `parseDuration` the time from response arrival
                                        // to now.
                                        parseStartTime = System.currentTimeMillis() - parseStartTime;
                                        pageModel.setRequestParseDuration(parseStartTime);
                                        parseDuration = System.currentTimeMillis() - parseDuration;
                                        pageModel.setParseDuration(parseDuration);
                                        listener.onLoadSuccess(loadType);
                                    }
                                }
                            });
                        }
                    }
                };

                ThreadUtils.getInstance().runOnBackground(new Runnable() {
                    @Override
                    public void run() {
                        final PageData pageModel = model;
                        if (pageModel != null) {
                            // On a reload, the model is cleared on the UI thread and the listener
                            // is told the old rows changed; only then is parsing scheduled in the
                            // background. Other load types parse right away on this background
                            // thread.
                            if (loadType == 0) {
                                ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count is taken before `initData` so the change
                                        // notice covers all rows that existed before clearing.
                                        int count = pageModel.getListItemCount();
                                        pageModel.initData();
                                        if (listener != null)
                                            listener.onItemRangeChanged(0, count);
                                        ThreadUtils.getInstance().runOnBackground(parseAndUiRunnable);
                                    }
                                });
                            } else {
                                parseAndUiRunnable.run();
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(final String msg) {
                Logger.log(tag, "onFailure->msg = " + msg + ", requestUseTime = " + (System.currentTimeMillis() - requestStartTime));
                loading = false;
                notifyFailure(loadType, msg);
            }
        };
    }

    private void notifyFailure(final int loadType, final String msg) {
        // Errors reach the listener on the UI thread, and the listener is re-checked there because
        // `release` may null it in between.
        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onLoadError(loadType, msg);
            }
        });
    }

    private VSListData<?> parseData(String jsonValue) {
        // Returns null when detached or when there is no response body.
        if (!isAttached() || jsonValue == null) return null;
        Class<?> cls = itemClass;
        // Each response gets a fresh `VSListData` configured with the item class and post handler.
        // It then parses, binds download info through the context, and runs `onJsonParsed`, in
        // that order.
        VSListData data = new VSListData.Builder().setItemClass(cls).setPostHandler(postHandler).build();
        data.parse(jsonValue);
        data.bindDownloadInfo(context);
        data.onJsonParsed();
        return data;
    }

    /**
     * Collects the configuration for one `ListPresenter`; `build` fails if `setUrl` or
     * `setItemClass` was not called.
     */
    public static class Builder {
        private int requestMethod;
        private String url;
        private boolean paging;
        private boolean cacheEnabled;
        private Class<?> itemClass;
        private VSListData.PostHandler postHandler;
        private BodyProvider bodyProvider;
        private int page = 1;

        /**
         * Defaults are GET, paging on, caching on and page 1.
         */
        public Builder() {
            requestMethod = 1;
            url = null;
            paging = true;
            cacheEnabled = true;
        }

        public ListPresenter<?> build() {
            return new ListPresenter<>(this);
        }

        /**
         * 1 selects GET and 2 selects POST.
         */
        public Builder setRequestMethod(int requestMethod) {
            this.requestMethod = requestMethod;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setPaging(boolean paging) {
            this.paging = paging;
            return this;
        }

        public Builder setCacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        public Builder setPostHandler(VSListData.PostHandler postHandler) {
            this.postHandler = postHandler;
            return this;
        }

        public Builder setItemClass(Class<?> cls) {
            this.itemClass = cls;
            return this;
        }

        public Builder setPage(int page) {
            this.page = page;
            return this;
        }

        /**
         * A later `setRequestMethod` call overrides the POST chosen here, and passing null leaves
         * the current method unchanged.
         */
        public Builder setBodyProvider(BodyProvider bodyProvider) {
            this.bodyProvider = bodyProvider;
            // A body is sent as a POST form.
            if (bodyProvider != null) {
                this.requestMethod = 2;
            }
            return this;
        }
    }

    /**
     * `getBody` is called on every POST request, so the body reflects state at request time.
     */
    public interface BodyProvider {
        HashMap<String, String> getBody();
    }

}
