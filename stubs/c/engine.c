/*
 * Stand-in for the game's native engine, which is not part of this project. Each FTTJNI call is
 * answered with a plain value (or the one a test set through engine.NativeEngine.answer) and is
 * kept, one line per call, where engine.NativeEngine.told() reads it; step() is only counted.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_ANSWERS 64

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char *log_text;
static size_t log_len, log_cap;
static long steps;
static char *answer_names[MAX_ANSWERS], *answer_values[MAX_ANSWERS];
static int answer_count;

/* Copies src into dst of the given size, cut short if need be without splitting a character. */
static void fit(char *dst, size_t size, const char *src) {
    size_t n = strlen(src);
    if (n >= size) {
        n = size - 1;
        while (n > 0 && ((unsigned char) src[n] & 0xC0) == 0x80) n--;
    }
    memcpy(dst, src, n);
    dst[n] = 0;
}

/* Lines hold a call's name and arguments, strings among them at most 255 bytes, so they fit. */
static void told(const char *fmt, ...) {
    char line[4096];
    va_list ap;
    va_start(ap, fmt);
    int n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    if (n < 0) return;
    if (n > (int) sizeof line - 2) n = sizeof line - 2;
    line[n++] = '\n';
    pthread_mutex_lock(&lock);
    if (log_len + n + 1 > log_cap) {
        log_cap = (log_len + n + 1) * 2;
        log_text = realloc(log_text, log_cap);
    }
    memcpy(log_text + log_len, line, n);
    log_len += n;
    log_text[log_len] = 0;
    pthread_mutex_unlock(&lock);
}

static const char *answer(const char *name, const char *plain, char *buf, size_t size) {
    pthread_mutex_lock(&lock);
    const char *value = plain;
    for (int i = 0; i < answer_count; i++)
        if (strcmp(answer_names[i], name) == 0) value = answer_values[i];
    fit(buf, size, value);
    pthread_mutex_unlock(&lock);
    return buf;
}

static const char *str(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return "null";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    fit(buf, size, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return buf;
}

JNIEXPORT jstring JNICALL Java_engine_NativeEngine_told(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&lock);
    jstring text = (*env)->NewStringUTF(env, log_text ? log_text : "");
    pthread_mutex_unlock(&lock);
    return text;
}

JNIEXPORT jlong JNICALL Java_engine_NativeEngine_steps(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    long n = steps;
    pthread_mutex_unlock(&lock);
    return n;
}

