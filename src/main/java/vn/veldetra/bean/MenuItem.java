/*
 * Data holder for one menu row: icon resource id, title, description and an item name that
 * defaults to empty.
 */
package vn.veldetra.bean;

public class MenuItem {
    public int icon;
    public String title;
    public String descript;
    public String nameItem = "";
}
