/* The native "md5" library: MainActivity.md5(String) is the lowercase hex MD5 of the string's UTF-8 bytes. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jstring JNICALL Java_com_meltania_funsmore_MainActivity_md5(JNIEnv *env, jobject self, jstring in)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jmethodID get_bytes = (*env)->GetMethodID(env, string_class, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray bytes = (*env)->CallObjectMethod(env, in, get_bytes, (*env)->NewStringUTF(env, "UTF-8"));

    jclass digest_class = (*env)->FindClass(env, "java/security/MessageDigest");
    jmethodID get_instance = (*env)->GetStaticMethodID(env, digest_class, "getInstance",
            "(Ljava/lang/String;)Ljava/security/MessageDigest;");
    jobject md = (*env)->CallStaticObjectMethod(env, digest_class, get_instance, (*env)->NewStringUTF(env, "MD5"));
    jmethodID digest = (*env)->GetMethodID(env, digest_class, "digest", "([B)[B");
    jbyteArray sum = (*env)->CallObjectMethod(env, md, digest, bytes);

    jbyte raw[16];
    char hex[33];
    (*env)->GetByteArrayRegion(env, sum, 0, 16, raw);
    for (int i = 0; i < 16; i++) {
        sprintf(hex + 2 * i, "%02x", (unsigned char) raw[i]);
    }
    return (*env)->NewStringUTF(env, hex);
}
