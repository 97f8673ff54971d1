/*
 * STAND-IN for the native VPN/EMM core libemmsdk. It is not the real core: it talks to no
 * gateway and builds no tunnel. It implements the JNI methods the Java code calls, keeps each
 * instance's state behind the pointer createInstanceNative returns, answers from that state and
 * the arguments, and reports results to the listener objects it was handed:
 *  - options, app/signature white lists, the network white list and the EMM policy are stored and
 *    read back; updatePolicyNative stores the JSON and calls ConfigManager.dispatchPolicyChanged();
 *  - primary auth checks the credentials it is given (empty ones, a certificate file that does not
 *    exist) and then logs in: login_state "2", auth status and tunnel online, tunnel listeners told;
 *  - a secondary step is asked for when the option kOptionsSecondaryAuth names one
 *    ({"authType":6,"phone":"..."} for SMS, {"authType":7} for a random code);
 *  - executeAction("logout") and nativeExit() log out and tell the logout, TCP-disconnect and
 *    tunnel listeners;
 *  - uploadLogNative checks the zip it is handed and reports to the listener.
 * Built by the Maven build with gcc into target/native/libemmsdk.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define SDK_VERSION "1.0.0-standin"

/* SFAuthType */
#define AUTH_PASSWORD 1
#define AUTH_CERTIFICATE 2
#define AUTH_DINGTALK 3
#define AUTH_PRIMARY 4
#define AUTH_TICKET 5
#define AUTH_SMS 6
#define AUTH_RAND_CODE 7
/* SFAuthStatus */
#define STATUS_NONE 0
#define STATUS_AUTHING 1
#define STATUS_SECONDARY 2
#define STATUS_AUTH_OK 3
/* SFTunnelStatus */
#define TUNNEL_OFFLINE 0
#define TUNNEL_ONLINE 1
/* SFAuthErrorCode */
#define ERR_CHARACTERS_INCORRECT 1105
#define ERR_URL_INVALID 2002
#define ERR_AUTH_PARAM_EMPTY 2101
#define ERR_CERTIFICATE_NOT_EXIST 2103
#define ERR_STATUS_ERROR 2109
#define ERR_CHPWD_NO_PERMISSION 3002
#define ERR_CHPWD_WRONG_PWD 3004
#define ERR_VPN_NOT_LOGIN 3007
#define ERR_NEW_PASSWORD_SAME_AS_OLD 3008
#define ERR_OTHER_ERROR 4001

#define SMS_VALID_SECONDS 60

#define MSG_SIG "Lcom/garsadex/sdk/base/SFBaseMessage;"

typedef struct kv {
    char *key;
    char *value;
    struct kv *next;
} kv;

typedef struct reg {
    jlong key;
    jobject listener;
    struct reg *next;
} reg;

typedef struct strlist {
    char **items;
    int count;
} strlist;

typedef struct instance {
    int mode;
    int flags;
    kv *extras;
    kv *options;
    kv *conf;
    strlist apps;
    strlist signatures;
    char *policy;
    jobject auth_listener;
    reg *tunnel_listeners;
    reg *tcp_listeners;
    reg *version_listeners;
    reg *logout_listeners;
    jlong next_key;
    int auth_status;
    int tunnel_status;
    int pending_type;
    int primary_type; /* the primary step's type and host while a secondary step is pending */
    char *primary_host;
    char *user;
    char *password;
    char *ticket;
    char rand_code[8];
    time_t sms_sent;
    int forward_port;
    struct instance *next;
} instance;

static pthread_mutex_t g_lock = PTHREAD_RECURSIVE_MUTEX_INITIALIZER_NP;
static instance *g_instances = NULL; /* newest first: the head is the current instance */

#define LOCK() pthread_mutex_lock(&g_lock)
#define UNLOCK() pthread_mutex_unlock(&g_lock)
#define INST(p) ((instance *) (intptr_t) (p))

/* ---------- small helpers ---------- */

static char *dup_or_null(const char *s) {
    return s == NULL ? NULL : strdup(s);
}

static void set_str(char **field, const char *value) {
    char *old = *field; /* value may point at the stored string */
    *field = dup_or_null(value);
    free(old);
}

static int is_empty(const char *s) {
    return s == NULL || s[0] == '\0';
}

static const char *kv_get(kv *list, const char *key) {
    for (; list != NULL; list = list->next) {
        if (strcmp(list->key, key) == 0) return list->value;
    }
    return NULL;
}

