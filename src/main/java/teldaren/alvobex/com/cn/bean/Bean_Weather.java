/*
 * Serializable weather and skin-condition reading: the city name and relative humidity are
 * Strings, the rest are ints. The int fields default to 0 until set, so a 0 cannot be told apart
 * from a value that was never filled in.
 */
package teldaren.alvobex.com.cn.bean;

import java.io.Serializable;

public class Bean_Weather implements Serializable{
    private int PM2_5; //PM2.5 数值
    /**
     * Unlike the other fields, LocalizedName starts with a capital, which is why its setter can
     * assign it without "this.".
     */
    private String LocalizedName; //城市
    /**
     * relativeHumidity is a String while the other readings are ints, so it must be parsed before
     * any arithmetic.
     */
    private String relativeHumidity;//相对湿度
    private int weatherCode;//天气压
    private int resultAirQuality;// 空气质量数值
    private int resultOily;// 我速油数值
    private int resultDrySkin;//干燥数值
    private int resultUVIndex;//紫外线

    public int getPM2_5() {
        return PM2_5;
    }

    public void setPM2_5(int PM2_5) {
        this.PM2_5 = PM2_5;
    }

    public String getLocalizedName() {
        return LocalizedName;
    }

    public void setLocalizedName(String localizedName) {
        LocalizedName = localizedName;
    }

    public String getRelativeHumidity() {
        return relativeHumidity;
    }

    public void setRelativeHumidity(String relativeHumidity) {
        this.relativeHumidity = relativeHumidity;
    }

    public int getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(int weatherCode) {
        this.weatherCode = weatherCode;
    }

    public int getResultAirQuality() {
        return resultAirQuality;
    }

    public void setResultAirQuality(int resultAirQuality) {
        this.resultAirQuality = resultAirQuality;
    }

    public int getResultOily() {
        return resultOily;
    }

    public void setResultOily(int resultOily) {
        this.resultOily = resultOily;
    }

    public int getResultDrySkin() {
        return resultDrySkin;
    }

    public void setResultDrySkin(int resultDrySkin) {
        this.resultDrySkin = resultDrySkin;
    }

    public int getResultUVIndex() {
        return resultUVIndex;
    }

    public void setResultUVIndex(int resultUVIndex) {
        this.resultUVIndex = resultUVIndex;
    }
}
