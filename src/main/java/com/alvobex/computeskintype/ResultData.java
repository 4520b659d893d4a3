/*
 * Serializable result of one skin analysis. CalculateSkin's getSkinResultData writes the
 * package-private fields directly, and callers read them through the getters. Each score is paired
 * with a level that level() derives from it as min(2, (int)(score * 3 / 100)), so 0 to 100 maps to
 * 0, 1 or 2. For example, 50 gives 1.5, which becomes 1, and 100 gives 3, which is capped at 2.
 */
package com.alvobex.computeskintype;

import java.io.Serializable;

public class ResultData implements Serializable {

    /**
     * 0 to 4. It is 4 when sensitiveType is 2, else 3 when answer 13 is 2, else 2 when serumType
     * is 2 or answer 13 is 3 with serumType 1, else 0 when moistureType is 0, else 1.
     */
    int skinType;
    int moistureType;
    /**
     * 100 minus the dryness pair score, so two answers of 1 give 100.
     */
    float moistureData;
    int serumType;
    float serumData;
    int sensitiveType;
    float sensitiveData;
    /**
     * 100 minus the erythema grade; it is averaged into sensitiveData.
     */
    float sensitiveCamData;
    int wrinkleType;
    float wrinkleData;
    int toneType;
    /**
     * Half questionnaire pair, half 100 minus the melanin grade.
     */
    float toneData;
    int poreType;
    /**
     * Half questionnaire pair, half 100 minus the pore grade.
     */
    float poreData;

    public int getSkinType() {
        return skinType;
    }

    public void setSkinType(int skinType) {
        this.skinType = skinType;
    }
    public int getMoistureType() {
        return moistureType;
    }

    public void setMoistureType(int moistureType) {
        this.moistureType = moistureType;
    }

    public float getMoistureData() {
        return moistureData;
    }

    public void setMoistureData(float moistureData) {
        this.moistureData = moistureData;
    }

    public int getSerumType() {
        return serumType;
    }

    public void setSerumType(int serumType) {
        this.serumType = serumType;
    }

    public float getSerumData() {
        return serumData;
    }

    public void setSerumData(float serumData) {
        this.serumData = serumData;
    }

    public int getSensitiveType() {
        return sensitiveType;
    }

    public void setSensitiveType(int sensitiveType) {
        this.sensitiveType = sensitiveType;
    }

    public float getSensitiveData() {
        return sensitiveData;
    }

    public void setSensitiveData(float sensitiveData) {
        this.sensitiveData = sensitiveData;
    }

    public float getSensitiveCamData() {
        return sensitiveCamData;
    }

    public void setSensitiveCamData(float sensitiveCamData) {
        this.sensitiveCamData = sensitiveCamData;
    }

    public int getWrinkleType() {
        return wrinkleType;
    }

    public void setWrinkleType(int wrinkleType) {
        this.wrinkleType = wrinkleType;
    }

    public float getWrinkleData() {
        return wrinkleData;
    }

    public void setWrinkleData(float wrinkleData) {
        this.wrinkleData = wrinkleData;
    }

    public int getToneType() {
        return toneType;
    }

    public void setToneType(int toneType) {
        this.toneType = toneType;
    }

    public float getToneData() {
        return toneData;
    }

    public void setToneData(float toneData) {
        this.toneData = toneData;
    }

    public int getPoreType() {
        return poreType;
    }

    public void setPoreType(int poreType) {
        this.poreType = poreType;
    }

    public float getPoreData() {
        return poreData;
    }

    public void setPoreData(float poreData) {
        this.poreData = poreData;
    }
}
