/*
 * Stand-in for the native bridge library (libsbbjni*) that ObnoRix.Base.JNI declares and that no
 * registry serves. Only the PKCS#11 part is here: the c_* calls that ObnoRix.PKI reaches,
 * loadExternalModule/unloadExternalModule, and the JNI.Pointer natives they use. Each c_* call is
 * forwarded to the PKCS#11 module that loadExternalModule opened (dlopen + C_GetFunctionList).
 *
 * Marshalling, as JNI.java implies it:
 * - a module handle (jlong) is a struct module* below;
 * - a JNI.Pointer is a native address (field address). Pointers made here own a block with a
 *   small header in front (reference count); getInstance(byte[]) copies the array in and free()
 *   copies it back, so a native call that fills the buffer fills the Java array; getInstance(long[])
 *   does the same with a CK_ULONG array;
 * - one-element long[] arrays are in/out CK_ULONG parameters;
 * - CK_ATTRIBUTE, CK_MECHANISM, CK_SESSION_INFO and CK_MECHANISM_INFO images are packed, which on
 *   Linux is also their C layout, so they pass as they are; CK_INFO, CK_SLOT_INFO and
 *   CK_TOKEN_INFO are written back packed, field by field.
 * Built by build/pkcs11-bridge.sh; loaded with JNI.initialize(path of the built file).
 */
#include <dlfcn.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#define CRYPTOKI_COMPAT
#include <p11-kit/pkcs11.h>
#include "ObnoRix_Base_JNI.h"
#include "ObnoRix_Base_JNI_Pointer.h"

typedef struct notify_ref {
	struct notify_ref *next;
	CK_SESSION_HANDLE session;
	jobject proc, app;
} notify_ref;

typedef struct {
	void *dl;
	CK_FUNCTION_LIST_PTR f;
	notify_ref *notes;
	pthread_mutex_t lock;
} module;

/* header in front of every block a Pointer owns; data follows it, 16-aligned */
typedef struct { int refs, offset, len, pad; } block;

static JavaVM *jvm;
static jclass clsPointer, clsBytes, clsLongs, clsArgsNSS;
static jfieldID fAddress, fReference, fSize;
static jmethodID mPointer, mCallback;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	JNIEnv *env;
	jvm = vm;
	if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	clsPointer = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "ObnoRix/Base/JNI$Pointer"));
	clsBytes = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "[B"));
	clsLongs = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "[J"));
	clsArgsNSS = (*env)->NewGlobalRef(env, (*env)->FindClass(env, "ObnoRix/Base/JNI$CK_C_INITIALIZE_ARGS_NSS"));
	fAddress = (*env)->GetFieldID(env, clsPointer, "address", "J");
	fReference = (*env)->GetFieldID(env, clsPointer, "reference", "Ljava/lang/Object;");
	fSize = (*env)->GetFieldID(env, clsPointer, "size", "I");
	mPointer = (*env)->GetMethodID(env, clsPointer, "<init>", "(JLjava/lang/Object;I)V");
	mCallback = (*env)->GetMethodID(env, (*env)->FindClass(env, "ObnoRix/Base/JNI$PKCS11NotifyProc"),
			"callback", "(JJLjava/lang/Object;)J");
	return (*env)->ExceptionCheck(env) ? JNI_ERR : JNI_VERSION_1_6;
}

/* ---- JNI.Pointer ---- */

static void *addr(JNIEnv *env, jobject p)
{
	return p ? (void *)(intptr_t)(*env)->GetLongField(env, p, fAddress) : NULL;
}

/* a Pointer owning a new zeroed block of len bytes; ref is the Java-side reference (NULL: itself) */
static jobject new_block(JNIEnv *env, jint len, jint offset, jobject ref, unsigned char **data)
{
	block *b = calloc(1, sizeof(block) + (len > 0 ? len : 1));
	jobject p;
	if (!b) return NULL;
	b->refs = 1;
	b->offset = offset;
	b->len = len;
	*data = (unsigned char *)(b + 1);
	p = (*env)->NewObject(env, clsPointer, mPointer, (jlong)(intptr_t)*data, ref, len);
	if (!p) { free(b); return NULL; }
	if (!ref) (*env)->SetObjectField(env, p, fReference, p);
	return p;
}

