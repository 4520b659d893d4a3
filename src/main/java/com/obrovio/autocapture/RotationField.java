/*
 * Plain holder pairing a model string with front and back preview integers; the constructor always
 * overwrites the -1 defaults.
 */
package com.obrovio.autocapture;

public class RotationField {
    public String model;
    public int previewFront = -1;
    public int previewBack = -1;

    public RotationField(String model, int previewFront, int previewBack) {
        this.model = model;
        this.previewFront = previewFront;
        this.previewBack = previewBack;
    }
}
