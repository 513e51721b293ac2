/*
 * Holds the five texts that ProcessNewsAdapter shows in one row.
 */
package vn.veldetra.news;

public class ProcessNews {
    public String thaoTac;
    public String thoiGian;
    public String nguoiThaoTac;
    public String nguoiNhan;
    public String ghiChu;
}
