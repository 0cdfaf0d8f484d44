/*
 * Tracks one photo in an editable set: its URI, a state byte, its server photo id and a display
 * position.
 */
package com.dravelix.moshin.POJO;

import android.net.Uri;

public class ImageItem {

    /**
     * STATE_NEW, STATE_OLD and STATE_INPROCESS are 1, 2 and 3; setState accepts any byte, so
     * nothing limits state to these values.
     */
    public static final byte STATE_NEW = 1;
    public static final byte STATE_OLD = 2;
    public static final byte STATE_INPROCESS = 3;

    private Uri imageUri;
    private byte state;
    private int photoId;
    /**
     * Stays 0 until setPosition is called.
     */
    private int position=0;

    public ImageItem(Uri uri, byte state, int photoId) {
        this.imageUri = uri;
        this.state = state;
        this.photoId = photoId;
    }

    public int getPhotoId() {
        return photoId;
    }

    public void setPhotoId(int photoId) {
        this.photoId = photoId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return this.position;
    }

    public Uri getImageURI() {

        return imageUri;

    }

    public void setImageURI(Uri uri) {
        imageUri = uri;
    }

    public byte getState() {
        return state;
    }

    public void setState(byte state) {this.state = state;}
}
