/*
 * Mutable holder for one video path, which stays an empty string until assigned.
 */
package com.zennotec.socialstatus.downloader.classes;

public class StatusVideosClass {
    public String video_path = "";
}
