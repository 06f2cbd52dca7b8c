/*
 * Native key store behind com.welvanex.ikeyholder.iKeyNative.
 *
 * Two contexts (0 working, 1 backup), each holding a list of records of four strings (title, id,
 * password, url). A list is kept in two parts, both needed to open it:
 *   list file ("local"):  "IKHL" | nonce (8) | XTEA-CTR( records | FNV-1a checksum (4) )
 *   key part ("remote"):  "IKHK" | key (16)
 * records: count (4, little endian), then per record four fields of length (2) and bytes.
 * Results are 0 (or a count) on success and the negative kIKHErr codes of iKeyNative otherwise.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define kIKHErrFail       (-1)
#define kIKHErrMalloc     (-3)
#define kIKHErrState      (-4)
#define kIKHErrMiss1      (-5)
#define kIKHErrMiss2      (-6)
#define kIKHErrOOR        (-7)
#define kIKHErrMiss3      (-8)
#define kIKHErrInvalid    (-9)
#define kIKHErrDecrypt    (-14)
#define kIKHErrChecksum   (-15)
#define kIKHErrArgNull    (-16)
#define kIKHErrInvLen     (-17)
#define kIKHErrPrepSave   (-18)
#define kIKHErrOpRemote   (-19)
#define kIKHErrWrRemote   (-20)
#define kIKHErrOpLocal    (-21)
#define kIKHErrWrLocal    (-22)
#define kIKHErrWrVerify   (-25)

#define kIKHRecordLenMax  1024
#define kIKHFileSZMAX     (65536 + 1024)
#define kIKHModeUSB       0
#define kIKHModeNET       1
#define kIKHCtxCount      2

#define kFields           4
#define kKeyLen           16
#define kNonceLen         8
#define kListHead         (4 + kNonceLen)
#define kKeyPartLen       (4 + kKeyLen)

typedef struct {
    char *field[kFields];
    int len[kFields];
} record_t;

typedef struct {
    int ready;
    int mode;
    int has_key;
    uint32_t key[4];
    record_t *recs;
    int count;
    int cap;
    int size; /* bytes of the serialized records */
} ctx_t;

static ctx_t ctxs[kIKHCtxCount];

/* ---------- cipher: XTEA in CTR mode ---------- */

static void xtea_block(const uint32_t key[4], uint32_t v[2])
{
    uint32_t v0 = v[0], v1 = v[1], sum = 0, delta = 0x9E3779B9;
    for (int i = 0; i < 32; i++) {
        v0 += (((v1 << 4) ^ (v1 >> 5)) + v1) ^ (sum + key[sum & 3]);
        sum += delta;
        v1 += (((v0 << 4) ^ (v0 >> 5)) + v0) ^ (sum + key[(sum >> 11) & 3]);
    }
    v[0] = v0;
    v[1] = v1;
}

static void xtea_ctr(const uint32_t key[4], const uint8_t nonce[kNonceLen], uint8_t *buf, int len)
{
    uint32_t n0, n1;
    memcpy(&n0, nonce, 4);
    memcpy(&n1, nonce + 4, 4);
    for (uint32_t blk = 0; (int) (blk * 8) < len; blk++) {
        uint32_t v[2] = {n0, n1 ^ blk};
        uint8_t ks[8];
        xtea_block(key, v);
        memcpy(ks, v, 8);
        for (int i = 0; i < 8 && (int) (blk * 8) + i < len; i++)
            buf[blk * 8 + i] ^= ks[i];
    }
}

static uint32_t fnv1a(const uint8_t *p, int len)
{
    uint32_t h = 2166136261u;
    for (int i = 0; i < len; i++) {
        h ^= p[i];
        h *= 16777619u;
    }
    return h;
}

static int random_bytes(void *out, size_t len)
{
    FILE *f = fopen("/dev/urandom", "rb");
    if (f == NULL)
        return kIKHErrFail;
    size_t n = fread(out, 1, len, f);
    fclose(f);
    return n == len ? 0 : kIKHErrFail;
}

/* ---------- records ---------- */

static int record_size(const record_t *r)
{
    int size = 0;
    for (int i = 0; i < kFields; i++)
        size += 2 + r->len[i];
    return size;
}

static void record_free(record_t *r)
{
    for (int i = 0; i < kFields; i++) {
        free(r->field[i]);
        r->field[i] = NULL;
    }
}

