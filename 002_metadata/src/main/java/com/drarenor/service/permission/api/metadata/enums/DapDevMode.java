/*
 * Lists the two development modes, each pairing an int code with a display label; getAll returns a
 * new list in declaration order on every call.
 */
package com.drarenor.service.permission.api.metadata.enums;

import java.util.ArrayList;
import java.util.List;

public enum DapDevMode {

    MODULAR(0,"模組式"),
    SIMPLED(1,"簡易式");

    private int value;
    private String name;
    DapDevMode(int value, String name) {
        this.value = value;
        this.name = name;
    }

    public int getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public static List<DapDevMode> getAll(){
        List<DapDevMode> list = new ArrayList<>();
        list.add(MODULAR);
        list.add(SIMPLED);
        return list;
    }

    /**
     * Maps code 0 or 1 to its constant; any other code, negatives included, gives null rather than
     * an exception.
     */
    public static DapDevMode get(int value){
        switch (value){
            case 0:
                return MODULAR;
            case 1:
                return SIMPLED;
            default:
                return null;
        }
    }
}