JNIEXPORT jobject JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getInstance__I(JNIEnv *env, jclass c, jint size)
{
	unsigned char *d;
	return new_block(env, size, -1, NULL, &d);
}

JNIEXPORT jobject JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getInstance___3BI(JNIEnv *env, jclass c, jbyteArray values, jint offset)
{
	unsigned char *d;
	jint len;
	jobject p;
	if (!values) return (*env)->NewObject(env, clsPointer, mPointer, (jlong)0, NULL, 0);
	len = (*env)->GetArrayLength(env, values) - offset;
	p = new_block(env, len, offset, values, &d);
	if (p && len > 0) (*env)->GetByteArrayRegion(env, values, offset, len, (jbyte *)d);
	return p;
}

JNIEXPORT jobject JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getInstance___3B(JNIEnv *env, jclass c, jbyteArray values)
{
	return Java_ObnoRix_Base_JNI_00024Pointer_getInstance___3BI(env, c, values, 0);
}

/* a long[] as a CK_ULONG array; free() copies it back */
JNIEXPORT jobject JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getInstance___3J(JNIEnv *env, jclass c, jlongArray values)
{
	unsigned char *d;
	jint n, i;
	jlong v;
	jobject p;
	if (!values) return (*env)->NewObject(env, clsPointer, mPointer, (jlong)0, NULL, 0);
	n = (*env)->GetArrayLength(env, values);
	p = new_block(env, n * sizeof(CK_ULONG), 0, values, &d);
	for (i = 0; p && i < n; i++) {
		(*env)->GetLongArrayRegion(env, values, i, 1, &v);
		((CK_ULONG *)d)[i] = (CK_ULONG)v;
	}
	return p;
}

/* a NUL-terminated copy: modified UTF-8, or UTF-16 when wide */
JNIEXPORT jobject JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getInstance__Ljava_lang_String_2Z(JNIEnv *env, jclass c, jstring value, jboolean wide)
{
	unsigned char *d;
	jint n, len;
	jobject p;
	if (!value) return (*env)->NewObject(env, clsPointer, mPointer, (jlong)0, NULL, 0);
	n = (*env)->GetStringLength(env, value);
	len = wide ? 2 * (n + 1) : (*env)->GetStringUTFLength(env, value) + 1;
	p = new_block(env, len, -1, value, &d);
	if (p && wide) (*env)->GetStringRegion(env, value, 0, n, (jchar *)d);
	else if (p) (*env)->GetStringUTFRegion(env, value, 0, n, (char *)d);
	if (p) memset(d + len - (wide ? 2 : 1), 0, wide ? 2 : 1);
	return p;
}

JNIEXPORT void JNICALL Java_ObnoRix_Base_JNI_00024Pointer_copy(JNIEnv *env, jclass c, jbyteArray values, jint index, jobject ptr, jint offset, jint num)
{
	if (values && num > 0)
		(*env)->GetByteArrayRegion(env, values, index, num, (jbyte *)addr(env, ptr) + offset);
}

JNIEXPORT jbyte JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getPlatformSize(JNIEnv *env, jclass c)
{
	return sizeof(void *);
}

JNIEXPORT jbyte JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getPlatformLongIntSize(JNIEnv *env, jclass c)
{
	return sizeof(CK_ULONG);
}

JNIEXPORT void JNICALL Java_ObnoRix_Base_JNI_00024Pointer_addReference(JNIEnv *env, jobject self)
{
	unsigned char *d = addr(env, self);
	if (d && (*env)->GetObjectField(env, self, fReference))
		__atomic_add_fetch(&((block *)d - 1)->refs, 1, __ATOMIC_ACQ_REL);
}