static void kv_put(kv **list, const char *key, const char *value) {
    kv *e;
    for (e = *list; e != NULL; e = e->next) {
        if (strcmp(e->key, key) == 0) {
            set_str(&e->value, value);
            return;
        }
    }
    e = calloc(1, sizeof(kv));
    e->key = strdup(key);
    e->value = dup_or_null(value);
    e->next = *list;
    *list = e;
}

static void kv_free(kv *list) {
    while (list != NULL) {
        kv *next = list->next;
        free(list->key);
        free(list->value);
        free(list);
        list = next;
    }
}

static void strlist_free(strlist *l) {
    for (int i = 0; i < l->count; i++) free(l->items[i]);
    free(l->items);
    l->items = NULL;
    l->count = 0;
}

static int strlist_contains(strlist *l, const char *s) {
    for (int i = 0; s != NULL && i < l->count; i++) {
        if (strcmp(l->items[i], s) == 0) return 1;
    }
    return 0;
}

static char *jstr(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static jstring new_jstr(JNIEnv *env, const char *s) {
    return s == NULL ? NULL : (*env)->NewStringUTF(env, s);
}

/* Value of map.get(key) as a C string (caller frees), or NULL. */
static char *map_get(JNIEnv *env, jobject map, const char *key) {
    if (map == NULL) return NULL;
    jclass cls = (*env)->FindClass(env, "java/util/Map");
    jmethodID get = (*env)->GetMethodID(env, cls, "get", "(Ljava/lang/Object;)Ljava/lang/Object;");
    jstring jkey = (*env)->NewStringUTF(env, key);
    jobject value = (*env)->CallObjectMethod(env, map, get, jkey);
    char *ret = jstr(env, (jstring) value);
    (*env)->DeleteLocalRef(env, jkey);
    (*env)->DeleteLocalRef(env, value);
    (*env)->DeleteLocalRef(env, cls);
    return ret;
}

/* Copies every entry of a Map<String, String> into list. */
static void map_copy(JNIEnv *env, jobject map, kv **list) {
    if (map == NULL) return;
    jclass mapCls = (*env)->FindClass(env, "java/util/Map");
    jclass itCls = (*env)->FindClass(env, "java/util/Iterator");
    jclass entryCls = (*env)->FindClass(env, "java/util/Map$Entry");
    jobject set = (*env)->CallObjectMethod(env, map,
            (*env)->GetMethodID(env, mapCls, "entrySet", "()Ljava/util/Set;"));
    jclass setCls = (*env)->GetObjectClass(env, set);
    jobject it = (*env)->CallObjectMethod(env, set,
            (*env)->GetMethodID(env, setCls, "iterator", "()Ljava/util/Iterator;"));
    jmethodID hasNext = (*env)->GetMethodID(env, itCls, "hasNext", "()Z");
    jmethodID next = (*env)->GetMethodID(env, itCls, "next", "()Ljava/lang/Object;");
    jmethodID getKey = (*env)->GetMethodID(env, entryCls, "getKey", "()Ljava/lang/Object;");
    jmethodID getValue = (*env)->GetMethodID(env, entryCls, "getValue", "()Ljava/lang/Object;");
    while ((*env)->CallBooleanMethod(env, it, hasNext)) {
        jobject entry = (*env)->CallObjectMethod(env, it, next);
        jobject k = (*env)->CallObjectMethod(env, entry, getKey);
        jobject v = (*env)->CallObjectMethod(env, entry, getValue);
        char *key = jstr(env, (jstring) k);
        char *value = jstr(env, (jstring) v);
        if (key != NULL) kv_put(list, key, value);
        free(key);
        free(value);
        (*env)->DeleteLocalRef(env, k);
        (*env)->DeleteLocalRef(env, v);
        (*env)->DeleteLocalRef(env, entry);
    }
}

static void read_string_array(JNIEnv *env, jobjectArray arr, strlist *out) {
    strlist_free(out);
    if (arr == NULL) return;
    int n = (*env)->GetArrayLength(env, arr);
    out->items = calloc(n > 0 ? n : 1, sizeof(char *));
    for (int i = 0; i < n; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, arr, i);
        if (s == NULL) continue;
        out->items[out->count++] = jstr(env, s);
        (*env)->DeleteLocalRef(env, s);
    }
}

