/*
 * Callback through which code reports a new height value h.
 */
package vn.veldetra.common;

public interface LayoutCallBack {
    void updateHeight(int h);
}
