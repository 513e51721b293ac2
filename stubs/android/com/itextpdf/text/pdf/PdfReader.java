// Stand-in for iText's PDF reader (iText is AGPL): hands on to openpdf's, which has the same calls.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Rectangle;

import java.io.IOException;

public class PdfReader {
    private final com.lowagie.text.pdf.PdfReader reader;

    public PdfReader(String filename) throws IOException {
        reader = new com.lowagie.text.pdf.PdfReader(filename);
    }

    public Rectangle getPageSize(int index) {
        return new Rectangle(reader.getPageSize(index));
    }

    public void close() {
        reader.close();
    }
}
