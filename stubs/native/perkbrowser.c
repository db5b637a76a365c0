/* Stand-in for the app's native key library: holds no key; returns $PERKBROWSER_HMAC_KEY, else a random 64-hex key made once per process. See README. */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static char random_key[65];

/* Runs once, when the library is loaded. */
__attribute__((constructor)) static void make_random_key(void)
{
	unsigned char bytes[32] = {0};
	FILE *f = fopen("/dev/urandom", "rb");
	int i;

	if (f != NULL) {
		fread(bytes, 1, sizeof(bytes), f);
		fclose(f);
	}
	for (i = 0; i < 32; i++)
		sprintf(random_key + 2 * i, "%02x", bytes[i]);
}

JNIEXPORT jstring JNICALL Java_com_obdarex_perkmobile_utils_WebService_browserhmac(JNIEnv *env, jclass cls)
{
	const char *key = getenv("PERKBROWSER_HMAC_KEY");

	return (*env)->NewStringUTF(env, key != NULL ? key : random_key);
}
