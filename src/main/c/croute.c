/*
 * croute: the native route library behind routing.croute (Coord, LinFn, Route, CoordIterator).
 *
 * Positions are metres along a route's polyline, distances are great-circle metres and headings
 * are degrees in [0, 360), 0 north, clockwise. Positions outside [0, length] are clamped.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define EARTH_RADIUS 6.371009E06
#define DEG_TO_RAD (M_PI / 180.0)
#define PKG "com/welbelio/greendriver/routing/croute/"

/* ---------------------------------------------------------------- geometry */

static double distance_between(double lat1, double lon1, double lat2, double lon2)
{
	double dlat = (lat2 - lat1) * DEG_TO_RAD, dlon = (lon2 - lon1) * DEG_TO_RAD;
	double a = sin(dlat / 2) * sin(dlat / 2)
	           + cos(lat1 * DEG_TO_RAD) * cos(lat2 * DEG_TO_RAD) * sin(dlon / 2) * sin(dlon / 2);
	return 2 * EARTH_RADIUS * atan2(sqrt(a), sqrt(1 - a));
}

static double heading_between(double lat1, double lon1, double lat2, double lon2)
{
	double p1 = lat1 * DEG_TO_RAD, p2 = lat2 * DEG_TO_RAD, dl = (lon2 - lon1) * DEG_TO_RAD;
	double h = atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)) / DEG_TO_RAD;
	h = fmod(h + 360.0, 360.0);
	return h >= 360.0 ? 0.0 : h;
}

/* ---------------------------------------------------------------- LinFn */

typedef struct { double x, y; } Pt;
typedef struct { Pt *pts; int n, cap; } LinFn;

static void fn_push(LinFn *f, double x, double y)
{
	if (f->n == f->cap) {
		f->cap = f->cap ? f->cap * 2 : 8;
		f->pts = realloc(f->pts, f->cap * sizeof(Pt));
	}
	f->pts[f->n].x = x;
	f->pts[f->n].y = y;
	f->n++;
}

static void fn_line_to(LinFn *f, double x, double y) { fn_push(f, x, y); }

/* A step to y at x: the last value holds until x, then jumps. The first call only sets the start. */
static void fn_jump_to(LinFn *f, double x, double y)
{
	if (f->n > 0) fn_push(f, x, f->pts[f->n - 1].y);
	fn_push(f, x, y);
}

/* The last y, where an empty function counts as ending at (0, 0). */
static double fn_last_y(LinFn *f)
{
	if (f->n == 0) fn_push(f, 0.0, 0.0);
	return f->pts[f->n - 1].y;
}

/* Constant beyond both ends; at a jump the value after it counts. */
static double fn_eval(const LinFn *f, double t)
{
	int i;
	if (f->n == 0) return 0.0;
	if (t < f->pts[0].x) return f->pts[0].y;
	for (i = f->n - 1; i > 0 && f->pts[i].x > t; i--)
		;
	if (i == f->n - 1) return f->pts[i].y;
	return f->pts[i].y + (f->pts[i + 1].y - f->pts[i].y) * (t - f->pts[i].x) / (f->pts[i + 1].x - f->pts[i].x);
}

/* The first x at or after afterPos where the value crosses threshold, or +infinity. */
static double fn_thresh_cross(const LinFn *f, double threshold, double afterPos)
{
	double px = afterPos, py = fn_eval(f, afterPos);
	int above = py > threshold, i;
	if (py == threshold) return afterPos;
	for (i = 0; i < f->n; i++) {
		const Pt *p = &f->pts[i];
		if (p->x <= afterPos) continue;
		if (above ? p->y <= threshold : p->y >= threshold) {
			if (p->x == px) return p->x;
			return px + (threshold - py) * (p->x - px) / (p->y - py);
		}
		px = p->x;
		py = p->y;
	}
	return INFINITY;
}

static LinFn *fn_copy(const LinFn *src)
{
	LinFn *f = calloc(1, sizeof(LinFn));
	int i;
	for (i = 0; src && i < src->n; i++) fn_push(f, src->pts[i].x, src->pts[i].y);
	return f;
}

