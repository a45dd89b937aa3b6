/*
 * Maps three feature plans to fixed integer ids; getById scans linearly, so getById(4) gives WFM
 * and getById(1) gives null.
 */
package com.belranix.android.utils;

public enum FeaturePlansEnum {

    WCMO(3),
    WFM(4),
    SAVE_IMAGE(5);

    private int id;

    FeaturePlansEnum(int id){
        this.id = id;
    }


    public int getId() {
        return id;
    }

    public static FeaturePlansEnum getById(int id) {
        for(FeaturePlansEnum plan : values()) {
            if(plan.getId() == id) return plan;
        }
        return null;
    }
}
