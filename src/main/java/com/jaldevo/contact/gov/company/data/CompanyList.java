/*
 * Holds one page of companies as a CompanyTree list; getItemList returns the stored list itself,
 * not a copy.
 */
package com.jaldevo.contact.gov.company.data;

import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * One page of companies.
 */
public class CompanyList extends BaseBean {
    private List<CompanyTree> itemList;

    public List<CompanyTree> getItemList() {
        return itemList;
    }
}