static jobjectArray new_string_array(JNIEnv *env, strlist *l) {
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jobjectArray arr = (*env)->NewObjectArray(env, l->count, cls, NULL);
    for (int i = 0; i < l->count; i++) {
        jstring s = (*env)->NewStringUTF(env, l->items[i]);
        (*env)->SetObjectArrayElement(env, arr, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return arr;
}

/* Integer after "name": in a flat JSON object, or def. */
static int json_int(const char *json, const char *name, int def) {
    char pattern[64];
    snprintf(pattern, sizeof(pattern), "\"%s\"", name);
    const char *p = json == NULL ? NULL : strstr(json, pattern);
    if (p == NULL || (p = strchr(p + strlen(pattern), ':')) == NULL) return def;
    return atoi(p + 1);
}

/* String after "name": in a flat JSON object (caller frees), or NULL. */
static char *json_str(const char *json, const char *name) {
    char pattern[64];
    snprintf(pattern, sizeof(pattern), "\"%s\"", name);
    const char *p = json == NULL ? NULL : strstr(json, pattern);
    if (p == NULL || (p = strchr(p + strlen(pattern), ':')) == NULL) return NULL;
    if ((p = strchr(p, '"')) == NULL) return NULL;
    const char *end = strchr(p + 1, '"');
    return end == NULL ? NULL : strndup(p + 1, end - p - 1);
}

static void random_hex(char *out, int len) {
    static const char hex[] = "0123456789abcdef";
    for (int i = 0; i < len; i++) out[i] = hex[rand() % 16];
    out[len] = '\0';
}

/* ---------- calls into Java ---------- */

static void call_void(JNIEnv *env, jobject obj, const char *name, const char *sig, ...) {
    if (obj == NULL || (*env)->ExceptionCheck(env)) return;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID mid = (*env)->GetMethodID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    if (mid == NULL) return; /* NoSuchMethodError stays pending for the Java caller */
    va_list args;
    va_start(args, sig);
    (*env)->CallVoidMethodV(env, obj, mid, args);
    va_end(args);
}

static jobject new_message(JNIEnv *env, int code, const char *error, const char *detail) {
    jclass cls = (*env)->FindClass(env, "com/garsadex/sdk/base/SFBaseMessage");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, code, new_jstr(env, error), new_jstr(env, detail));
}

static jobject new_sms_message(JNIEnv *env, const char *phone, int countDown, int code, const char *error) {
    jclass cls = (*env)->FindClass(env, "com/garsadex/sdk/base/SFSmsMessage");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;IZLjava/lang/String;ILjava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, ctor, new_jstr(env, phone), countDown, (jboolean) (countDown > 0),
            new_jstr(env, ""), code, new_jstr(env, error), new_jstr(env, phone));
}

static void auth_failed(JNIEnv *env, instance *in, int type, int code, const char *error, const char *detail) {
    call_void(env, in->auth_listener, "onAuthFailed", "(IILjava/lang/String;Ljava/lang/String;)V",
            type, code, new_jstr(env, error), new_jstr(env, detail));
}

static void notify_tunnel(JNIEnv *env, instance *in, int status) {
    if (in->tunnel_status == status) return;
    in->tunnel_status = status;
    jclass cls = (*env)->FindClass(env, "com/garsadex/sdk/base/SFTunnelStatus");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", "(I)Lcom/garsadex/sdk/base/SFTunnelStatus;");
    jobject value = (*env)->CallStaticObjectMethod(env, cls, valueOf, status);
    for (reg *r = in->tunnel_listeners; r != NULL; r = r->next) {
        call_void(env, r->listener, "onTunnelStatusChanged", "(Lcom/garsadex/sdk/base/SFTunnelStatus;)V", value);
    }
}

/* ---------- listener registry ---------- */

static jlong reg_add(JNIEnv *env, instance *in, reg **list, jobject listener) {
    if (in == NULL || listener == NULL) return 0;
    reg *r = calloc(1, sizeof(reg));
    r->key = ++in->next_key;
    r->listener = (*env)->NewGlobalRef(env, listener);
    r->next = *list;
    *list = r;
    return r->key;
}

static void reg_remove(JNIEnv *env, reg **list, jlong key) {
    for (reg **p = list; *p != NULL; p = &(*p)->next) {
        if ((*p)->key == key) {
            reg *r = *p;
            *p = r->next;
            (*env)->DeleteGlobalRef(env, r->listener);
            free(r);
            return;
        }
    }
}

static void reg_free(JNIEnv *env, reg **list) {
    while (*list != NULL) reg_remove(env, list, (*list)->key);
}

/* ---------- login state ---------- */