static void ctx_clear(ctx_t *c)
{
    for (int i = 0; i < c->count; i++)
        record_free(&c->recs[i]);
    free(c->recs);
    c->recs = NULL;
    c->count = c->cap = 0;
    c->size = 4;
}

/* the list file's size for a records size */
static int list_file_size(int records_size)
{
    return kListHead + records_size + 4;
}

static int ctx_insert(ctx_t *c, int idx, record_t *r)
{
    if (c->count == c->cap) {
        int cap = c->cap ? c->cap * 2 : 16;
        record_t *recs = realloc(c->recs, cap * sizeof(record_t));
        if (recs == NULL)
            return kIKHErrMalloc;
        c->recs = recs;
        c->cap = cap;
    }
    memmove(&c->recs[idx + 1], &c->recs[idx], (c->count - idx) * sizeof(record_t));
    c->recs[idx] = *r;
    c->count++;
    c->size += record_size(r);
    return 0;
}

static ctx_t *get_ctx(int index, int *err)
{
    if (index < 0 || index >= kIKHCtxCount) {
        *err = kIKHErrOOR;
        return NULL;
    }
    if (!ctxs[index].ready) {
        *err = kIKHErrState;
        return NULL;
    }
    return &ctxs[index];
}

/* Reads entry[0..3] into r; the record's stored form must stay within kIKHRecordLenMax. */
static int record_from_java(JNIEnv *env, jobjectArray entry, record_t *r)
{
    memset(r, 0, sizeof(*r));
    if (entry == NULL)
        return kIKHErrArgNull;
    if ((*env)->GetArrayLength(env, entry) < kFields)
        return kIKHErrInvalid;

    for (int i = 0; i < kFields; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, entry, i);
        if (s == NULL) {
            record_free(r);
            return kIKHErrArgNull;
        }
        const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
        int len = (int) strlen(utf);
        r->field[i] = malloc(len + 1);
        if (r->field[i] != NULL)
            memcpy(r->field[i], utf, len + 1);
        r->len[i] = len;
        (*env)->ReleaseStringUTFChars(env, s, utf);
        (*env)->DeleteLocalRef(env, s);
        if (r->field[i] == NULL) {
            record_free(r);
            return kIKHErrMalloc;
        }
    }
    if (record_size(r) > kIKHRecordLenMax) {
        record_free(r);
        return kIKHErrInvLen;
    }
    return 0;
}

/* ---------- the two parts ---------- */

static void put32(uint8_t *p, uint32_t v)
{
    p[0] = v; p[1] = v >> 8; p[2] = v >> 16; p[3] = v >> 24;
}

static uint32_t get32(const uint8_t *p)
{
    return p[0] | (p[1] << 8) | (p[2] << 16) | ((uint32_t) p[3] << 24);
}

/* Serializes the context into a new list file image and key part image. */
static int build_parts(ctx_t *c, uint8_t **list, int *list_len, uint8_t key_part[kKeyPartLen])
{
    if (!c->has_key)
        return kIKHErrPrepSave;

    int len = list_file_size(c->size);
    uint8_t *buf = malloc(len);
    if (buf == NULL)
        return kIKHErrMalloc;

    memcpy(buf, "IKHL", 4);
    if (random_bytes(buf + 4, kNonceLen) < 0) {
        free(buf);
        return kIKHErrFail;
    }
    uint8_t *p = buf + kListHead;
    put32(p, (uint32_t) c->count);
    p += 4;
    for (int i = 0; i < c->count; i++) {
        for (int f = 0; f < kFields; f++) {
            p[0] = c->recs[i].len[f] & 0xFF;
            p[1] = (c->recs[i].len[f] >> 8) & 0xFF;
            memcpy(p + 2, c->recs[i].field[f], c->recs[i].len[f]);
            p += 2 + c->recs[i].len[f];
        }
    }
    put32(p, fnv1a(buf + kListHead, c->size));
    xtea_ctr(c->key, buf + 4, buf + kListHead, c->size + 4);

    memcpy(key_part, "IKHK", 4);
    for (int i = 0; i < 4; i++)
        put32(key_part + 4 + 4 * i, c->key[i]);

    *list = buf;
    *list_len = len;
    return 0;
}

