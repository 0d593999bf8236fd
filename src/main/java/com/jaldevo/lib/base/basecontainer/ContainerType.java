package com.jaldevo.lib.base.basecontainer;

/**
 * Container type, passed between screens as its code in the "TYPE" extra.
 */
public enum ContainerType {
    REMOTE_H5("remote_h5"),
    LOCAL_H5("local_h5");

    private final String code;

    ContainerType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ContainerType getByCode(String code) {
        for (ContainerType value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
