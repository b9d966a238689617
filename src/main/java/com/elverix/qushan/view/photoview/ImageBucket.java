/*
 * Plain holder for one named album with its image list and a count.
 */
package com.elverix.qushan.view.photoview;

import java.util.List;

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;

}
