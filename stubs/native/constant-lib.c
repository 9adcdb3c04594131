/*
 * Stand-in for the native library "constant-lib", which GalmevanApplication and ProfpicImageView
 * load with System.loadLibrary and which is not part of the project. It holds no values of its own:
 * every function answers from the app's settings, the Java system properties, read through JNI.
 *
 *   ApplicationModule.getWBEndpoint(isDebug)            the server address, galmevan.server
 *                                                       (default http://localhost:8080/), ending in "/"
 *   ApplicationModule.getClientID(appName, isDebug)     galmevan.clientId (default: appName)
 *   ApplicationModule.getClientSecret(appName, isDebug) galmevan.clientSecret (default: empty)
 *   ProfpicImageView.getUserProfpicEndpoint(original)   <server address>profpic/user/
 *   ProfpicImageView.getBoardProfpicEndpoint(original)  <server address>profpic/board/
 *   ProfpicImageView.getCastProfpicEndpoint(original)   <server address>profpic/cast/
 *
 * The boolean arguments do not change the answers: debug and release builds, and original and
 * thumbnail pictures (told apart by the file name's suffix), use the same addresses.
 *
 * The Kotlin declarations are @JvmStatic external functions of companion objects, so each function
 * is exported under two names: the static method of the outer class and the instance method of the
 * companion class (ApplicationModule$Companion, ProfpicImageView$ProfpicImageCompanion). The second
 * JNI argument (jclass or jobject) is not used.
 *
 * build-tools/prepare compiles this file into target/native/libconstant-lib.so for the machine the
 * build runs on; the tests find it through java.library.path.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define SERVER_PROPERTY "galmevan.server"
#define DEFAULT_SERVER "http://localhost:8080/"
#define CLIENT_ID_PROPERTY "galmevan.clientId"
#define CLIENT_SECRET_PROPERTY "galmevan.clientSecret"

/* System.getProperty(name, fallback); NULL when a Java exception is pending. */
static jstring get_property(JNIEnv *env, const char *name, jstring fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    if (system == NULL) {
        return NULL;
    }
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty",
                                              "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (get == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    if (key == NULL) {
        return NULL;
    }
    return (jstring) (*env)->CallStaticObjectMethod(env, system, get, key, fallback);
}

/*
 * The server address with surrounding blanks removed and a "/" at the end, followed by suffix; the
 * same rule as Constants.getApiUrl.
 */
static jstring server_address(JNIEnv *env, const char *suffix) {
    jstring fallback = (*env)->NewStringUTF(env, DEFAULT_SERVER);
    if (fallback == NULL) {
        return NULL;
    }
    jstring value = get_property(env, SERVER_PROPERTY, fallback);
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    if (chars == NULL) {
        return NULL;
    }
    const char *start = chars;
    while (*start == ' ' || *start == '\t' || *start == '\n' || *start == '\r') {
        start++;
    }
    size_t length = strlen(start);
    while (length > 0 && (start[length - 1] == ' ' || start[length - 1] == '\t'
                          || start[length - 1] == '\n' || start[length - 1] == '\r')) {
        length--;
    }
    int slash = length == 0 || start[length - 1] != '/';
    size_t suffix_length = strlen(suffix);
    char *address = malloc(length + slash + suffix_length + 1);
    if (address == NULL) {
        (*env)->ReleaseStringUTFChars(env, value, chars);
        return NULL;
    }
    memcpy(address, start, length);
    if (slash) {
        address[length] = '/';
    }
    memcpy(address + length + slash, suffix, suffix_length + 1);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    jstring result = (*env)->NewStringUTF(env, address);
    free(address);
    return result;
}

static jstring wb_endpoint(JNIEnv *env, jobject self, jboolean is_debug) {
    return server_address(env, "");
}

static jstring client_id(JNIEnv *env, jobject self, jstring app_name, jboolean is_debug) {
    return get_property(env, CLIENT_ID_PROPERTY, app_name);
}

static jstring client_secret(JNIEnv *env, jobject self, jstring app_name, jboolean is_debug) {
    jstring fallback = (*env)->NewStringUTF(env, "");
    if (fallback == NULL) {
        return NULL;
    }
    return get_property(env, CLIENT_SECRET_PROPERTY, fallback);
}

static jstring user_profpic_endpoint(JNIEnv *env, jobject self, jboolean original) {
    return server_address(env, "profpic/user/");
}

static jstring board_profpic_endpoint(JNIEnv *env, jobject self, jboolean original) {
    return server_address(env, "profpic/board/");
}

static jstring cast_profpic_endpoint(JNIEnv *env, jobject self, jboolean original) {
    return server_address(env, "profpic/cast/");
}

/* me.galmevan.app.di.module.ApplicationModule, companion object Companion */

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_getWBEndpoint(JNIEnv *env, jclass type, jboolean is_debug) {
    return wb_endpoint(env, type, is_debug);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_00024Companion_getWBEndpoint(JNIEnv *env, jobject self,
                                                                              jboolean is_debug) {
    return wb_endpoint(env, self, is_debug);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_getClientID(JNIEnv *env, jclass type, jstring app_name,
                                                             jboolean is_debug) {
    return client_id(env, type, app_name, is_debug);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_00024Companion_getClientID(JNIEnv *env, jobject self,
                                                                            jstring app_name, jboolean is_debug) {
    return client_id(env, self, app_name, is_debug);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_getClientSecret(JNIEnv *env, jclass type, jstring app_name,
                                                                 jboolean is_debug) {
    return client_secret(env, type, app_name, is_debug);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_di_module_ApplicationModule_00024Companion_getClientSecret(JNIEnv *env, jobject self,
                                                                                jstring app_name,
                                                                                jboolean is_debug) {
    return client_secret(env, self, app_name, is_debug);
}

/* me.galmevan.app.ui.view.ProfpicImageView, companion object ProfpicImageCompanion */

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_getUserProfpicEndpoint(JNIEnv *env, jclass type, jboolean original) {
    return user_profpic_endpoint(env, type, original);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_00024ProfpicImageCompanion_getUserProfpicEndpoint(
        JNIEnv *env, jobject self, jboolean original) {
    return user_profpic_endpoint(env, self, original);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_getBoardProfpicEndpoint(JNIEnv *env, jclass type, jboolean original) {
    return board_profpic_endpoint(env, type, original);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_00024ProfpicImageCompanion_getBoardProfpicEndpoint(
        JNIEnv *env, jobject self, jboolean original) {
    return board_profpic_endpoint(env, self, original);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_getCastProfpicEndpoint(JNIEnv *env, jclass type, jboolean original) {
    return cast_profpic_endpoint(env, type, original);
}

JNIEXPORT jstring JNICALL
Java_me_galmevan_app_ui_view_ProfpicImageView_00024ProfpicImageCompanion_getCastProfpicEndpoint(
        JNIEnv *env, jobject self, jboolean original) {
    return cast_profpic_endpoint(env, self, original);
}
