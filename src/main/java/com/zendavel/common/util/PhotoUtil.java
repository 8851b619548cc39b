/*
 * Decodes image files into bitmaps or drawables that fit a requested width and height, and picks
 * grid column counts from the screen size. Both decode entry points follow the same path. They
 * open the file, read only its bounds, and close it, then derive an inSampleSize from the bounds
 * against 1.2 times the target. They then decode the file again through decodeBitmap, which scales
 * the result down with resizeBitmap. On OutOfMemoryError decodeBitmap retries with a larger sample
 * size, and file streams go through helpers that log or ignore their errors.
 */
package com.zendavel.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.zendavel.common.debug.DebugLog;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * Utilities for decoding images.
 */
@SuppressLint("NewApi")
public class PhotoUtil
{
	private static final String TAG = "PhotoUtil";

	/**
	 * Small and normal screens share the NORMAL values in getGridNumber.
	 */
	public static final int GRID_NUMBER_NORMAL_PORTRAIT = 3;
	public static final int GRID_NUMBER_NORMAL_LANDSCAPE = 5;
	public static final int GRID_NUMBER_LARGE_PORTRAIT = 4;
	public static final int GRID_NUMBER_LARGE_LANDSCAPE = 6;
	public static final int GRID_NUMBER_XLARGE_PORTRAIT = 5;
	public static final int GRID_NUMBER_XLARGE_LANDSCAPE = 7;


	/**
	 * Returns null when the file cannot be opened, its bounds cannot be read, or any exception
	 * occurs. Example: a 4000x3000 image with target 800x600 is compared against 960x720, giving
	 * ratios of about 4.17 and a sample size of 5.
	 */
	public static Bitmap decodeImageBitmap(final String file, final int targetWidth, final int targetHeight)
	{
		Bitmap scaled = null;


		try
		{
			InputStream in = openFileInputStream(file);
			if (in == null)
			{
				return null;
			}

			// Filled as {width, height} by decodeImageBounds.
			final int[] bounds = new int[2];
			final boolean ok = decodeImageBounds(in, bounds);
			// Reading bounds consumes the stream, so it is closed here and decodeBitmap opens the
			// file again.
			closeFileInputStream(in);

			if (ok)
			{
				final int sampleSize = computeSampleSize(bounds[0], bounds[1], (int) (1.2 * targetWidth), (int) (1.2 * targetHeight));
				final BitmapFactory.Options options = getDefaultOptions();
				options.inSampleSize = sampleSize;

				scaled = decodeBitmap(file, options, targetWidth, targetHeight);
			}
		}
		catch (final Exception e)
		{
			DebugLog.log(e);
		}

		return scaled;
	}


	/**
	 * Only the header is read; when either dimension is not positive, the method returns false and
	 * leaves bounds untouched.
	 */
	public static boolean decodeImageBounds(final InputStream in, final int[] bounds)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		BitmapFactory.decodeStream(in, null, options);

		boolean ok = false;
		if (options.outHeight > 0 && options.outWidth > 0)
		{
			ok = true;
			bounds[0] = options.outWidth;
			bounds[1] = options.outHeight;
		}

