// Stand-in for iText's page rectangle (iText is AGPL): hands on to openpdf's.
package com.itextpdf.text;

public class Rectangle extends com.lowagie.text.Rectangle {
    public Rectangle(com.lowagie.text.Rectangle r) {
        super(r);
    }
}