static void fn_free(LinFn *f)
{
	if (f) {
		free(f->pts);
		free(f);
	}
}

static LinFn *fn_of(JNIEnv *env, jobject obj)
{
	jclass c = (*env)->GetObjectClass(env, obj);
	return (LinFn *)(intptr_t)(*env)->GetLongField(env, obj, (*env)->GetFieldID(env, c, "fnPointer", "J"));
}

JNIEXPORT jlong JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_createLinFn(JNIEnv *env, jclass c)
{
	return (jlong)(intptr_t)calloc(1, sizeof(LinFn));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_evalAt(JNIEnv *env, jobject o, jdouble t)
{
	return fn_eval(fn_of(env, o), t);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_getThreshCross(JNIEnv *env, jobject o,
		jdouble threshold, jdouble afterPos)
{
	return fn_thresh_cross(fn_of(env, o), threshold, afterPos);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_addY(JNIEnv *env, jobject o, jdouble yinc)
{
	LinFn *f = fn_of(env, o);
	int i;
	for (i = 0; i < f->n; i++) f->pts[i].y += yinc;
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_lineTo(JNIEnv *env, jobject o, jdouble x, jdouble y)
{
	fn_line_to(fn_of(env, o), x, y);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_lineToDelta(JNIEnv *env, jobject o,
		jdouble x, jdouble dy)
{
	LinFn *f = fn_of(env, o);
	fn_line_to(f, x, fn_last_y(f) + dy);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_jumpTo(JNIEnv *env, jobject o, jdouble x, jdouble y)
{
	fn_jump_to(fn_of(env, o), x, y);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_jumpToDelta(JNIEnv *env, jobject o,
		jdouble x, jdouble dy)
{
	LinFn *f = fn_of(env, o);
	fn_jump_to(f, x, fn_last_y(f) + dy);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_LinFn_release(JNIEnv *env, jobject o)
{
	fn_free(fn_of(env, o));
}

/* ---------------------------------------------------------------- Coord */

static void coord_of(JNIEnv *env, jobject c, double *lat, double *lon)
{
	jclass cls = (*env)->FindClass(env, PKG "Coord");
	*lat = (*env)->GetDoubleField(env, c, (*env)->GetFieldID(env, cls, "lat", "D"));
	*lon = (*env)->GetDoubleField(env, c, (*env)->GetFieldID(env, cls, "lon", "D"));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Coord_getHeadingTo(JNIEnv *env, jobject o, jobject other)
{
	double lat1, lon1, lat2, lon2;
	coord_of(env, o, &lat1, &lon1);
	coord_of(env, other, &lat2, &lon2);
	return heading_between(lat1, lon1, lat2, lon2);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Coord_getDistanceTo(JNIEnv *env, jobject o, jobject other)
{
	double lat1, lon1, lat2, lon2;
	coord_of(env, o, &lat1, &lon1);
	coord_of(env, other, &lat2, &lon2);
	return distance_between(lat1, lon1, lat2, lon2);
}

/* ---------------------------------------------------------------- Route */

/* An entry that holds from its position on: a speed limit, a street, a light or a stop. */
typedef struct { double pos, value; char *s[4]; } Mark;
typedef struct { Mark *m; int n, cap; } Marks;

typedef struct {
	double *lat, *lon, *cum; /* cum[i]: metres from the first point to point i */
	int n, cap;
	Marks limits, streets, lights, stops;
	LinFn *drive, *stop, *light;
} Route;

static Route *route_of(JNIEnv *env, jobject obj)
{
	jclass c = (*env)->FindClass(env, PKG "Route");
	return (Route *)(intptr_t)(*env)->GetLongField(env, obj, (*env)->GetFieldID(env, c, "rPointer", "J"));
}

static double route_length(const Route *r) { return r->n > 0 ? r->cum[r->n - 1] : 0.0; }

static double clamp_pos(const Route *r, double pos)
{
	double len = route_length(r);
	return pos < 0.0 || isnan(pos) ? 0.0 : (pos > len ? len : pos);
}

static char *jstrdup(JNIEnv *env, jstring s)
{
	const char *c;
	char *d;
	if (s == NULL) return strdup("");
	c = (*env)->GetStringUTFChars(env, s, NULL);
	d = strdup(c);
	(*env)->ReleaseStringUTFChars(env, s, c);
	return d;
}

static void add_mark(JNIEnv *env, Marks *ms, double pos, double value, jstring s0, jstring s1, jstring s2, jstring s3)
{
	Mark *m;
	jstring s[4] = { s0, s1, s2, s3 };
	int i;
	if (ms->n == ms->cap) {
		ms->cap = ms->cap ? ms->cap * 2 : 8;
		ms->m = realloc(ms->m, ms->cap * sizeof(Mark));
	}
	m = &ms->m[ms->n++];
	m->pos = pos;
	m->value = value;
	for (i = 0; i < 4; i++) m->s[i] = s[i] ? jstrdup(env, s[i]) : NULL;
}

static void free_marks(Marks *ms)
{
	int i, j;
	for (i = 0; i < ms->n; i++)
		for (j = 0; j < 4; j++) free(ms->m[i].s[j]);
	free(ms->m);
}

/* The entry in force at pos (the last one at or before it), or NULL. */
static const Mark *mark_at(const Marks *ms, double pos)
{
	const Mark *best = NULL;
	int i;
	for (i = 0; i < ms->n; i++)
		if (ms->m[i].pos <= pos && (best == NULL || ms->m[i].pos >= best->pos)) best = &ms->m[i];
	return best;
}

/* The next entry at or after pos, or NULL. */
static const Mark *mark_next(const Marks *ms, double pos)
{
	const Mark *best = NULL;
	int i;
	for (i = 0; i < ms->n; i++)
		if (ms->m[i].pos >= pos && (best == NULL || ms->m[i].pos < best->pos)) best = &ms->m[i];
	return best;
}

/* The piece holding pos: the last one starting at or before it; zero-length pieces are skipped. */
static int segment_at(const Route *r, double pos)
{
	int i = 0, k;
	for (k = 0; k + 1 < r->n; k++) {
		if (r->cum[k + 1] > r->cum[k] && r->cum[k] <= pos) i = k;
	}
	return i;
}

static void coord_at(const Route *r, double pos, double *lat, double *lon)
{
	int i;
	double f;
	if (r->n == 0) { *lat = *lon = 0.0; return; }
	if (r->n == 1) { *lat = r->lat[0]; *lon = r->lon[0]; return; }
	pos = clamp_pos(r, pos);
	i = segment_at(r, pos);
	f = r->cum[i + 1] > r->cum[i] ? (pos - r->cum[i]) / (r->cum[i + 1] - r->cum[i]) : 0.0;
	if (f > 1.0) f = 1.0;
	*lat = r->lat[i] + (r->lat[i + 1] - r->lat[i]) * f;
	*lon = r->lon[i] + (r->lon[i + 1] - r->lon[i]) * f;
}

static double heading_at(const Route *r, double pos)
{
	int i;
	if (r->n < 2) return 0.0;
	i = segment_at(r, clamp_pos(r, pos));
	return heading_between(r->lat[i], r->lon[i], r->lat[i + 1], r->lon[i + 1]);
}

/*
 * The position of the route point nearest to (lat, lon). With a known course (>= 0), pieces
 * heading the other way cost up to 60 m more, so the piece heading the car's way is preferred
 * where the route passes a place twice.
 */
static double position_of(const Route *r, double lat, double lon, double course)
{
	double best = INFINITY, bestPos = 0.0, kx = cos(lat * DEG_TO_RAD) * EARTH_RADIUS * DEG_TO_RAD,
	       ky = EARTH_RADIUS * DEG_TO_RAD;
	int i;
	if (r->n < 2) return 0.0;
	for (i = 0; i + 1 < r->n; i++) {
		double ax = (r->lon[i] - lon) * kx, ay = (r->lat[i] - lat) * ky;
		double vx = (r->lon[i + 1] - r->lon[i]) * kx, vy = (r->lat[i + 1] - r->lat[i]) * ky;
		double vv = vx * vx + vy * vy, t = vv > 0 ? -(ax * vx + ay * vy) / vv : 0.0, cost;
		if (t < 0.0) t = 0.0;
		if (t > 1.0) t = 1.0;
		cost = hypot(ax + vx * t, ay + vy * t);
		if (course >= 0.0 && vv > 0) {
			double h = heading_between(r->lat[i], r->lon[i], r->lat[i + 1], r->lon[i + 1]);
			cost += 30.0 * (1.0 - cos((h - course) * DEG_TO_RAD));
		}
		if (cost < best) {
			best = cost;
			bestPos = r->cum[i] + t * (r->cum[i + 1] - r->cum[i]);
		}
	}
	return bestPos;
}

JNIEXPORT jlong JNICALL Java_com_welbelio_greendriver_routing_croute_Route_createRoute(JNIEnv *env, jclass c)
{
	Route *r = calloc(1, sizeof(Route));
	r->drive = calloc(1, sizeof(LinFn));
	r->stop = calloc(1, sizeof(LinFn));
	r->light = calloc(1, sizeof(LinFn));
	return (jlong)(intptr_t)r;
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_addPoint(JNIEnv *env, jobject o, jdouble lat, jdouble lon)
{
	Route *r = route_of(env, o);
	if (r->n == r->cap) {
		r->cap = r->cap ? r->cap * 2 : 16;
		r->lat = realloc(r->lat, r->cap * sizeof(double));
		r->lon = realloc(r->lon, r->cap * sizeof(double));
		r->cum = realloc(r->cum, r->cap * sizeof(double));
	}
	r->lat[r->n] = lat;
	r->lon[r->n] = lon;
	r->cum[r->n] = r->n == 0 ? 0.0 : r->cum[r->n - 1] + distance_between(r->lat[r->n - 1], r->lon[r->n - 1], lat, lon);
	r->n++;
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_addSpeedLimit(JNIEnv *env, jobject o,
		jdouble pos, jdouble limit)
{
	add_mark(env, &route_of(env, o)->limits, pos, limit, NULL, NULL, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_addStreet(JNIEnv *env, jobject o, jdouble pos,
		jstring name, jstring prefix, jstring infix, jstring suffix)
{
	add_mark(env, &route_of(env, o)->streets, pos, 0, name, prefix, infix, suffix);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_addLight(JNIEnv *env, jobject o, jdouble pos,
		jstring transID, jstring crossStreet)
{
	add_mark(env, &route_of(env, o)->lights, pos, 0, transID, crossStreet, NULL, NULL);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_addStop(JNIEnv *env, jobject o, jdouble pos,
		jstring crossStreet)
{
	add_mark(env, &route_of(env, o)->stops, pos, 0, crossStreet, NULL, NULL, NULL);
}

static jobject new_linfn(JNIEnv *env, const LinFn *src)
{
	jclass c = (*env)->FindClass(env, PKG "LinFn");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(J)V"), (jlong)(intptr_t)fn_copy(src));
}

static void set_fn(JNIEnv *env, LinFn **dst, jobject fn)
{
	fn_free(*dst);
	*dst = fn_copy(fn_of(env, fn));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingDriveTimeFunction(JNIEnv *env, jobject o)
{
	return new_linfn(env, route_of(env, o)->drive);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_setRemainingDriveTimeFunction(JNIEnv *env, jobject o, jobject fn)
{
	set_fn(env, &route_of(env, o)->drive, fn);
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingStopTimeFunction(JNIEnv *env, jobject o)
{
	return new_linfn(env, route_of(env, o)->stop);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_setRemainingStopTimeFunction(JNIEnv *env, jobject o, jobject fn)
{
	set_fn(env, &route_of(env, o)->stop, fn);
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingLightTimeFunction(JNIEnv *env, jobject o)
{
	return new_linfn(env, route_of(env, o)->light);
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_setRemainingLightTimeFunction(JNIEnv *env, jobject o, jobject fn)
{
	set_fn(env, &route_of(env, o)->light, fn);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getLength(JNIEnv *env, jobject o)
{
	return route_length(route_of(env, o));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingDistance(JNIEnv *env, jobject o, jdouble pos)
{
	Route *r = route_of(env, o);
	return route_length(r) - clamp_pos(r, pos);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingStopTimeAtPos(JNIEnv *env, jobject o, jdouble pos)
{
	Route *r = route_of(env, o);
	return fn_eval(r->stop, clamp_pos(r, pos));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingDriveTimeAtPos(JNIEnv *env, jobject o, jdouble pos)
{
	Route *r = route_of(env, o);
	return fn_eval(r->drive, clamp_pos(r, pos));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getRemainingLightTimeAtPos(JNIEnv *env, jobject o, jdouble pos)
{
	Route *r = route_of(env, o);
	return fn_eval(r->light, clamp_pos(r, pos));
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getPosition(JNIEnv *env, jobject o,
		jdouble lat, jdouble lon, jdouble course, jdouble speed)
{
	return position_of(route_of(env, o), lat, lon, course);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getHeadingAt(JNIEnv *env, jobject o, jdouble pos)
{
	return heading_at(route_of(env, o), pos);
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getLocationAt(JNIEnv *env, jobject o, jdouble pos)
{
	Route *r = route_of(env, o);
	jclass c = (*env)->FindClass(env, PKG "Location");
	double lat, lon;
	coord_at(r, pos, &lat, &lon);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DDD)V"), lat, lon, heading_at(r, pos));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getCoordinateAt(JNIEnv *env, jobject o, jdouble pos)
{
	jclass c = (*env)->FindClass(env, PKG "Coord");
	double lat, lon;
	coord_at(route_of(env, o), pos, &lat, &lon);
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), lat, lon);
}

JNIEXPORT jdouble JNICALL Java_com_welbelio_greendriver_routing_croute_Route_getDistanceFromRoute(JNIEnv *env, jobject o,
		jdouble lat, jdouble lon, jdouble course, jdouble speed)
{
	Route *r = route_of(env, o);
	double plat, plon;
	if (r->n == 0) return INFINITY;
	coord_at(r, position_of(r, lat, lon, course), &plat, &plon);
	return distance_between(lat, lon, plat, plon);
}

static jstring jstr(JNIEnv *env, const char *s) { return (*env)->NewStringUTF(env, s ? s : ""); }

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_lightInfo(JNIEnv *env, jobject o, jdouble fromPos)
{
	Route *r = route_of(env, o);
	const Mark *m = mark_next(&r->lights, clamp_pos(r, fromPos));
	jclass c;
	if (m == NULL) return NULL;
	c = (*env)->FindClass(env, PKG "LightInfo");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DLjava/lang/String;Ljava/lang/String;)V"),
			m->pos, jstr(env, m->s[0]), jstr(env, m->s[1]));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_stopInfo(JNIEnv *env, jobject o, jdouble fromPos)
{
	Route *r = route_of(env, o);
	const Mark *m = mark_next(&r->stops, clamp_pos(r, fromPos));
	jclass c;
	if (m == NULL) return NULL;
	c = (*env)->FindClass(env, PKG "StopInfo");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DLjava/lang/String;)V"),
			m->pos, jstr(env, m->s[0]));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_speedLimit(JNIEnv *env, jobject o, jdouble fromPos)
{
	Route *r = route_of(env, o);
	const Mark *m = mark_at(&r->limits, clamp_pos(r, fromPos));
	jclass c;
	if (m == NULL) return NULL;
	c = (*env)->FindClass(env, PKG "SpeedLimitInfo");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), m->pos, m->value);
}

static jobject street_info(JNIEnv *env, const Mark *m)
{
	jclass c;
	if (m == NULL) return NULL;
	c = (*env)->FindClass(env, PKG "StreetInfo");
	return (*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>",
			"(DLjava/lang/String;Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V"),
			m->pos, jstr(env, m->s[0]), jstr(env, m->s[1]), jstr(env, m->s[2]), jstr(env, m->s[3]));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_nextStreet(JNIEnv *env, jobject o, jdouble fromPos)
{
	Route *r = route_of(env, o);
	return street_info(env, mark_next(&r->streets, clamp_pos(r, fromPos)));
}

JNIEXPORT jobject JNICALL Java_com_welbelio_greendriver_routing_croute_Route_street(JNIEnv *env, jobject o, jdouble fromPos)
{
	Route *r = route_of(env, o);
	return street_info(env, mark_at(&r->streets, clamp_pos(r, fromPos)));
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_Route_release(JNIEnv *env, jobject o)
{
	Route *r = route_of(env, o);
	free(r->lat);
	free(r->lon);
	free(r->cum);
	free_marks(&r->limits);
	free_marks(&r->streets);
	free_marks(&r->lights);
	free_marks(&r->stops);
	fn_free(r->drive);
	fn_free(r->stop);
	fn_free(r->light);
	free(r);
}

/* ---------------------------------------------------------------- CoordIterator */

/* Walks the polyline's points whose positions lie in [start, stop]; the whole route by default. */
typedef struct { Route *route; int next; double start, stop; } Iter;

static jfieldID iter_field(JNIEnv *env, const char *name, const char *sig)
{
	return (*env)->GetFieldID(env, (*env)->FindClass(env, PKG "CoordIterator"), name, sig);
}

static Iter *iter_of(JNIEnv *env, jobject o)
{
	return (Iter *)(intptr_t)(*env)->GetLongField(env, o, iter_field(env, "iterPtr", "J"));
}

JNIEXPORT jlong JNICALL Java_com_welbelio_greendriver_routing_croute_CoordIterator_createIterator(JNIEnv *env, jobject o)
{
	Iter *it = calloc(1, sizeof(Iter));
	it->route = (Route *)(intptr_t)(*env)->GetLongField(env, o, iter_field(env, "routePtr", "J"));
	it->start = 0.0;
	it->stop = INFINITY;
	return (jlong)(intptr_t)it;
}

JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_CoordIterator_iterReset(JNIEnv *env, jobject o,
		jdouble start, jdouble stop)
{
	Iter *it = iter_of(env, o);
	it->start = start;
	it->stop = stop;
	it->next = 0;
}

/* Sets hasNext and nextCoord; the iterator's memory is freed once it has run out. */
JNIEXPORT void JNICALL Java_com_welbelio_greendriver_routing_croute_CoordIterator_iterAdvance(JNIEnv *env, jobject o)
{
	Iter *it = iter_of(env, o);
	const Route *r;
	jclass c;
	if (it == NULL) {
		(*env)->SetBooleanField(env, o, iter_field(env, "hasNext", "Z"), JNI_FALSE);
		return;
	}
	r = it->route;
	while (it->next < r->n && r->cum[it->next] < it->start) it->next++;
	if (it->next >= r->n || r->cum[it->next] > it->stop) {
		free(it);
		(*env)->SetLongField(env, o, iter_field(env, "iterPtr", "J"), 0);
		(*env)->SetBooleanField(env, o, iter_field(env, "hasNext", "Z"), JNI_FALSE);
		return;
	}
	c = (*env)->FindClass(env, PKG "Coord");
	(*env)->SetObjectField(env, o, iter_field(env, "nextCoord", "L" PKG "Coord;"),
			(*env)->NewObject(env, c, (*env)->GetMethodID(env, c, "<init>", "(DD)V"), r->lat[it->next], r->lon[it->next]));
	(*env)->SetBooleanField(env, o, iter_field(env, "hasNext", "Z"), JNI_TRUE);
	it->next++;
}
