/*
 * Holds an image attachment's name and source, and getText1 returns the name as its display text.
 */
package vn.veldetra.bean;

public class AttachImage extends AdapterItem{
    public String name = "", source = "";

    @Override
    public String getText1() {
        return name;
    }
}
