/*
 * Receives the raw body from LoadTask, which is "" when the request fails.
 */
package vn.veldetra.common;

public interface SuccessCallBack {
    void success(String data);
}
