/*
 * Holds one PdfDocument opened from a file path and renders its pages to bitmaps scaled to the
 * view width times a zoom. open() must succeed before renderPage() or loadThumbnail() are used,
 * since both dereference the document; only getPageCount() and recycle() handle a missing
 * document. loadThumbnail() starts a new thread for each call, so callbacks arrive off the UI
 * thread and may come back in any order.
 */
package org.lanreren.core;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;

import com.jb.ui.menu.menuReading.tipmenu.ThumbnailLoadCallback;

import org.lanreren.pdfdroid.codec.PdfDocument;

/**
 * Document model and decode service: opens the PDF through the codec and renders its pages.
 * viewWidth and viewHeight are the width and height of the view the pages are fitted to.
 */
public class DecodeService {
    public int viewWidth;
    public int viewHeight;
    private ContentResolver resolver;
    private DocumentView view;
    private PdfDocument document;

    public final void setContentResolver(ContentResolver contentResolver) {
        resolver = contentResolver;
    }

    public final void setPageView(DocumentView pageView) {
        view = pageView;
    }

    /**
     * Opens the document at the uri; false when it is missing or unreadable.
     */
    public final boolean open(Uri uri) {
        try {
            document = PdfDocument.open(uri.getPath());
            // A file that opens but has no pages returns false, yet the document stays set, so
            // getPageCount() then reports 0 from it.
            return document.getPageCount() > 0;
        } catch (Throwable t) {
            t.printStackTrace();
            document = null;
            return false;
        }
    }

    public final int getPageCount() {
        return document == null ? 0 : document.getPageCount();
    }

    public final void recycle() {
        if (document != null) {
            document.recycle();
            document = null;
        }
    }

    public final PdfDocument getDocument() {
        return document;
    }

    /**
     * Renders a page so that at zoom 1.0 its width fills the view width, viewWidth.
     */
    final Bitmap renderPage(int page, float zoom) throws Exception {
        // The scale is pixels per page unit: a 1080-pixel view, a 540-unit page and zoom 2 give
        // 1080 * 2 / 540 = 4.
        return document.renderPage(page, viewWidth * zoom / document.getPageWidth(page));
    }

    /**
     * Renders a page on a worker thread and hands the bitmap to cb. zoom -1 means thumbnail size
     * (a quarter of the view width); slice, when given, is the part of the page in 0..1 units.
     */
    public final void loadThumbnail(Object key, final int page, final ThumbnailLoadCallback cb, final float zoom, final RectF slice, int priority) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    // A negative zoom selects 0.25, so the page is rendered at a quarter of the
                    // view width.
                    Bitmap bitmap = DecodeService.this.renderPage(page, zoom < 0 ? 0.25f : zoom);
                    if (slice != null) {
                        // The slice fractions multiply the rendered size: slice (0, 0.5, 1, 1) on
                        // a 270x350 bitmap crops from x 0, y 175 and is 270 by 175 pixels.
                        bitmap = Bitmap.createBitmap(bitmap, (int) (slice.left * bitmap.getWidth()), (int) (slice.top * bitmap.getHeight()),
                                (int) (slice.width() * bitmap.getWidth()), (int) (slice.height() * bitmap.getHeight()));
                    }
                    cb.onThumbnailLoaded(bitmap);
                } catch (Throwable t) {
                    // On any failure the callback is never called.
                    t.printStackTrace();
                }
            }
        }).start();
    }
}
