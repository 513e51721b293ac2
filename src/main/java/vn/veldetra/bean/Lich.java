/*
 * Plain record for one date holding paired Sang and Chieu values for content, address and
 * component. The values are public fields, and each getter or setter only reads or assigns its
 * field, with no check or conversion.
 */
package vn.veldetra.bean;

public class Lich {
    /**
     * Setting these fields directly or through the setters has the same effect, because the
     * accessors add no logic.
     */
    public String componentChieu, componentSang;
    public String addressSang;
    public String addressChieu;
    public String contentSang;
    public String contentChieu;
    /**
     * Kept as a String in whatever format the caller supplies; nothing in this class parses it.
     */
    public String date;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getContentSang() {
        return contentSang;
    }

    public void setContentSang(String contentSang) {
        this.contentSang = contentSang;
    }

    public String getContentChieu() {
        return contentChieu;
    }

    public void setContentChieu(String contentChieu) {
        this.contentChieu = contentChieu;
    }

    public String getAddressSang() {
        return addressSang;
    }

    public void setAddressSang(String addressSang) {
        this.addressSang = addressSang;
    }

    public String getAddressChieu() {
        return addressChieu;
    }

    public void setAddressChieu(String addressChieu) {
        this.addressChieu = addressChieu;
    }

    public String getComponentSang() {
        return componentSang;
    }

    public void setComponentSang(String componentSang) {
        this.componentSang = componentSang;
    }

    public String getComponentChieu() {
        return componentChieu;
    }

    public void setComponentChieu(String componentChieu) {
        this.componentChieu = componentChieu;
    }
}
