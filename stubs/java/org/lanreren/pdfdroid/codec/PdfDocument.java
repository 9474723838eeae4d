/*
 * Stand-in for the PDF codec, which in the product is a native renderer that can't be had here.
 * It hands the work to Apache PDFBox 3.0.8: pages are rendered to java.awt images and their pixels
 * copied into an android.graphics.Bitmap. PDFBox needs java.awt, so this works on a JVM (tests),
 * not on a device.
 */
package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.rendering.PDFRenderer;

public final class PdfDocument {
    /** First page (0-based) of each outline chapter, index-aligned with b(). */
    public long[] a = new long[0];
    private final List titles = new ArrayList();
    private PDDocument document;
    private PDFRenderer renderer;

    private PdfDocument(PDDocument document) throws IOException {
        this.document = document;
        this.renderer = new PDFRenderer(document);
        List starts = new ArrayList();
        PDDocumentOutline outline = document.getDocumentCatalog().getDocumentOutline();
        if (outline != null) {
            for (PDOutlineItem item : outline.children()) {
                PDPage page = item.findDestinationPage(document);
                titles.add(item.getTitle());
                starts.add(Long.valueOf(page == null ? 0 : document.getPages().indexOf(page)));
            }
        }
        a = new long[starts.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ((Long) starts.get(i)).longValue();
        }
    }

    /** Opens the file; throws when it is missing or not a readable PDF. */
    public static PdfDocument open(String path) throws IOException {
        return new PdfDocument(Loader.loadPDF(new File(path)));
    }

    /** The outline chapter titles. */
    public List b() {
        return titles;
    }

    public int getPageCount() {
        return document.getNumberOfPages();
    }

    /** Page width in points, rotation applied. */
    public float getPageWidth(int page) {
        PDPage p = document.getPage(page);
        PDRectangle box = p.getCropBox();
        return p.getRotation() % 180 == 0 ? box.getWidth() : box.getHeight();
    }

    /** Renders a whole page at scale (pixels per point) into an ARGB_8888 bitmap. */
    public synchronized Bitmap renderPage(int page, float scale) throws IOException {
        BufferedImage image = renderer.renderImage(page, scale);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public synchronized void recycle() {
        try {
            if (document != null) {
                document.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        document = null;
    }
}
