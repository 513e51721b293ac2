/*
 * Holds one recipient: name, unit, position, an int picture value, receiver id, the active and
 * in-group flags, a parent id and whether the unit line should be shown. DonViNhanAdapter reads
 * the name and unit for each row, hides the unit line when isShownDept is false, and matches
 * filter text against name, unit and position.
 */
package vn.veldetra.cddh;

public class DsNguoiNhan {
	
    private String ten;
    private String donVi;
    private String chucVu;
    private int pic;
    private String idReceiver;
    private  boolean active;
    private  boolean inGroup;
    /**
     * Only the nine-argument constructor sets parentID and hienDonVi; the shorter constructors
     * keep these defaults of an empty id and a shown unit line.
     */
    private String parentID = "";
    private boolean hienDonVi = true;
 
    /**
     * Leaves active and inGroup false.
     */
    public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver){
    	this.ten = ten;
    	this.donVi = donVi;
    	this.chucVu = chucVu;
    	this.pic = pic;
    	this.idReceiver = idReceiver;
    }
    
    public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver, boolean active, boolean inGroup )
    {
    	this.ten = ten;
    	this.donVi = donVi;
    	this.chucVu = chucVu;
    	this.pic = pic;
    	this.idReceiver = idReceiver;
    	this.active = active;
    	this.inGroup = inGroup;
    }

	public DsNguoiNhan(String ten, String donVi, String chucVu, int pic, String idReceiver, boolean active,
					   boolean inGroup, String parentID, boolean hienDonVi)
	{
		this.ten = ten;
		this.donVi = donVi;
		this.chucVu = chucVu;
		this.pic = pic;
		this.idReceiver = idReceiver;
		this.active = active;
		this.inGroup = inGroup;
		this.parentID = parentID;
		this.hienDonVi = hienDonVi;

	}

    public String getTen(){
    	return this.ten;
    }
     
    public String getDonVi(){
    	return this.donVi;
    }
    
    public String getChucVu(){
    	return this.chucVu;
    }
 
    public int getPic(){
    	return this.pic;
    }
    public String getIdReceiver(){
    	return this.idReceiver;
    }
 
    public boolean getInGroup(){
    	return this.inGroup;
    }

	public String getParentID(){
		return this.parentID;
	}

	public boolean isShownDept()
	{
		return hienDonVi;
	}

	public void setIsShownDept(boolean hienDonVi)
	{
		this.hienDonVi = hienDonVi;
	}
    
	
	/**
	 * active and hienDonVi are the only fields that can change after construction.
	 */
	public boolean isActive() {
		return active;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	@Override
	public String toString() {
		return ten + " (" + chucVu +")";
	}
}