/* drops one reference; the last one copies a byte[] back and releases the block */
JNIEXPORT void JNICALL Java_ObnoRix_Base_JNI_00024Pointer_free(JNIEnv *env, jobject self)
{
	unsigned char *d = addr(env, self);
	jobject ref = (*env)->GetObjectField(env, self, fReference);
	block *b;
	if (!d || !ref) return;
	b = (block *)d - 1;
	if (__atomic_sub_fetch(&b->refs, 1, __ATOMIC_ACQ_REL) > 0) return;
	if (b->offset >= 0 && b->len > 0 && (*env)->IsInstanceOf(env, ref, clsBytes))
		(*env)->SetByteArrayRegion(env, ref, b->offset, b->len, (jbyte *)d);
	else if (b->len > 0 && (*env)->IsInstanceOf(env, ref, clsLongs))
		for (jint i = 0; i < b->len / (jint)sizeof(CK_ULONG); i++) {
			jlong v = (jlong)((CK_ULONG *)d)[i];
			(*env)->SetLongArrayRegion(env, ref, i, 1, &v);
		}
	free(b);
	(*env)->SetLongField(env, self, fAddress, 0);
	(*env)->SetObjectField(env, self, fReference, NULL);
}

JNIEXPORT jbyteArray JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getContent(JNIEnv *env, jobject self)
{
	unsigned char *d = addr(env, self);
	jint size = (*env)->GetIntField(env, self, fSize);
	jbyteArray r = (*env)->NewByteArray(env, d && size > 0 ? size : 0);
	if (r && d && size > 0) (*env)->SetByteArrayRegion(env, r, 0, size, (jbyte *)d);
	return r;
}

JNIEXPORT jlongArray JNICALL Java_ObnoRix_Base_JNI_00024Pointer_getNativeArrayAsLongs(JNIEnv *env, jobject self)
{
	CK_ULONG *d = addr(env, self);
	jint size = (*env)->GetIntField(env, self, fSize), n = d && size > 0 ? size / sizeof(CK_ULONG) : 0, i;
	jlongArray r = (*env)->NewLongArray(env, n);
	for (i = 0; r && i < n; i++) {
		jlong v = (jlong)d[i];
		(*env)->SetLongArrayRegion(env, r, i, 1, &v);
	}
	return r;
}

/* ---- modules ---- */

JNIEXPORT jlong JNICALL Java_ObnoRix_Base_JNI_loadExternalModule(JNIEnv *env, jclass c, jstring library)
{
	const char *name = (*env)->GetStringUTFChars(env, library, NULL);
	void *dl = name ? dlopen(name, RTLD_NOW | RTLD_LOCAL) : NULL;
	CK_C_GetFunctionList get = dl ? (CK_C_GetFunctionList)dlsym(dl, "C_GetFunctionList") : NULL;
	CK_FUNCTION_LIST_PTR f = NULL;
	module *m = NULL;
	if (name) (*env)->ReleaseStringUTFChars(env, library, name);
	if (get && get(&f) == CKR_OK && f && (m = calloc(1, sizeof(module)))) {
		m->dl = dl;
		m->f = f;
		pthread_mutex_init(&m->lock, NULL);
		return (jlong)(intptr_t)m;
	}
	if (dl) dlclose(dl);
	return 0;
}

/* drops the notification references of one session, or of all with all set */
static void release_notes(JNIEnv *env, module *m, CK_SESSION_HANDLE s, int all)
{
	notify_ref **pp, *r;
	pthread_mutex_lock(&m->lock);
	for (pp = &m->notes; (r = *pp);) {
		if (all || r->session == s) {
			*pp = r->next;
			(*env)->DeleteGlobalRef(env, r->proc);
			if (r->app) (*env)->DeleteGlobalRef(env, r->app);
			free(r);
		} else pp = &r->next;
	}
	pthread_mutex_unlock(&m->lock);
}

