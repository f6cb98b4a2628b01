package com.welbelio.greendriver.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.welbelio.greendriver.Config;
import com.welbelio.greendriver.Main;
import com.welbelio.greendriver.MessageType;
import com.welbelio.greendriver.R;
import com.welbelio.greendriver.State;
import com.welbelio.greendriver.net.NewTileClient;
import com.welbelio.greendriver.routing.RoutePredictions;
import com.welbelio.greendriver.routing.croute.Coord;
import com.welbelio.greendriver.routing.croute.Location;
import com.welbelio.greendriver.routing.croute.Route;
import com.welbelio.greendriver.utilities.Preferences;
import com.welbelio.greendriver.utilities.Util;

import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the perspective map view for navigating on a particular route.
 * The PMV connects to a native map renderer and provides an OpenGL surface
 * on which the map can be rendered. 
 */
public class PerspectiveMapView extends GLSurfaceView implements GLSurfaceView.Renderer {
	static {
		System.loadLibrary("cmapview");
	}
	private static final int PMV_TEXTURE_CHARMAP = 0;
	private NextLightOverlay light;
	private NewTileClient tileClient;
	private boolean clibInitialized;
	private boolean paused;
	private boolean isTrackingUser;
	private volatile boolean updatingRoute;
	private volatile boolean trackingTemporarilyDisabled;
	private Timer resetTrackingTimer;
	private TimerTask resetTrackingTask;
	private int touchCount;
	private int[] pointerIds;
	/** Used to convert dp units held by {@linkplain Config} into pixels on the particular device */
	private float pointScale;

