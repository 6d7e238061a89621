/*
 * A serializable data holder for one applicant record, combining personal and company details,
 * product and type identifiers, trade amounts and times, confirmation fields and an attachment
 * URL. It only stores values: callers fill it through one of three constructors or the setters and
 * read it back through getters, and no field is checked or converted here. Every field is a boxed
 * or reference type, so any of them may be null, and getters hand back the stored references
 * unchanged.
 */
package com.jaltalio.feedback.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * All field types are Serializable, so an instance can be written out whole, including the
 * Timestamp values and the attachment URL string.
 */
public class Applicant implements Serializable{
	
	
	/**
	 * Integer rather than int throughout, so an unset id reads as null and unboxing it into an int
	 * throws NullPointerException.
	 */
	private Integer id;	
	private Integer productId;
	/**
	 * Money amount stored as a Double; this class enforces no currency, precision or range.
	 */
	private Double creditMoney;	
	private Integer creditDeadline;
	/**
	 * Flag-like fields such as this one, isLocalFund, isYearRepayHouseLoan and isCar are Strings,
	 * so their accepted values are whatever callers store; nothing here restricts them.
	 */
	private String isLocalSocialInsurance;	
	private String professionalIdentity;	
	private String telphone;		
	private String businessLicenseLife;
	private Integer age;	
	private String censusRegister;		
	private String twoYearSituation;	
	private Double toPublicOperatingIncome;	
	private String companyIndustry;	
	private String companySize;		
	private String isLocalFund;		
	private String estate;		
	private String isYearRepayHouseLoan;	
	private String isCar;		
	private String residenceType;	
	private String sex;		
	private String marriageStatus;		
	private String educationalLevel;	
	private String attachmentPath;		
	/**
	 * Creation time kept as free text, unlike tradeDate and userEvalTime, which are Timestamps; no
	 * format is imposed.
	 */
	private String creatTime;	
	private String status; 	
	private String productName;
	private String applicantName;
	private Integer buyByShopStatu;
	private Integer buyByProductStatu;
	private Integer userId;
	private Integer productTypeId;
	private Integer manageProductId;
	private Double tradeMoney;
	/**
	 * Timestamps are mutable, and both the constructor and the setter keep the caller's object, so
	 * changing it later alters this entity too.
	 */
	private Timestamp tradeDate;
	private String managerAffirm;
	private String userAffirm;
	private Timestamp userEvalTime;
	/**
	 * Starts at 0 for the no-argument and eight-argument constructors, but the full constructor
	 * overwrites it with its argument, which may be null.
	 */
	private Integer isEvaluation = 0;
	private String attachment;//上传图片的url地址
	private String productTypeName;
	private String managerName;
	private String stap;
	/**
	 * Only the eight-argument constructor and setFatherId assign this; the full constructor leaves
	 * it null.
	 */
	private Integer fatherId;

	/**
	 * Leaves every field null except isEvaluation, which is 0, so values must come from the
	 * setters.
	 */
	public Applicant() {
	}

	/**
	 * Short form setting id, creatTime, both affirm fields, productName, applicantName, userId and
	 * fatherId; the parameter order puts userAffirm before managerAffirm, unlike the field order.
	 * Every other field, productTypeId included, stays null and isEvaluation stays 0.
	 */
	public Applicant(Integer id, String creatTime, String userAffirm,
			String managerAffirm, String productName, String applicantName,
			Integer userId, Integer fatherId) {
		super();
		this.id = id;
		this.creatTime = creatTime;
		this.productName = productName;
		this.applicantName = applicantName;
		this.userId = userId;
		this.productTypeId = productTypeId;
		this.fatherId = fatherId;
		this.userAffirm = userAffirm;
		this.managerAffirm = managerAffirm;
	}