/* Opens the two parts and, when they match, replaces the context's list with theirs. */
static int load_parts(ctx_t *c, const uint8_t *list, int list_len, const uint8_t *key_part, int key_len)
{
    if (list_len > kIKHFileSZMAX || key_len > kIKHFileSZMAX)
        return kIKHErrInvLen;
    if (key_len != kKeyPartLen || memcmp(key_part, "IKHK", 4) != 0)
        return kIKHErrDecrypt;
    if (list_len < list_file_size(4) || memcmp(list, "IKHL", 4) != 0)
        return kIKHErrDecrypt;

    uint32_t key[4];
    for (int i = 0; i < 4; i++)
        key[i] = get32(key_part + 4 + 4 * i);

    int plain_len = list_len - kListHead;
    uint8_t *plain = malloc(plain_len);
    if (plain == NULL)
        return kIKHErrMalloc;
    memcpy(plain, list + kListHead, plain_len);
    xtea_ctr(key, list + 4, plain, plain_len);

    int size = plain_len - 4;
    if (fnv1a(plain, size) != get32(plain + size)) {
        free(plain);
        return kIKHErrChecksum;
    }

    ctx_t loaded;
    memset(&loaded, 0, sizeof(loaded));
    loaded.size = 4;
    int count = (int) get32(plain);
    int pos = 4, err = 0;
    for (int i = 0; i < count && err == 0; i++) {
        record_t r;
        memset(&r, 0, sizeof(r));
        for (int f = 0; f < kFields; f++) {
            if (pos + 2 > size) { err = kIKHErrDecrypt; break; }
            int len = plain[pos] | (plain[pos + 1] << 8);
            pos += 2;
            if (pos + len > size) { err = kIKHErrDecrypt; break; }
            r.field[f] = malloc(len + 1);
            if (r.field[f] == NULL) { err = kIKHErrMalloc; break; }
            memcpy(r.field[f], plain + pos, len);
            r.field[f][len] = 0;
            r.len[f] = len;
            pos += len;
        }
        if (err == 0)
            err = ctx_insert(&loaded, loaded.count, &r);
        if (err != 0)
            record_free(&r);
    }
    free(plain);
    if (err == 0 && pos != size)
        err = kIKHErrDecrypt;
    if (err != 0) {
        ctx_clear(&loaded);
        return err;
    }

    ctx_clear(c);
    c->recs = loaded.recs;
    c->count = loaded.count;
    c->cap = loaded.cap;
    c->size = loaded.size;
    memcpy(c->key, key, sizeof(key));
    c->has_key = 1;
    return 0;
}

static char *path_from_java(JNIEnv *env, jbyteArray path)
{
    if (path == NULL)
        return NULL;
    int len = (*env)->GetArrayLength(env, path);
    char *p = malloc(len + 1);
    if (p == NULL)
        return NULL;
    (*env)->GetByteArrayRegion(env, path, 0, len, (jbyte *) p);
    p[len] = 0;
    return p;
}

/* Reads a whole file of at most kIKHFileSZMAX bytes. */
static int read_file(const char *path, uint8_t **out, int *out_len, int err_open)
{
    FILE *f = fopen(path, "rb");
    if (f == NULL)
        return err_open;
    uint8_t *buf = malloc(kIKHFileSZMAX + 1);
    if (buf == NULL) {
        fclose(f);
        return kIKHErrMalloc;
    }
    size_t n = fread(buf, 1, kIKHFileSZMAX + 1, f);
    fclose(f);
    if (n > kIKHFileSZMAX) {
        free(buf);
        return kIKHErrInvLen;
    }
    *out = buf;
    *out_len = (int) n;
    return 0;
}

static int write_file(const char *path, const uint8_t *data, int len, int err_open, int err_write)
{
    FILE *f = fopen(path, "wb");
    if (f == NULL)
        return err_open;
    size_t n = fwrite(data, 1, len, f);
    if (fclose(f) != 0 || n != (size_t) len)
        return err_write;
    return 0;
}

static int verify_file(const char *path, const uint8_t *data, int len, int err_open)
{
    uint8_t *back = NULL;
    int back_len = 0;
    int err = read_file(path, &back, &back_len, err_open);
    if (err < 0)
        return err;
    if (back_len != len || memcmp(back, data, len) != 0)
        err = kIKHErrWrVerify;
    free(back);
    return err;
}

static int file_exists(const char *path)
{
    struct stat st;
    return stat(path, &st) == 0;
}

/* ---------- JNI ---------- */

