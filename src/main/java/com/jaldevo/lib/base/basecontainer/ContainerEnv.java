package com.jaldevo.lib.base.basecontainer;

/**
 * Container env, passed between screens as its code in the "ENV" extra.
 */
public enum ContainerEnv {
    PROD("prod"),
    DEV("dev");

    private final String code;

    ContainerEnv(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static ContainerEnv getByCode(String code) {
        for (ContainerEnv value : values()) {
            if (value.code.equals(code)) {
                return value;
            }
        }
        return null;
    }
}