	/**
	 * Full form taking every field except fatherId, in field declaration order; arguments are
	 * stored as given, so nulls and negative amounts pass straight through. Callers must match the
	 * long positional list exactly, since many neighbouring parameters share a type and a swap,
	 * for example isCar and isLocalFund in each other's places, still compiles.
	 */
	public Applicant(Integer id, Integer productId, Double creditMoney,
			Integer creditDeadline, String isLocalSocialInsurance,
			String professionalIdentity, String telphone,
			String businessLicenseLife, Integer age, String censusRegister,
			String twoYearSituation, Double toPublicOperatingIncome,
			String companyIndustry, String companySize, String isLocalFund,
			String estate, String isYearRepayHouseLoan, String isCar,
			String residenceType, String sex, String marriageStatus,
			String educationalLevel, String attachmentPath, String creatTime,
			String status, String productName, String applicantName,
			Integer buyByShopStatu, Integer buyByProductStatu, Integer userId,
			Integer productTypeId, Integer manageProductId,
			Double tradeMoney, Timestamp tradeDate, String managerAffirm,
			String userAffirm, Timestamp userEvalTime, Integer isEvaluation,
			String attachment, String productTypeName ,
			String managerName ,String stap) {
		super();
		this.id = id;
		this.productId = productId;
		this.creditMoney = creditMoney;
		this.creditDeadline = creditDeadline;
		this.isLocalSocialInsurance = isLocalSocialInsurance;
		this.professionalIdentity = professionalIdentity;
		this.telphone = telphone;
		this.businessLicenseLife = businessLicenseLife;
		this.age = age;
		this.censusRegister = censusRegister;
		this.twoYearSituation = twoYearSituation;
		this.toPublicOperatingIncome = toPublicOperatingIncome;
		this.companyIndustry = companyIndustry;
		this.companySize = companySize;
		this.isLocalFund = isLocalFund;
		this.estate = estate;
		this.isYearRepayHouseLoan = isYearRepayHouseLoan;
		this.isCar = isCar;
		this.residenceType = residenceType;
		this.sex = sex;
		this.marriageStatus = marriageStatus;
		this.educationalLevel = educationalLevel;
		this.attachmentPath = attachmentPath;
		this.creatTime = creatTime;
		this.status = status;
		this.productName = productName;
		this.applicantName = applicantName;
		this.buyByShopStatu = buyByShopStatu;
		this.buyByProductStatu = buyByProductStatu;
		this.userId = userId;
		this.productTypeId = productTypeId;
		this.manageProductId = manageProductId;
		this.tradeMoney = tradeMoney;
		this.tradeDate = tradeDate;
		this.managerAffirm = managerAffirm;
		this.userAffirm = userAffirm;
		this.userEvalTime = userEvalTime;
		// Overrides the default of 0; passing null here leaves isEvaluation null.
		this.isEvaluation = isEvaluation;
		this.attachment = attachment;
		this.productTypeName = productTypeName;
		this.managerName = managerName;
		this.stap = stap;
	}

	/**
	 * Returns the stored Integer, which is null until a constructor or setId assigns it.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * Null unless set by the eight-argument constructor or setFatherId.
	 */
	public Integer getFatherId() {
		return fatherId;
	}

	public void setFatherId(Integer fatherId) {
		this.fatherId = fatherId;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getProductTypeId() {
		return productTypeId;
	}

	public void setProductTypeId(Integer productTypeId) {
		this.productTypeId = productTypeId;
	}

	public Integer getManageProductId() {
		return manageProductId;
	}

	public void setManageProductId(Integer manageProductId) {
		this.manageProductId = manageProductId;
	}

	public Integer getProductId() {
		return productId;
	}

	public void setProductId(Integer productId) {
		this.productId = productId;
	}

	/**
	 * May return null; callers doing arithmetic must check before unboxing.
	 */
	public Double getCreditMoney() {
		return creditMoney;
	}

	public void setCreditMoney(Double creditMoney) {
		this.creditMoney = creditMoney;
	}

	public Integer getCreditDeadline() {
		return creditDeadline;
	}

	public void setCreditDeadline(Integer creditDeadline) {
		this.creditDeadline = creditDeadline;
	}

	public String getIsLocalSocialInsurance() {
		return isLocalSocialInsurance;
	}

	public void setIsLocalSocialInsurance(String isLocalSocialInsurance) {
		this.isLocalSocialInsurance = isLocalSocialInsurance;
	}

	public String getProfessionalIdentity() {
		return professionalIdentity;
	}

	public void setProfessionalIdentity(String professionalIdentity) {
		this.professionalIdentity = professionalIdentity;
	}

	public String getTelphone() {
		return telphone;
	}

	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}

	public String getBusinessLicenseLife() {
		return businessLicenseLife;
	}

	public void setBusinessLicenseLife(String businessLicenseLife) {
		this.businessLicenseLife = businessLicenseLife;
	}

	/**
	 * Null when age was never set; assigning the result to an int throws NullPointerException in
	 * that case.
	 */
	public Integer getAge() {
		return age;
	}

	public void setAge(Integer age) {
		this.age = age;
	}

	public String getCensusRegister() {
		return censusRegister;
	}

	public void setCensusRegister(String censusRegister) {
		this.censusRegister = censusRegister;
	}

	public String getTwoYearSituation() {
		return twoYearSituation;
	}

	public void setTwoYearSituation(String twoYearSituation) {
		this.twoYearSituation = twoYearSituation;
	}

	public Double getToPublicOperatingIncome() {
		return toPublicOperatingIncome;
	}

