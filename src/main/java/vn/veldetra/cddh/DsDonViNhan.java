/*
 * Holds one receiving unit: its identifier, its name, an active flag, and a status given both as
 * display text and as a numeric code.
 */
package vn.veldetra.cddh;

public class DsDonViNhan {

	String madinhdanh;
	String tendonvi;

	 String TEN_TRANG_THAI;
	 int MA_TRANG_THAI;

	boolean active;

	public String getTEN_TRANG_THAI() {
		return TEN_TRANG_THAI;
	}

	public void setTEN_TRANG_THAI(String TEN_TRANG_THAI) {
		this.TEN_TRANG_THAI = TEN_TRANG_THAI;
	}

	public int getMA_TRANG_THAI() {
		return MA_TRANG_THAI;
	}

	public void setMA_TRANG_THAI(int MA_TRANG_THAI) {
		this.MA_TRANG_THAI = MA_TRANG_THAI;
	}
	/**
	 * The name comes first here, unlike in the other constructors; madinhdanh stays null and
	 * active stays false.
	 */
	public DsDonViNhan(String tendonvi, String TEN_TRANG_THAI, int MA_TRANG_THAI){
		this.TEN_TRANG_THAI = TEN_TRANG_THAI;
		this.MA_TRANG_THAI = MA_TRANG_THAI;
		this.tendonvi = tendonvi;

	}



	public DsDonViNhan(String madinhdanh, String tendonvi){
		this.madinhdanh = madinhdanh;
		this.tendonvi = tendonvi;
	}
	public DsDonViNhan(String madinhdanh, String tendonvi, boolean active)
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
	 * For a unit made by the status constructor, madinhdanh is null, so this prints, for example,
	 * "null (Phong KT)".
	 */
	@Override
	public String toString() {
		return madinhdanh + " (" + tendonvi +")";
	}
}
