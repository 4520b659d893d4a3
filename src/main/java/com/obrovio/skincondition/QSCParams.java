/*
 * Mutable holder for age, gender and four per-analysis strength values, all public ints.
 */
package com.obrovio.skincondition;

public class QSCParams {
    public static final int QSCPARAM_GENDER_MALE = 0;
    public static final int QSCPARAM_GENDER_FEMALE = 1;

    public int age;
    public int gender;
    public int strength_melanin;
    public int strength_erythema;
    public int strength_pore;
    public int strength_wrinkle;

    /**
     * Defaults are age 30, female, and every strength set to 50.
     */
    public QSCParams() {
        this(30, QSCPARAM_GENDER_FEMALE, 50, 50, 50, 50);
    }

    /**
     * Stores the arguments as given with no range checks, so any int is kept, including gender
     * values other than 0 or 1.
     */
    public QSCParams(int age, int gender, int sm, int se, int sp, int sw) {
        this.age = age;
        this.gender = gender;
        this.strength_melanin = sm;
        this.strength_erythema = se;
        this.strength_pore = sp;
        this.strength_wrinkle = sw;
    }
}