JNIEXPORT void JNICALL Java_ObnoRix_Base_JNI_unloadExternalModule(JNIEnv *env, jclass c, jlong lib)
{
	module *m = (module *)(intptr_t)lib;
	if (!m) return;
	release_notes(env, m, 0, 1);
	dlclose(m->dl);
	pthread_mutex_destroy(&m->lock);
	free(m);
}

#define F(lib) (((module *)(intptr_t)(lib))->f)
#define P(x) addr(env, x)
#define JNIF(name) JNIEXPORT jlong JNICALL Java_ObnoRix_Base_JNI_c_1##name

static CK_ULONG get0(JNIEnv *env, jlongArray a)
{
	jlong v = 0;
	if (a) (*env)->GetLongArrayRegion(env, a, 0, 1, &v);
	return (CK_ULONG)v;
}

static void put0(JNIEnv *env, jlongArray a, CK_ULONG v)
{
	jlong j = (jlong)v;
	if (a) (*env)->SetLongArrayRegion(env, a, 0, 1, &j);
}

static CK_RV mutex_create(void **m)
{
	pthread_mutex_t *p = malloc(sizeof(pthread_mutex_t));
	if (!p) return CKR_HOST_MEMORY;
	pthread_mutex_init(p, NULL);
	*m = p;
	return CKR_OK;
}

static CK_RV mutex_destroy(void *m)
{
	pthread_mutex_destroy(m);
	free(m);
	return CKR_OK;
}

static CK_RV mutex_lock(void *m) { return pthread_mutex_lock(m) ? CKR_GENERAL_ERROR : CKR_OK; }
static CK_RV mutex_unlock(void *m) { return pthread_mutex_unlock(m) ? CKR_GENERAL_ERROR : CKR_OK; }

/* NSS's form: LibraryParameters in the pReserved slot, then a pReserved of its own */
typedef struct {
	CK_C_INITIALIZE_ARGS a;
	void *pReserved;
} init_args_nss;

JNIF(Initialize)(JNIEnv *env, jclass c, jlong lib, jobject params)
{
	init_args_nss n;
	jclass cls;
	jstring s = NULL;
	const char *p = NULL;
	CK_RV rv;
	if (!params) return F(lib)->C_Initialize(NULL);
	memset(&n, 0, sizeof n);
	cls = (*env)->GetObjectClass(env, params);
	n.a.flags = (*env)->GetLongField(env, params, (*env)->GetFieldID(env, cls, "flags", "J"));
	n.a.pReserved = (void *)(intptr_t)(*env)->GetLongField(env, params, (*env)->GetFieldID(env, cls, "pReserved", "J"));
	if ((*env)->GetBooleanField(env, params, (*env)->GetFieldID(env, cls, "useMutexes", "Z"))) {
		n.a.CreateMutex = mutex_create;
		n.a.DestroyMutex = mutex_destroy;
		n.a.LockMutex = mutex_lock;
		n.a.UnlockMutex = mutex_unlock;
	}
	if ((*env)->IsInstanceOf(env, params, clsArgsNSS))
		s = (*env)->GetObjectField(env, params, (*env)->GetFieldID(env, cls, "LibraryParams", "Ljava/lang/String;"));
	if (s) {
		p = (*env)->GetStringUTFChars(env, s, NULL);
		n.pReserved = n.a.pReserved;
		n.a.pReserved = (void *)p;
	}
	rv = F(lib)->C_Initialize(&n);
	if (p) (*env)->ReleaseStringUTFChars(env, s, p);
	return rv;
}

JNIF(Finalize)(JNIEnv *env, jclass c, jlong lib, jlong reserved)
{
	CK_RV rv = F(lib)->C_Finalize((void *)(intptr_t)reserved);
	if (rv == CKR_OK) release_notes(env, (module *)(intptr_t)lib, 0, 1);
	return rv;
}

