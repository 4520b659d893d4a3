/*
 * Preparation and analysis modes, each tied to a fixed int through val(). These codes differ from
 * ordinal(): PREPARE_SKINMASK is 4 although it is declared first.
 */
package com.obrovio.skincondition;

enum QSCMode {
    PREPARE_SKINMASK(4),
    PREPARE_STRECHED_IMAGE(5),
    ANALYZE_MELANIN(0),
    ANALYZE_ERYTHEMA(1),
    ANALYZE_PORE(2),
    ANALYZE_WRINKLE(3);

    private final int value;
    private QSCMode(int val) { value = val; }
    public int val() {
        return value;
    }
}