static void login_ok(JNIEnv *env, instance *in, int type, const char *host) {
    char twfid[17], uqid[17];
    random_hex(twfid, 16);
    random_hex(uqid, 16);
    in->auth_status = STATUS_AUTH_OK;
    in->pending_type = 0;
    if (type != AUTH_TICKET) {
        char ticket[33];
        random_hex(ticket, 32);
        set_str(&in->ticket, ticket);
        kv_put(&in->conf, "isLocal", (type == AUTH_PASSWORD || type == AUTH_CERTIFICATE) ? "1" : "0");
        kv_put(&in->conf, "chg_pwd_enable", type == AUTH_PASSWORD ? "1" : "0");
        kv_put(&in->conf, "enablesavepwd", is_empty(in->password) ? "0" : "1");
        kv_put(&in->conf, "aworkName", host);
    }
    kv_put(&in->conf, "login_state", "2");
    kv_put(&in->conf, "loginUser", in->user);
    kv_put(&in->conf, "enableautologin", is_empty(in->ticket) ? "0" : "1");
    kv_put(&in->conf, "twfid", twfid);
    if (in->forward_port == 0) in->forward_port = 49152 + rand() % 16384; /* the forwarder's port while online */
    notify_tunnel(env, in, TUNNEL_ONLINE);
    call_void(env, in->auth_listener, "onAuthSuccess",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;ZZILjava/lang/String;Ljava/lang/String;)V",
            new_jstr(env, uqid), new_jstr(env, twfid), new_jstr(env, in->user),
            (jboolean) ((in->flags & 0x40) != 0), (jboolean) (in->policy != NULL), 0,
            new_jstr(env, "auth success"), new_jstr(env, host));
}

static void logout(JNIEnv *env, instance *in, const char *reason) {
    if (in->auth_status == STATUS_NONE && in->tunnel_status == TUNNEL_OFFLINE) return;
    in->auth_status = STATUS_NONE;
    in->pending_type = 0;
    kv_put(&in->conf, "login_state", "0");
    in->forward_port = 0;
    notify_tunnel(env, in, TUNNEL_OFFLINE);
    jobject msg = new_message(env, 0, reason, in->user);
    for (reg *r = in->tcp_listeners; r != NULL; r = r->next) {
        call_void(env, r->listener, "onTcpServerDisconnected", "(" MSG_SIG ")V", msg);
    }
    for (reg *r = in->logout_listeners; r != NULL; r = r->next) {
        call_void(env, r->listener, "onLogout", "(" MSG_SIG ")V", msg);
    }
}

static void new_rand_code(instance *in) {
    snprintf(in->rand_code, sizeof(in->rand_code), "%04d", rand() % 10000);
}

static int sms_count_down(instance *in) {
    int left = SMS_VALID_SECONDS - (int) (time(NULL) - in->sms_sent);
    return left > 0 ? left : 0;
}

/* After the credentials passed: asks for the secondary step the options name, or logs in. */
static void primary_passed(JNIEnv *env, instance *in, int type, const char *host) {
    const char *secondary = kv_get(in->options, "kOptionsSecondaryAuth");
    int next = json_int(secondary, "authType", 0);
    if (next != AUTH_SMS && next != AUTH_RAND_CODE) {
        login_ok(env, in, type, host);
        return;
    }
    in->auth_status = STATUS_SECONDARY;
    in->pending_type = next;
    in->primary_type = type;
    set_str(&in->primary_host, host);
    char *phone = json_str(secondary, "phone");
    if (next == AUTH_SMS) {
        in->sms_sent = time(NULL);
    } else {
        new_rand_code(in);
    }
    call_void(env, in->auth_listener, "onAuthProgress",
            "(ILjava/lang/String;IZLjava/lang/String;ILjava/lang/String;Ljava/lang/String;)V",
            next, new_jstr(env, phone), next == AUTH_SMS ? sms_count_down(in) : 0,
            (jboolean) (next == AUTH_SMS), new_jstr(env, ""), 0, new_jstr(env, "secondary auth needed"),
            new_jstr(env, host));
    free(phone);
}

/* ---------- MobileSecurity natives ---------- */

#define MS(name) Java_com_garsadex_sdk_Internal_MobileSecurity_##name

JNIEXPORT jlong JNICALL MS(createInstanceNative)(JNIEnv *env, jclass cls, jint mode, jint flags, jobject extras) {
    if (mode != 1 && mode != 2) return -1;
    instance *in = calloc(1, sizeof(instance));
    if (in == NULL) return 0;
    in->mode = mode;
    in->flags = flags;
    map_copy(env, extras, &in->extras);
    srand((unsigned) time(NULL) ^ (unsigned) (intptr_t) in);
    LOCK();
    in->next = g_instances;
    g_instances = in;
    UNLOCK();
    return (jlong) (intptr_t) in;
}

