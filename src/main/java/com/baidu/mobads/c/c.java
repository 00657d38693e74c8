/*
 * Observes a download and, once its state is COMPLETED, decodes the file without touching the
 * view. It posts the bitmap to the main-thread handler wrapped in a d, then adds it to the
 * loader's memory cache. Other states and failed decodes are ignored.
 */
package com.baidu.mobads.c;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.baidu.mobads.openad.interfaces.download.IOAdDownloader;

import java.util.Observable;
import java.util.Observer;

class c implements Observer {

    final a c;
    final String url;
    final ImageView b;

    c(a imageLoader, String url, ImageView v) {
        this.c = imageLoader;
        this.url = url;
        this.b = v;
    }

    @Override
    public void update(Observable o, Object arg) {
        IOAdDownloader mLoader = (IOAdDownloader) o;

        if (mLoader.getState() != IOAdDownloader.DownloadStatus.COMPLETED) {
            return;
        }

        Bitmap bitmap = c.a(a.b(url),
                b, false);

        if (bitmap == null) {
            return;
        }

        a.b.post(new d(this, bitmap));

        c.putCache(url, bitmap);
    }
}
