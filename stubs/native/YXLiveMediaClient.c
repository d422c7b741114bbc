/* Stand-in for the native player library libYXLiveMediaClient that tv.garvoza.live.media.LivePlayer loads. */
/* It draws nothing: it accepts the surface and buffer settings, and a play reports 1000 connecting,
 * 1001 connected and 1104 the video size through LivePlayer.onEvent from its own thread; a stop
 * reports 1004 ended. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define VIDEO_WIDTH 640
#define VIDEO_HEIGHT 360

static JavaVM *g_vm;
static jobject g_player;          /* global ref to the LivePlayer */
static jmethodID g_on_event;      /* LivePlayer.onEvent(int, String) */
static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static unsigned long g_generation; /* bumped by every start/stop, so a stale play thread goes quiet */
static int g_playing, g_width, g_height, g_buffer_time, g_max_buffer_time;
static char g_url[2048];

static void post_event(JNIEnv *env, int id, const char *msg) {
    jstring jmsg;
    if (g_player == NULL || g_on_event == NULL) return;
    jmsg = (*env)->NewStringUTF(env, msg);
    (*env)->CallVoidMethod(env, g_player, g_on_event, (jint) id, jmsg);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    if (jmsg != NULL) (*env)->DeleteLocalRef(env, jmsg);
}

/* Posts an event from the play thread only if no start/stop came after this play began. */
static int post_if_current(JNIEnv *env, unsigned long gen, int id, const char *msg) {
    int current;
    pthread_mutex_lock(&g_lock);
    current = (gen == g_generation);
    if (current && id == 1104) { g_width = VIDEO_WIDTH; g_height = VIDEO_HEIGHT; }
    pthread_mutex_unlock(&g_lock);
    if (current) post_event(env, id, msg);
    return current;
}

static void sleep_ms(long ms) {
    struct timespec ts = { ms / 1000, (ms % 1000) * 1000000L };
    nanosleep(&ts, NULL);
}

static void *play_thread(void *arg) {
    unsigned long gen = (unsigned long) (size_t) arg;
    JNIEnv *env = NULL;
    char size[32];
    if ((*g_vm)->AttachCurrentThread(g_vm, (void **) &env, NULL) != JNI_OK) return NULL;
    snprintf(size, sizeof size, "%dx%d", VIDEO_WIDTH, VIDEO_HEIGHT);
    sleep_ms(5);
    if (post_if_current(env, gen, 1000, "connecting")) {
        sleep_ms(10);
        if (post_if_current(env, gen, 1001, "connected")) {
            sleep_ms(5);
            post_if_current(env, gen, 1104, size);
        }
    }
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniInit(JNIEnv *env, jobject thiz, jobject ctx) {
    jclass cls;
    (void) ctx;
    if ((*env)->GetJavaVM(env, &g_vm) != JNI_OK) return -1;
    if (g_player != NULL) (*env)->DeleteGlobalRef(env, g_player);
    g_player = (*env)->NewGlobalRef(env, thiz);
    cls = (*env)->GetObjectClass(env, thiz);
    g_on_event = (*env)->GetMethodID(env, cls, "onEvent", "(ILjava/lang/String;)V");
    (*env)->DeleteLocalRef(env, cls);
    return g_on_event != NULL ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetUIVIew(JNIEnv *env, jobject thiz, jobject surface) {
    (void) env; (void) thiz; (void) surface;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetBufferTime(JNIEnv *env, jobject thiz, jint t) {
    (void) env; (void) thiz;
    g_buffer_time = t;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniSetMaxBufferTime(JNIEnv *env, jobject thiz, jint t) {
    (void) env; (void) thiz;
    g_max_buffer_time = t;
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniStartPlay(JNIEnv *env, jobject thiz,
        jstring url, jstring pageUrl, jstring swfUrl) {
    const char *u;
    unsigned long gen;
    pthread_t t;
    (void) thiz; (void) pageUrl; (void) swfUrl;
    if (url == NULL) return -1;
    u = (*env)->GetStringUTFChars(env, url, NULL);
    if (u == NULL) return -1;
    pthread_mutex_lock(&g_lock);
    strncpy(g_url, u, sizeof g_url - 1);
    g_url[sizeof g_url - 1] = 0;
    gen = ++g_generation;
    g_playing = 1;
    g_width = g_height = 0;
    pthread_mutex_unlock(&g_lock);
    (*env)->ReleaseStringUTFChars(env, url, u);
    if (pthread_create(&t, NULL, play_thread, (void *) (size_t) gen) != 0) return -1;
    pthread_detach(t);
    return 0;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniStopPlay(JNIEnv *env, jobject thiz) {
    int was_playing;
    (void) thiz;
    pthread_mutex_lock(&g_lock);
    g_generation++;
    was_playing = g_playing;
    g_playing = 0;
    g_width = g_height = 0;
    g_url[0] = 0;
    pthread_mutex_unlock(&g_lock);
    if (was_playing) post_event(env, 1004, "ended");
    return 0;
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniPause(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT void JNICALL Java_tv_garvoza_live_media_LivePlayer_jniResume(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
}

JNIEXPORT jbyteArray JNICALL Java_tv_garvoza_live_media_LivePlayer_jniCapturePicture(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return NULL;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniGetVideoWidth(JNIEnv *env, jobject thiz) {
    int w;
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    w = g_width;
    pthread_mutex_unlock(&g_lock);
    return w;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniGetVideoHeight(JNIEnv *env, jobject thiz) {
    int h;
    (void) env; (void) thiz;
    pthread_mutex_lock(&g_lock);
    h = g_height;
    pthread_mutex_unlock(&g_lock);
    return h;
}

JNIEXPORT jint JNICALL Java_tv_garvoza_live_media_LivePlayer_jniGetBufferLength(JNIEnv *env, jobject thiz) {
    (void) env; (void) thiz;
    return 0;
}
