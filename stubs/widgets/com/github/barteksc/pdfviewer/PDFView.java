// Stand-in for the outside library AndroidPdfViewer (com.github.barteksc.pdfviewer), written from the app's calls.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a PDF file, rendered with Android's PdfRenderer at the view's width, one
 * after the other: top to bottom, or side by side when swiping is horizontal. Without swiping the
 * pages do not scroll. A file that cannot be read or rendered leaves the view empty.
 */
public class PDFView extends FrameLayout {
    private static final String TAG = "PDFView";

    private boolean swipeEnabled = true;
    private boolean swipeVertical = true;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void enableSwipe(boolean enabled) {
        swipeEnabled = enabled;
    }

    public void setSwipeVertical(boolean vertical) {
        swipeVertical = vertical;
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** What to show; load() shows it. */
    public class Configurator {
        private final File file;

        Configurator(File file) {
            this.file = file;
        }

        public void load() {
            show(file);
        }
    }

    private void show(File file) {
        removeAllViews();
        Context context = getContext();
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(swipeVertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        FrameLayout scroller = swipeVertical ? new ScrollView(context) : new HorizontalScrollView(context);
        scroller.addView(pages);
        if (!swipeEnabled) {
            scroller.setOnTouchListener((v, event) -> true);
        }
        addView(scroller, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, width * page.getHeight() / page.getWidth()),
                            Bitmap.Config.ARGB_8888);
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView image = new ImageView(context);
                    image.setImageBitmap(bitmap);
                    pages.addView(image, new LinearLayout.LayoutParams(width, bitmap.getHeight()));
                }
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "Cannot show " + file, e);
        }
    }
}
