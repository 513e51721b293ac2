// Stand-in for the PDF viewer library's view (not served; its renderer is native). It does not draw
// the pages: it reads the file's page count (openpdf) and reports the load and the first page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.lowagie.text.pdf.PdfReader;

import java.io.File;

public class PDFView extends FrameLayout {
    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Empty here; the library scales the page to the view width.
     */
    public void fitToWidth(int page) {
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnPageChangeListener onPageChange;

        Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /**
         * Ignored here, like the other display options.
         */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            onLoad = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChange = listener;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator pageSnap(boolean snap) {
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            return this;
        }

        public Configurator pageFling(boolean fling) {
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle handle) {
            return this;
        }

        /**
         * Reads only the page count, on the calling thread; the library renders pages in the
         * background. A read failure is just logged.
         */
        public void load() {
            int pages;
            try {
                PdfReader reader = new PdfReader(file.getAbsolutePath());
                pages = reader.getNumberOfPages();
                reader.close();
            } catch (Exception e) {
                Log.e("PDFView", "load " + file, e);
                return;
            }
            if (onLoad != null) onLoad.loadComplete(pages);
            if (onPageChange != null) onPageChange.onPageChanged(defaultPage, pages);
        }
    }
}
