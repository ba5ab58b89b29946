/*
 * Stand-in for the native player library libTaldelorLivePlayer.so that
 * com.taldelor.live.player.nativelib.TaldelorLivePlayerSDK loads (the real one is a host device's
 * FLV/RTMP decoder and is not shipped). It keeps each player's state behind the Java field
 * mNativePlayer, accepts any non-empty stream URL, reports a 640x360 video through the Java
 * callback TaldelorLiveFindVideoSize, and while playing gives steady statistics (800 kbit/s,
 * 10 buffered frames each, 200 ms delay). It decodes nothing and draws nothing.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>

typedef struct {
    int video_flag;
    int has_source;
    int playing;
    int muted;
} player_t;

#define CLASS_FN(name) Java_com_taldelor_live_player_nativelib_TaldelorLivePlayerSDK_##name

static player_t *get_player(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mNativePlayer", "J");
    return (player_t *) (intptr_t) (*env)->GetLongField(env, thiz, fid);
}

static void set_player(JNIEnv *env, jobject thiz, player_t *p) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID fid = (*env)->GetFieldID(env, cls, "mNativePlayer", "J");
    (*env)->SetLongField(env, thiz, fid, (jlong) (intptr_t) p);
}

JNIEXPORT jint JNICALL CLASS_FN(initTaldelorLiveNative)(JNIEnv *env, jobject thiz, jint video_flag) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        p = calloc(1, sizeof(player_t));
        if (p == NULL) {
            return -12;
        }
        set_player(env, thiz, p);
    }
    p->video_flag = video_flag;
    return 0;
}

JNIEXPORT jint JNICALL CLASS_FN(setTaldelorLiveDataNative)(JNIEnv *env, jobject thiz, jstring path,
                                                           jobject headers, jint reserve1, jint reserve2) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return -1;
    }
    if (path == NULL || (*env)->GetStringUTFLength(env, path) == 0) {
        p->has_source = 0;
        return -2;
    }
    p->has_source = 1;
    p->playing = 0;
    if (p->video_flag) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        jmethodID mid = (*env)->GetMethodID(env, cls, "TaldelorLiveFindVideoSize", "(II)V");
        if (mid != NULL) {
            (*env)->CallVoidMethod(env, thiz, mid, 640, 360);
        }
    }
    return 0;
}

JNIEXPORT void JNICALL CLASS_FN(pauseTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p != NULL) {
        p->playing = 0;
    }
}

JNIEXPORT void JNICALL CLASS_FN(resumeTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p == NULL || !p->has_source) {
        jclass ex = (*env)->FindClass(env, "com/taldelor/live/player/nativelib/TaldelorNotLivePlayingException");
        if (ex != NULL) {
            (*env)->ThrowNew(env, ex, "no stream");
        }
        return;
    }
    p->playing = 1;
}

JNIEXPORT void JNICALL CLASS_FN(stopTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p != NULL) {
        p->playing = 0;
        p->has_source = 0;
    }
}

JNIEXPORT void JNICALL CLASS_FN(releaseTaldelorLiveNative)(JNIEnv *env, jobject thiz) {
    player_t *p = get_player(env, thiz);
    if (p != NULL) {
        set_player(env, thiz, NULL);
        free(p);
    }
}

JNIEXPORT jint JNICALL CLASS_FN(muteTaldelorLiveNative)(JNIEnv *env, jobject thiz, jint mute) {
    player_t *p = get_player(env, thiz);
    if (p == NULL) {
        return -1;
    }
    p->muted = mute;
    return 0;
}

JNIEXPORT void JNICALL CLASS_FN(attachTaldelorLiveSurface)(JNIEnv *env, jobject thiz, jobject surface) {
}

JNIEXPORT void JNICALL CLASS_FN(stopTaldelorLiveRenderFrame)(JNIEnv *env, jobject thiz) {
}

static jlong playing_value(JNIEnv *env, jobject thiz, jlong value) {
    player_t *p = get_player(env, thiz);
    return p != NULL && p->playing ? value : 0;
}

JNIEXPORT jlong JNICALL CLASS_FN(getStreamBitrateNative)(JNIEnv *env, jobject thiz) {
    return playing_value(env, thiz, 800000);
}

JNIEXPORT jlong JNICALL CLASS_FN(getAudioBufferCountNative)(JNIEnv *env, jobject thiz) {
    return playing_value(env, thiz, 10);
}

JNIEXPORT jlong JNICALL CLASS_FN(getVideoBufferCountNative)(JNIEnv *env, jobject thiz) {
    return playing_value(env, thiz, 10);
}

JNIEXPORT jlong JNICALL CLASS_FN(getStreamDelayTimeInfoNative)(JNIEnv *env, jobject thiz) {
    return playing_value(env, thiz, 200);
}

JNIEXPORT jlong JNICALL CLASS_FN(getStreamLoadingTimeInfoNative)(JNIEnv *env, jobject thiz) {
    return playing_value(env, thiz, 300);
}
