/*
 * Request body for a profile change carrying an optional job and unit; the duty screen fills
 * exactly one of them per request.
 */
package com.jaldevo.zqt.gov.baseapp.ui.setting.pinfo.duty;

import com.jaldevo.lib.base.BaseBean;

public class DutyBody extends BaseBean {
    private String job;
    private String unit;

    public String getJob() {
        return job;
    }

    public String getUnit() {
        return unit;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
