/*
 * Mutable request body naming a contact to delete through four String identifiers: baseid,
 * categoryId, linkId and orgId. Each is stored and returned unchanged, with no validation, and
 * reads null until set.
 */
package com.jaldevo.contact.gov.company.data;

import com.jaldevo.lib.base.BaseBean;

public class DeleteLinkBody extends BaseBean {
    private String baseid;
    private String categoryId;
    private String linkId;
    private String orgId;

    public String getBaseid() {
        return baseid;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getLinkId() {
        return linkId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setBaseid(String baseid) {
        this.baseid = baseid;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