/* info structures go back packed, field after field, as JNI.CK_* read them */
#define PUT(field) (memcpy(o, &s.field, sizeof s.field), o += sizeof s.field)

JNIF(GetInfo)(JNIEnv *env, jclass c, jlong lib, jobject info)
{
	CK_INFO s;
	unsigned char *o = P(info);
	CK_RV rv = F(lib)->C_GetInfo(&s);
	if (rv == CKR_OK && o) {
		PUT(cryptokiVersion); PUT(manufacturerID); PUT(flags); PUT(libraryDescription); PUT(libraryVersion);
	}
	return rv;
}

JNIF(GetSlotInfo)(JNIEnv *env, jclass c, jlong lib, jlong slot, jobject info)
{
	CK_SLOT_INFO s;
	unsigned char *o = P(info);
	CK_RV rv = F(lib)->C_GetSlotInfo(slot, &s);
	if (rv == CKR_OK && o) {
		PUT(slotDescription); PUT(manufacturerID); PUT(flags); PUT(hardwareVersion); PUT(firmwareVersion);
	}
	return rv;
}

JNIF(GetTokenInfo)(JNIEnv *env, jclass c, jlong lib, jlong slot, jobject info)
{
	CK_TOKEN_INFO s;
	unsigned char *o = P(info);
	CK_RV rv = F(lib)->C_GetTokenInfo(slot, &s);
	if (rv == CKR_OK && o) {
		PUT(label); PUT(manufacturerID); PUT(model); PUT(serialNumber); PUT(flags);
		PUT(ulMaxSessionCount); PUT(ulSessionCount); PUT(ulMaxRwSessionCount); PUT(ulRwSessionCount);
		PUT(ulMaxPinLen); PUT(ulMinPinLen); PUT(ulTotalPublicMemory); PUT(ulFreePublicMemory);
		PUT(ulTotalPrivateMemory); PUT(ulFreePrivateMemory); PUT(hardwareVersion); PUT(firmwareVersion); PUT(utcTime);
	}
	return rv;
}

JNIF(GetSlotList)(JNIEnv *env, jclass c, jlong lib, jboolean tokenPresent, jobject list, jlongArray count)
{
	CK_ULONG n = get0(env, count);
	CK_RV rv = F(lib)->C_GetSlotList(tokenPresent, P(list), &n);
	put0(env, count, n);
	return rv;
}

JNIF(GetMechanismList)(JNIEnv *env, jclass c, jlong lib, jlong slot, jobject list, jlongArray count)
{
	CK_ULONG n = get0(env, count);
	CK_RV rv = F(lib)->C_GetMechanismList(slot, P(list), &n);
	put0(env, count, n);
	return rv;
}

JNIF(GetMechanismInfo)(JNIEnv *env, jclass c, jlong lib, jlong slot, jlong mech, jobject info)
{
	return F(lib)->C_GetMechanismInfo(slot, mech, P(info));
}

JNIF(WaitForSlotEvent)(JNIEnv *env, jclass c, jlong lib, jlong flags, jlongArray slot, jlong reserved)
{
	CK_SLOT_ID s = get0(env, slot);
	CK_RV rv = F(lib)->C_WaitForSlotEvent(flags, &s, (void *)(intptr_t)reserved);
	put0(env, slot, s);
	return rv;
}

JNIF(InitToken)(JNIEnv *env, jclass c, jlong lib, jlong slot, jobject pin, jlong pinLen, jobject label)
{
	return F(lib)->C_InitToken(slot, P(pin), pinLen, P(label));
}

/* ---- sessions ---- */

