/*
 * Collects static helpers for unit conversion, formatting remaining time, distance and clock
 * times, angle and bit arithmetic, array copying and insertion, color channel math, hashing,
 * building Android messages and dialogs, and lookups in lists sorted by position. The class holds
 * only constants, so calls need no set-up or order. The two sorted-list lookups share one
 * comparator, and every message overload routes to the four-argument builder.
 */
package com.welbelio.greendriver.utilities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.Time;
import android.util.Pair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Util {
	
	public static final double	DEG_TO_RAD	= 0.0174532925;
	public static final double	RAD_TO_DEG	= 57.2957795;
	public static final double EARTH_RADIUS = 6.371009E06;
	/**
	 * Meters per degree of latitude on a sphere of EARTH_RADIUS: 6371009 times pi/180 gives about
	 * 111195.08.
	 */
	public static final double DELTA_LAT_TO_METERS = 111195.08372419141;
	public static final double	MPH_TO_MPS = 0.44704;
	public static final double	MPS_TO_MPH = 2.23693629;
	public static final double	FEET_TO_METERS = 0.3048;
	public static final double	METERS_TO_FEET = 3.2808399;
	public static final double	METERS_TO_MILES = 0.000621371192;
	public static final int SECONDS_IN_DAY = 60 * 60 * 24;
	public static final int SECONDS_IN_HOUR = 60 * 60;
	public static final int SECONDS_IN_MINUTE = 60;
	public static final double SEC_TO_MIN = 0.0166666667;

	/**
	 * Same as the two-argument form with no delay, so the exception fires on the next pass of the
	 * chosen Looper's loop.
	 */
	static public void crashThread(final String msg) {
		crashThread(msg, 0);
	}

	/**
	 * Intentionally crashes a thread.
	 * It does so by posting a Runnable which throws a RuntimeException
	 *	to the calling thread's Looper, or to the main Looper if there is none.
	 */
	static public void crashThread(final String msg, int delayMillis) {
		// The throw happens later, inside the Looper's dispatch, so it escapes this method and the
		// caller returns normally. A thread with no Looper has its crash moved to the main thread.
		Looper l = Looper.myLooper();
		if (l == null) l = Looper.getMainLooper();
		Handler h = new Handler(l);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				throw new RuntimeException(msg);
			}
		}, delayMillis);
	}

	/**
	 * Joins the device manufacturer and model from Build after a fixed "Android" prefix.
	 */
	public static String getPlatform() {
		return String.format("Android %s %s", Build.MANUFACTURER, Build.MODEL);
	}

	public static String getSystemVersion() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * Only builds the dialog; the caller must show it and act on the two listeners.
	 */
	public static AlertDialog createEULA(Context context,
			DialogInterface.OnClickListener acceptListener,
			DialogInterface.OnClickListener declineListener) {

		AlertDialog.Builder eulaBuilder = new AlertDialog.Builder(context);

		// setCancelable(false) stops the back key from dismissing the dialog, so the user must
		// pick Accept or Decline.
		eulaBuilder
				.setMessage(
						"IMPORTANT:  This application does not relieve you of your obligation to use common sense while driving.  Do not use this application in a way that will distract you or interfere with your driving.  "+
						"This application may not always provide correct information.  It remains your responsibility to think about what you are doing.  For instance, routes may sometimes include one-way roads or closed roads, and it is up to you to ignore any improper route suggestions.  Indicated speed limits may not be accurate.  You alone are responsible for operation of your vehicle and assume all risk in using this application.  Remember, your failure to pay full attention could cause someone to get hurt or die. "+
						"When you use this application, information regarding your route, position and speed is transmitted to Green Driver.  We use this information in a variety of ways, such as finding a route for you or using your speed to estimate traffic flow generally.  We will not redistribute this information without aggregating it or taking other steps to ensure that no individual data regarding you or your driving is made available to others. "+
						"NEITHER GREEN DRIVER NOR ANY OF ITS LICENSORS SHALL BE LIABLE FOR ANY INCIDENTAL, SPECIAL, INDIRECT, OR CONSEQUENTIAL DAMAGES RESULTING FROM THE USE OF THIS APPLICATION.  Should any dispute arise relating to this product, the prevailing party will be entitled to receive its costs and legal fees from the other party. "+
						"Some of the data used in Green Driver is provided by third parties, including MapQuest, OpenStreetMap and others.  Full details can be found at www.app-data.example/data.php.")
				.setCancelable(false).setTitle("EULA")
				.setPositiveButton("Accept", acceptListener)
				.setNegativeButton("Decline", declineListener);

		return eulaBuilder.create();
	}

	/**
	 * Builds a comma-separated string from the given objects.
	 * The string is not output anywhere.
	 */
	@SuppressWarnings("unused")
	public static void dump(Object... objects) {
		StringBuilder toastStr = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			if (i != 0) {
				toastStr.append(", ");
			}
			toastStr.append(objects[i].toString());
		}
	}

	@SuppressWarnings("unused")
	public static void dump(String msg, Object... objects) {
		StringBuilder sb = new StringBuilder(msg);
		for (int i = 0; i < objects.length; i++) {
			if(i != 0){
				sb.append(", ");
			}
			sb.append(objects[i].toString());
		}
	}

	/**
	 * Scales, rounds half up to a whole number and scales back. For example, round(3.14159, 2)
	 * uses shift 100, so 314.159 becomes 314 and the result is 3.14. Negative places round to
	 * tens, hundreds and so on.
	 */
	public static double round(double value, int places) {
		double shift = Math.pow(10, places);
		value = Math.round(value * shift);
		return value / shift;
	}

	public static double milesFromMeters(double meters) {
		return METERS_TO_MILES * meters;
	}

	/**
	 * Gives days, hours and minutes with zero parts left out. For example, 3725 s has 0 days, then
	 * 1 h with 125 s left, and 125 s rounds to 2 m, giving "1h2m". 90000 s gives "1d1h". Any value
	 * of 29 or less, and NaN, gives "<1m".
	 */
	public static String formatRemainingTime(double remTime) {
		if (!(remTime > 29.0)) {
			return "<1m";
		}

		String daysStr = "";
		String hoursStr = "";
		String minStr = "";
		int days = (int)(remTime/SECONDS_IN_DAY);
		if (days > 0) {
			daysStr = String.valueOf(days) + "d";
			remTime %= SECONDS_IN_DAY;
		}
		int hours = (int)(remTime/SECONDS_IN_HOUR);
		if (hours > 0) {
			hoursStr = String.valueOf(hours) + "h";
			remTime %= SECONDS_IN_HOUR;
		}
		// A remainder of 29 s or less after the hours adds no minute part, so 3610 s shows as
		// "1h". Remainders above 29 s within a minute round the minute up: 90 s becomes "2m" and
		// 89 s becomes "1m".
		if (remTime > 29.0) {
			int mins = (int)(remTime/SECONDS_IN_MINUTE);
			if (remTime%SECONDS_IN_MINUTE > 29.0) {
				++mins;
			}
			minStr = String.valueOf(mins) + "m";
		}

		return daysStr + hoursStr + minStr;
	}

	/**
	 * For example, 1609.344 m is 1.0 miles and shows as "1.0mi". Zero, negative and NaN input all
	 * give "0.0mi".
	 */
	public static String formatRemainingDistance(double remDist) {
		if (remDist > 0) {
			return String.valueOf(Util.round(Util.milesFromMeters(remDist), 1)) + "mi";
		} else {
			return "0.0mi";
		}
	}

	/**
	 * Decrementing first keeps exact powers of two unchanged, and the shifts spread the top set
	 * bit into every lower bit. For example, 5 becomes 4, then 6, then 7, and 7 + 1 gives 8, while
	 * 8 stays 8. Input 0 returns 0, and only 1 to 2^30 give a positive power of two.
	 */
	public static int roundUpPower2(int x) {
		--x;
		x |= x >> 1;
		x |= x >> 2;
		x |= x >> 4;
		x |= x >> 8;
		x |= x >> 16;
		return x + 1;
	}

	/**
	 * Returns the index of the first zero byte at or after fromPos, or array.length if there is
	 * none, so the result can serve as an exclusive end index.
	 */
	public static int findFirstZero(byte[] array, int fromPos) {
		assert((fromPos < array.length) && (fromPos >= 0));
		while (fromPos < array.length) {
			if (array[fromPos] == 0) return fromPos;
			++fromPos;
		}
		return array.length;
	}

	/**
	 * Reads the stream as UTF-8 one line at a time and ends every line with "\n", including the
	 * last. Any IOException is rethrown unchecked, and the stream is not closed here.
	 */
	public static String slurpInputStream(InputStream in) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line = null;
			while ((line = r.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return sb.toString();
	}

	/**
	 * Gives subtrahend minus minuend, wrapped into (-180, 180]. For example, minuend 10 and
	 * subtrahend 350 give 340, which wraps to -20.
	 */
	public static double angleDifference(double minuend, double subtrahend) {
		assert (0. <= minuend &&  minuend <= 360. && 0. <= subtrahend && subtrahend <= 360.);
		double out = -1 * (minuend - subtrahend);
		if (out > 180.) {
			out -= 360.;
		}
		if (out <= -180.) {
			out += 360.;
		}
		assert (-180. < out && out <= 180.);
		return out;
	}

	/** Normalize a radian angle to [0, 2*PI]. */
	public static double normalizeAngle(double angleRAD) {
		// Both ends are closed, so exactly 2*PI stays 2*PI. Each pass shifts by one turn, so the
		// loop count grows with the size of the input.
		while (angleRAD > 2 * Math.PI) {
			angleRAD -= 2 * Math.PI;
		}
		while (angleRAD < 0 ) {
			angleRAD += 2 * Math.PI;
		}
		return angleRAD;
	}

	/**
	 * Two nulls also compare as unequal.
	 */
	public static boolean compareHashes(String hash1, String hash2) {
		if ((hash1 == null) || (hash2 == null)) {
			return false;
		} else {
			return hash1.equals(hash2);
		}
	}

	/**
	 * Hashes the string's bytes in the platform default charset. The result is null if the MD5
	 * algorithm is unavailable.
	 */
	public static String getMD5Hash(final String s) {
		final String MD5 = "MD5";
		String digest = null;
		try {
			// Create MD5 Hash
			MessageDigest digestCreator = MessageDigest.getInstance(MD5);
			digestCreator.update(s.getBytes());
			byte[] messageDigest = digestCreator.digest();
			digest = convertBytesToMD5String(messageDigest);
		} catch (NoSuchAlgorithmException e) {}
		return digest;
	}

	public static String convertBytesToMD5String(byte[] messageDigest) {
		// Signum 1 reads the bytes as a non-negative number, and %032X pads with zeros to 32
		// uppercase hex digits, so leading zero bytes are kept.
		BigInteger number = new BigInteger(1,messageDigest);
		return String.format("%1$032X", number);
	}

	/**
	 * Drops fractional seconds, then adds them to the current local time. "%I:%M" is a 12-hour
	 * clock with no AM/PM: 1200 s after 13:50 shows as "02:10".
	 */
	public static String getETAFromTimeRemaining(double timeRemaining) {
		Time eta = currentTime();
		eta.set(eta.toMillis(false) + ((long)timeRemaining * 1000L));
		return eta.format("%I:%M");
	}

	public static Time currentTime() {
		Time currTime = new Time();
		currTime.setToNow();
		return currTime;
	}

	public static String currentTimeString()
	{
		// Local time as year-month-day, then "T", then hour-minute-second, with every time field
		// also separated by hyphens.
		final String dateFormat = "%Y-%m-%dT%H-%M-%S";
		return currentTime().format(dateFormat);
	}

	public static String timeString(Time timeToFormat)
	{
		final String dateFormat = "%Y-%m-%dT%H-%M-%S";
		return timeToFormat.format(dateFormat);
	}

	/**
	 * Based on time since boot, not counting deep sleep, so it only suits measuring intervals, not
	 * wall-clock time.
	 */
	public static double currentTimeSeconds() {
		return SystemClock.uptimeMillis() * 0.001;
	}

	/** Clamps i to [0, 255]. */
	public static int adjustRGB(int i) {
		if (i < 0) {
			i = 0;
		} else if (i > 255) {
			i = 255;
		}
		return i;
	}

	/**
	 * Adds each channel, alpha included, and caps the sum at 255, so adding two half-alpha colors
	 * gives a fully opaque result.
	 */
	public static int addColor(int color0, int color1) {
		int a = Color.alpha(color0) + Color.alpha(color1);
		int r = Color.red(color0) + Color.red(color1);
		int g = Color.green(color0) + Color.green(color1);
		int b = Color.blue(color0) + Color.blue(color1);
		return Color.argb(adjustRGB(a), adjustRGB(r), adjustRGB(g), adjustRGB(b));
	}

	/**
	 * Scales each channel and truncates toward zero. For example, 255 * 0.5 gives 127, and
	 * multipliers above 1 cap at 255.
	 */
	public static int mulColor(int color, double mult) {
		int a = (int)(mult * Color.alpha(color));
		int r = (int)(mult * Color.red(color));
		int g = (int)(mult * Color.green(color));
		int b = (int)(mult * Color.blue(color));
		return Color.argb(adjustRGB(a), adjustRGB(r), adjustRGB(g), adjustRGB(b));
	}

	public static int argb(float a, float r, float g, float b) {
		return argb((double)a, (double)r, (double)g, (double)b);
	}

	/**
	 * Maps components from 0..1 to 0..255 by truncation, so 0.5 gives 127, and values outside 0..1
	 * are clamped.
	 */
	public static int argb(double a, double r, double g, double b) {
		int ai = (int)(a * 255);
		int ri = (int)(r * 255);
		int gi = (int)(g * 255);
		int bi = (int)(b * 255);
		return Color.argb(adjustRGB(ai), adjustRGB(ri), adjustRGB(gi), adjustRGB(bi));
	}

	/**
	 * Keeps the RGB channels and replaces the original alpha with the given one.
	 */
	public static int addAlphaToColor(int inColor, int alpha)
	{
		int red = Color.red(inColor);
		int green = Color.green(inColor);
		int blue = Color.blue(inColor);
		
		return Color.argb(alpha, red, green, blue);
	}

	/** Unknown messages are ignored. */
	public static void handleUnknownMessage(String className, Message msg) {
	}

	public static Message obtainMessage(int what) {
		return obtainMessage(what, 0, 0, null);
	}

	public static Message obtainMessage(int what, int arg1) {
		return obtainMessage(what, arg1, 0, null);
	}

	public static Message obtainMessage(int what, int arg1, int arg2) {
		return obtainMessage(what, arg1, arg2, null);
	}

	public static Message obtainMessage(int what, Object obj) {
		return obtainMessage(what, 0, 0, obj);
	}

	public static Message obtainMessage(int what, int arg1, Object obj) {
		return obtainMessage(what, arg1, 0, obj);
	}

	/**
	 * Takes a Message from the system pool and sets all four fields; the shorter overloads fill in
	 * 0 and null.
	 */
	public static Message obtainMessage(int what, int arg1, int arg2, Object obj) {
		Message m = Message.obtain();
		m.what = what;
		m.arg1 = arg1;
		m.arg2 = arg2;
		m.obj = obj;
		return m;
	}

	/**
	 * Orders pairs only by their first value and never reads the second, so a search key with a
	 * null payload matches any element at the same position.
	 */
	private static <E> Comparator<Pair<Double, E>> getComp(){
		return new Comparator<Pair<Double, E>>() {
			@Override
			public int compare(Pair<Double, E> lhs, Pair<Double, E> rhs) {
				if(lhs.first < rhs.first) {
					return -1;
				}
				if(lhs.first > rhs.first) {
					return 1;
				}
				return 0;
			}
		};
	}

	/**
	 * The list must be sorted ascending by position. A miss returns -(insertion point)-1, and this
	 * recovers the insertion point. With positions [0, 10, 20], 15 gives -3, so index 2 and the
	 * element at 20. A position of 25, or an empty list, gives (+infinity, null).
	 */
	public static <T> Pair<Double, T> objectAtOrAfterPos(List<Pair<Double, T>> array, Double position){
		Comparator<Pair<Double, T>> compObj = getComp();
		Pair<Double, T> key = new Pair<Double, T>(position, null);
		int ind = Collections.binarySearch(array, key, compObj);

		if (ind < 0) {
			ind = ind * -1 - 1;
		}

		if (ind >= array.size()) {
			return new Pair<Double, T>(Double.POSITIVE_INFINITY, null);
		}

		return array.get(ind);
	}

	/**
	 * A miss maps to the insertion point minus one, the last element below position. With
	 * positions [0, 10, 20], 15 gives -3, so index 1 and the element at 10. A position below the
	 * first element, or an empty list, gives (0, null).
	 */
	public static <T> Pair<Double, T> objectAtOrBeforePos(List<Pair<Double, T>> array, Double position){
		Comparator<Pair<Double, T>> compObj = getComp();
		Pair<Double, T> key = new Pair<Double, T>(position, null);
		int ind = Collections.binarySearch(array, key, compObj);

		if (ind < 0) {
			ind = ind * -1 - 2;
			if (ind < 0) {
				return new Pair<Double, T>(0., null);
			}
			if (ind >= array.size()) {
				ind -= 1;
			}
		}

		return array.get(ind);
	}

	/**
	 * pos must lie in 0..array.length. For example, inserting X at 1 into [A, B] gives [A, X, B].
	 */
	public static Object[] insert(Object obj, int pos, Object[] array)
	{
		Object[] outArray = new Object[array.length + 1];
		for (int i = 0; i < pos; ++i) {
			outArray[i] = array[i];
		}
		outArray[pos] = obj;
		for (int i = pos + 1; i < outArray.length; ++i) {
			outArray[i] = array[i - 1];
		}
		return outArray;
	}

	/**
	 * Calls equals on each element, so the container must not hold nulls.
	 */
	public static boolean contains(Object[] container, Object obj)
	{
		for (int i = 0; i < container.length; ++i) {
			Object element = container[i];
			if (element.equals(obj)) {
				return true;
			}
		}
		return false;
	}



	/**
	 * Truncates when newLength is shorter, and pads with zero bytes when it is longer.
	 */
	public static byte[] copyOf(byte[] original, int newLength) {
		assert newLength >= 0 : "Length of new array cannot be negative.";
		byte[] copy = new byte[newLength];
		int length = Math.min(original.length, newLength);
		for (int i = 0; i < length; ++i) {
			copy[i] = original[i];
		}
		return copy;
	}

	/**
	 * Returns the tail from index from to the end; from equal to the length gives an empty array.
	 */
	public static byte[] copyOf(int from, byte[] original) {
		assert from <= original.length : "Length of array less than start offset.";
		byte[] copy = new byte[original.length - from];
		for (int i = 0, j = from; i < copy.length; ++i, ++j) {
			copy[i] = original[j];
		}
		return copy;
	}

	public static boolean[] copyOf(boolean[] original, int newLength) {
		assert newLength >= 0 : "Length of new array cannot be negative.";
		boolean[] copy = new boolean[newLength];
		int length = Math.min(original.length, newLength);
		for (int i = 0; i < length; ++i) {
			copy[i] = original[i];
		}
		return copy;
	}


	/**
	 * Rounds to the nearest multiple of fifty feet.
	 */
	public static int roundToNearestFiftyFeet(int feet)
	{
		// A remainder of exactly 25 rounds down: 125 gives 100, while 126 has remainder 26 and
		// gives 150.
		int rem = feet % 50;
		if (rem <= 25) {
			return feet - rem;
		} else {
			return 50 - rem + feet;
		}
	}

}
