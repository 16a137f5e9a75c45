/*
 * Holds one coin's market record as a Realm-persisted object that Gson can also fill from JSON.
 * Every market value, including price, cap, volume, supply and percentage change, is kept as a
 * String. The class has only plain accessors, so any parsing, arithmetic or formatting is left to
 * the code that reads it.
 */
package io.norveRo.norveRo.data;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Realm stores every non-static field of this class, so display state such as animating and
 * previous is saved together with the market data. A Realm-managed instance may only be changed
 * inside a write transaction.
 */
public class AltCoin extends RealmObject {

    private boolean shapeshift;
    private boolean published;
    /**
     * position24 and position are two separate integer orderings. Nothing here links them or
     * checks their range, so callers decide what each index means.
     */
    private int position24;
    private int position;
    /**
     * altfolio and altAmount pair a portfolio label with an amount kept as text. Both stay null
     * until a setter is called.
     */
    private String altfolio;
    private String altAmount;

    public String getAltfolio() {
        return altfolio;
    }

    public void setAltfolio(String altfolio) {
        this.altfolio = altfolio;
    }

    public String getAltAmount() {
        return altAmount;
    }

    public void setAltAmount(String altAmount) {
        this.altAmount = altAmount;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    /**
     * previous starts as the string "0" rather than null, so getPrevious returns a non-null value
     * on a newly created object.
     */
    private String previous = "0";
    /**
     * animating starts false, so a new or freshly parsed coin is not marked as animating until
     * setAnimating(true) is called.
     */
    private boolean animating = false;
    /**
     * Gson reads the JSON key "long" into name and the key "short" into symbol. Renaming the Java
     * fields keeps this mapping; changing the annotation values would stop these keys from being
     * read.
     */
    @SerializedName("long")
    private String name;
    @SerializedName("short")
    private String symbol;
    private String cap24hrChange;
    private String price;
    private String volume;
    private String cap24hrChangePercent;
    private String mktcap;
    private String usdVolume;
    private String supply;
    private String vwapData;
    private String vwapDataBTC;
    private String perc;
    private String time;
    /**
     * id is the Realm primary key, so at most one stored AltCoin can have a given id. It should be
     * set before the object is stored.
     */
    @PrimaryKey
    private String id;

    public String getSupply() {
        return supply;
    }

    public void setSupply(String supply) {
        this.supply = supply;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
    public int getPosition24(){
        return position24;
    }

    public void setPosition24(int position){
        this.position24 = position;
    }
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isPublished() {
        return published;
    }

    public void setPublished(boolean published) {
        this.published = published;
    }

    public boolean isShapeshift() {
        return shapeshift;
    }

    public void setShapeshift(boolean shapeshift) {
        this.shapeshift = shapeshift;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getCap24hrChangePercent() {
        return cap24hrChangePercent;
    }

    public void setCap24hrChangePercent(String cap24hrChangePercent) {
        this.cap24hrChangePercent = cap24hrChangePercent;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCap24hrChange() {
        return cap24hrChange;
    }

    public void setCap24hrChange(String cap24hrChange) {
        this.cap24hrChange = cap24hrChange;
    }

    public String getMktcap() {
        return mktcap;
    }

    public void setMktcap(String mktcap) {
        this.mktcap = mktcap;
    }

    public String getPerc() {
        return perc;
    }

    public void setPerc(String perc) {
        this.perc = perc;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getUsdVolume() {
        return usdVolume;
    }

    public void setUsdVolume(String usdVolume) {
        this.usdVolume = usdVolume;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getVwapData() {
        return vwapData;
    }

    public void setVwapData(String vwapData) {
        this.vwapData = vwapData;
    }
    public String getVwapDataBTC() {
        return vwapDataBTC;
    }

    public void setVwapDataBTC(String vwapDataBTC) {
        this.vwapDataBTC = vwapDataBTC;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
