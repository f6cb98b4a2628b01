/*
 * STAND-IN for libcmapview, the native OpenGL map renderer behind views.PerspectiveMapView.
 * The renderer itself is not rebuilt: nothing is drawn. This keeps the state the Java side reads
 * back (metres per pixel, the light's screen position near the car) and asks for the tile under
 * the car until cTileLoad has received it, so the tile client is used.
 *
 * Tile request, as cUpdateSceneTiles fills it: {count = 1, zoomId, tileId}, sent as "zoomId tileId".
 * Tile id: floor((lat + 90) * tileIdScale) * 100000 + floor((lon + 180) * tileIdScale).
 * Tile bytes, as the tile server stand-in sends them: big-endian int32 zoomId, int32 tileId, data.
 */
#include <jni.h>
#include <math.h>
#include <string.h>

#define MAX_TILES 256
#define M_PER_DEG 111195.08372419141

static struct {
	int zoomId[16], zoomCount;
	double tileIdScale[16], maxMetersPerPt, metersPerPixel, pointScale;
	double carLat, carLon, carDir, focusLat, focusLon;
	int width, height, textHeight, chars, touchCount;
	float touchDist;
	jlong route;
	int loaded[MAX_TILES], loadedCount, requested;
} s;

static int tile_under_car(void)
{
	double k = s.zoomCount > 0 ? s.tileIdScale[0] : 100.0;
	return (int)floor((s.carLat + 90.0) * k) * 100000 + (int)floor((s.carLon + 180.0) * k);
}

static int tile_loaded(int id)
{
	int i;
	for (i = 0; i < s.loadedCount; i++)
		if (s.loaded[i] == id) return 1;
	return 0;
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_welbelio_greendriver_views_PerspectiveMapView_##name

FN(void, cReleaseStatic)(JNIEnv *env, jobject o) { memset(&s, 0, sizeof(s)); }

FN(void, cInitStatic)(JNIEnv *env, jobject o, jint zoomCount, jfloat pointScale, jdouble maxMetersPerPt)
{
	memset(&s, 0, sizeof(s));
	s.pointScale = pointScale;
	s.maxMetersPerPt = maxMetersPerPt;
}

FN(void, cDefineZoomLevel)(JNIEnv *env, jobject o, jint zoomId, jdouble tileIdScale, jint roadCategoryCount)
{
	if (s.zoomCount < 16) {
		s.zoomId[s.zoomCount] = zoomId;
		s.tileIdScale[s.zoomCount++] = tileIdScale;
	}
}

FN(void, cSetTextHeight)(JNIEnv *env, jobject o, jint h) { s.textHeight = h; }
FN(void, cDefineChar)(JNIEnv *env, jobject o, jchar ch, jint x, jint y, jint w, jint h) { s.chars++; }
FN(void, cSetTexture)(JNIEnv *env, jobject o, jint which, jint w, jint h, jbyteArray bytes) { }
FN(void, cResize)(JNIEnv *env, jobject o, jint w, jint h) { s.width = w; s.height = h; }

FN(void, cSetInitialFocus)(JNIEnv *env, jobject o, jdouble lat, jdouble lon, jdouble metersPerPixel)
{
	s.carLat = s.focusLat = lat;
	s.carLon = s.focusLon = lon;
	s.metersPerPixel = metersPerPixel > 0 ? metersPerPixel : 1.0;
	if (s.maxMetersPerPt > 0 && s.metersPerPixel > s.maxMetersPerPt * s.pointScale)
		s.metersPerPixel = s.maxMetersPerPt * s.pointScale;
}

FN(jint, cGetTextureId)(JNIEnv *env, jobject o, jint index) { return index + 1; }
FN(void, cDrawFrame)(JNIEnv *env, jobject o) { }
FN(jdouble, cGetCurrentMetersPerPixel)(JNIEnv *env, jobject o) { return s.metersPerPixel; }
FN(void, cTrackCar)(JNIEnv *env, jobject o) { s.focusLat = s.carLat; s.focusLon = s.carLon; }

FN(void, cUpdateUserLocation)(JNIEnv *env, jobject o, jdouble lat, jdouble lon, jdouble dir, jdouble speed)
{
	s.carLat = lat;
	s.carLon = lon;
	s.carDir = dir;
}

FN(void, cSetRoute)(JNIEnv *env, jobject o, jlong ref) { s.route = ref; }
FN(void, cClearRoute)(JNIEnv *env, jobject o) { s.route = 0; }

FN(void, cUpdateSceneTiles)(JNIEnv *env, jobject o, jintArray request)
{
	jint req[3] = { 0, 0, 0 };
	int id = tile_under_car();
	if (s.zoomCount > 0 && !tile_loaded(id) && s.requested != id) {
		req[0] = 1;
		req[1] = s.zoomId[0];
		req[2] = id;
		s.requested = id;
	}
	(*env)->SetIntArrayRegion(env, request, 0, 3, req);
}

FN(void, cUpdateSceneOther)(JNIEnv *env, jobject o) { }
FN(void, cClearUnloadedTiles)(JNIEnv *env, jobject o) { s.requested = 0; }

FN(void, cTileLoad)(JNIEnv *env, jobject o, jbyteArray buf, jint len)
{
	jbyte b[8];
	if (len < 8 || s.loadedCount >= MAX_TILES) return;
	(*env)->GetByteArrayRegion(env, buf, 0, 8, b);
	s.loaded[s.loadedCount++] = ((b[4] & 0xff) << 24) | ((b[5] & 0xff) << 16) | ((b[6] & 0xff) << 8) | (b[7] & 0xff);
}

/* Two fingers pinch the zoom; the car stays where it is. */
FN(void, cTouch)(JNIEnv *env, jobject o, jint count, jfloat x1, jfloat y1, jfloat x2, jfloat y2, jboolean tracking)
{
	float d = hypotf(x2 - x1, y2 - y1);
	if (count == 2 && s.touchCount == 2 && s.touchDist > 0 && d > 0) s.metersPerPixel *= s.touchDist / d;
	s.touchCount = count;
	s.touchDist = d;
}

/* Screen position of a point, from the focus at the middle of the lower third, north up. */
FN(void, cGetLightPosition)(JNIEnv *env, jobject o, jdouble lat, jdouble lon, jfloatArray pos)
{
	jfloat p[3];
	p[0] = (jfloat)(s.width / 2.0 + (lon - s.focusLon) * M_PER_DEG * cos(lat * M_PI / 180.0) / s.metersPerPixel);
	p[1] = (jfloat)(s.height * 2.0 / 3.0 - (lat - s.focusLat) * M_PER_DEG / s.metersPerPixel);
	p[2] = 1.0f;
	(*env)->SetFloatArrayRegion(env, pos, 0, 3, p);
}
