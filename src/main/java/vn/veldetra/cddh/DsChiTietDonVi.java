package vn.veldetra.cddh;

import java.util.Objects;

/**
 * Unit with an identifier and a name. active stays false unless the three-argument constructor or
 * setActive sets it.
 */
public class DsChiTietDonVi {

	String madinhdanh;
	String tendonvi;
	boolean active;

	public DsChiTietDonVi(String madinhdanh, String tendonvi){
		this.madinhdanh = madinhdanh;
		this.tendonvi = tendonvi;
	}
	public DsChiTietDonVi(String madinhdanh, String tendonvi, boolean active)
	{
		this.madinhdanh = madinhdanh;
		this.tendonvi = tendonvi;
		this.active = active;
	}

	public String getMadinhdanh() {
		return madinhdanh;
	}

	public void setMadinhdanh(String madinhdanh) {
		this.madinhdanh = madinhdanh;
	}

	public String getTendonvi() {
		return tendonvi;
	}

	public void setTendonvi(String tendonvi) {
		this.tendonvi = tendonvi;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Units with the same madinhdanh are equal, so a unit chosen from one load of its group is
	 * found again in a later load.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof DsChiTietDonVi && Objects.equals(madinhdanh, ((DsChiTietDonVi) o).madinhdanh);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(madinhdanh);
	}

	/**
	 * For example, madinhdanh "01" and tendonvi "B" give "01 (B)". A null field prints as "null".
	 */
	@Override
	public String toString() {
		return madinhdanh + " (" + tendonvi +")";
	}
}
