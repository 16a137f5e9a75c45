/*
 * Realm stores this class's fields and returns it from queries such as AlertManager's findAll.
 * AlertManager.describe reads it to pick the wording, testing freq for null to tell a high/low
 * alert from a recurring one, and coin for null to fall back to altfolio.
 */
package io.norveRo.norveRo.data;

import io.realm.RealmObject;

/**
 * An alert that the back end accepted, kept on the device. A recurring alert has freq, time and
 * (weekly, monthly) day; a high/low alert has high and low. It watches coin, or altfolio when coin
 * is null.
 */
public class Alerts extends RealmObject {

    private String freq;
    private String day;
    private String time;
    private AltCoin coin;
    /**
     * The value "allaltfolios" is shown by describe as All Altfolios.
     */
    private String altfolio;
    private String high;
    private String low;

    public String getFreq() {
        return freq;
    }

    public void setFreq(String freq) {
        this.freq = freq;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public AltCoin getCoin() {
        return coin;
    }

    public void setCoin(AltCoin coin) {
        this.coin = coin;
    }

    public String getAltfolio() {
        return altfolio;
    }

    public void setAltfolio(String altfolio) {
        this.altfolio = altfolio;
    }

    public String getHigh() {
        return high;
    }

    public void setHigh(String high) {
        this.high = high;
    }

    public String getLow() {
        return low;
    }

    public void setLow(String low) {
        this.low = low;
    }
}