JNIEXPORT void JNICALL Java_engine_NativeEngine_answer(JNIEnv *env, jclass cls, jstring name, jstring value) {
    (void) cls;
    char n[128], v[256];
    str(env, name, n, sizeof n);
    str(env, value, v, sizeof v);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < answer_count && strcmp(answer_names[i], n) != 0) i++;
    if (i == answer_count && answer_count < MAX_ANSWERS) answer_names[answer_count++] = strdup(n);
    if (i < answer_count) {
        free(answer_values[i]);
        answer_values[i] = strdup(v);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_engine_NativeEngine_reset(JNIEnv *env, jclass cls) {
    (void) env; (void) cls;
    pthread_mutex_lock(&lock);
    log_len = 0;
    if (log_text) log_text[0] = 0;
    steps = 0;
    for (int i = 0; i < answer_count; i++) {
        free(answer_names[i]);
        free(answer_values[i]);
        answer_names[i] = answer_values[i] = NULL;
    }
    answer_count = 0;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getJNIEnv(JNIEnv *env, jclass cls, jobject context) {
    (void) cls;
    told("getJNIEnv %s", context ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setupCallbacks(JNIEnv *env, jclass cls) {
    (void) cls;
    told("setupCallbacks");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setIsAmazon(JNIEnv *env, jclass cls) {
    (void) cls;
    told("setIsAmazon");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onCreate(JNIEnv *env, jclass cls) {
    (void) cls;
    told("onCreate");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onStart(JNIEnv *env, jclass cls) {
    (void) cls;
    told("onStart");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_getAssetManager(JNIEnv *env, jclass cls, jobject assetManager) {
    (void) cls;
    told("getAssetManager %s", assetManager ? "set" : "null");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setSaveFilesDir(JNIEnv *env, jclass cls, jstring path) {
    (void) cls;
    char path_[256];
    told("setSaveFilesDir %s", str(env, path, path_, sizeof path_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetScreenSize(JNIEnv *env, jclass cls, jfloat inches) {
    (void) cls;
    told("SetScreenSize %g", (double) inches);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_step(JNIEnv *env, jclass cls) {
    (void) cls;
    pthread_mutex_lock(&lock);
    steps++;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddTouch(JNIEnv *env, jclass cls, jfloat x, jfloat y, jint action, jint pointerId, jlong timeMicros) {
    (void) cls;
    told("AddTouch %g %g %d %d %lld", (double) x, (double) y, action, pointerId, (long long) timeMicros);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onSurfaceAcquired(JNIEnv *env, jclass cls, jobject surface, jobject activity, jboolean recreated) {
    (void) cls;
    told("onSurfaceAcquired %s %s %d", surface ? "set" : "null", activity ? "set" : "null", (int) recreated);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_onSurfaceLost(JNIEnv *env, jclass cls, jboolean destroyed) {
    (void) cls;
    told("onSurfaceLost %d", (int) destroyed);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appPaused(JNIEnv *env, jclass cls) {
    (void) cls;
    told("appPaused");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResumed(JNIEnv *env, jclass cls) {
    (void) cls;
    told("appResumed");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appBecomeActive(JNIEnv *env, jclass cls) {
    (void) cls;
    told("appBecomeActive");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appResignActive(JNIEnv *env, jclass cls) {
    (void) cls;
    told("appResignActive");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_appDestroyed(JNIEnv *env, jclass cls) {
    (void) cls;
    told("appDestroyed");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SetAppResumedTime(JNIEnv *env, jclass cls) {
    (void) cls;
    told("SetAppResumedTime");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_setReachability(JNIEnv *env, jclass cls, jboolean reachable) {
    (void) cls;
    told("setReachability %d", (int) reachable);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_backButtonPressed(JNIEnv *env, jclass cls) {
    (void) cls;
    told("backButtonPressed");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_areConnectedToGoogle(JNIEnv *env, jclass cls, jboolean connected) {
    (void) cls;
    told("areConnectedToGoogle %d", (int) connected);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_worldOriUpdated(JNIEnv *env, jclass cls, jfloat m0, jfloat m1, jfloat m2, jfloat m3, jfloat m4, jfloat m5, jfloat m6, jfloat m7, jfloat m8, jfloat azimuth, jfloat pitch, jfloat roll) {
    (void) cls;
    told("worldOriUpdated %g %g %g %g %g %g %g %g %g %g %g %g", (double) m0, (double) m1, (double) m2, (double) m3, (double) m4, (double) m5, (double) m6, (double) m7, (double) m8, (double) azimuth, (double) pitch, (double) roll);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NativeDialogButton(JNIEnv *env, jclass cls, jint button) {
    (void) cls;
    told("NativeDialogButton %d", button);
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetUserStringID(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetUserStringID");
    char a[256];
    return (*env)->NewStringUTF(env, answer("GetUserStringID", "", a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SafeModeExitSafeMode(JNIEnv *env, jclass cls) {
    (void) cls;
    told("SafeModeExitSafeMode");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AddRepeatAndTimeNotifications(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AddRepeatAndTimeNotifications");
}

JNIEXPORT jboolean JNICALL Java_com_lannotro_ftt_FTTJNI_GetShouldSendNotification(JNIEnv *env, jclass cls, jint type) {
    (void) cls;
    told("GetShouldSendNotification %d", type);
    char a[32];
    return (jboolean) atoi(answer("GetShouldSendNotification", "1", a, sizeof a));
}

JNIEXPORT jint JNICALL Java_com_lannotro_ftt_FTTJNI_GetNotificationsSeconds(JNIEnv *env, jclass cls, jint type, jint delaySeconds) {
    (void) cls;
    told("GetNotificationsSeconds %d %d", type, delaySeconds);
    char a[32], d[32];
    snprintf(d, sizeof d, "%d", delaySeconds);
    return (jint) atoi(answer("GetNotificationsSeconds", d, a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_NotificationCB(JNIEnv *env, jclass cls, jstring json) {
    (void) cls;
    char json_[256];
    told("NotificationCB %s", str(env, json, json_, sizeof json_));
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetServerTimeMillseconds(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetServerTimeMillseconds");
    char a[32];
    return (jlong) atoll(answer("GetServerTimeMillseconds", "0", a, sizeof a));
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetSessionID(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetSessionID");
    char a[256];
    return (*env)->NewStringUTF(env, answer("GetSessionID", "", a, sizeof a));
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceTracker(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetInstallSourceTracker");
    char a[256];
    return (*env)->NewStringUTF(env, answer("GetInstallSourceTracker", "", a, sizeof a));
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallSourceCampaign(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetInstallSourceCampaign");
    char a[256];
    return (*env)->NewStringUTF(env, answer("GetInstallSourceCampaign", "", a, sizeof a));
}

JNIEXPORT jlong JNICALL Java_com_lannotro_ftt_FTTJNI_GetInstallTimestamp(JNIEnv *env, jclass cls) {
    (void) cls;
    told("GetInstallTimestamp");
    char a[32];
    return (jlong) atoll(answer("GetInstallTimestamp", "0", a, sizeof a));
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserProgressCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsUserProgressCB");
    char a[32];
    return atof(answer("AnalyticsUserProgressCB", "0", a, sizeof a));
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserGroupCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsUserGroupCB");
    char a[32];
    return atof(answer("AnalyticsUserGroupCB", "0", a, sizeof a));
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserTypeCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsUserTypeCB");
    char a[32];
    return atof(answer("AnalyticsUserTypeCB", "0", a, sizeof a));
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserIDCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsUserIDCB");
    char a[32];
    return atof(answer("AnalyticsUserIDCB", "0", a, sizeof a));
}

JNIEXPORT jstring JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsUserUUIDCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsUserUUIDCB");
    char a[256];
    return (*env)->NewStringUTF(env, answer("AnalyticsUserUUIDCB", "", a, sizeof a));
}

JNIEXPORT jdouble JNICALL Java_com_lannotro_ftt_FTTJNI_AnalyticsProfileStateCB(JNIEnv *env, jclass cls) {
    (void) cls;
    told("AnalyticsProfileStateCB");
    char a[32];
    return atof(answer("AnalyticsProfileStateCB", "0", a, sizeof a));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnAdMobInitEvent(JNIEnv *env, jclass cls, jstring event) {
    (void) cls;
    char event_[256];
    told("OnAdMobInitEvent %s", str(env, event, event_, sizeof event_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_rewardUser(JNIEnv *env, jclass cls, jint amount, jint rewardType, jboolean completed, jstring network, jstring adSource, jstring currencyCode, jdouble value, jint precision) {
    (void) cls;
    char network_[256];
    char adSource_[256];
    char currencyCode_[256];
    told("rewardUser %d %d %d %s %s %s %g %d", amount, rewardType, (int) completed, str(env, network, network_, sizeof network_), str(env, adSource, adSource_, sizeof adSource_), str(env, currencyCode, currencyCode_, sizeof currencyCode_), value, precision);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_AdMobInterstitialPingback(JNIEnv *env, jclass cls, jstring adSource, jstring currencyCode, jdouble value, jint precision) {
    (void) cls;
    char adSource_[256];
    char currencyCode_[256];
    told("AdMobInterstitialPingback %s %s %g %d", str(env, adSource, adSource_, sizeof adSource_), str(env, currencyCode, currencyCode_, sizeof currencyCode_), value, precision);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SaveVideoStatus(JNIEnv *env, jclass cls, jint status) {
    (void) cls;
    told("SaveVideoStatus %d", status);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_SaveInterstitialStatus(JNIEnv *env, jclass cls, jboolean onScreen) {
    (void) cls;
    told("SaveInterstitialStatus %d", (int) onScreen);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_interstitialClosed(JNIEnv *env, jclass cls) {
    (void) cls;
    told("interstitialClosed");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoSucceeded(JNIEnv *env, jclass cls, jint provider, jint rewardType, jint network) {
    (void) cls;
    told("cacheRewardedVideoSucceeded %d %d %d", provider, rewardType, network);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_cacheRewardedVideoFailed(JNIEnv *env, jclass cls, jint provider, jint rewardType, jint errorCode, jint network) {
    (void) cls;
    told("cacheRewardedVideoFailed %d %d %d %d", provider, rewardType, errorCode, network);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoLoadStart(JNIEnv *env, jclass cls) {
    (void) cls;
    told("OnVideoLoadStart");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoLoadSuccess(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnVideoLoadSuccess %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoLoadFail(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnVideoLoadFail %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoAdPlay(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnVideoAdPlay %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoAdEnd(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnVideoAdEnd %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnVideoAdError(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnVideoAdError %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoLoadStart(JNIEnv *env, jclass cls) {
    (void) cls;
    told("OnNonRewardedVideoLoadStart");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoLoadSuccess(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnNonRewardedVideoLoadSuccess %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoLoadFail(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnNonRewardedVideoLoadFail %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoAdPlay(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnNonRewardedVideoAdPlay %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoAdEnd(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnNonRewardedVideoAdEnd %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnNonRewardedVideoAdError(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnNonRewardedVideoAdError %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialLoadStart(JNIEnv *env, jclass cls) {
    (void) cls;
    told("OnInterstitialLoadStart");
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialLoadSuccess(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnInterstitialLoadSuccess %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialLoadFail(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnInterstitialLoadFail %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialPlay(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnInterstitialPlay %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialEnd(JNIEnv *env, jclass cls, jint provider) {
    (void) cls;
    told("OnInterstitialEnd %d", provider);
}

JNIEXPORT void JNICALL Java_com_lannotro_ftt_FTTJNI_OnInterstitialError(JNIEnv *env, jclass cls, jint provider, jint errorCode, jstring message) {
    (void) cls;
    char message_[256];
    told("OnInterstitialError %d %d %s", provider, errorCode, str(env, message, message_, sizeof message_));
}
