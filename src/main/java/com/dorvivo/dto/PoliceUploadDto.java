/*
 * Mutable bean holding one queued upload command together with the guest's identity, travel
 * document and stay details. Every field uses a wrapper or String type, so null means the value
 * was never set, and each setter stores its argument as given with no checks. Time fields are
 * plain long millisecond counts; turning them into dates is left to whoever reads the bean.
 */
package com.dorvivo.dto;

/**
 * PMS公安上传命令
 */
public class PoliceUploadDto {

	private Long id;	//命令ID
	private Long hotelGroupId;	//酒店集团ID
	private Long hotelId;	//酒店ID
	/**
	 * Plain String, so the setter accepts any text, not only the listed command names.
	 */
	private String type;	//命令类型 CHECKIN/CHECKOUT/RMCHG等
	private String orderNo;	//单号
	/**
	 * Boxed Long: unboxing it for arithmetic while it is still null throws NullPointerException.
	 */
	private Long retryNum;	//已重试次数
	private String policeId;	//公安编号
	/**
	 * Kept apart from firstName and lastName; nothing here keeps the three in step, so setting one
	 * leaves the others unchanged.
	 */
	private String name;	//姓名
	private String firstName;	//名
	private String lastName;	//姓
	private String sex;	//性别
	/**
	 * All millisecond fields share one unit, so for example a difference of 86400000 between two
	 * of them is exactly one day.
	 */
	private Long birth;	//出生日期(毫秒)
	private String country;	//国籍
	private String idType;	//证件类型
	private String idNo;	//证件号码
	private String visaType;	//签证类型
	private String visaNo;	//签证号码
	private Long visaEnd;	//签证有效期(毫秒)
	private Long enterDate;	//入境日期(毫秒)
	private String enterPort;	//入境口岸
	private String rmno;	//房号
	private Long arr;	//入住时间(毫秒)
	/**
	 * No ordering against arr is enforced, so dep may be set earlier than arr or left null.
	 */
	private Long dep;	//离店时间(毫秒)
	private String race;	//民族
	private String division;	//户籍区划
	private String address;	//地址
	/**
	 * Holds only a numeric reference; the bean carries no image bytes for either picture field.
	 */
	private Long photoPic;	//头像图片ID
	private Long scanPic;	//证件扫描图片ID

	/**
	 * Accessors return the stored reference directly; String and Long are immutable, so a caller
	 * cannot change the bean through a returned value.
	 */
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getHotelGroupId() {
		return hotelGroupId;
	}

	public void setHotelGroupId(Long hotelGroupId) {
		this.hotelGroupId = hotelGroupId;
	}

	public Long getHotelId() {
		return hotelId;
	}

	public void setHotelId(Long hotelId) {
		this.hotelId = hotelId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public Long getRetryNum() {
		return retryNum;
	}

	public void setRetryNum(Long retryNum) {
		this.retryNum = retryNum;
	}

	public String getPoliceId() {
		return policeId;
	}

	public void setPoliceId(String policeId) {
		this.policeId = policeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public Long getBirth() {
		return birth;
	}

	public void setBirth(Long birth) {
		this.birth = birth;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIdType() {
		return idType;
	}

	public void setIdType(String idType) {
		this.idType = idType;
	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getVisaType() {
		return visaType;
	}

	public void setVisaType(String visaType) {
		this.visaType = visaType;
	}

	public String getVisaNo() {
		return visaNo;
	}

	public void setVisaNo(String visaNo) {
		this.visaNo = visaNo;
	}

	public Long getVisaEnd() {
		return visaEnd;
	}

	public void setVisaEnd(Long visaEnd) {
		this.visaEnd = visaEnd;
	}

	public Long getEnterDate() {
		return enterDate;
	}

	public void setEnterDate(Long enterDate) {
		this.enterDate = enterDate;
	}

	public String getEnterPort() {
		return enterPort;
	}

	public void setEnterPort(String enterPort) {
		this.enterPort = enterPort;
	}

	public String getRmno() {
		return rmno;
	}

	public void setRmno(String rmno) {
		this.rmno = rmno;
	}

	public Long getArr() {
		return arr;
	}

	public void setArr(Long arr) {
		this.arr = arr;
	}

	public Long getDep() {
		return dep;
	}

	public void setDep(Long dep) {
		this.dep = dep;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getDivision() {
		return division;
	}

	public void setDivision(String division) {
		this.division = division;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Long getPhotoPic() {
		return photoPic;
	}

	public void setPhotoPic(Long photoPic) {
		this.photoPic = photoPic;
	}

	public Long getScanPic() {
		return scanPic;
	}

	public void setScanPic(Long scanPic) {
		this.scanPic = scanPic;
	}

}
