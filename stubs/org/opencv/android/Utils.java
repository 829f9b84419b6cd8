package org.opencv.android;

import android.graphics.Bitmap;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

// Stands in for OpenCV's Android Utils (Debian's OpenCV jar is the desktop build): copies pixels between Bitmaps
// and Mats.
public class Utils {

    /** Fills mat with the bitmap's pixels as RGBA, CV_8UC4. */
    public static void bitmapToMat(Bitmap bitmap, Mat mat) {
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[4 * i] = (byte) (pixels[i] >> 16);
            rgba[4 * i + 1] = (byte) (pixels[i] >> 8);
            rgba[4 * i + 2] = (byte) pixels[i];
            rgba[4 * i + 3] = (byte) (pixels[i] >>> 24);
        }
        mat.create(height, width, CvType.CV_8UC4);
        mat.put(0, 0, rgba);
    }

    /** Writes a grey CV_8UC1 or an RGBA CV_8UC4 mat into the bitmap, which has the mat's size. */
    public static void matToBitmap(Mat mat, Bitmap bitmap) {
        int width = mat.cols(), height = mat.rows(), channels = mat.channels();
        byte[] data = new byte[width * height * channels];
        mat.get(0, 0, data);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Every non-grey mat is read as RGBA. OpenCV's Utils also accepts CV_8UC3 and rejects
            // other types.
            if (channels == 1) {
                int grey = data[i] & 0xff;
                pixels[i] = 0xff000000 | grey << 16 | grey << 8 | grey;
            } else {
                int o = i * channels;
                pixels[i] = (data[o + 3] & 0xff) << 24 | (data[o] & 0xff) << 16 | (data[o + 1] & 0xff) << 8 | data[o + 2] & 0xff;
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
