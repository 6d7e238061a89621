/*
 * Listener whose update method receives a bitmap together with its URL string.
 */
package com.jaltalio.feedback.imagedownload;

import android.graphics.Bitmap;

public interface AbImageDownloadListener {
    void update(Bitmap bitmap,final String url);
}