#define FN(name) Java_com_welvanex_ikeyholder_iKeyNative_##name

JNIEXPORT jint JNICALL FN(ikh_1init)(JNIEnv *env, jclass cls, jint index, jbyte type)
{
    if (index < 0 || index >= kIKHCtxCount)
        return kIKHErrOOR;
    if (type != kIKHModeUSB && type != kIKHModeNET)
        return kIKHErrInvalid;
    ctx_t *c = &ctxs[index];
    ctx_clear(c);
    c->ready = 1;
    c->mode = type;
    c->has_key = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1deinit)(JNIEnv *env, jclass cls, jint index)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    ctx_clear(c);
    memset(c->key, 0, sizeof(c->key));
    c->has_key = 0;
    c->ready = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1recordCount)(JNIEnv *env, jclass cls, jint index)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    return c == NULL ? err : c->count;
}

JNIEXPORT jint JNICALL FN(ikh_1mk_1default)(JNIEnv *env, jclass cls, jint index)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    ctx_clear(c);
    if (random_bytes(c->key, sizeof(c->key)) < 0)
        return kIKHErrFail;
    c->has_key = 1;
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1loadfile)(JNIEnv *env, jclass cls, jint index, jbyteArray local_path, jbyteArray remote_path)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    char *local = path_from_java(env, local_path);
    char *remote = path_from_java(env, remote_path);
    uint8_t *list = NULL, *key_part = NULL;
    int list_len = 0, key_len = 0;

    if (local == NULL || remote == NULL) {
        err = local == NULL ? kIKHErrOpLocal : kIKHErrOpRemote;
    } else {
        int has_local = file_exists(local), has_remote = file_exists(remote);
        if (!has_local && !has_remote)
            err = kIKHErrMiss3;
        else if (!has_local)
            err = kIKHErrMiss1;
        else if (!has_remote)
            err = kIKHErrMiss2;
        else if ((err = read_file(local, &list, &list_len, kIKHErrOpLocal)) == 0
                 && (err = read_file(remote, &key_part, &key_len, kIKHErrOpRemote)) == 0)
            err = load_parts(c, list, list_len, key_part, key_len);
    }
    free(list);
    free(key_part);
    free(local);
    free(remote);
    return err;
}

JNIEXPORT jint JNICALL FN(ikh_1loadbuffer)(JNIEnv *env, jclass cls, jint index, jbyteArray local_ptr, jint local_len,
                                           jbyteArray remote_ptr, jint remote_len)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (local_ptr == NULL || remote_ptr == NULL)
        return kIKHErrArgNull;
    if (local_len < 0 || local_len > (*env)->GetArrayLength(env, local_ptr)
        || remote_len < 0 || remote_len > (*env)->GetArrayLength(env, remote_ptr))
        return kIKHErrInvLen;

    jbyte *list = (*env)->GetByteArrayElements(env, local_ptr, NULL);
    jbyte *key_part = (*env)->GetByteArrayElements(env, remote_ptr, NULL);
    err = load_parts(c, (uint8_t *) list, local_len, (uint8_t *) key_part, remote_len);
    (*env)->ReleaseByteArrayElements(env, local_ptr, list, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, remote_ptr, key_part, JNI_ABORT);
    return err;
}

JNIEXPORT jint JNICALL FN(ikh_1savefile)(JNIEnv *env, jclass cls, jint index, jbyteArray local_path, jbyteArray remote_path)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    uint8_t *list = NULL, key_part[kKeyPartLen];
    int list_len = 0;
    err = build_parts(c, &list, &list_len, key_part);
    if (err < 0)
        return err;

    char *local = path_from_java(env, local_path);
    char *remote = path_from_java(env, remote_path);
    if (local == NULL)
        err = kIKHErrOpLocal;
    else if (remote == NULL)
        err = kIKHErrOpRemote;
    else if ((err = write_file(local, list, list_len, kIKHErrOpLocal, kIKHErrWrLocal)) == 0
             && (err = write_file(remote, key_part, kKeyPartLen, kIKHErrOpRemote, kIKHErrWrRemote)) == 0
             && (err = verify_file(local, list, list_len, kIKHErrOpLocal)) == 0)
        err = verify_file(remote, key_part, kKeyPartLen, kIKHErrOpRemote);

    free(list);
    free(local);
    free(remote);
    return err;
}

