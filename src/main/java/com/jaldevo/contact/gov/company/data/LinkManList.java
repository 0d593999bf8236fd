/*
 * Wraps one company's linkmen as a GovContactData list; getItemList returns the stored field,
 * which is null when never set.
 */
package com.jaldevo.contact.gov.company.data;

import com.jaldevo.common.gov.db.contacter.data.GovContactData;
import com.jaldevo.lib.base.BaseBean;

import java.util.List;

/**
 * The linkmen of one company.
 */
public class LinkManList extends BaseBean {
    private List<GovContactData> itemList;

    public List<GovContactData> getItemList() {
        return itemList;
    }
}
