package vn.veldetra.bean;

import java.util.List;

/**
 * Name and code pair for spinners and lists. subItems is raw because it holds child Status items
 * or Person items.
 */
public class Status extends AdapterItem {
    public String ma, ten, tenKhongDau, parentId;
    public List subItems;

    public Status() {
    }

    public Status(String ten, String ma) {
        this.ten = ten;
        this.ma = ma;
    }

    public String getMa() {
        return ma;
    }

    public void setMa(String ma) {
        this.ma = ma;
    }

    public void setTen(String ten) {
        this.ten = ten;
    }

    @Override
    public String getText1() {
        return ten;
    }

    @Override
    public String toString() {
        return ten;
    }
}
