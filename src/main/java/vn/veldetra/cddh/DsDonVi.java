package vn.veldetra.cddh;

/**
 * Unit or group offered in a spinner: a name and its code. toString returns the name.
 */
public class DsDonVi {

	String ten;
	int manhom;
	int stt;

	public DsDonVi(String ten, int manhom) {
		this.ten = ten;
		this.manhom = manhom;
	}

	public DsDonVi(String ten, int manhom, int stt) {
		this(ten, manhom);
		this.stt = stt;
	}

	public int getManhom() {
		return manhom;
	}

	@Override
	public String toString() {
		return ten;
	}
}
