/*
 * Holds five string fields with a getter and setter for each. The no-argument constructor leaves
 * every field null. The four-argument constructor leaves autokey null, and the five-argument one
 * sets all of them.
 */
package vn.veldetra.firebase;

public class FirebaseModel_data {
	private String tieude;
	private String noidung;
	private String is_function;
	private String is_domain;
	private String autokey;

	public FirebaseModel_data() {
	}
	/**
	 * autokey stays null until setAutokey is called.
	 */
	public FirebaseModel_data(String tieude, String noidung, String is_function, String is_domain) {
		this.tieude = tieude;
		this.noidung = noidung;
		this.is_function = is_function;
		this.is_domain = is_domain;
	}

	public FirebaseModel_data(String tieude, String noidung, String is_function, String is_domain, String autokey) {
		this.tieude = tieude;
		this.noidung = noidung;
		this.is_function = is_function;
		this.is_domain = is_domain;
		this.autokey = autokey;
	}

	public String getTieude() {
		return tieude;
	}

	public void setTieude(String tieude) {
		this.tieude = tieude;
	}

	public String getNoidung() {
		return noidung;
	}

	public void setNoidung(String noidung) {
		this.noidung = noidung;
	}

	public String getIs_function() {
		return is_function;
	}

	public void setIs_function(String isFunction) {
		this.is_function = isFunction;
	}

	public String getIs_domain() {
		return is_domain;
	}

	public void setIs_domain(String isDomain) {
		this.is_domain = isDomain;
	}

	public String getAutokey() {
		return this.autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}
}
