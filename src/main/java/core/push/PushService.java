/*
 * Turns a push message Bundle into a system notification. dispatchPush wraps the Bundle in an
 * intent and starts this IntentService; onHandleIntent then builds a PushBean on the service's
 * worker thread. handleNotify checks the user's PUSH_NOTIFICATION switch and posts a type-specific
 * method to the UI thread. Those methods load images with Glide and pass the bean and any bitmaps
 * to PushNotificationHelper, using null bitmaps when a load is skipped or fails. Each rejected
 * message is reported through SimpleStatReporter under event F4.
 */
package core.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import core.feature.stats.SimpleStatReporter;
import core.mvp.base.ThreadUtils;
import core.preference.VSPref;

/**
 * Push消息处理类,可通过dispatchPush来分发处理push消息
 */
public class PushService extends IntentService {
    private static final String TAG = PushService.class.getSimpleName();

    /**
     * setIntentRedelivery(true) makes the system restart the service with the same intent if the
     * process dies before onHandleIntent returns.
     */
    public PushService() {
        super("PushService");
        setIntentRedelivery(true);
    }

    /**
     * 将推送数据包装为Intent,交给{@link #onHandleIntent(Intent)}处理
     */
    public static void dispatchPush(Context context, Bundle data) {
        // Either missing argument stops the dispatch; only a stat event is sent, passing the
        // context even if it is null.
        if (context == null || data == null) {
            SimpleStatReporter.reportSimpleEventWithMsg(context, "F4", "context == null || bundle == null");
        } else {
            // An explicit intent naming this class, so only this service receives it.
            Intent i = new Intent(context, PushService.class);
            i.putExtras(data);
            // The action is only set here; onHandleIntent reads the extras and never checks the
            // action.
            i.setAction("intent.action.get_push");
            // startService returns at once, and the service's worker thread handles intents later,
            // one at a time.
            context.startService(i);
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExtras returns null when the intent carries no extras, so this check guards the
        // Bundle that fromBundle receives.
        if (intent == null || intent.getExtras() == null) {
            SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "F4", "intent == null || intent.getExtras() == null");
        } else {
            // fromBundle returns null for an empty Bundle or a conversion error, and handleNotify
            // reports that case.
            handleNotify(PushBean.fromBundle(intent.getExtras()));
        }
    }

