package com.jaldevo.lib.base.basecontainer;

/**
 * Container level, passed between screens as its code in the "LEVEL" extra.
 */
public enum ContainerLevel {
    THIRDPART("thirdpart"),
    HOUSE("house");

    private final String code;

    ContainerLevel(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ContainerLevel getByCode(String code) {
        for (ContainerLevel value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