/* the module's notifications reach the PKCS11NotifyProc given to c_OpenSession */
static CK_RV notify(CK_SESSION_HANDLE session, CK_NOTIFICATION event, void *application)
{
	notify_ref *r = application;
	JNIEnv *env;
	int attached = 0;
	CK_RV rv;
	if ((*jvm)->GetEnv(jvm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) {
		if ((*jvm)->AttachCurrentThread(jvm, (void **)&env, NULL) != JNI_OK) return CKR_GENERAL_ERROR;
		attached = 1;
	}
	rv = (*env)->CallLongMethod(env, r->proc, mCallback, (jlong)session, (jlong)event, r->app);
	/* a throwing callback answers an error; no JNI call may follow a pending exception */
	if ((*env)->ExceptionCheck(env)) {
		(*env)->ExceptionClear(env);
		rv = CKR_GENERAL_ERROR;
	}
	if (attached) (*jvm)->DetachCurrentThread(jvm);
	return rv;
}

JNIF(OpenSession)(JNIEnv *env, jclass c, jlong lib, jlong slot, jlong flags, jobject application, jobject proc, jlongArray session)
{
	module *m = (module *)(intptr_t)lib;
	CK_SESSION_HANDLE h = get0(env, session);
	notify_ref *r = NULL;
	CK_RV rv;
	if (proc) {
		if (!(r = calloc(1, sizeof(notify_ref)))) return CKR_HOST_MEMORY;
		r->proc = (*env)->NewGlobalRef(env, proc);
		r->app = application ? (*env)->NewGlobalRef(env, application) : NULL;
	}
	rv = m->f->C_OpenSession(slot, flags, r, r ? notify : NULL, &h);
	put0(env, session, h);
	if (r && rv == CKR_OK) {
		r->session = h;
		pthread_mutex_lock(&m->lock);
		r->next = m->notes;
		m->notes = r;
		pthread_mutex_unlock(&m->lock);
	} else if (r) {
		(*env)->DeleteGlobalRef(env, r->proc);
		if (r->app) (*env)->DeleteGlobalRef(env, r->app);
		free(r);
	}
	return rv;
}

JNIF(CloseSession)(JNIEnv *env, jclass c, jlong lib, jlong s)
{
	CK_RV rv = F(lib)->C_CloseSession(s);
	if (rv == CKR_OK) release_notes(env, (module *)(intptr_t)lib, s, 0);
	return rv;
}

JNIF(GetSessionInfo)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject info)
{
	return F(lib)->C_GetSessionInfo(s, P(info));
}

JNIF(Login)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong userType, jobject pin, jlong pinLen)
{
	return F(lib)->C_Login(s, userType, P(pin), pinLen);
}

JNIF(SetPIN)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject oldPin, jlong oldLen, jobject newPin, jlong newLen)
{
	return F(lib)->C_SetPIN(s, P(oldPin), oldLen, P(newPin), newLen);
}

/* calls taking the session and nothing, or one buffer (or template) with its length */
#define SESSION_ONLY(name) JNIF(name)(JNIEnv *env, jclass c, jlong lib, jlong s) { return F(lib)->C_##name(s); }
#define BUFFER_IN(name) JNIF(name)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject buf, jlong len) \
	{ return F(lib)->C_##name(s, P(buf), len); }
SESSION_ONLY(Logout)
SESSION_ONLY(FindObjectsFinal)
BUFFER_IN(InitPIN)
BUFFER_IN(FindObjectsInit)
BUFFER_IN(DigestUpdate)
BUFFER_IN(SignUpdate)
BUFFER_IN(SeedRandom)
BUFFER_IN(GenerateRandom)

/* ---- objects ---- */

JNIF(CreateObject)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject tmpl, jlong count, jlongArray object)
{
	CK_OBJECT_HANDLE h = get0(env, object);
	CK_RV rv = F(lib)->C_CreateObject(s, P(tmpl), count, &h);
	put0(env, object, h);
	return rv;
}

JNIF(CopyObject)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong object, jobject tmpl, jlong count, jlongArray newObject)
{
	CK_OBJECT_HANDLE h = get0(env, newObject);
	CK_RV rv = F(lib)->C_CopyObject(s, object, P(tmpl), count, &h);
	put0(env, newObject, h);
	return rv;
}

