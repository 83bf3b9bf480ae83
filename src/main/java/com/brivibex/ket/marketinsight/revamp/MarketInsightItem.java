/*
 * Holds one market insight entry: document id and link, title, image, date and time text, stock,
 * country, sector and industry labels, a rank, a list of StockInfo entries and the fields of a
 * chart event. Getters and setters move the values in and out, and the bookmarked and selected
 * flags carry per-item state. It implements Parcelable, and CREATOR rebuilds instances through the
 * Parcel constructor.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MarketInsightItem implements Parcelable {

    private String docId;
    /**
     * Returns null when setSector was never called; the other String getters behave the same way.
     */
    public String getSector() {
        return sector;
    }

    public String getIndustry() {
        return industry;
    }

    public String getDocId() {
        return docId;
    }

    public String getUrl() {
        return url;
    }

    private String url;
    /**
     * Both flags start false on a new item and change only through setBookmarked and setSelected.
     */
    private boolean bookmarked=false;
    private boolean selected=false;

    public boolean isBookmarked() {
        return bookmarked;
    }

    public boolean isSelected() {
        return selected;
    }
    /**
     * These strings stay null until their setters are called, so callers of the matching getters
     * must handle null.
     */
    private String title, image, date,time,headline,count,stockCode,stockName,countryName,type,header;
    /**
     * rank is 0 until setRank is called, and no range is checked on the value.
     */
    private int rank;
    private String stockTitle,country,category,productName,sector,industry;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSynopsis(String synopsis) {
    }

    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setSummary(String summary) {
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setStockDescription(String description) {
    }

    public void setStockTitle(String stockTitle) {
        this.stockTitle = stockTitle;
    }

    /**
     * Starts as an empty list, so getItems returns a non-null list unless setItems was given null.
     */
    private List<StockInfo> items = new ArrayList<>();

    /**
     * Keeps the caller's list object itself, so changes the caller later makes to it show up
     * through getItems.
     */
    public void setItems(List<StockInfo> items) {
        this.items = items;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getTitle() {
        return title;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public String getImage() {
        return image;
    }

    public void setDescription(String description) {
    }

    public String getDate() {
        return date;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setSector(String sector) {
        this.sector = sector;
    }

    /**
     * 0 means the parcelled form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Instantiates a new market insight item.
     */
    public  MarketInsightItem() {

    }

    protected MarketInsightItem(Parcel in) {
    }

    /**
     * Parcelable requires this static field to be named CREATOR; the framework uses it to rebuild
     * single items and arrays of items.
     */
    public static final Creator<MarketInsightItem> CREATOR = new Creator<MarketInsightItem>() {

        @Override
        public MarketInsightItem createFromParcel(Parcel source) {
            return new MarketInsightItem(source);

        }

        @Override
        public MarketInsightItem[] newArray(int size) {
            // Every slot of the new array is null until the framework fills it.
            return new MarketInsightItem[size];
        }

    };

    public String getTime() {
        return time;
    }

    public String getHeadline() {
        return headline;
    }

    public String getCount() {
        return count;
    }

    public String getStockCode() {
        return stockCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getType() {
        return type;
    }

    public int getRank() {
        return rank;
    }

    public String getStockTitle() {
        return stockTitle;
    }

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this item.
     */
    public List<StockInfo> getItems() {
        return items;
    }

    public String getCategory() {
        return category;
    }

    public String getProductName() {
        return productName;
    }

    public String getHeader() {
        return header;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Start of a chart event, as "yyyy-MM-dd'T'HH:mm:ss".
     */
    private String eventBegin;

    /**
     * Label of a chart event, e.g. "Bullish Flag"; its first word picks the colour.
     */
    private String eventLabel;

    public String getEventBegin() {
        return eventBegin;
    }

    /**
     * The string is stored as given; its format is not checked here.
     */
    public void setEventBegin(String eventBegin) {
        this.eventBegin = eventBegin;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    /**
     * Stored as given, with no check on its wording.
     */
    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }
}
