/*
 * Bitmap helpers: download a picture over HTTP, encode a bitmap as JPEG bytes or Base64 text,
 * scale it to fit a box, shrink it toward a byte limit, and load a local file subsampled. comp
 * builds on ratio, and the other methods stand alone. Each JPEG step uses the platform encoder at
 * the quality given in that call.
 */
package com.elverix.qushan.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片工具类
 */
public class Bimp {

    /**
     * 下载网络图片，失败返回null
     */
    public static Bitmap returnBitMap(String url) {
        // Stays null when any exception occurs, or when the stream is not a decodable image, since
        // decodeStream returns null in that case.
        Bitmap bitmap = null;
        try {
            // If this runs on the main thread, Android throws NetworkOnMainThreadException, which
            // the catch swallows, so the result is null.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 10 seconds, so a stalled server ends in the catch instead of
            // blocking indefinitely.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * 图片转为字节数组（分享缩略图用）
     */
    public static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The bytes are written at JPEG quality 80, which drops any alpha, before recycling, so
        // the caller must not use the bitmap afterwards when needRecycle is true.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, output);
        if (needRecycle) {
            bitmap.recycle();
        }
        return output.toByteArray();
    }

    /**
     * 图片转为Base64字符串（上传用）
     */
    public static String Bitmap2StrByBase64(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
        // bitmap must not be null, since unlike getBitmapBytes there is no check; Base64.DEFAULT
        // also inserts line breaks into long output.
        return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * 按比例缩小图片，不超过给定宽高
     */
    public static Bitmap ratio(Bitmap image, float pixelW, float pixelH) {
        if (image == null) {
            return null;
        }
        int w = image.getWidth();
        int h = image.getHeight();
        // scale is the tighter of the two ratios, e.g. 1600x1200 fitted into 800x800 gives
        // min(0.5, 0.667) = 0.5, so the result is 800x600.
        float scale = Math.min(pixelW / w, pixelH / h);
        // There is no upscaling: an image already inside the box, or one with a zero side, comes
        // back as the same object.
        if (scale >= 1 || w <= 0 || h <= 0) {
            return image;
        }
        // Math.max(1, …) stops a very thin image from truncating to a zero side, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(image, Math.max(1, (int) (w * scale)),
                Math.max(1, (int) (h * scale)), true);
    }

    /**
     * 压缩图片：尺寸缩到800x800以内，质量压缩到100KB左右
     */
    public static Bitmap comp(Bitmap image) {
        // image must not be null: ratio returns null for null, and the compress below would then
        // throw.
        Bitmap small = ratio(image, 800f, 800f);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 90;
        small.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality steps down from 90 in tens to a floor of 20, e.g. 150KB at 90, 110KB at 80 and
        // 95KB at 70 stops at 70; if quality 20 is still above 100KB, that result is kept.
        while (baos.toByteArray().length > 100 * 1024 && quality > 20) {
            baos.reset();
            quality -= 10;
            small.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // The final JPEG is decoded back into a new bitmap, so the result carries the compression
        // artefacts; neither the input nor small is recycled.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()));
    }

    /**
     * 读取本地图片，长边缩到1000像素以内
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        // This first pass only reads the size, because with inJustDecodeBounds no pixels are
        // allocated.
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(path));
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(in, null, options);
        in.close();
        int i = 0;
        // Finds the smallest shift that brings both sides to 1000 or less, e.g. for 4000x3000 it
        // stops at i=2 since 4000>>2 is 1000, giving inSampleSize 4 and about 1000x750. A file
        // that is not an image leaves the bounds at -1, so i stays 0.
        while ((options.outWidth >> i) > 1000 || (options.outHeight >> i) > 1000) {
            i++;
        }
        in = new BufferedInputStream(new FileInputStream(path));
        // The sample size is a power of two, the form the decoder applies.
        options.inSampleSize = (int) Math.pow(2.0D, i);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        in.close();
        return bitmap;
    }
}
