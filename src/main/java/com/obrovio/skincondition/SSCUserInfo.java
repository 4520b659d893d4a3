/*
 * Mutable gender and age pair that defaults to female and 30 and can be copied from another
 * instance.
 */
package com.obrovio.skincondition;

public class SSCUserInfo {

    public static final int GENDER_MALE = 0;
    public static final int GENDER_FEMALE = 1;
    private final int GENDER_DEFAULT = GENDER_FEMALE;
    private final int AGE_DEFAULT = 30;

    public int gender;
    public int age;

    public SSCUserInfo() {
        gender = GENDER_DEFAULT;
        age = AGE_DEFAULT;
    }

    /**
     * Copies the field values, so later changes to info do not affect this instance; a null info
     * throws NullPointerException inside set.
     */
    public SSCUserInfo(SSCUserInfo info) {
        set(info);
    }

    public void set(SSCUserInfo info) {
        gender = info.gender;
        age = info.age;
    }
}
