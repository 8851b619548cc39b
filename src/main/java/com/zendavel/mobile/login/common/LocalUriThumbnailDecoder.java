/*
 * Image decoder for the Universal Image Loader that falls back to video thumbnails when normal
 * decoding fails. decode tries the base decoder first, then a MediaStore thumbnail for the file
 * path, then a thumbnail built from the file itself, and finally swaps results of odd size for a
 * generic video icon. bitmapOverlay is a separate helper that stacks two bitmaps and scales the
 * result to the target size.
 */
package com.zendavel.mobile.login.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.zendavel.mobile.login.R;
import com.zendavel.common.debug.DebugLog;

import java.io.IOException;

public class LocalUriThumbnailDecoder extends BaseImageDecoder {

    private Context context;
    public LocalUriThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }
    /**
     * Only this constructor sets context, which the MediaStore lookup and the placeholder icon in
     * decode need.
     */
    public LocalUriThumbnailDecoder(boolean loggingEnabled, Context context) {
        this(loggingEnabled);

        this.context = context;
    }

    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {
        Bitmap decoder = null;

        int        id  = -1;

        try {
            decoder = super.decode(imageDecodingInfo);
        } catch (IOException e) {
            DebugLog.log(e);
        }

        String path = imageDecodingInfo.getImageUri().replace("file://", "");

        if (decoder == null) {
            try {
                Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Video.Media._ID },
                        MediaStore.Video.Media.DATA + "=? ",
                        new String[] { path }, null);
                if (cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                    cursor.close();
                }

                if (id > -1) {
                    decoder = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }
            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        if (decoder == null) {
            decoder = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
        }
        // A width of 1, a width over 1000 or a height over 2000 is replaced by the video file-type
        // icon, so a 1x1 result becomes the icon; if every step failed, null is returned.
        if (decoder != null && (decoder.getWidth() == 1  || decoder.getWidth() > 1000 || decoder.getHeight() > 2000)) {
            decoder = BitmapFactory.decodeResource(context.getResources(), R.drawable.qbu_ic_filetype_video);
        }
        return decoder;
    }

    /**
     * Draws bmp2, stretched to bmp1's size, over bmp1, recycles bmp2 after drawing, and scales the
     * result to the target size in imageDecodingInfo; any exception is logged and gives null.
     */
    public static Bitmap bitmapOverlay(Bitmap bmp1, Bitmap bmp2, ImageDecodingInfo imageDecodingInfo) {
        try {
            Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(),
                    bmp1.getConfig());

            bmp2 = Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
            Canvas canvas = new Canvas(bmOverlay);
            canvas.drawBitmap(bmp1, 0, 0, null);
            canvas.drawBitmap(bmp2, 0, 0, null);
            bmp2.recycle();
            bmOverlay = Bitmap.createScaledBitmap(bmOverlay, imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), false);

            return bmOverlay;
        } catch (Exception e) {
            DebugLog.log(e);
        }

        return null;
    }

}
