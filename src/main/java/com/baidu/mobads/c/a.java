/*
 * Loads bitmaps into image views through a memory cache, then a file cache, then a download. A
 * process-wide singleton holds an LruCache keyed by URL. Files are stored under the SDK storage
 * path as the URL's md5 plus ".temp", and the same path is used for both download and decode.
 * Decoding scales the image down to fit the view, and finished downloads are decoded and cached by
 * the observer class c.
 */
package com.baidu.mobads.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.mobads.utils.XAdSDKFoundationFacade;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Observer;

public class a {

    /**
     * Main-looper handler used by the observer to hand decoded bitmaps back to the UI thread.
     */
    static final Handler b = new Handler(Looper.getMainLooper());
    private static volatile a instance;
    private LruCache<String, Bitmap> cache;

    /**
     * Double-checked locking; the volatile field keeps a second thread from seeing a partly built
     * instance.
     */
    public static a a() {
        if (instance == null) {
            synchronized (a.class) {
                if (instance == null) {
                    instance = new a();
                }
            }
        }
        return instance;
    }

    private a() {
        int maxMemory = (int) Runtime.getRuntime().maxMemory();
        // Cache budget is one thirty-second of the maximum heap; a 268435456-byte heap gives
        // 8388608.
        int cacheSize = maxMemory / 32;
        cache = new b(this, cacheSize);

    }

    public void a(final ImageView view, final String url) {

        // Must be called on the main thread because the method may set the image on the view
        // directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException(
                    "please invoke in main thread!");
        }

        if (view == null) {
            return;
        }

        if (url == null) {
            return;
        }

        Bitmap cached = cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }

        // The file-cache decode with refresh true sets the view's image itself; only a non-null
        // result is added to memory.
        Bitmap fileCache = a(b(url), view, true);
        if (fileCache != null) {
            putCache(url, fileCache);
        } else {
            // When the file is absent or undecodable, a download starts and the observer c decodes
            // it and updates the cache once it completes.
            download(url, new c(this, url, view));
        }
    }

    public void a(final String url,
                  final Observer observer) {
        if (url == null) {
            return;
        }

        if (observer == null) {
            return;
        }

        // Any throwable from starting the download is swallowed, so callers get no error signal.
        try {
            download(url, observer);
        } catch (Throwable t) {
        }
    }

    /**
     * Returns true only when the URL is non-empty and its bitmap is in neither cache, meaning a
     * download is still needed. A file hit is promoted into memory and returns false.
     */
    public boolean a(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        if (cache.get(url) != null) {
            return false;
        }

        Bitmap fileCache = decodeFile(b(url));
        if (fileCache == null) {
            return true;
        }

        putCache(url, fileCache);

        return false;
    }

    /**
     * Existing entries are not replaced, and a null bitmap is never stored.
     */
    void putCache(String key, Bitmap bitmap) {
        if (cache.get(key) != null) {
            return;
        }
        if (key == null || bitmap == null) {
            return;
        }
        cache.put(key, bitmap);
    }

    private void download(String url, Observer observer) {
        Context ctx = XAdSDKFoundationFacade.getInstance()
                .getApplicationContext();
        try {
            // The directory and the md5 name plus ".temp" rebuild the same path that b(url)
            // returns, so a finished download is found by later decodes.
            com.baidu.mobads.openad.a.b l = new com.baidu.mobads.openad.a.b(ctx,
                    new URL(url), storageDir(url), fileName(url) + ".temp", true);

            l.addObserver(observer);
            l.start();
        } catch (MalformedURLException e) {
        }
    }

    final Bitmap a(String filePath, ImageView view, boolean refresh) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // First pass reads only the image's dimensions, which sampleSize needs before the real
        // decode.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, options);

        targetSize(view);

        options.inSampleSize = sampleSize(options, view);

        options.inJustDecodeBounds = false;

        Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

        if (refresh) {
            view.setImageBitmap(bitmap);
        }

        return bitmap;
    }

    private Bitmap decodeFile(String filePath) {
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeFile(filePath, options);
    }

    private static int sampleSize(BitmapFactory.Options options,
                                  ImageView view) {
        Size size = targetSize(view);

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;

        int inSampleSize = 1;

        // Shrinks only when a side exceeds the target. For 2000x1000 into 500x400: height 2.5
        // rounds to 3, width gives 4, so the sample size is 4.
        if (height > size.height || width > size.width) {

            final int heightRatio = Math.round((float) height
                    / (float) size.height);

            final int widthRatio = Math.round((float) width / (float) size.width);

            inSampleSize = Math.max(heightRatio, widthRatio);
        }

        return inSampleSize;
    }

    private static Size targetSize(ImageView view) {
        Size size = new Size();

        DisplayMetrics metrics = view.getContext().getResources()
                .getDisplayMetrics();

        ViewGroup.LayoutParams params = view.getLayoutParams();

        int width;
        int height;
        // Each side falls back from the measured size to the layout parameter, then the maximum
        // size, then the screen size. MATCH_PARENT and WRAP_CONTENT are negative, so they fall
        // through too.
        if ((width = view.getWidth()) <= 0 && params != null) {
            width = params.width;
        }

        if (width <= 0) {
            width = view.getMaxWidth();
        }

        if (width <= 0) {
            width = metrics.widthPixels;
        }

        if ((height = view.getHeight()) <= 0 && params != null) {
            height = params.height;
        }

        if (height <= 0) {
            height = view.getMaxHeight();
        }

        if (height <= 0) {
            height = metrics.heightPixels;
        }

        size.width = width;
        size.height = height;
        return size;
    }

    private static class Size {
        int width;
        int height;
    }


    /**
     * Full path of the cached file for a URL: storage path, md5 of the URL, then ".temp".
     */
    public static String b(String url) {
        return XAdSDKFoundationFacade.getInstance().getIoUtils()
                .getStoreagePath(XAdSDKFoundationFacade.getInstance()
                        .getApplicationContext())
                + XAdSDKFoundationFacade.getInstance().getCommonUtils()
                .md5(url) + ".temp";
    }

    private static String storageDir(String url) {
        return XAdSDKFoundationFacade.getInstance().getIoUtils()
                .getStoreagePath(XAdSDKFoundationFacade.getInstance()
                        .getApplicationContext());
    }

    private static String fileName(String url) {
        return XAdSDKFoundationFacade.getInstance().getCommonUtils()
                .md5(url);
    }
}
