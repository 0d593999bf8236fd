package com.jaldevo.contact.gov.data;

import com.jaldevo.lib.base.BaseBean;

/**
 * One department of the org tree. Lists sort by sort number, then by name.
 */
public class DepartmentsData extends BaseBean implements Comparable<DepartmentsData> {
    private String id;
    private String name;
    private int sort;
    private boolean hasChild;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    @Override
    public int compareTo(DepartmentsData other) {
        if (sort != other.sort) {
            return Integer.compare(sort, other.sort);
        }
        return String.valueOf(name).compareTo(String.valueOf(other.name));
    }
}
