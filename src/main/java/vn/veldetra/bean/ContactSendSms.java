/*
 * Holds a selectable contact entry with code, name, parent and nested lists. getList turns JSON
 * rows of provinces or organizations into a list of DonVi objects, not ContactSendSms objects.
 * Selection state is tracked only through the select flag and its accessors.
 */
package vn.veldetra.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSendSms {
    public String code;
    public String name;
    public boolean select = false;
    public String parentId;
    public String tenKhongDau;

    public String ma;
    public List listOrg;
    public List listPerson;

    // 0: Province
    // 1: Organization of province
    public static int TYPE_PROVINCE = 0,
            TYPE_ORGANIZATION = 1;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Accepts either a JSONArray or a single JSONObject; the object is wrapped in a one-element
     * array, and any other input yields an empty list. TYPE_PROVINCE rows read MA_TINH and
     * TEN_TINH, and any other type reads LINK_SERVICE and TEN_DON_VI. optString gives an empty
     * string for a missing key. getJSONObject throws JSONException if an element is not an object.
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
            DonVi ad = new DonVi();

            if (type == TYPE_PROVINCE) {
                ad.code = jaServices.getJSONObject(i).optString("MA_TINH");
                ad.name = jaServices.getJSONObject(i).optString("TEN_TINH");
            } else {
                ad.code = jaServices.getJSONObject(i).optString("LINK_SERVICE");
                ad.name = jaServices.getJSONObject(i).optString("TEN_DON_VI");
            }
            ret.add(ad);
        }
        return ret;
    }

    @Override
    public String toString() {
        // Returns the name so list widgets show it directly; it is null while name is unset.
        return name;
    }

}
