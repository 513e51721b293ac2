/*
 * Holds one news item's fields as strings read from JSON; it is Serializable so NewsDetailFragment
 * can keep it in its Bundle arguments.
 */
package vn.veldetra.news;

import java.io.Serializable;

public class News implements Serializable {
    public String maTinBai;
    public String tieuDe;
    public String noiDung;
    public String tenFile;
    public String linkFile;
    public String ngayDuyet;
    public String ngayChuyen;
    public String ngayDang;
    public String ngayHuy;
    public String ngayTao;
    public String ngaySua;
    public String nguoiChuyen;
    public String nguoiTao;
    public String trangThai;

}