    /**
     * 处理推送消息,根据推送类型{@link PushBean#type}触发不同的消息通知
     * @param bean data
     */
    private void handleNotify(final PushBean bean) {
        if (bean == null) {
            SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "F4", "notifyBean == null");
        } else {
            // PUSH_NOTIFICATION is declared as an Int switch with default 1, so getBoolean reads
            // its low four bits: an unset value gives 1 and true, while a user-off value 0x12
            // gives 2 and false.
            if (VSPref.getBoolean(getApplicationContext(), VSPref.PUSH_NOTIFICATION)) {
                final String type = bean.type;
                // type comes from the push's type key; a null or empty type is reported and
                // nothing is shown.
                if (TextUtils.isEmpty(type)) {
                    SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "F4", "TextUtils.isEmpty(type)");
                } else {
                    // Each known type posts its show method to the UI thread, because the Glide
                    // into calls used there must run on the main thread. onHandleIntent therefore
                    // returns before the notification is shown.
                    if ("app".equals(type)) {
                        // 应用通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showAppNotification(bean);
                            }
                        });
                    } else if ("topic".equals(type)) {
                        // 话题通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTopicNotification(bean);
                            }
                        });
                    } else if ("url".equals(type)) {
                        // 网页通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showUrlNotification(bean);
                            }
                        });
                    } else if ("video".equals(type)) {
                        // 视频通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showVideoNotification(bean);
                            }
                        });

                    } else if ("eva_multi".equals(type)) {
                        // 测评(多选)通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEvaMultiNotification(bean);
                            }
                        });
                    } else if ("eva_new".equals(type)) {
                        // 测评通知
                        ThreadUtils.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showEvaNewNotification(bean);
                            }
                        });
                    } else {
                        // 错误类型
                        SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "F4", "type error! type = " + type);
                    }
                }
            } else {
                SimpleStatReporter.reportSimpleEventWithMsg(getApplicationContext(), "F4", "user does not accept push");
            }
        }
    }

    /**
     * 【应用】推送通知
     *
     * @param bundle 解析数据集成的对象
     */
    private void showAppNotification(final PushBean bundle) {
        // Uses the picture as the large image and the icon as the small one, loading the picture
        // first and requesting the icon only after the picture arrives.
        if (bundle != null) {
            // Once the picture has loaded, the icon is tried next; an empty icon URL or a failed
            // icon load shows the notification with the picture alone.
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bigBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // The icon target captures bigBitmap from the outer callback, so both images
                    // reach the helper in one call.
                    SimpleTarget iconTarget = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap smallBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 展示通知
                            PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, bigBitmap, smallBitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, bigBitmap, null);
                        }
                    };
                    if (TextUtils.isEmpty(bundle.icon)) {
                        PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, bigBitmap, null);
                    } else {
                        // Glide.with on the application context ties the load to the application's
                        // lifecycle rather than to this service, which stops once its intents are
                        // handled.
                        Glide.with(getApplicationContext()).load(bundle.icon).asBitmap().into(iconTarget);
                    }
                }

                // A failed picture load falls back to the icon-only path, so the notification is
                // still shown.
                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    showAppNotificationSimple(bundle);
                }
            };
            // With no picture URL, the icon-only path is used directly.
            if (TextUtils.isEmpty(bundle.picture)) {
                showAppNotificationSimple(bundle);
            } else {
                Glide.with(getApplicationContext()).load(bundle.picture).asBitmap().into(target);
            }
        }
    }

    /**
     * Icon-only variant: passes null as the large bitmap, and the icon as the small one, or null
     * when its URL is empty or the load fails. Whichever way the load ends,
     * showAppGameNotification is called.
     */
    private void showAppNotificationSimple(final PushBean bundle) {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // 展示通知
                PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, null, bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // 展示通知
                PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, null, null);
            }
        };
        // An empty icon URL shows the notification with no bitmaps at all.
        if (TextUtils.isEmpty(bundle.icon)) {
            PushNotificationHelper.showAppGameNotification(getApplicationContext(), bundle, null, null);
        } else {
            Glide.with(getApplicationContext()).load(bundle.icon).asBitmap().into(target);
        }
    }


    /**
     * 【话题】推送通知
     *
     * @param bundle 解析数据集成的对象
     */
    private void showTopicNotification(final PushBean bundle) {
        // Same two-stage loading as showAppNotification, ending in
        // PushNotificationHelper.showTopicNotification with whichever of the picture and icon
        // loaded.
        if (bundle != null) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bigBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    SimpleTarget iconTarget = new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap smallBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                            // 展示通知
                            PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, bigBitmap, smallBitmap);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, bigBitmap, null);
                        }
                    };
                    if (TextUtils.isEmpty(bundle.icon)) {
                        PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, bigBitmap, null);
                    } else {
                        Glide.with(getApplicationContext()).load(bundle.icon).asBitmap().into(iconTarget);
                    }
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    showTopicNotificationSimple(bundle);
                }
            };
            // An empty picture URL and a failed picture load both go to
            // showTopicNotificationSimple, which loads only the icon.
            if (TextUtils.isEmpty(bundle.picture)) {
                showTopicNotificationSimple(bundle);
            } else {
                Glide.with(getApplicationContext()).load(bundle.picture).asBitmap().into(target);
            }
        }
    }

    /**
     * 【话题】推送通知
     *
     * @param bundle 解析数据集成的对象
     */
    private void showTopicNotificationSimple(final PushBean bundle) {
        SimpleTarget target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                // 展示通知
                PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, null, bitmap);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // 展示通知
                PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, null, null);
            }
        };
        // An empty icon URL shows the topic notification with no bitmaps.
        if (TextUtils.isEmpty(bundle.icon)) {
            PushNotificationHelper.showTopicNotification(getApplicationContext(), bundle, null, null);
        } else {
            Glide.with(getApplicationContext()).load(bundle.icon).asBitmap().into(target);
        }
    }


    /**
     * 【网页】推送通知
     *
     * @param bundle 解析数据集成的对象
     */
    private void showUrlNotification(PushBean bundle) {
        // No images are loaded; title, description and objid, which fromBundle takes from the
        // value key, go straight to showWebNotification.
        if (bundle != null) {
            // 展示通知
            PushNotificationHelper.showWebNotification(getApplicationContext(), bundle.title, bundle.description, bundle.objid);
        }
    }

    /**
     * 【视频】推送通知
     *
     * @param bundle 解析数据集成的对象
     */
    private void showVideoNotification(final PushBean bundle) {
        // Video, eva_multi and eva_new notifications load only the picture, as the large image,
        // and pass null when its URL is empty or the load fails; the icon field is not read on
        // these paths.
        if (bundle != null) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bigBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // 展示通知
                    PushNotificationHelper.showEventVideoNotification(getApplicationContext(), bundle, bigBitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // 展示通知
                    PushNotificationHelper.showEventVideoNotification(getApplicationContext(), bundle, null);
                }
            };
            if (TextUtils.isEmpty(bundle.picture)) {
                // 展示通知
                PushNotificationHelper.showEventVideoNotification(getApplicationContext(), bundle, null);
            } else {
                Glide.with(getApplicationContext()).load(bundle.picture).asBitmap().into(target);
            }
        }
    }

    /**
     * 【测评】推送通知
     */
    private void showEvaMultiNotification(final PushBean bundle) {
        // Same single-image pattern as showVideoNotification, ending in
        // showEventEvaluateNotification.
        if (bundle != null) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bigBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // 展示通知
                    PushNotificationHelper.showEventEvaluateNotification(getApplicationContext(), bundle, bigBitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // 展示通知
                    PushNotificationHelper.showEventEvaluateNotification(getApplicationContext(), bundle, null);
                }
            };
            if (TextUtils.isEmpty(bundle.picture)) {
                // 展示通知
                PushNotificationHelper.showEventEvaluateNotification(getApplicationContext(), bundle, null);
            } else {
                Glide.with(getApplicationContext()).load(bundle.picture).asBitmap().into(target);
            }
        }
    }

    /**
     * 【Evaluate-H5】推送通知
     */
    private void showEvaNewNotification(final PushBean bundle) {
        // Same single-image pattern, ending in showEventEvaluateH5Notification.
        if (bundle != null) {
            SimpleTarget target = new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bigBitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                    // 展示通知
                    PushNotificationHelper.showEventEvaluateH5Notification(getApplicationContext(), bundle, bigBitmap);
                }

                @Override
                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                    // 展示通知
                    PushNotificationHelper.showEventEvaluateH5Notification(getApplicationContext(), bundle, null);
                }
            };
            if (TextUtils.isEmpty(bundle.picture)) {
                // 展示通知
                PushNotificationHelper.showEventEvaluateH5Notification(getApplicationContext(), bundle, null);
            } else {
                Glide.with(getApplicationContext()).load(bundle.picture).asBitmap().into(target);
            }
        }
    }
}