JNIEXPORT jint JNICALL FN(ikh_1savebuffer)(JNIEnv *env, jclass cls, jint index, jbyteArray local_ptr, jintArray local_len,
                                           jbyteArray remote_ptr, jintArray remote_len)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (local_ptr == NULL || remote_ptr == NULL || local_len == NULL || remote_len == NULL
        || (*env)->GetArrayLength(env, local_len) < 1 || (*env)->GetArrayLength(env, remote_len) < 1)
        return kIKHErrArgNull;

    uint8_t *list = NULL, key_part[kKeyPartLen];
    int list_size = 0;
    err = build_parts(c, &list, &list_size, key_part);
    if (err < 0)
        return err;

    if (list_size > (*env)->GetArrayLength(env, local_ptr) || kKeyPartLen > (*env)->GetArrayLength(env, remote_ptr)) {
        err = kIKHErrInvLen;
    } else {
        jint len;
        (*env)->SetByteArrayRegion(env, local_ptr, 0, list_size, (jbyte *) list);
        (*env)->SetByteArrayRegion(env, remote_ptr, 0, kKeyPartLen, (jbyte *) key_part);
        len = list_size;
        (*env)->SetIntArrayRegion(env, local_len, 0, 1, &len);
        len = kKeyPartLen;
        (*env)->SetIntArrayRegion(env, remote_len, 0, 1, &len);
    }
    free(list);
    return err;
}

JNIEXPORT void JNICALL FN(ikh_1reset)(JNIEnv *env, jclass cls, jint index)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c != NULL)
        ctx_clear(c);
}

/* Records are changed in the context at once and written only by a save: nothing is pending. */
JNIEXPORT void JNICALL FN(ikh_1flush)(JNIEnv *env, jclass cls, jint index)
{
}

JNIEXPORT jint JNICALL FN(ikh_1finish)(JNIEnv *env, jclass cls, jint index)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    ctx_clear(c);
    memset(c->key, 0, sizeof(c->key));
    c->has_key = 0;
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1createRecord)(JNIEnv *env, jclass cls, jint index, jint idx, jobjectArray entry)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (idx < 0 || idx > c->count)
        return kIKHErrOOR;
    record_t r;
    err = record_from_java(env, entry, &r);
    if (err < 0)
        return err;
    if (list_file_size(c->size + record_size(&r)) > kIKHFileSZMAX) {
        record_free(&r);
        return kIKHErrInvLen;
    }
    err = ctx_insert(c, idx, &r);
    if (err < 0)
        record_free(&r);
    return err;
}

JNIEXPORT jint JNICALL FN(ikh_1retrieveRecord)(JNIEnv *env, jclass cls, jint index, jint idx, jobjectArray entry)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (idx < 0 || idx >= c->count)
        return kIKHErrOOR;
    if (entry == NULL)
        return kIKHErrArgNull;
    if ((*env)->GetArrayLength(env, entry) < kFields)
        return kIKHErrInvalid;
    for (int i = 0; i < kFields; i++) {
        jstring s = (*env)->NewStringUTF(env, c->recs[idx].field[i]);
        (*env)->SetObjectArrayElement(env, entry, i, s);
        (*env)->DeleteLocalRef(env, s);
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1updateRecord)(JNIEnv *env, jclass cls, jint index, jint idx, jobjectArray entry)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (idx < 0 || idx >= c->count)
        return kIKHErrOOR;
    record_t r;
    err = record_from_java(env, entry, &r);
    if (err < 0)
        return err;
    int size = c->size - record_size(&c->recs[idx]) + record_size(&r);
    if (list_file_size(size) > kIKHFileSZMAX) {
        record_free(&r);
        return kIKHErrInvLen;
    }
    record_free(&c->recs[idx]);
    c->recs[idx] = r;
    c->size = size;
    return 0;
}

JNIEXPORT jint JNICALL FN(ikh_1deleteRecord)(JNIEnv *env, jclass cls, jint index, jint idx)
{
    int err;
    ctx_t *c = get_ctx(index, &err);
    if (c == NULL)
        return err;
    if (idx < 0 || idx >= c->count)
        return kIKHErrOOR;
    c->size -= record_size(&c->recs[idx]);
    record_free(&c->recs[idx]);
    memmove(&c->recs[idx], &c->recs[idx + 1], (c->count - idx - 1) * sizeof(record_t));
    c->count--;
    return 0;
}
