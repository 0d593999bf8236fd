/*
 * Mutable bean for one company record. It holds string fields baseid, legalName, adress, city,
 * province, creditId, industryFir, name, area, approve and orgCode, plus an int id. Each getter
 * returns its field unchanged and each setter stores its argument with no checks, so the bean
 * enforces no relation between fields. It extends BaseBean.
 */
package com.jaldevo.contact.gov.company.data;

import com.jaldevo.lib.base.BaseBean;

public class CompanyTree extends BaseBean {

    private String baseid;
    private String legalName;
    private String adress;
    private String city;
    private String province;
    private String creditId;

    /**
     * Stored as given; the bean does not check it against any list of industries.
     */
    private String industryFir;

    public String getIndustryFir() {
        return industryFir;
    }

    public void setIndustryFir(String industryFir) {
        this.industryFir = industryFir;
    }

    public String getBaseid() {
        return baseid;
    }

    public String getLegalName() {
        return legalName;
    }

    public String getAdress() {
        return adress;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getCreditId() {
        return creditId;
    }

    public void setBaseid(String baseid) {
        this.baseid = baseid;
    }

    public void setLegalName(String legalName) {
        this.legalName = legalName;
    }

    public void setAdress(String adress) {
        this.adress = adress;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setCreditId(String creditId) {
        this.creditId = creditId;
    }

    /**
     * id is the only primitive field, so it reads 0 rather than null until set, while every String
     * field reads null.
     */
    private int id;
    private String name;
    private String area;
    private String approve;
    private String orgCode;


    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getArea() {
        return area;
    }

    public String getApprove() {
        return approve;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setApprove(String approve) {
        this.approve = approve;
    }

    public void setOrgCode(String orgCode) {
        this.orgCode = orgCode;
    }
}
