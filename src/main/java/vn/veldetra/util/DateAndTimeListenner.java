/*
 * Receives picked values as text. DateAndTimePicker calls only the date method.
 */
package vn.veldetra.util;

public interface DateAndTimeListenner {
    void onSetDateListerner(String date);

    void onSetTimeListerner(String time);
}
