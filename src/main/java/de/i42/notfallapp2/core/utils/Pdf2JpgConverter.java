/*
 * Opens the file read-only and renders page 0 into an ARGB bitmap. The renderer and the descriptor
 * are closed on every path, so only the bitmap is left with the caller.
 */
package de.i42.notfallapp2.core.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;

/**
 * Renders PDF pages to images.
 */
public class Pdf2JpgConverter {

    /** The first page of the PDF at pdfPath, at its own size, on white. */
    public static Bitmap createBitmap(String pdfPath) throws IOException {
        ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(new File(pdfPath), ParcelFileDescriptor.MODE_READ_ONLY);
        PdfRenderer renderer;
        try {
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException e) {
            descriptor.close();
            throw e;
        }
        try {
            PdfRenderer.Page page = renderer.openPage(0);
            // Page sizes are in points, so a 595 by 842 point page gives a 595 by 842 pixel
            // bitmap.
            Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            return bitmap;
        } finally {
            // This also runs when openPage or render throws.
            renderer.close();
            descriptor.close();
        }
    }
}
