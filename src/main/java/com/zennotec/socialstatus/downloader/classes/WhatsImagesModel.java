package com.zennotec.socialstatus.downloader.classes;

import android.net.Uri;

/**
 * Pairs a status file path with the URI used to open it, plus a selection flag that starts
 * unselected.
 */
public class WhatsImagesModel {

    //constructor of our class
    public WhatsImagesModel(String data_path, Uri data_uri) {
        this.data_path = data_path;
        this.data_uri = data_uri;
    }

    private String data_path;
    private Uri data_uri;

    //getter for the file path
    public String getPath() {
        return data_path;
    }

    //getter for the content uri
    public Uri getDataUri() {
        return data_uri;
    }

    //storing the diff states selected and unselected
    private boolean isSelected = false;

    //getter for selected state
    public boolean isSelected() {
        return isSelected;
    }

    //setter for selected state
    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
