/*
 * Decodes images from a stream or a file path into Bitmaps downsampled by powers of two to fit a
 * requested size, and reads whole streams into byte arrays. Each decoder first reads only the
 * image bounds, picks a sample size by repeated halving, then decodes the pixels with that size.
 * getBitmap buffers the stream through getBytes because the data is decoded twice, while
 * getBitmapByFilePath reads bounds from the path and pixels from a separately opened stream.
 */
package cn.com.fentara.android.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    
    public static Bitmap getBitmap(InputStream inputStream, int maxWidth, int maxHeight) {
        // Sample size passed to the decoder; it only doubles, so it stays a power of two.
        int scale = 1;
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        opts.inJustDecodeBounds = true;
        opts.inDither = false; // Disable Dithering mode
        opts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        
        // The whole stream is buffered because it is decoded twice, once for bounds and once for
        // pixels.
        byte[] bytes = getBytes(inputStream);
        
        if (bytes != null && bytes.length > 0) {
            try {
                BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
                int width = opts.outWidth;
                int height = opts.outHeight;
                
                // Halves until either side is within its limit, e.g. 2000x1500 with a 480x320
                // limit goes 1000x750, 500x375, 250x187 and ends with scale 8.
                while (width > maxWidth && height > maxHeight) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
                
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = false;
                newOpts.inSampleSize = scale;
                newOpts.inDither = false; // Disable Dithering mode
                newOpts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                // 16 KB scratch buffer for the decoder.
                newOpts.inTempStorage = new byte[16 * 1024];
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, newOpts);
                
            } catch (Exception e) {
                // A decode failure is only printed, leaving bitmap null for the caller.
                e.printStackTrace();
            } finally {
                // The stream is closed on this path and on the empty-data branch below.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return bitmap;
    }
    
    public static Bitmap getBitmapByFilePath(String filePath, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        opts.inDither = false; // Disable Dithering mode
        opts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
        
        File file = new File(filePath);
        FileInputStream inputStream = null;
        // Opening the stream doubles as the existence check; if it fails, nothing is decoded and
        // null is returned.
        try {
            inputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        if (inputStream != null) {
            try {
                // Bounds come from the path, while pixels are read from the still-unread stream
                // opened above.
                BitmapFactory.decodeFile(filePath, opts);
                int scale = 1;
                int width = opts.outWidth;
                int height = opts.outHeight;
                
                // Unlike getBitmap this uses >=, so a side equal to its limit still halves:
                // 960x640 with a 480x320 limit ends at 240x160 and scale 4, where getBitmap stops
                // at scale 2.
                while (width >= maxWidth && height >= maxHeight) {
                    width /= 2;
                    height /= 2;
                    scale *= 2;
                }
                
                BitmapFactory.Options newOpts = new BitmapFactory.Options();
                newOpts.inJustDecodeBounds = false;
                newOpts.inSampleSize = scale;
                newOpts.inDither = false; // Disable Dithering mode
                newOpts.inPurgeable = true; // Tell to gc that whether it needs free memory, the Bitmap can be cleared
                newOpts.inTempStorage = new byte[16 * 1024];
                bitmap = BitmapFactory.decodeStream(inputStream, null, newOpts);
                
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return bitmap;
    }
    
    /**
     * Reads in 1 KB chunks to the end; returns null for a null stream and the bytes read so far
     * after an IOException, and leaves the stream open for the caller to close.
     */
    public static byte[] getBytes(InputStream inputStream) {
        if (inputStream == null) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int count = -1;
        byte[] bytes = new byte[1024];
        
        try {
            while ((count = inputStream.read(bytes)) != -1) {
                byteArrayOutputStream.write(bytes, 0, count);
                byteArrayOutputStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return byteArrayOutputStream.toByteArray();
    }
    
}