JNIEXPORT void JNICALL MS(destroyInstanceNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    if (in == NULL) return;
    LOCK();
    for (instance **p = &g_instances; *p != NULL; p = &(*p)->next) {
        if (*p == in) {
            *p = in->next;
            break;
        }
    }
    UNLOCK();
    kv_free(in->extras);
    kv_free(in->options);
    kv_free(in->conf);
    strlist_free(&in->apps);
    strlist_free(&in->signatures);
    reg_free(env, &in->tunnel_listeners);
    reg_free(env, &in->tcp_listeners);
    reg_free(env, &in->version_listeners);
    reg_free(env, &in->logout_listeners);
    if (in->auth_listener != NULL) (*env)->DeleteGlobalRef(env, in->auth_listener);
    free(in->policy);
    free(in->primary_host);
    free(in->user);
    free(in->password);
    free(in->ticket);
    free(in);
}

JNIEXPORT jlong JNICALL MS(setAuthListenerNative)(JNIEnv *env, jclass cls, jlong ptr, jobject listener) {
    instance *in = INST(ptr);
    if (in == NULL) return 0;
    LOCK();
    if (in->auth_listener != NULL) (*env)->DeleteGlobalRef(env, in->auth_listener);
    in->auth_listener = listener == NULL ? NULL : (*env)->NewGlobalRef(env, listener);
    UNLOCK();
    return listener == NULL ? 0 : ++in->next_key;
}

JNIEXPORT jint JNICALL MS(startPrimaryAuthNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jhost,
                                                  jstring jpath, jobject extras) {
    instance *in = INST(ptr);
    if (in == NULL) return -1;
    char *host = jstr(env, jhost);
    char *path = jstr(env, jpath);
    int type = AUTH_PRIMARY;
    const char *key = "kAuthKeyUserContentData";
    if (path != NULL && strcmp(path, "/por/login_psw.csp") == 0) {
        type = AUTH_PASSWORD;
        key = "svpn_name";
    } else if (path != NULL && strcmp(path, "/por/login_cert.csp") == 0) {
        type = AUTH_CERTIFICATE;
        key = "svpn_cert_path";
    } else if (path != NULL && strcmp(path, "/por/login_dingtalk.csp") == 0) {
        type = AUTH_DINGTALK;
        key = "dingtalk_code";
    }
    char *user = map_get(env, extras, key);
    char *password = map_get(env, extras, type == AUTH_CERTIFICATE ? "svpn_cert_password" : "svpn_password");
    LOCK();
    in->auth_status = STATUS_AUTHING;
    if (is_empty(host) || strchr(host, ' ') != NULL) {
        in->auth_status = STATUS_NONE;
        auth_failed(env, in, type, ERR_URL_INVALID, "url invalid", host);
    } else if (is_empty(user) || (type == AUTH_PASSWORD && is_empty(password))) {
        in->auth_status = STATUS_NONE;
        auth_failed(env, in, type, ERR_AUTH_PARAM_EMPTY, "auth param empty", path);
    } else if (type == AUTH_CERTIFICATE && access(user, R_OK) != 0) {
        in->auth_status = STATUS_NONE;
        auth_failed(env, in, type, ERR_CERTIFICATE_NOT_EXIST, "certificate not exist", user);
    } else {
        set_str(&in->user, type == AUTH_CERTIFICATE ? (strrchr(user, '/') ? strrchr(user, '/') + 1 : user) : user);
        set_str(&in->password, type == AUTH_PASSWORD ? password : NULL);
        primary_passed(env, in, type, host);
    }
    UNLOCK();
    free(host);
    free(path);
    free(user);
    free(password);
    return 0;
}

JNIEXPORT jint JNICALL MS(doSecondaryAuthNative)(JNIEnv *env, jclass cls, jlong ptr, jint type, jobject dict) {
    instance *in = INST(ptr);
    if (in == NULL || (type != AUTH_SMS && type != AUTH_RAND_CODE)) return -1;
    char *code = map_get(env, dict, type == AUTH_SMS ? "svpn_inputsms" : "svpn_rand_code");
    LOCK();
    if (in->auth_status != STATUS_SECONDARY || in->pending_type != type) {
        auth_failed(env, in, type, ERR_STATUS_ERROR, "no such auth step pending", NULL);
    } else if (is_empty(code)) {
        auth_failed(env, in, type, ERR_AUTH_PARAM_EMPTY, "auth param empty", NULL);
    } else if (type == AUTH_RAND_CODE && strcmp(code, in->rand_code) != 0) {
        new_rand_code(in);
        auth_failed(env, in, type, ERR_CHARACTERS_INCORRECT, "random code incorrect", NULL);
    } else {
        login_ok(env, in, in->primary_type, in->primary_host);
    }
    UNLOCK();
    free(code);
    return 0;
}

