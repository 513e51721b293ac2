/*
 * Plain value holder for one document row, filled through its constructors and setters and read
 * back through getters. Both argument constructors set sokyhieu, trichyeu, nguoiky, link and
 * ngayden. The seven-argument form also sets the urgency pair; otherwise maCapDoKhan stays 1 and
 * tenCapDoKhan stays an empty string. ngaybanhanh and macongvan have getters but nothing here
 * assigns them, so they stay null, and cqbh stays an empty string.
 */
package vn.veldetra.vanban;

public class Vanban1 {
    private String sokyhieu, ngaybanhanh, macongvan, cqbh = "";

	private String trichyeu;
	private String nguoiky;
	private String link;
	private String ngayden;
	private String tenCapDoKhan = "";
	private int maCapDoKhan = 1;

	public Vanban1() {
	}

	public Vanban1(String sokyhieu, String trichyeu, String nguoiky,
			String link, String ngayden) {
		this.sokyhieu = sokyhieu;
		this.trichyeu = trichyeu;
		this.nguoiky = nguoiky;
		this.link = link;
		this.ngayden = ngayden;

	}

	public Vanban1(String sokyhieu, String trichyeu, String nguoiky,
			String link, String ngayden, int maCapDoKhan, String tenCapDoKhan) {

		this.sokyhieu = sokyhieu;
		this.trichyeu = trichyeu;
		this.nguoiky = nguoiky;
		this.link = link;
		this.ngayden = ngayden;
		this.maCapDoKhan = maCapDoKhan;
		this.tenCapDoKhan = tenCapDoKhan;

	}

	public String getSokyhieu() {
		return sokyhieu;
	}

	public String getNgaybanhanh() {
		return ngaybanhanh;
	}

	public String getMacongvan() {
		return macongvan;
	}

	public String getCqbh() {
		return cqbh;
	}

	public void setSokyhieu(String sokyhieu) {
		this.sokyhieu = sokyhieu;
	}

	public String getTrichyeu() {
		return trichyeu;
	}

	public void setTrichyeu(String trichyeu) {
		this.trichyeu = trichyeu;
	}

	/**
	 * The owner accessors read and write nguoiky, and getLinkImg and setLinkImg use link.
	 */
	public String getOwner() {
		return nguoiky;
	}

	public void setOwner(String nguoiky) {
		this.nguoiky = nguoiky;
	}

	public String getLinkImg() {
		return link;
	}

	public void setLinkImg(String link) {
		this.link = link;
	}

	public String getNgayden() {
		return ngayden;
	}

	public void setNgayden(String ngayden) {
		this.ngayden = ngayden;
	}

	public int getMaCapDoKhan() {
		return maCapDoKhan;
	}

	public void setMaCapDoKhan(int maCapDoKhan) {
		this.maCapDoKhan = maCapDoKhan;
	}

	public String getTenCapDoKhan() {
		return tenCapDoKhan;
	}

	public void setTenCapDoKhan(String tenCapDoKhan) {
		this.tenCapDoKhan = tenCapDoKhan;
	}

}
