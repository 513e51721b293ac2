package vn.veldetra.bean;

/**
 * Base of the items shown by the text and checkbox adapters. getText2 defaults to "" so two-line
 * rows can test its length.
 */
public abstract class AdapterItem {
    boolean checked;

    public abstract String getText1();

    public String getText2() {
        return "";
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