JNIEXPORT jint JNICALL MS(regetSmsCodeNative)(JNIEnv *env, jclass cls, jlong ptr, jobject listener) {
    instance *in = INST(ptr);
    if (in == NULL) return -1;
    LOCK();
    char *phone = json_str(kv_get(in->options, "kOptionsSecondaryAuth"), "phone");
    jobject msg;
    if (in->pending_type != AUTH_SMS) {
        msg = new_sms_message(env, phone, 0, ERR_STATUS_ERROR, "no sms auth pending");
    } else {
        if (sms_count_down(in) == 0) in->sms_sent = time(NULL); /* the last code expired: send again */
        msg = new_sms_message(env, phone, sms_count_down(in), 0, "sms sent");
    }
    call_void(env, listener, "onRegetSmsCode", "(Lcom/garsadex/sdk/base/SFSmsMessage;)V", msg);
    UNLOCK();
    free(phone);
    return 0;
}

JNIEXPORT jint JNICALL MS(regetRandCodeNative)(JNIEnv *env, jclass cls, jlong ptr, jobject listener) {
    instance *in = INST(ptr);
    if (in == NULL) return -1;
    LOCK();
    if (in->pending_type != AUTH_RAND_CODE) {
        call_void(env, listener, "onRegetRandCode", "(" MSG_SIG "[B)V",
                new_message(env, ERR_STATUS_ERROR, "no random code auth pending", NULL), NULL);
    } else {
        new_rand_code(in);
        int len = (int) strlen(in->rand_code);
        jbyteArray bytes = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) in->rand_code);
        call_void(env, listener, "onRegetRandCode", "(" MSG_SIG "[B)V",
                new_message(env, 0, "random code", NULL), bytes);
    }
    UNLOCK();
    return 0;
}

JNIEXPORT void JNICALL MS(cancelNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    if (in == NULL) return;
    LOCK();
    if (in->auth_status == STATUS_AUTHING || in->auth_status == STATUS_SECONDARY) {
        int type = in->pending_type;
        in->auth_status = STATUS_NONE;
        in->pending_type = 0;
        auth_failed(env, in, type, ERR_OTHER_ERROR, "auth canceled", NULL);
    }
    UNLOCK();
}

JNIEXPORT jint JNICALL MS(resetPasswordNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jold,
                                               jstring jnew, jobject listener) {
    instance *in = INST(ptr);
    if (in == NULL) return -1;
    char *old_pwd = jstr(env, jold);
    char *new_pwd = jstr(env, jnew);
    int code = 0;
    const char *error = "password changed";
    LOCK();
    if (in->auth_status != STATUS_AUTH_OK) {
        code = ERR_VPN_NOT_LOGIN, error = "not logged in";
    } else if (!is_empty(kv_get(in->conf, "chg_pwd_enable")) && strcmp(kv_get(in->conf, "chg_pwd_enable"), "1") != 0) {
        code = ERR_CHPWD_NO_PERMISSION, error = "no permission to change password";
    } else if (old_pwd == NULL || in->password == NULL || strcmp(old_pwd, in->password) != 0) {
        code = ERR_CHPWD_WRONG_PWD, error = "wrong password";
    } else if (is_empty(new_pwd)) {
        code = ERR_AUTH_PARAM_EMPTY, error = "new password empty";
    } else if (strcmp(old_pwd, new_pwd) == 0) {
        code = ERR_NEW_PASSWORD_SAME_AS_OLD, error = "new password same as old";
    } else {
        set_str(&in->password, new_pwd);
    }
    call_void(env, listener, "onResetPassword", "(" MSG_SIG ")V", new_message(env, code, error, in->user));
    UNLOCK();
    free(old_pwd);
    free(new_pwd);
    return 0;
}

JNIEXPORT jboolean JNICALL MS(supportTicketAuthNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    return (jboolean) (in != NULL && !is_empty(in->ticket));
}

