/*
 * Plain data holder that Gson fills from the front page's JSON and that is carried between
 * fragments as a Parcelable. writeToParcel and the Parcel constructor form one sequence that must
 * stay in step: each field is written and read in the same order, and CREATOR rebuilds the object
 * from that sequence.
 */
package io.norveRo.norveRo.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A coin of the front page, as Gson fills it: the JSON key "long" fills name and "short" fills
 * symbol, as in AltCoin. It travels between screens as the Parcelable "coin". previous stays null
 * until a trade sets it.
 */
public class Coins implements Parcelable {

    /**
     * Gson reads the key "long" into name; a key "name" in the JSON would not fill this field.
     */
    @SerializedName("long")
    private String name;
    @SerializedName("short")
    private String symbol;
    private String price;
    private String previous;
    private String perc;
    private String mktcap;
    private String supply;
    private String volume;
    private String usdVolume;
    private String cap24hrChange;
    private String cap24hrChangePercent;
    /**
     * An int, unlike the string fields, so it is parceled with writeInt and readInt.
     */
    private int position;
    private String altfolio;
    private String altAmount;
    private boolean shapeshift;
    /**
     * animating and lowVolume have only setters here and are not parceled, so a copy rebuilt from
     * a Parcel has both false.
     */
    private boolean animating;
    private boolean lowVolume;

    public Coins() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; a field added to one must go at the same
     * place in the other, or every later field gets the wrong value.
     */
    protected Coins(Parcel in) {
        name = in.readString();
        symbol = in.readString();
        price = in.readString();
        previous = in.readString();
        perc = in.readString();
        mktcap = in.readString();
        supply = in.readString();
        volume = in.readString();
        usdVolume = in.readString();
        cap24hrChange = in.readString();
        cap24hrChangePercent = in.readString();
        position = in.readInt();
        altfolio = in.readString();
        altAmount = in.readString();
        // Booleans travel as a byte, and any nonzero byte reads as true.
        shapeshift = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(symbol);
        dest.writeString(price);
        // writeString accepts null, so a previous that is still null before the first trade comes
        // back null.
        dest.writeString(previous);
        dest.writeString(perc);
        dest.writeString(mktcap);
        dest.writeString(supply);
        dest.writeString(volume);
        dest.writeString(usdVolume);
        dest.writeString(cap24hrChange);
        dest.writeString(cap24hrChangePercent);
        dest.writeInt(position);
        dest.writeString(altfolio);
        dest.writeString(altAmount);
        // Written as 1 or 0, which the constructor reads back.
        dest.writeByte((byte) (shapeshift ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this public static field named CREATOR; Bundle.getParcelable uses it to
     * rebuild the coin.
     */
    public static final Creator<Coins> CREATOR = new Creator<Coins>() {
        @Override
        public Coins createFromParcel(Parcel in) {
            return new Coins(in);
        }

        @Override
        public Coins[] newArray(int size) {
            // Returns an array of nulls of the given size.
            return new Coins[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrevious() {
        return previous;
    }

    public void setPrevious(String previous) {
        this.previous = previous;
    }

    public String getPerc() {
        return perc;
    }

    public void setPerc(String perc) {
        this.perc = perc;
    }

    public String getMktcap() {
        return mktcap;
    }

    public void setMktcap(String mktcap) {
        this.mktcap = mktcap;
    }

    public String getSupply() {
        return supply;
    }

    public void setSupply(String supply) {
        this.supply = supply;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getUsdVolume() {
        return usdVolume;
    }

    public void setUsdVolume(String usdVolume) {
        this.usdVolume = usdVolume;
    }

    public String getCap24hrChange() {
        return cap24hrChange;
    }

    public void setCap24hrChange(String cap24hrChange) {
        this.cap24hrChange = cap24hrChange;
    }

    public String getCap24hrChangePercent() {
        return cap24hrChangePercent;
    }

    public void setCap24hrChangePercent(String cap24hrChangePercent) {
        this.cap24hrChangePercent = cap24hrChangePercent;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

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

    public boolean isShapeshift() {
        return shapeshift;
    }

    public void setShapeshift(boolean shapeshift) {
        this.shapeshift = shapeshift;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public void setLowVolume(boolean lowVolume) {
        this.lowVolume = lowVolume;
    }
}
