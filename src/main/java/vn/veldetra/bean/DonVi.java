/*
 * Represents an organizational unit with a code, name, parent and optional child units and people.
 * getList builds a list of these units from JSON rows, and the row type chooses which keys fill
 * code and name. toString returns the name for display in lists.
 */
package vn.veldetra.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DonVi {
    public String code;
    public String name;
    public String tenKhongDau;
    public String parentId;

    public List<Person> listPerson;
    public List<DonVi> listOrg;
    public String maTo;

    // 0: Province
    // 1: Organization of province
    public static int TYPE_PROVINCE = 0,
            TYPE_ORGANIZATION = 1;

    /**
     * A single JSONObject becomes a one-row list and any other non-array input gives an empty
     * list. For example, type 0 with {"MA_TINH":"01","TEN_TINH":"X"} gives code "01" and name "X".
     * Type 1 or any other value reads LINK_SERVICE and TEN_DON_VI instead, and a missing key
     * yields an empty string. Only code and name are set; the lists and the other fields stay
     * null.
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
        return name;
    }

}
