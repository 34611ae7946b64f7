/*
 * Mutable holder pairing an image path with an optional thumbnail bitmap and an optional full-size
 * bitmap.
 */
package com.zennotec.socialstatus.downloader.classes;

import android.graphics.Bitmap;

public class StatusImagesClass {
    public String image_path = "";
    public Bitmap thumb = null;
    public Bitmap big_image = null;
}
