/*
 * getHelper lazily creates one static instance, and init stores a ContentResolver from the first
 * context it is given. getImagesBucketList builds the bucket map on its first call or on refresh
 * and returns a new list of the buckets. Callers may change that list, but they share the
 * ImageBucket objects themselves. Buckets keep the order in which their first picture appears, so
 * with the date-descending query the album holding the newest picture comes first.
 */
package com.elverix.qushan.view.photoview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the phone's pictures through MediaStore, grouped by album (bucket), newest first.
 * One shared instance; init must run before the first read.
 */
public class AlbumHelper {
    private static AlbumHelper instance;

    private ContentResolver cr;
    private final LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    /**
     * Set only after a query runs through; a SecurityException leaves it false, so the next read
     * queries again.
     */
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        if (cr == null) {
            cr = context.getContentResolver();
        }
    }

    private void buildImagesBucketList() {
        // Each build starts from an empty map, so a refresh never doubles the earlier pictures.
        bucketList.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cur = null;
        try {
            cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cur != null && cur.moveToNext()) {
                // Column indexes follow the columns array: 0 id, 1 file path, 2 bucket id, 3
                // bucket name; rows without a path are skipped.
                String path = cur.getString(1);
                if (path == null) {
                    continue;
                }
                String bucketId = cur.getString(2);
                ImageBucket bucket = bucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(3);
                    bucket.imageList = new ArrayList<ImageItem>();
                    bucketList.put(bucketId, bucket);
                }
                ImageItem item = new ImageItem();
                item.imageId = cur.getString(0);
                item.imagePath = path;
                // The thumbnail path is the full picture path; no separate thumbnail is looked up.
                item.thumbnailPath = path;
                bucket.imageList.add(item);
                bucket.count++;
            }
            hasBuildImagesBucketList = true;
        } catch (SecurityException e) {
            // 没有读取存储的权限
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a SecurityException.
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * The albums with their pictures; refresh reads MediaStore again instead of the last result.
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A fresh list each call, in bucket insertion order.
        return new ArrayList<ImageBucket>(bucketList.values());
    }
}