	/**
	 * Constructor
	 * @param context JVM context
	 * @param attrs AttributeSet to pass along to GLSurfaceView constructor
	 */
	public PerspectiveMapView(Context context, AttributeSet attrs) {
		// No depth buffer is requested, and frames are drawn only on requestRender(), so every
		// state change below must end in requestRender() or updateScene().
		super(context, attrs);
		setEGLConfigChooser(false);
		// Daemon timer, so a pending tracking reset does not keep the process alive.
		resetTrackingTimer = new Timer(true);
		touchCount = 0;
		pointerIds = new int[2];
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);
	}

	/** Shuts down the native map renderer. */
	public void close() {
		if (clibInitialized) {
			// The zoom is read before cReleaseStatic(), because reading it needs the native state.
			// It is restored by cSetInitialFocus on the next surface creation.
			Preferences.saveFloat(Main.instance, "map_zoom", (float) cGetCurrentMetersPerPixel());
			cReleaseStatic();
			clibInitialized = false;
		}
	}

	/**
	 * Sets the tileClient in case the PMV needs to request any new or missing tiles.
	 * @param tileClient NewTileClient instance to handle requests for any missing tiles
	 */
	public void setTileClient(NewTileClient tileClient) {
		this.tileClient = tileClient;
	}

	//------------------------------------------
	// Android activity methods.  Called from activity.
	//------------------------------------------

	/**
	 * Marks the PMV as "paused" so that it won't be redrawn when some other activity is running.
	 * @see android.app.Activity#onPause
	 */
	@Override public void onPause() {
		super.onPause();
		paused = true;
	}
	/**
	 * Resumes from pause.  Resets the route if needed.
	 * @see android.app.Activity#onResume
	 */
	@Override public void onResume() {
		super.onResume();
		paused = false;
		// A setRoute() call made while paused only set updatingRoute. The route is applied now
		// from Main's current route rather than the one passed then.
		if (updatingRoute)
		    setRoute(Main.instance.getRoute(), State.cruisingMode());
	}

	/**
	 * Sends a scene update request to trigger downloading of any additional 
	 * tiles for the current view.
	 */
	public void requestMissingTiles() {
		if (clibInitialized) {
			// Native calls run on the GL thread through queueEvent, never on the caller's thread.
			queueEvent(new Runnable() { public void run() {
				cClearUnloadedTiles();
				updateScene();
			}});
		}
	}
	/** 
	 * Sets a new set of traffic light predictions in the overlay.
	 * @param preds RoutePredictions representing a map of predictions that apply to this route.
	 */
	public void setPredictions(RoutePredictions preds) {
		if (light == null)
			light = (NextLightOverlay) Main.instance.findViewById(R.id.lightOverlay);
		light.setPredictions(preds);
	}

	/**
	 * Alerts the native code that the predictions for the light position might have 
	 * changed.  Just carries out a redraw of any overlay items.
	 */
	public void updateTransitionPredictions() {
		if (clibInitialized) {
			light.cancelRedrawTask();
			queueEvent(new Runnable() { public void run() {
				drawOverlays();
			}});
		}
	}
	/**
	 * Sets the user's location for a snap-to-road location and direction.
	 * May also center the map on the user if tracking is enabled.
	 * @param location Location object with snap-to-road coordinates
	 */
	public void setUserLocation(final Location location) {
		if (clibInitialized) {
			queueEvent(new Runnable() { public void run() {
				cUpdateUserLocation(
						location.lat(), location.lon(), 
						location.hasCourse() ? location.course() : -1, 
						location.hasSpeed() ? location.speed(): -1);
				if (isTrackingUser && !trackingTemporarilyDisabled) {
					cTrackCar();
					updateScene();
				} else {
					requestRender();
				}
			}});
		}
	}
	/**
	 * Causes the current route to be reset on the map.
	 * @param route Route instance
	 * @param cruisingMode Set to TRUE if cruising mode is desired for this route.
	 */
	public void setRoute(final Route route, final boolean cruisingMode) {
		if (clibInitialized) {
			// Cleared by the queued runnable. The caller then waits below until the GL thread has
			// applied the route. When paused, the flag stays set for onResume().
			updatingRoute = true;
			if (!paused) {
				queueEvent(new Runnable() { public void run() {
					// A null route and cruising mode both leave the map with no route drawn.
					if (route == null || cruisingMode) {
						cClearRoute();
					} else {
						cSetRoute(route.getCRouteRef());
					}
					updatingRoute = false;
					if (isTrackingUser && !trackingTemporarilyDisabled) {
						cTrackCar();
						updateScene();
					} else {
						requestRender();
					}
				}});
				while (updatingRoute) Thread.yield();
			}
		}
	}
	/**
	 * Enables or disables user tracking.
	 * When set, the view will center on the user's location when it is 
	 * updated on the map.
	 * @param userTracking True to enable user tracking, else false.
	 */
	public void setUserTracking(final boolean userTracking) {
		if (clibInitialized) {
			queueEvent(new Runnable() { public void run() {
				isTrackingUser = userTracking;
				if (isTrackingUser) {
					cTrackCar();
					updateScene();
				}
			}});
		}
	}
	/**
	 * Loads the image data for a particular tile into the native map renderer, where 
	 * it can be used if the view needs the tile.
	 * @param tileBytes Byte array containing the raw tile data.
	 */
	public void loadTile(final byte[] tileBytes) {
		queueEvent(new Runnable() { public void run() {
			cTileLoad(tileBytes, tileBytes.length);
			requestRender();
		}});
	}

	//------------------------------------------
	// GLSurfaceView.Renderer methods.  Called from the GL thread.
	//------------------------------------------

	/**
	 * Called each time a new OpenGL surface is created.
	 * @param gl GL interface instance
	 * @param config EGLConfig with egl configuration information.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		if (clibInitialized) { // discard old stuff.
			// A new surface means the old native state is discarded. close() also saves the
			// current zoom first.
			close();
		}
		DisplayMetrics metrics = new DisplayMetrics();
		Main.instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		pointScale = metrics.density;
		// init static scene structs
		InputStream zoomLevelsIn = Main.instance.getResources().openRawResource(R.raw.zoomlevs);
		JSONArray zoomLevelsJSON;
		try {
			zoomLevelsJSON = new JSONArray(Util.slurpInputStream(zoomLevelsIn));
		} catch (JSONException e1) {
			throw new RuntimeException(e1);
		}
		// Each entry needs zoomId, tileIdScale and maxCategory. Malformed JSON aborts setup with a
		// RuntimeException.
		int zoomCount = zoomLevelsJSON.length();
		cInitStatic(zoomCount, pointScale, Config.MAX_METERS_PER_PT);
		for (int i = 0; i < zoomCount; ++i) { 
			try {
				JSONObject zoomLevelJSON = zoomLevelsJSON.getJSONObject(i);
				int zoomId =  zoomLevelJSON.getInt("zoomId");
				double tileIdScale =  zoomLevelJSON.getDouble("tileIdScale");
				// maxCategory is the highest category index, so a value of 5 gives 6 categories.
				int roadCategoryCount =  zoomLevelJSON.getInt("maxCategory") + 1;
				cDefineZoomLevel(zoomId, tileIdScale, roadCategoryCount);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}

		// Stored as "lat,lon". The default is used until a location is saved.
		String[] latlon = Preferences.getString(Main.instance, "last_loc", 
				Coord.CENTER_OF_EUGENE.lat() + "," + Coord.CENTER_OF_EUGENE.lon()).split(",");
		double last_lat = new Double(latlon[0]);
		double last_lon = new Double(latlon[1]);
		// 0 when no zoom has been saved yet.
		double metersPerPixel = 	Preferences.getFloat(Main.instance, "map_zoom", 0);
		cSetInitialFocus(last_lat, last_lon, metersPerPixel);

		// 18 dp in pixels, e.g. 36 px at density 2.0.
		makeCharMap(18.0F * pointScale);
		// set default value for isTrackingUser if it wasn't set yet
		isTrackingUser = Preferences.getBoolean(Main.instance, "user_tracking", true);
		// Set last, so the public entry points stay no-ops until native setup is complete.
		clibInitialized = true;
		Main.instance.getUIHandler().sendEmptyMessage(MessageType.GLSURFACE_CREATED);
	}	
	/**
	 * Called when the size of the OpenGL surface changes.
	 * @param gl GL10 interface instance
	 * @param width Width of the surface
	 * @param height Height of the surface
	 */
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		cResize(width, height);
		// Recentres after a resize, since the car position on screen depends on the surface size.
		if (isTrackingUser) cTrackCar();
		updateScene();
	}
	/**
	 * Causes the surface to redraw the map.
	 * @param gl GL10 interface
	 */
	public void onDrawFrame(GL10 gl) {
		cDrawFrame();
	}

	private void makeCharMap(float fontSize) {
		Paint textPaint = new Paint();
		textPaint.setTextSize(fontSize);
		textPaint.setStrokeWidth(2);
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		int pad = 2;
		int pad2 = pad * 2;
		// Ascent is negative, so it is negated to get the height above the baseline.
		int ascentPix = (int) Math.ceil(-textPaint.ascent());
		int descentPix = (int) Math.ceil(textPaint.descent());
		int textHeight = ascentPix + descentPix + pad2;
		cSetTextHeight(textHeight);
		// Adds pad2 + 1 pixels per glyph as slack over the whole-string width. For example, a
		// 40-char alphabet adds 200 px, covering the per-glyph padding and ceil rounding.
		int wid = (int) textPaint.measureText(Config.PMV_CHARMAP_ALPHABET) + Config.PMV_CHARMAP_ALPHABET.length() * (pad2 + 1);
		int max_x = Util.roundUpPower2(wid);
		int max_y = Util.roundUpPower2(textHeight);
		// Since KitKat an ARGB_4444 bitmap is created as ARGB_8888, so the buffer below takes its size
		// from the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(max_x, max_y, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.argb(0, 255, 255, 255));
		int x = 0;
		// Baseline of the single glyph row, pad pixels below the top of the cell.
		int y = pad + ascentPix;
		// Glyphs are laid out left to right in x, starting from the last character of the
		// alphabet.
		for (int i = Config.PMV_CHARMAP_ALPHABET.length() - 1; i >= 0; --i) {
			int textWidth = (int) Math.ceil(textPaint.measureText(Config.PMV_CHARMAP_ALPHABET, i, i + 1)) + pad2;
			textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawText(Config.PMV_CHARMAP_ALPHABET, i, i + 1, x + pad, y, textPaint);
			cDefineChar(Config.PMV_CHARMAP_ALPHABET.charAt(i), x, 0, textWidth, textHeight);
			x += textWidth;
		}
		byte[] pixelBytes = new byte[bitmap.getByteCount()];
		// Native byte order so the pixels reach the native side unchanged.
		ByteBuffer buf = ByteBuffer.wrap(pixelBytes).order(ByteOrder.nativeOrder());
		bitmap.copyPixelsToBuffer(buf);
		cSetTexture(PMV_TEXTURE_CHARMAP, max_x, max_y, pixelBytes);
	}

	//------------------------------------------
	// onTouchEvent
	//------------------------------------------
	@Override public boolean onTouchEvent(MotionEvent event) {
		if (!clibInitialized) return false;
		int eventPointerCount = event.getPointerCount();

		boolean pointerReleased = false;
		boolean cancel = false;
		int pindex0 = 0;
		int pindex1 = 0;
		// Up or cancel ends every pointer. After the release message is sent, the method returns
		// without adding pointers.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			touchCount = 0;
			pointerReleased = cancel = true;
			break;
		}
		//
		// pindex is the index of the pointer for which the event is applicable.
		// Make sure that pindex references a valid pointer in the event.
		//
		if (touchCount > 0) {
			// Up to two pointer ids are tracked. If the first one is gone, the second shifts into
			// slot 0 and touchCount drops.
			pindex0 = event.findPointerIndex(pointerIds[0]);
			if (pindex0 < 0) {
				pointerReleased = true;
				pindex0 = 0;
				pointerIds[0] = pointerIds[1];
				if (--touchCount > 0) {
					pindex0 = event.findPointerIndex(pointerIds[0]);
					if (pindex0 < 0) {
						touchCount = 0;
						pindex0 = 0;
					}
				}
			}
			if (touchCount > 1) {
				pindex1 = event.findPointerIndex(pointerIds[1]);
				if (pindex1 < 0) {
					pointerReleased = true;
					pindex1 = 0;
					--touchCount;
				}
			}
		}

		if (pointerReleased) {
			//
			// The event contains a pointer that's no longer active.
			// Send a release message if there are no other active pointers.
			// This is kind of lame but usually works.
			final int relCount = touchCount;
			final float rel1x = event.getX(pindex0);
			final float rel1y = event.getY(pindex0);
			final float rel2x = event.getX(pindex1);
			final float rel2y = event.getY(pindex1);
			final boolean relTrack = isTrackingUser;
			// All fingers are up. Tracking resumes 2000 ms later unless a new touch cancels the
			// task first.
			if (touchCount == 0) {
				if (resetTrackingTask != null) resetTrackingTask.cancel();
				resetTrackingTask = new TimerTask() { public void run() {
					queueEvent(new Runnable() { public void run () {
						trackingTemporarilyDisabled = false;
						if (isTrackingUser) {
							cTrackCar();
							updateScene();
						}
					}});
				}};
				resetTrackingTimer.schedule(resetTrackingTask, 2000L);
			}
			queueEvent(new Runnable() { public void run() {
				cTouch(relCount, rel1x, rel1y, rel2x, rel2y, relTrack);
				updateScene();
			}});
		}
		if (cancel) return true;

		//
		// Add any new pointers that are in this event.
		//
		for (int i = 0; touchCount < 2 && touchCount < eventPointerCount && i < eventPointerCount; ++i) {
			int id = event.getPointerId(i);
			boolean isnew = true;
			for (int j = 0; j < touchCount && isnew; ++j) {
				if (pointerIds[j] == id) isnew = false;
			}
			if (isnew) {
				trackingTemporarilyDisabled = true;
				if (resetTrackingTask != null) {
					resetTrackingTask.cancel();
					resetTrackingTask = null;
				}
				if (touchCount == 0) {
					pindex0 = i;
				} else {
					pindex1 = i;
				}
				pointerIds[touchCount++] = id;
			}
		}
		final int tCount = touchCount;
		final float t1x = event.getX(pindex0);
		final float t1y = event.getY(pindex0);
		final float t2x = event.getX(pindex1);
		final float t2y = event.getY(pindex1);
		final boolean tTrack = isTrackingUser;
		queueEvent(new Runnable() { public void run() {
			cTouch(tCount, t1x, t1y, t2x, t2y, tTrack);
			updateScene();
		}});
		return true;
	}
	/**
	 * Check if any additional tiles are needed for the current view.  Request them from the 
	 * tileClient, if necessary.
	 */
	private void updateScene() {
		// Without a tile client nothing is updated: no overlays are drawn and no render is
		// requested.
		if (tileClient == null) return;
		int[] tileRequest = new int[22];
		// A batch of 20 means more tiles may be missing, so the query repeats. The 22-element
		// array fits the count plus 21 values.
		do {
			cUpdateSceneTiles(tileRequest);
			if (tileRequest[0] > 0) {
				StringBuilder sb = new StringBuilder();
				// Sends element 1 followed by the next count elements. For example, a count of 3
				// sends elements 1 to 4 as "a b c d".
				sb.append(tileRequest[1]);
				for (int i = 2, endidx = tileRequest[0] + 2; i < endidx; ++i) {
					sb.append(" ").append(tileRequest[i]);
				}
				tileClient.getHandler().sendMessage(Util.obtainMessage(MessageType.REQUEST_TILES, sb.toString()));
			}
		} while (tileRequest[0] == 20);
		cUpdateSceneOther();
		drawOverlays();
		requestRender();
	}

	private void drawOverlays() {
		if (light == null)
		    light = (NextLightOverlay) Main.instance.findViewById(R.id.lightOverlay);
		Coord lightCoord = light.getLightCoord();
		// Get the position of the light if it's needed.
		if (touchCount == 0 && lightCoord != null) {
			float[] pos = new float[3];
			cGetLightPosition(lightCoord.lat(), lightCoord.lon(), pos);
			// The third component is scaled by the display density, like other dp values.
			pos[2] *= pointScale;
			light.setScreenPos(pos);
		} else light.setScreenPos(null);
		light.postInvalidate();
	}

	/* Stop using static state */
	private native void cReleaseStatic();
	/**
	 * @param maxZoomId
	 * @param pointScale
	 * @param coordPerPt
	 */
	private native void cInitStatic(int maxZoomId, float pointScale, double coordPerPt);

	/**
	 * @param zoomId
	 * @param tileIdScale
	 * @param roadCategoryCount
	 */
	private native void cDefineZoomLevel(int zoomId, double tileIdScale, int roadCategoryCount);
	/* Set rect where text glyphs are located in the character map. */
	private native void cSetTextHeight(int txtHeight);
	/* Add a character to the charmap. */ 
	private native void cDefineChar(char ch, int x, int y, int wid, int height);
	/* Set OpenGL texture data. */
	private native void cSetTexture(int which, int wid, int height, byte[] bytes);
	/* Set the size of the drawing surface. */
	private native void cResize(int wid, int hgt);

	private native void cSetInitialFocus(double carlat, double carlon, double metersPerPixel);
	/** Returns an int representing the texture id for the texture at index. */
	private native int cGetTextureId(int index);
	/** Renders the scene on the current view */
	private native void cDrawFrame();
	/** Returns curent # of meters per screen pixel. */
	private native double cGetCurrentMetersPerPixel();
	/** Center map on user position */
	private native void cTrackCar();
	/** Set new user location */
	private native void cUpdateUserLocation(double lat, double lon, double dir_degs, double speed_kph);
	/**
	 * Sets the route shown on the map.
	 * @param routeRef native reference of the route
	 */
	private native void cSetRoute(long routeRef);
	/* Clear the route from the map */
	private native void cClearRoute();
	/*
	 * Fills the request array with the tiles needed for the current view.
	 * Element 0 holds the number of tiles requested.
	 */
	private native void cUpdateSceneTiles(int[] tilesMissing_Required);
	private native void cUpdateSceneOther();
	/* Check to see which tiles are missing and reload any that are now available. */
	private native void cClearUnloadedTiles();
	/**
	 * Loads binary data for a tile.
	 * @param buf byte[] containing tile data
	 * @param bytesRead number of bytes of valid data in buf[]
	 */
	private native void cTileLoad(byte[] buf, int bytesRead);
	/**
	 * Handles a Touch Event.
	 * Computes zoom and rotation parameters and updates the scene accordingly.
	 * @param count Number of touch points.
	 * @param x1 x location of first touch point
	 * @param y1 y location of first touch point 
	 * @param x2 x location of second touch point 
	 * @param y2 y location of second touch point 
	 * @param isTrackingCar 
	 */
	private native void cTouch(int count, float x1, float y1, float x2, float y2, boolean isTrackingCar);
	private native void cGetLightPosition(double lat, double lon, float[] posXYZ);
}