JNIEXPORT jboolean JNICALL MS(startTicketAuthNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    if (in == NULL || is_empty(in->ticket)) return JNI_FALSE;
    LOCK();
    login_ok(env, in, AUTH_TICKET, kv_get(in->conf, "aworkName"));
    UNLOCK();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL MS(getAuthStatusNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    return in == NULL ? -1 : in->auth_status;
}

JNIEXPORT jint JNICALL MS(queryTunnelStatusNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    return in == NULL ? -1 : in->tunnel_status;
}

JNIEXPORT jstring JNICALL MS(getSdkVersionNative)(JNIEnv *env, jclass cls, jlong ptr) {
    return (*env)->NewStringUTF(env, SDK_VERSION);
}

JNIEXPORT jstring JNICALL MS(getVersionConfNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    if (in == NULL) return NULL;
    const char *app = kv_get(in->extras, "kExtraAworkCurrentVersion");
    char buf[512];
    snprintf(buf, sizeof(buf), "{\"sdkVersion\":\"%s\",\"mode\":%d,\"flags\":%d,\"appVersion\":\"%s\"}",
            SDK_VERSION, in->mode, in->flags, app == NULL ? "" : app);
    return (*env)->NewStringUTF(env, buf);
}

/* Login state first, then the extras given at init. */
JNIEXPORT jstring JNICALL MS(getInternalConfNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jkey) {
    instance *in = INST(ptr);
    char *key = jstr(env, jkey);
    jstring ret = NULL;
    if (in != NULL && key != NULL) {
        LOCK();
        const char *value = kv_get(in->conf, key);
        ret = new_jstr(env, value != NULL ? value : kv_get(in->extras, key));
        UNLOCK();
    }
    free(key);
    return ret;
}

JNIEXPORT void JNICALL MS(setOptionsNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jkey, jstring jval) {
    instance *in = INST(ptr);
    char *key = jstr(env, jkey);
    char *value = jstr(env, jval);
    if (in != NULL && key != NULL) {
        LOCK();
        kv_put(&in->options, key, value);
        UNLOCK();
    }
    free(key);
    free(value);
}

JNIEXPORT jstring JNICALL MS(getOptionsNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jkey) {
    instance *in = INST(ptr);
    char *key = jstr(env, jkey);
    jstring ret = in == NULL || key == NULL ? NULL : new_jstr(env, kv_get(in->options, key));
    free(key);
    return ret;
}

#define WHITE_LIST(name, field) \
    JNIEXPORT jint JNICALL MS(setWhite##name##ListNative)(JNIEnv *env, jclass cls, jlong ptr, jobjectArray list) { \
        if (INST(ptr) == NULL) return -1; \
        LOCK(); \
        read_string_array(env, list, &INST(ptr)->field); \
        UNLOCK(); \
        return 0; \
    } \
    JNIEXPORT jobjectArray JNICALL MS(getWhite##name##ListNative)(JNIEnv *env, jclass cls, jlong ptr) { \
        return INST(ptr) == NULL ? NULL : new_string_array(env, &INST(ptr)->field); \
    }

WHITE_LIST(App, apps)
WHITE_LIST(Signature, signatures)

/* Keeps the domains of a comma or semicolon separated list; false when none is left. */
JNIEXPORT jboolean JNICALL MS(setNetworkWhitelistNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jdomains) {
    instance *in = INST(ptr);
    char *domains = jstr(env, jdomains);
    if (in == NULL || domains == NULL) {
        free(domains);
        return JNI_FALSE;
    }
    char *kept = calloc(strlen(domains) + 1, 1);
    char *save = NULL;
    for (char *d = strtok_r(domains, ",; ", &save); d != NULL; d = strtok_r(NULL, ",; ", &save)) {
        if (kept[0] != '\0') strcat(kept, ",");
        strcat(kept, d);
    }
    int ok = kept[0] != '\0';
    if (ok) {
        LOCK();
        kv_put(&in->conf, "network_whitelist", kept);
        UNLOCK();
    }
    free(kept);
    free(domains);
    return (jboolean) ok;
}

JNIEXPORT jint JNICALL MS(updatePolicyNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jpolicy) {
    instance *in = INST(ptr);
    if (in == NULL || jpolicy == NULL) return -1;
    LOCK();
    free(in->policy);
    in->policy = jstr(env, jpolicy);
    UNLOCK();
    /* from native to java */
    jclass config = (*env)->FindClass(env, "com/garsadex/sandbox/business/ConfigManager");
    jmethodID dispatch = config == NULL ? NULL : (*env)->GetStaticMethodID(env, config, "dispatchPolicyChanged", "()V");
    if (dispatch != NULL) (*env)->CallStaticVoidMethod(env, config, dispatch);
    if (dispatch == NULL || (*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

JNIEXPORT jboolean JNICALL MS(isSecureAppForCurrentHostAppNative)(JNIEnv *env, jclass cls, jlong ptr) {
    instance *in = INST(ptr);
    return (jboolean) (in != NULL && strlist_contains(&in->apps, kv_get(in->extras, "kInjectAppId")));
}

/* "logout" logs this instance out; any other action is unknown. */
JNIEXPORT jint JNICALL MS(executeActionNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jaction) {
    instance *in = INST(ptr);
    char *action = jstr(env, jaction);
    int ret = -1;
    if (in != NULL && action != NULL && strcmp(action, "logout") == 0) {
        LOCK();
        logout(env, in, "logout");
        UNLOCK();
        ret = 0;
    }
    free(action);
    return ret;
}

JNIEXPORT void JNICALL MS(nativeExitNative)(JNIEnv *env, jclass cls) {
    LOCK();
    for (instance *in = g_instances; in != NULL; in = in->next) logout(env, in, "sdk exit");
    UNLOCK();
}

JNIEXPORT jlong JNICALL MS(getForwardPortNative)(JNIEnv *env, jclass cls) {
    LOCK();
    jlong port = g_instances == NULL ? 0 : g_instances->forward_port;
    UNLOCK();
    return port;
}

JNIEXPORT void JNICALL MS(startSelectLineNative)(JNIEnv *env, jclass cls, jlong ptr, jstring jhost, jobject listener) {
    instance *in = INST(ptr);
    char *host = jstr(env, jhost);
    char url[1024];
    snprintf(url, sizeof(url), "%s%s", strstr(host, "://") == NULL ? "https://" : "", host);
    if (in != NULL) {
        LOCK();
        kv_put(&in->conf, "selectLine", url);
        UNLOCK();
    }
    call_void(env, listener, "onSelectLineResult", "(" MSG_SIG "Ljava/lang/String;)V",
            new_message(env, in == NULL ? ERR_OTHER_ERROR : 0, in == NULL ? "not initialized" : "line selected", host),
            in == NULL ? NULL : new_jstr(env, url));
    free(host);
}

#define REGISTER(name, field) \
    JNIEXPORT jlong JNICALL MS(register##name)(JNIEnv *env, jclass cls, jlong ptr, jobject listener) { \
        if (INST(ptr) == NULL) return 0; \
        LOCK(); \
        jlong key = reg_add(env, INST(ptr), &INST(ptr)->field, listener); \
        UNLOCK(); \
        return key; \
    } \
    JNIEXPORT void JNICALL MS(unregister##name)(JNIEnv *env, jclass cls, jlong ptr, jlong key) { \
        if (INST(ptr) == NULL) return; \
        LOCK(); \
        reg_remove(env, &INST(ptr)->field, key); \
        UNLOCK(); \
    }

REGISTER(TunnelListenerNative, tunnel_listeners)
REGISTER(TcpDisconnectedListenerNative, tcp_listeners)
REGISTER(VersionChangedListenerNative, version_listeners)
REGISTER(LogoutListenerNative, logout_listeners)

/* ---------- ConfigManager natives: the current (newest) instance ---------- */

JNIEXPORT jstring JNICALL Java_com_garsadex_sandbox_business_ConfigManager_getEmmPolicy(JNIEnv *env, jclass cls, jstring pkg) {
    LOCK();
    jstring ret = g_instances == NULL ? NULL : new_jstr(env, g_instances->policy);
    UNLOCK();
    return ret;
}

JNIEXPORT jobject JNICALL Java_com_garsadex_sandbox_business_ConfigManager_getEmmWhiteAppList(JNIEnv *env, jclass cls) {
    jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
    jobject list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
    jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
    LOCK();
    for (int i = 0; g_instances != NULL && i < g_instances->apps.count; i++) {
        jstring s = (*env)->NewStringUTF(env, g_instances->apps.items[i]);
        (*env)->CallBooleanMethod(env, list, add, s);
        (*env)->DeleteLocalRef(env, s);
    }
    UNLOCK();
    return list;
}

/* ---------- SFLogN natives ---------- */

/* Takes the packed logs: a zip archive that can be read is reported as uploaded. */
JNIEXPORT void JNICALL Java_com_garsadex_sdk_utils_SFLogN_uploadLogNative(JNIEnv *env, jclass cls, jstring jpath, jobject listener) {
    char *path = jstr(env, jpath);
    FILE *f = path == NULL ? NULL : fopen(path, "rb");
    unsigned char magic[4] = {0};
    long size = 0;
    if (f != NULL) {
        size_t n = fread(magic, 1, sizeof(magic), f);
        fseek(f, 0, SEEK_END);
        size = n == sizeof(magic) ? ftell(f) : 0;
        fclose(f);
    }
    int ok = size > 0 && memcmp(magic, "PK\003\004", 4) == 0;
    char detail[1100];
    snprintf(detail, sizeof(detail), "%s (%ld bytes)", path == NULL ? "" : path, size);
    call_void(env, listener, "onUploadLogResult", "(" MSG_SIG ")V",
            new_message(env, ok ? 0 : ERR_OTHER_ERROR, ok ? "log uploaded" : "not a log package", detail));
    free(path);
}
