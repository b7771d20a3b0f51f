/*
 * Native part of com.galravo.backup.utils.Crc32Jni: the table-driven CRC-32 update (reflected
 * polynomial 0xEDB88320, as zip uses). It neither inverts the value on entry nor on exit; the
 * Java side starts from all ones and inverts the final value, so chunks chain.
 */
#include <jni.h>
#include <stdint.h>

static uint32_t crc_table[256];
static int crc_table_ready = 0;

static void make_crc_table(void)
{
	uint32_t c;
	int n, k;

	for (n = 0; n < 256; n++) {
		c = (uint32_t) n;
		for (k = 0; k < 8; k++)
			c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
		crc_table[n] = c;
	}
	crc_table_ready = 1;
}

static uint32_t crc32_update(uint32_t crc, const unsigned char *buf, jint len)
{
	jint i;

	for (i = 0; i < len; i++)
		crc = crc_table[(crc ^ buf[i]) & 0xFF] ^ (crc >> 8);
	return crc;
}

JNIEXPORT jint JNICALL Java_com_galravo_backup_utils_Crc32Jni_calculate(JNIEnv *env, jclass cls,
		jint crc, jbyteArray b, jint offset, jint len)
{
	jbyte *bytes;
	uint32_t result;

	(void) cls;
	if (!crc_table_ready)
		make_crc_table();
	bytes = (*env)->GetPrimitiveArrayCritical(env, b, NULL);
	if (bytes == NULL)
		return crc;
	result = crc32_update((uint32_t) crc, (const unsigned char *) bytes + offset, len);
	(*env)->ReleasePrimitiveArrayCritical(env, b, bytes, JNI_ABORT);
	return (jint) result;
}
