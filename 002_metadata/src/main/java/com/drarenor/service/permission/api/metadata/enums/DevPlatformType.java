/*
 * Lists the two development platform types, each pairing an int code with a display label; getAll
 * builds a fresh list in declaration order on every call.
 */
package com.drarenor.service.permission.api.metadata.enums;

import java.util.ArrayList;
import java.util.List;

public enum DevPlatformType {
    DAP(0,"鼎捷DAP架構"),
    SPRING(1,"Spring架構");

    private int value;
    private String name;
    DevPlatformType(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static List<DevPlatformType> getAll(){
        List<DevPlatformType> list = new ArrayList<>();
        list.add(DAP);
        list.add(SPRING);
        return list;
    }

    /**
     * Returns DAP for 0 and SPRING for 1; every other code yields null, so callers must check the
     * result.
     */
    public static DevPlatformType get(int value){
        switch (value){
            case 0:
                return DAP;
            case 1:
                return SPRING;
            default:
                return null;
        }
    }
}