	public void setToPublicOperatingIncome(Double toPublicOperatingIncome) {
		this.toPublicOperatingIncome = toPublicOperatingIncome;
	}

	public String getCompanyIndustry() {
		return companyIndustry;
	}

	public void setCompanyIndustry(String companyIndustry) {
		this.companyIndustry = companyIndustry;
	}

	public String getCompanySize() {
		return companySize;
	}

	public void setCompanySize(String companySize) {
		this.companySize = companySize;
	}

	public String getIsLocalFund() {
		return isLocalFund;
	}

	public void setIsLocalFund(String isLocalFund) {
		this.isLocalFund = isLocalFund;
	}

	public String getEstate() {
		return estate;
	}

	public void setEstate(String estate) {
		this.estate = estate;
	}

	public String getIsYearRepayHouseLoan() {
		return isYearRepayHouseLoan;
	}

	public void setIsYearRepayHouseLoan(String isYearRepayHouseLoan) {
		this.isYearRepayHouseLoan = isYearRepayHouseLoan;
	}

	public String getIsCar() {
		return isCar;
	}

	public void setIsCar(String isCar) {
		this.isCar = isCar;
	}

	public String getResidenceType() {
		return residenceType;
	}

	public void setResidenceType(String residenceType) {
		this.residenceType = residenceType;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMarriageStatus() {
		return marriageStatus;
	}

	public void setMarriageStatus(String marriageStatus) {
		this.marriageStatus = marriageStatus;
	}

	public String getEducationalLevel() {
		return educationalLevel;
	}

	public void setEducationalLevel(String educationalLevel) {
		this.educationalLevel = educationalLevel;
	}

	public String getAttachmentPath() {
		return attachmentPath;
	}

	public void setAttachmentPath(String attachmentPath) {
		this.attachmentPath = attachmentPath;
	}

	/**
	 * Returns the text exactly as stored; any parsing into a date is up to the caller.
	 */
	public String getCreatTime() {
		return creatTime;
	}

	public void setCreatTime(String creatTime) {
		this.creatTime = creatTime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getApplicantName() {
		return applicantName;
	}

	public void setApplicantName(String applicantName) {
		this.applicantName = applicantName;
	}

	public Integer getBuyByShopStatu() {
		return buyByShopStatu;
	}

	public void setBuyByShopStatu(Integer buyByShopStatu) {
		this.buyByShopStatu = buyByShopStatu;
	}

	public Integer getBuyByProductStatu() {
		return buyByProductStatu;
	}

	public void setBuyByProductStatu(Integer buyByProductStatu) {
		this.buyByProductStatu = buyByProductStatu;
	}

	public Double getTradeMoney() {
		return tradeMoney;
	}

	public void setTradeMoney(Double tradeMoney) {
		this.tradeMoney = tradeMoney;
	}

	/**
	 * Returns the same Timestamp object held here, not a copy, so calling setTime on the result
	 * changes this entity.
	 */
	public Timestamp getTradeDate() {
		return tradeDate;
	}

	/**
	 * Keeps the passed reference; later changes to that Timestamp by the caller show through
	 * getTradeDate.
	 */
	public void setTradeDate(Timestamp tradeDate) {
		this.tradeDate = tradeDate;
	}

	public String getManagerAffirm() {
		return managerAffirm;
	}

	public void setManagerAffirm(String managerAffirm) {
		this.managerAffirm = managerAffirm;
	}

	public String getUserAffirm() {
		return userAffirm;
	}

	public void setUserAffirm(String userAffirm) {
		this.userAffirm = userAffirm;
	}

	/**
	 * Like getTradeDate, hands out the stored mutable Timestamp itself.
	 */
	public Timestamp getUserEvalTime() {
		return userEvalTime;
	}

	public void setUserEvalTime(Timestamp userEvalTime) {
		this.userEvalTime = userEvalTime;
	}

	public String getAttachment() {
		return attachment;
	}

	/**
	 * Independent of attachmentPath; setting one does not update the other.
	 */
	public void setAttachment(String attachment) {
		this.attachment = attachment;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	/**
	 * Returns 0 for an instance built by the first two constructors, unless a setter overwrites
	 * it.
	 */
	public Integer getIsEvaluation() {
		return isEvaluation;
	}

	public void setIsEvaluation(Integer isEvaluation) {
		this.isEvaluation = isEvaluation;
	}

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getProductTypeName() {
		return productTypeName;
	}

	public void setProductTypeName(String productTypeName) {
		this.productTypeName = productTypeName;
	}

	public String getManagerName() {
		return managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	/**
	 * Returns whatever the full constructor or setStap stored, otherwise null.
	 */
	public String getStap() {
		return stap;
	}

	public void setStap(String stap) {
		this.stap = stap;
	}

}
