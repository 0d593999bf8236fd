package com.jaldevo.common.gov.db.contacter.data;

/**
 * A contact the user called or messaged, kept as a frequent contact. type tells which kind of
 * contact it holds ("gov": a company linkman).
 */
public class FreqContactData {
    private String type;
    private GovContactData govContactData;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public GovContactData getGovContactData() {
        return govContactData;
    }

    public void setGovContactData(GovContactData govContactData) {
        this.govContactData = govContactData;
    }
}
