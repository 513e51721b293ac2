package vn.veldetra.vanban;

/**
 * One row of a document's processing history.
 */
public class ProcessItem {
    public String maVanBan, maNguoiGui, ngay, nguoiGui, nguoiNhan, ghiChu, noiDung, congVan;
}
