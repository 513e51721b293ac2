/*
 * Callback interface whose one method passes a selection state as a boolean.
 */
package vn.veldetra.sendSms;

public interface ListenerSelectContact {

    void Select(boolean selected);
}