JNIF(DestroyObject)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong object)
{
	return F(lib)->C_DestroyObject(s, object);
}

JNIF(GetObjectSize)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong object, jlongArray size)
{
	CK_ULONG n = get0(env, size);
	CK_RV rv = F(lib)->C_GetObjectSize(s, object, &n);
	put0(env, size, n);
	return rv;
}

JNIF(GetAttributeValue)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong object, jobject tmpl, jlong count)
{
	return F(lib)->C_GetAttributeValue(s, object, P(tmpl), count);
}

JNIF(SetAttributeValue)(JNIEnv *env, jclass c, jlong lib, jlong s, jlong object, jobject tmpl, jlong count)
{
	return F(lib)->C_SetAttributeValue(s, object, P(tmpl), count);
}

JNIF(FindObjects)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject objects, jlong max, jlongArray count)
{
	CK_ULONG n = get0(env, count);
	CK_RV rv = F(lib)->C_FindObjects(s, P(objects), max, &n);
	put0(env, count, n);
	return rv;
}

/* ---- crypto ---- */

/* Init calls taking a mechanism and a key */
#define MECHANISM_KEY(name) JNIF(name)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject mech, jlong key) \
	{ return F(lib)->C_##name(s, P(mech), key); }
/* calls with an input buffer and an output buffer whose length goes in and out */
#define BUFFER_IN_OUT(name) JNIF(name)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject in, jlong inLen, jobject out, jlongArray outLen) \
	{ CK_ULONG n = get0(env, outLen); CK_RV rv = F(lib)->C_##name(s, P(in), inLen, P(out), &n); put0(env, outLen, n); return rv; }
/* Final calls with only the output buffer */
#define BUFFER_OUT(name) JNIF(name)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject out, jlongArray outLen) \
	{ CK_ULONG n = get0(env, outLen); CK_RV rv = F(lib)->C_##name(s, P(out), &n); put0(env, outLen, n); return rv; }
MECHANISM_KEY(EncryptInit)
MECHANISM_KEY(DecryptInit)
MECHANISM_KEY(SignInit)
MECHANISM_KEY(VerifyInit)
BUFFER_IN_OUT(Encrypt)
BUFFER_IN_OUT(EncryptUpdate)
BUFFER_IN_OUT(Decrypt)
BUFFER_IN_OUT(DecryptUpdate)
BUFFER_IN_OUT(Sign)
BUFFER_OUT(EncryptFinal)
BUFFER_OUT(DecryptFinal)
BUFFER_OUT(DigestFinal)
BUFFER_OUT(SignFinal)

JNIF(DigestInit)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject mech)
{
	return F(lib)->C_DigestInit(s, P(mech));
}

JNIF(Verify)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject data, jlong dataLen, jobject sig, jlong sigLen)
{
	return F(lib)->C_Verify(s, P(data), dataLen, P(sig), sigLen);
}

JNIF(GenerateKey)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject mech, jobject tmpl, jlong count, jlongArray key)
{
	CK_OBJECT_HANDLE h = get0(env, key);
	CK_RV rv = F(lib)->C_GenerateKey(s, P(mech), P(tmpl), count, &h);
	put0(env, key, h);
	return rv;
}

JNIF(GenerateKeyPair)(JNIEnv *env, jclass c, jlong lib, jlong s, jobject mech, jobject pubTmpl, jlong pubCount,
		jobject privTmpl, jlong privCount, jlongArray pubKey, jlongArray privKey)
{
	CK_OBJECT_HANDLE pub = get0(env, pubKey), priv = get0(env, privKey);
	CK_RV rv = F(lib)->C_GenerateKeyPair(s, P(mech), P(pubTmpl), pubCount, P(privTmpl), privCount, &pub, &priv);
	put0(env, pubKey, pub);
	put0(env, privKey, priv);
	return rv;
}
