/*
 * Serializable holder for three strings that loadProcess fills from one JSON row; getText1 returns
 * hoTen.
 */
package vn.veldetra.work;

import java.io.Serializable;

import vn.veldetra.bean.AdapterItem;

public class WorkProcess extends AdapterItem implements Serializable {
	public String hoTen;
	public String tyLeHoanThanh;
	public String yKienXuLy;

	@Override
	public String getText1() {

		return hoTen;
	}
}