		return ok;
	}


	public static int computeSampleSize(final int w, final int h, final int maxW, final int maxH)
	{
		// The larger ratio is rounded up so both sides fit, e.g. 1000x500 into 300x300 gives
		// max(3.33, 1.67) and returns 4. An image already smaller than the box gives 1.
		final double sampleSize = Math.max((double) w / (double) maxW, (double) h / (double) maxH);
		return (int) Math.ceil(sampleSize);
	}
	public static int computeSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		// Uses integer division, so a candidate of 0 means the image is smaller than the request
		// on both sides and 1 is returned. Example: 1000x800 with request 300x300 gives 3 and 2,
		// so the candidate is 3. Since 800/3 = 266 < 300, it steps back to 2.
		int inSampleSize = 1;
		int width = options.outWidth;
		int height = options.outHeight;

		int sWidthScale = width / reqWidth;
		int sHeightScale = height / reqHeight;
		int candidate = Math.max(sWidthScale, sHeightScale);

		if (candidate != 0) {
			// step back once per side if the sampled size would fall below the requested one
			if (candidate > 1 && width > reqWidth && width / candidate < reqWidth) {
				candidate--;
			}
			if (candidate > 1 && height > reqHeight && height / candidate < reqHeight) {
				candidate--;
			}
			Log.v(TAG, "for w/h " + width + "/" + height + " returning " + candidate + "(" + width / candidate + " / " + height / candidate);
			inSampleSize = candidate;
		}
		return inSampleSize;
	}

	/**
	 * A new Options object is built per call, so callers can change inSampleSize freely. inScaled
	 * false skips density scaling.
	 */
	public static Options getDefaultOptions()
	{
		final Options options = new Options();
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inDither = false;
		options.inJustDecodeBounds = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inTempStorage = new byte[16 * 1024];
		return options;
	}


	/**
	 * Decodes and resizes the bitmap
	 */
	static Bitmap decodeBitmap(final String file, final Options options, final int reqWidth, final int reqHeight)
	{
		// Returns null when the file cannot be opened or decoding yields no bitmap.
		Bitmap bitmap = null;

		final InputStream in = openFileInputStream(file);
		if (in != null)
		{
			try
			{
				bitmap = BitmapFactory.decodeStream(in, null, options);
				closeFileInputStream(in);

				if (bitmap != null)
				{
					final Bitmap resized = resizeBitmap(bitmap, reqWidth, reqHeight);
					// resizeBitmap returns the same object when no scaling is needed, so the
					// original is recycled only when a new bitmap was made.
					if (bitmap != resized)
					{
						bitmap.recycle();
						bitmap = resized;
					}
				}
			}
			catch (final OutOfMemoryError e)
			{
				// The error can come from decoding or from resizing; any partial bitmap is
				// recycled before retrying. Each retry increments the same options object, so the
				// caller's sample size grows by one per failure, e.g. 5 then 6.
				closeFileInputStream(in);
				if (bitmap != null)
				{
					bitmap.recycle();
					bitmap = null;
				}
				// retry with a larger inSampleSize
				options.inSampleSize++;
				bitmap = decodeBitmap(file, options, reqWidth, reqHeight);
			}
		}

		return bitmap;
	}

	/**
	 * Resize the bitmap if its bounds exceed the maximum width or height, while maintaining the aspect ratio.
	 * @param b Bitmap to resize
	 * @param reqWidth Maximum allowable width
	 * @param reqHeight Maximum allowable height
	 * @return A resized version of the original bitmap, or the original bitmap if its original dimensions were acceptable.
	 * @throws OutOfMemoryError When device cannot provide enough memory to resize the bitmap.
	 */
	public static Bitmap resizeBitmap(final Bitmap b, final int reqWidth, final int reqHeight) throws OutOfMemoryError
	{
		int targetWidth = reqWidth;
		int targetHeight = reqHeight;
		final int origWidth = b.getWidth();
		final int origHeight = b.getHeight();
		boolean isScaled = false;

		// Example: 1000x500 into 400x400 gives ratios 0.4 and 0.8; the width limits, so the height
		// becomes 500*0.4 = 200 and the result is 400x200.
		if (origWidth > targetWidth || origHeight > targetHeight)
		{
			isScaled = true;
			// calculating new dimensions
			if ((float) targetWidth / (float) origWidth < (float) targetHeight / (float) origHeight)
			{
				final float ratio = (float) targetWidth / (float) origWidth;
				targetHeight = (int) (origHeight * ratio);
			}
			else
			{
				final float ratio = (float) targetHeight / (float) origHeight;
				targetWidth = (int) (origWidth * ratio);
			}
		}
		else
		{
			targetWidth = origWidth;
			targetHeight = origHeight;
		}

		// Returning the same object is what decodeBitmap's reference check relies on.
		if(isScaled){
			//resizing
			return Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
		}else{
			return b;
		}

	}
	/**
	 * Opens a file input stream.
	 * @param file Name of file to open
	 * @see #closeFileInputStream
	 */
	public static InputStream openFileInputStream(final String file)
	{
		// Returns null after logging when the file is not found, so callers must check for null.
		FileInputStream in = null;
		try
		{
			in = new FileInputStream(file);
		}
		catch (final FileNotFoundException e)
		{
			DebugLog.log(e);
		}
		return in;
	}
	/**
	 * Closes a file input stream.
	 * @param in The stream to close
	 * @see #openFileInputStream
	 */
	public static void closeFileInputStream(final Closeable in)
	{
		// A null stream is tolerated, and errors from close are swallowed.
		if (in != null)
		{
			try
			{
				in.close();
			}
			catch (final Throwable e)
			{
				//ignore
			}
		}
	}

	/**
	 * Unlike decodeImageBitmap, there is no catch around the decode path here.
	 */
	public static Drawable decodeImageDrawable(final String file, final int targetWidth, final int targetHeight)
	{
		Bitmap scaled = null;
		final InputStream in = openFileInputStream(file);
		if (in == null)
		{
			return (Drawable) null;
		}

		final int[] bounds = new int[2];
		final boolean ok = decodeImageBounds(in, bounds);
		closeFileInputStream(in);

		if (ok)
		{
			final int sampleSize = computeSampleSize(bounds[0], bounds[1], (int) (1.2 * targetWidth), (int) (1.2 * targetHeight));
			final BitmapFactory.Options options = getDefaultOptions();
			options.inSampleSize = sampleSize;

			scaled = decodeBitmap(file, options, targetWidth, targetHeight);
		}

		// When the bounds could not be read or decoding gave null, a BitmapDrawable built from
		// null is still returned.
		return (Drawable) (new BitmapDrawable(scaled));
	}
	public static int getGridNumber(Context context, boolean isLandScape){
		int gridNumber = GRID_NUMBER_LARGE_PORTRAIT;
		// Masking keeps only the size bits of screenLayout; any value other than small, normal or
		// large, including undefined, takes the default branch. Example: a large screen in
		// landscape gives 6.
		int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if(isLandScape){
			switch (screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					gridNumber = GRID_NUMBER_NORMAL_LANDSCAPE;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					gridNumber = GRID_NUMBER_NORMAL_LANDSCAPE;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					gridNumber = GRID_NUMBER_LARGE_LANDSCAPE;
					break;
				default:
					gridNumber = GRID_NUMBER_XLARGE_LANDSCAPE;
			}
		}else{
			switch (screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					gridNumber = GRID_NUMBER_NORMAL_PORTRAIT;
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					gridNumber = GRID_NUMBER_NORMAL_PORTRAIT;
					break;
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					gridNumber = GRID_NUMBER_LARGE_PORTRAIT;
					break;
				default:
					gridNumber = GRID_NUMBER_XLARGE_PORTRAIT;
			}
		}
		return gridNumber;
	}
}
