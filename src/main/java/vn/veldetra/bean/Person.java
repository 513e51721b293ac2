/*
 * Represents a person shown in a list, built from a JSON row whose key names depend on whether it
 * came from a receive or a send listing. getList converts a whole array through the constructor.
 * getText1 and getText2 pass the name and the view status to the adapter.
 */
package vn.veldetra.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends AdapterItem {

    public String ID;
    public String name;
    public String viewStatus; // Status when sent

    // Type of data
    public static final int TYPE_TTDH_RECEIVE = 0,
            TYPE_TTDH_SEND = 1;

    @Override
    public String getText1() {
        return name;
    }

    /**
     * Null for receive rows and for rows built with the no-argument constructor, because only the
     * send branch sets viewStatus.
     */
    @Override
    public String getText2() {
        return viewStatus;
    }

    public String maDonVi;
    public String parentId;
    public boolean xuLyChinh;
    public String maDinhDanh;
    public String lienThong;
    public boolean noiLuuBanChinh;

    public Person() {
    }

    /**
     * TYPE_TTDH_RECEIVE reads MA_NN and NGUOI_NHAN. TYPE_TTDH_SEND reads MA_NGUOI_NHAN, HO_TEN and
     * STATUS_XEM. Any other type leaves every field at its default. optString turns a missing key
     * into an empty string.
     */
    public Person(JSONObject jsonObject, int type) {
        switch (type) {
            case TYPE_TTDH_RECEIVE:
                this.ID = jsonObject.optString("MA_NN");
                this.name = jsonObject.optString("NGUOI_NHAN");
                break;
            case TYPE_TTDH_SEND:
                this.ID = jsonObject.optString("MA_NGUOI_NHAN");
                this.name = jsonObject.optString("HO_TEN");
                this.viewStatus = jsonObject.optString("STATUS_XEM");
                break;
            default:
                break;
        }
    }

    /**
     * Wraps a single JSONObject in an array, and any other non-array input gives an empty list.
     * Each element becomes a Person through the constructor with the same type. getJSONObject
     * throws JSONException if an element is not an object.
     */
    public static List getList(Object object, int type) throws JSONException {
        List ret = new ArrayList();
        JSONArray jaServices = new JSONArray();
        if (object instanceof JSONArray) {
            jaServices = (JSONArray) object;
        } else if (object instanceof JSONObject) {
            jaServices.put((JSONObject) object);
        }
        int length = jaServices.length();
        for (int i = 0; i < length; i++) {
            ret.add(new Person(jaServices.getJSONObject(i), type));
        }
        return ret;
    }

    @Override
    public String toString() {
        return name;
    }
}
