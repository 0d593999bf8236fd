package com.jaldevo.contact.gov.cosquare.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One company of the company square, with its registration status (e.g. 存续, 注销) and
 * unified credit code.
 */
public class CompanyData extends BaseBean {
    private String company_name_s;
    private String company_status_s;
    private String credit_code_s;

    public String getCompany_name_s() {
        return company_name_s;
    }

    public String getCompany_status_s() {
        return company_status_s;
    }

    public String getCredit_code_s() {
        return credit_code_s;
    }
}
