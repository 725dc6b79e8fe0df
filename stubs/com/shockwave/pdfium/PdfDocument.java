// Stand-in for pdfium's PdfDocument: an opened PDF as the PdfiumCore stand-in reads it (its page
// count and the file it was opened from), with the Meta, Bookmark and Link types the PDF view names.
package com.shockwave.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

public class PdfDocument {
    final int pageCount;
    final ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument(int pageCount, ParcelFileDescriptor parcelFileDescriptor) {
        this.pageCount = pageCount;
        this.parcelFileDescriptor = parcelFileDescriptor;
    }

    /** The document's info fields; the stand-in reads none, so all are absent. */
    public static class Meta {}

    /** An outline entry; the stand-in reads no outline. */
    public static class Bookmark {}

    public static class Link {
        private final RectF bounds;
        private final Integer destPageIdx;
        private final String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }

        public RectF getBounds() {
            return bounds;
        }
    }
}
