/*
 * Holds one research, market or portfolio item as a bag of mostly string fields that the platform
 * can pass between components as a Parcelable. Values go in through setters and come out through
 * getters. Many accessor pairs are aliases that read and write the same field, so a value set
 * under one name is seen under every other name for that field. The Parcel constructor and
 * writeToParcel must move the same 25 strings in the same order, plus topView on API 29 and later;
 * every other field keeps its default after a parcel round trip. toString prints most fields for
 * logging, and getDzhiFactsetId is the one accessor that reshapes the value it returns.
 */
package d4;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A mutable value holder with no validation: any setter accepts null or empty input and stores it
 * as given. Only the fields listed in writeToParcel survive being sent through an Intent or
 * Bundle.
 */
public class InsightItem implements Parcelable {
    /**
     * Shared by getUrl/setUrl and getPdf/setPdf, so the link and the PDF location are one value.
     * It is the first string in the parcel layout.
     */
    private String url;
    private String docId;
    private String countryName;
    private String reco;
    private String countryCode;
    private String sectorName;
    private String title;
    private String date;
    private String displayDate;
    /**
     * Also read and written as getTimePublished/setTimePublished. It is not parcelled, so it comes
     * back null after a round trip.
     */
    private String time;
    /**
     * Also exposed as getSummary/setSummary. It is not written to the parcel.
     */
    private String synopsis;
    private String requestPos;
    private String description;
    private String sector;
    private String stockName;
    private String industryName;
    private String stockCode;
    private String exc;
    private String country;
    private String countryRg;
    private String isCover;
    private String currency;
    /**
     * Kept as a string rather than a number, so callers must parse it themselves. It is reachable
     * through getCount and getCountValue and is parcelled in 18th place.
     */
    private String count;
    /**
     * Starts false. It is parcelled only on API 29 and later, so on older devices a rebuilt item
     * always has false here.
     */
    private boolean topView = false;

    private String productName;
    private String requestFor;
    /**
     * Backs four accessor pairs (type, researchType, reportCategory, and the parcel slot after
     * productName), so changing one changes all of them.
     */
    private String type;
    private String flag;
    private String image;
    private String sequenceId;
    private String header;
    /**
     * Also exposed as getUserCount/setUserCount.
     */
    private String userVisitCount;
    private String pageTitle;
    private String pageDescription;
    private String sectionId;
    private String sectionTitle;
    private String portId;
    private String portTitle;
    private String p1;
    private String p2;
    private String ytd;
    /**
     * Public and read or written directly; it has no accessors here and is not parcelled.
     */
    public String portfolioId;
    /**
     * Public, and also reachable through setFromScreen and getSourceScreen/setSourceScreen. It is
     * the last string in the parcel layout.
     */
    public String fromScreen;
    private String msci;
    private String emailMessage;
    private String emailStockMessage;
    private String thumbnail;
    private String subPortfolioId;
    private String subPortfolioRegion;
    private String subPortfolioType;
    private String subPortfolioRisk;
    private String subPortfolioProfile;
    private String endWeight;
    private String subPortfolioName;
    /**
     * Stored in the "code-market" form that getDzhiFactsetId flips. setDzhiFactsetId writes here
     * unchanged, so setting and then reading through the Dzhi pair does not return the value that
     * was set.
     */
    private String factsetId;
    private String call;
    /**
     * Also exposed as getChangePercent/setChangePercent. It is not parcelled.
     */
    private String priceChangingPercentage;
    /**
     * Also exposed as getOneYearReturn/setOneYearReturn.
     */
    private String oneYearTrailingReturn;
    /**
     * Shared with getSinceLaunchReturn/setSinceLaunchReturn, so the three-year and since-launch
     * values can't both be held at once.
     */
    private String threeYearTrailingReturn;
    private String articleID;
    private String displayStock;
    private String htmlContent;
    /**
     * Defaults to false and is not parcelled, so a rebuilt item reports false whatever was set
     * before.
     */
    private boolean tradable;
    private String exchange;
    /**
     * Holds whatever list reference the caller passes, without a copy. It is not parcelled.
     */
    private ArrayList<String> closingPriceList;
    private String closingPrice;
    private String priceDate;
    /**
     * Also exposed as getValue/setValue.
     */
    private String chartValue;
    private String clientKey;
    private String email;
    private String address;
    private String phoneNumber;
    /**
     * Printed by toString under the label "mssg".
     */
    private String message;
    private String eValue;
    private String eData;
    private String dearText;
    private String category;
    /**
     * A boxed Long, so it can be null. Unboxing it into a long while null throws a
     * NullPointerException. It is not parcelled.
     */
    private Long id;
    private String idString;
    private String idType;
    private String wallpaper;
    private String region;
    private String sectionSequence;
    /**
     * Also exposed as getCategoryPosition/setCategoryPosition.
     */
    private String extraInfo;
    private String stockCountry;
    private String accountNo;
    /**
     * Shared with getPlaceholderOne/setPlaceholderOne.
     */
    private String trCode;
    /**
     * Shared with getPlaceholderTwo/setPlaceholderTwo.
     */
    private String trName;
    /**
     * Defaults to false and is not parcelled.
     */
    private boolean showPrice;

    /**
     * Rebuilds an item from a parcel by reading the strings in exactly the order writeToParcel
     * wrote them. Reading one out of place would put each later value into the wrong field without
     * any error. Fields not read here keep their declared defaults.
     */
    protected InsightItem(Parcel in) {
        url = in.readString();
        docId = in.readString();
        countryName = in.readString();
        reco = in.readString();
        countryCode = in.readString();
        sectorName = in.readString();
        title = in.readString();
        date = in.readString();
        sector = in.readString();
        stockName = in.readString();
        stockCode = in.readString();
        exc = in.readString();
        country = in.readString();
        isCover = in.readString();
        currency = in.readString();
        productName = in.readString();
        type = in.readString();
        count = in.readString();
        industryName = in.readString();
        endWeight = in.readString();
        closingPrice = in.readString();
        call = in.readString();
        category = in.readString();
        factsetId = in.readString();
        fromScreen = in.readString();
        // readBoolean exists only from API 29. The same check guards the write, so on any one
        // device the reader and writer agree on whether the trailing boolean is present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            topView = in.readBoolean();
        }
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public String getFactsetId() {
        return factsetId;
    }

    public void setFactsetId(String factsetId) {
        this.factsetId = factsetId;
    }

    public String getCall() {
        return call;
    }

    public void setCall(String call) {
        this.call = call;
    }

    public String getPriceChangingPercentage() {
        return priceChangingPercentage;
    }

    public void setPriceChangingPercentage(String priceChangingPercentage) {
        this.priceChangingPercentage = priceChangingPercentage;

    }

    public String getOneYearTrailingReturn() {
        return oneYearTrailingReturn;
    }

    public void setOneYearTrailingReturn(String oneYearTrailingReturn) {
        this.oneYearTrailingReturn = oneYearTrailingReturn;
    }

    public String getThreeYearTrailingReturn() {
        return threeYearTrailingReturn;
    }

    public void setThreeYearTrailingReturn(String threeYearTrailingReturn) {
        this.threeYearTrailingReturn = threeYearTrailingReturn;
    }

    public String getEndWeight() {
        return endWeight;
    }

    public void setEndWeight(String endWeight) {
        this.endWeight = endWeight;
    }

    public String getSubPortfolioName() {
        return subPortfolioName;
    }

    public void setSubPortfolioName(String subPortfolioName) {
        this.subPortfolioName = subPortfolioName;
    }

    public String getSubPortfolioId() {
        return subPortfolioId;
    }

    public void setSubPortfolioId(String subPortfolioId) {
        this.subPortfolioId = subPortfolioId;
    }

    public String getSubPortfolioRegion() {
        return subPortfolioRegion;
    }

    public void setSubPortfolioRegion(String subPortfolioRegion) {
        this.subPortfolioRegion = subPortfolioRegion;
    }

    public String getSubPortfolioType() {
        return subPortfolioType;
    }

    public void setSubPortfolioType(String subPortfolioType) {
        this.subPortfolioType = subPortfolioType;
    }

    public String getSubPortfolioRisk() {
        return subPortfolioRisk;
    }

    public void setSubPortfolioRisk(String subPortfolioRisk) {
        this.subPortfolioRisk = subPortfolioRisk;
    }

    public String getSubPortfolioProfile() {
        return subPortfolioProfile;
    }

    public void setSubPortfolioProfile(String subPortfolioProfile) {
        this.subPortfolioProfile = subPortfolioProfile;
    }

    /**
     * Required by the Parcelable contract; the platform calls it to turn parcel data back into
     * items.
     */
    public static final Creator<InsightItem> CREATOR = new Creator<InsightItem>() {
        @Override
        public InsightItem createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which must stay in step with writeToParcel.
            return new InsightItem(in);
        }

        @Override
        public InsightItem[] newArray(int size) {
            // Returns an array of nulls of the given size for the platform to fill.
            return new InsightItem[size];
        }
    };

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setClientKey(String clientKey) {
        this.clientKey = clientKey;
    }

    public String getClientKey() {
        return clientKey;
    }

    public void setChartValue(String chartValue) {
        this.chartValue = chartValue;
    }

    public String getChartValue() {
        return chartValue;
    }

    public void setClosingPrice(String closingPrice) {
        this.closingPrice = closingPrice;
    }

    public String getClosingPrice() {
        return closingPrice;
    }

    /**
     * Returns the stored reference itself, so changes a caller makes to the list are seen by this
     * item.
     */
    public ArrayList<String> getClosingPriceList() {
        return closingPriceList;
    }

    /**
     * Stores the caller's list without a copy; later changes to that list show up here.
     */
    public void setClosingPriceList(ArrayList<String> closingPriceList) {
        this.closingPriceList = closingPriceList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setReco(String reco) {
        this.reco = reco;
    }

    public String getReco() {
        return reco;
    }

    public boolean isTradable() {
        return tradable;
    }

    public void setTradable(boolean tradable) {
        this.tradable = tradable;
    }

    public void setSector(String value) {
        sector = value;
    }

    public String getSector() {
        return sector;
    }

    public void setStockName(String value) {
        stockName = value;
    }

    public String getStockName() {
        return stockName;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public String getExchange() {
        return exchange;
    }

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public String getHtmlContent() {
        return htmlContent;
    }

    /**
     * Backed by the subTitle field, declared below the accessors. It is not parcelled and is not
     * printed by toString.
     */
    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String value) {
        this.subTitle = value;
    }

    /**
     * Declared after its accessors, which Java allows for fields.
     */
    private String subTitle;

    public String getUrl() {
        return url;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getSynopsis() {
        return synopsis;
    }

    public void setSynopsis(String synopsis) {
        this.synopsis = synopsis;
    }

    public void setRequestPos(String requestPos) {
        this.requestPos = requestPos;
    }

    public String getRequestPos() {
        return requestPos;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIndustryName() {
        return industryName;
    }

    public void setIndustryName(String industryName) {
        this.industryName = industryName;
    }

    public void setStockCode(String value) {
        stockCode = value;
    }

    public String getStockCode() {
        return stockCode;
    }

    public void setExc(String exc) {
        this.exc = exc;
    }

    public String getExc() {
        return exc;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setFlag(String value) {
        flag = value;
    }

    public void setIsCover(String isCover) {
        this.isCover = isCover;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String value) {
        extraInfo = value;
    }

    public void setCurrency(String value) {
        currency = value;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String value) {
        category = value;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String value) {
        count = value;
    }

    /**
     * Same field as getCount; the two names return the same value.
     */
    public String getCountValue() {
        return count;
    }

    /**
     * Writes the same field as setCount, so the later of the two calls wins.
     */
    public void setCountValue(String value) {
        count = value;
    }

    public void setProductName(String value) {
        productName = value;
    }

    public String getProductName() {
        return productName;
    }

    public String getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(String value) {
        sequenceId = value;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String value) {
        header = value;
    }

    public String getUserVisitCount() {
        return userVisitCount;
    }

    public void setUserVisitCount(String value) {
        userVisitCount = value;
    }

    public void setSectionId(String value) {
        sectionId = value;
    }

    public String getSectionTitle() {
        return sectionTitle;
    }

    public void setSectionTitle(String value) {
        sectionTitle = value;
    }

    public String getP1() {
        return p1;
    }

    public void setP1(String value) {
        p1 = value;
    }

    public String getP2() {
        return p2;
    }

    public void setP2(String value) {
        p2 = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String value) {
        image = value;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String value) {
        emailMessage = value;
    }

    public void setEmailStockMessage(String value) {
        emailStockMessage = value;
    }

    public void setThumbnail(String value) {
        thumbnail = value;
    }

    public boolean isShowPrice() {
        return showPrice;
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    public void setSectorName(String sectorName) {
        this.sectorName = sectorName;
    }

    public String getSectorName() {
        return sectorName;
    }

    public void setRegion(String value) {
        region = value;
    }

    /**
     * Returns countryRg as stored; getCountryRg forwards to this method.
     */
    public String getCountryRgValue() {
        return countryRg;
    }


    public void setRequestFor(String value) {
        requestFor = value;
    }


    public String getWallpaper() {
        return wallpaper;
    }

    public void setWallpaper(String value) {
        wallpaper = value;
    }

    public String getIdType() {
        return idType;
    }


    public void setIdType(String value) {
        idType = value;
    }

    public void setSectionSequence(String value) {
        sectionSequence = value;
    }

    public void setStockCountry(String value) {
        stockCountry = value;

    }

    public String getStockCountry() {
        return stockCountry;
    }

    public void setEmail2(String text1) {
        // Intentionally does nothing.
    }

    public void setAddress2(String text) {
        // Intentionally does nothing.
    }

    /**
     * Leaves every field at its declared default (null, or false for the booleans) until setters
     * fill it.
     */
    public InsightItem() {
    }

    /**
     * May return null when no id was set or after a parcel round trip.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFlag() {
        return flag;
    }

    public void setFromScreen(String value) {
        fromScreen = value;
    }

    /**
     * Returns 0 because the parcelled contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public String toString() {
        // Prints most fields with string values quoted and booleans, id and the price list
        // unquoted. subTitle, extraInfo, stockCountry, accountNo, trCode, trName and showPrice are
        // not printed, and message appears under "mssg".
        return "MarketTalkDataItem{" +
                "url='" + url + '\'' +
                ", docId='" + docId + '\'' +
                ", countryName='" + countryName + '\'' +
                ", reco='" + reco + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", sectorName='" + sectorName + '\'' +
                ", title='" + title + '\'' +
                ", date='" + date + '\'' +
                ", displayDate='" + displayDate + '\'' +
                ", time='" + time + '\'' +
                ", synopsis='" + synopsis + '\'' +
                ", requestPos='" + requestPos + '\'' +
                ", description='" + description + '\'' +
                ", sector='" + sector + '\'' +
                ", stockName='" + stockName + '\'' +
                ", industryName='" + industryName + '\'' +
                ", stockCode='" + stockCode + '\'' +
                ", exc='" + exc + '\'' +
                ", country='" + country + '\'' +
                ", countryRg='" + countryRg + '\'' +
                ", isCover='" + isCover + '\'' +
                ", currency='" + currency + '\'' +
                ", count='" + count + '\'' +
                ", topView=" + topView +
                ", productName='" + productName + '\'' +
                ", requestFor='" + requestFor + '\'' +
                ", type='" + type + '\'' +
                ", flag='" + flag + '\'' +
                ", image='" + image + '\'' +
                ", sequenceId='" + sequenceId + '\'' +
                ", header='" + header + '\'' +
                ", userVisitCount='" + userVisitCount + '\'' +
                ", pageTitle='" + pageTitle + '\'' +
                ", pageDescription='" + pageDescription + '\'' +
                ", sectionId='" + sectionId + '\'' +
                ", sectionTitle='" + sectionTitle + '\'' +
                ", portId='" + portId + '\'' +
                ", portTitle='" + portTitle + '\'' +
                ", p1='" + p1 + '\'' +
                ", p2='" + p2 + '\'' +
                ", ytd='" + ytd + '\'' +
                ", portfolioId='" + portfolioId + '\'' +
                ", fromScreen='" + fromScreen + '\'' +
                ", msci='" + msci + '\'' +
                ", emailMessage='" + emailMessage + '\'' +
                ", emailStockMessage='" + emailStockMessage + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", subPortfolioId='" + subPortfolioId + '\'' +
                ", subPortfolioRegion='" + subPortfolioRegion + '\'' +
                ", subPortfolioType='" + subPortfolioType + '\'' +
                ", subPortfolioRisk='" + subPortfolioRisk + '\'' +
                ", subPortfolioProfile='" + subPortfolioProfile + '\'' +
                ", endWeight='" + endWeight + '\'' +
                ", factsetId='" + factsetId + '\'' +
                ", call='" + call + '\'' +
                ", priceChangingPercentage='" + priceChangingPercentage + '\'' +
                ", oneYearTrailingReturn='" + oneYearTrailingReturn + '\'' +
                ", threeYearTrailingReturn='" + threeYearTrailingReturn + '\'' +
                ", articleID='" + articleID + '\'' +
                ", displayStock='" + displayStock + '\'' +
                ", htmlContent='" + htmlContent + '\'' +
                ", tradable=" + tradable +
                ", exchange='" + exchange + '\'' +
                ", closingPriceList=" + closingPriceList +
                ", closingPrice='" + closingPrice + '\'' +
                ", priceDate='" + priceDate + '\'' +
                ", chartValue='" + chartValue + '\'' +
                ", clientKey='" + clientKey + '\'' +
                ", email='" + email + '\'' +
                ", address='" + address + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", mssg='" + message + '\'' +
                ", eValue='" + eValue + '\'' +
                ", eData='" + eData + '\'' +
                ", dearText='" + dearText + '\'' +
                ", category='" + category + '\'' +
                ", id=" + id +
                ", idString='" + idString + '\'' +
                ", idType='" + idType + '\'' +
                ", wallpaper='" + wallpaper + '\'' +
                ", region='" + region + '\'' +
                ", sectionSequence='" + sectionSequence + '\'' +
                '}';
    }

    public String getType() {
        return type;
    }

    public void setType(String value) {
        type = value;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public void setDisplayStock(String displayStock) {
        this.displayStock = displayStock;
    }

    public void seteValue(String value) {
        eValue = value;
    }

    public String geteValue() {
        return eValue;
    }

    public void seteData(String value) {
        eData = value;
    }

    public String geteData() {
        return eData;
    }

    public void setDearText(String value) {
        dearText = value;
    }

    public String getDearText() {
        return dearText;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Writes 25 strings in a fixed order that the Parcel constructor reads back one for one.
     * Adding a field means adding it at the same position in both places, or every value after it
     * shifts. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(docId);
        dest.writeString(countryName);
        dest.writeString(reco);
        dest.writeString(countryCode);
        dest.writeString(sectorName);
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(sector);
        dest.writeString(stockName);
        dest.writeString(stockCode);
        dest.writeString(exc);
        dest.writeString(country);
        dest.writeString(isCover);
        dest.writeString(currency);
        dest.writeString(productName);
        dest.writeString(type);
        dest.writeString(count);
        dest.writeString(industryName);
        dest.writeString(endWeight);
        dest.writeString(closingPrice);
        dest.writeString(call);
        dest.writeString(category);
        dest.writeString(factsetId);
        dest.writeString(fromScreen);

        // Guarded like the read, because writeBoolean is available only from API 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            dest.writeBoolean(topView);
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Forwards to getCountryRgValue, so both names return the same countryRg value.
     */
    public String getCountryRg() {
        return getCountryRgValue();
    }

    public String getAccountNo() {
        return accountNo;
    }

    public void setAccountNo(String accountNo) {
        this.accountNo = accountNo;
    }

    public String getTrCode() {
        return trCode;
    }

    public void setTrCode(String trCode) {
        this.trCode = trCode;
    }

    public String getTrName() {
        return trName;
    }

    public void setTrName(String trName) {
        this.trName = trName;
    }

    // TR_CODE and TR_NAME of the contact screens
    public String getPlaceholderOne() {
        // Returns trCode, the same value as getTrCode.
        return trCode;
    }

    /**
     * Overwrites trCode, the same as setTrCode.
     */
    public void setPlaceholderOne(String value) {
        trCode = value;
    }

    /**
     * Returns trName, the same value as getTrName.
     */
    public String getPlaceholderTwo() {
        return trName;
    }

    /**
     * Overwrites trName, the same as setTrName.
     */
    public void setPlaceholderTwo(String value) {
        trName = value;
    }

    // The position of the item's category, kept in extraInfo
    public String getCategoryPosition() {
        // Returns extraInfo, the same value as getExtraInfo.
        return extraInfo;
    }

    /**
     * Overwrites extraInfo, the same as setExtraInfo.
     */
    public void setCategoryPosition(String value) {
        extraInfo = value;
    }

    /**
     * Alias of getUserVisitCount over the same field.
     */
    public String getUserCount() {
        return userVisitCount;
    }

    public void setUserCount(String value) {
        userVisitCount = value;
    }

    /**
     * Alias of getHeader over the same field.
     */
    public String getHeaderName() {
        return header;
    }

    /**
     * Overwrites header, the same as setHeader.
     */
    public void setHeaderName(String value) {
        header = value;
    }

    /**
     * Returns fromScreen, the same value as the public field.
     */
    public String getSourceScreen() {
        return fromScreen;
    }

    public void setSourceScreen(String value) {
        fromScreen = value;
    }

    /**
     * Alias of getType; both read the type field.
     */
    public String getResearchType() {
        return type;
    }

    /**
     * Overwrites type, which getType and getReportCategory also return.
     */
    public void setResearchType(String value) {
        type = value;
    }

    // A related report's category is its document type (COMPANY ...), which picks its body request
    public String getReportCategory() {
        // Returns type, the same value as getType.
        return type;
    }

    /**
     * Overwrites type, the same as setType and setResearchType.
     */
    public void setReportCategory(String value) {
        type = value;
    }

    /**
     * Returns synopsis, the same value as getSynopsis.
     */
    public String getSummary() {
        return synopsis;
    }

    public void setSummary(String value) {
        synopsis = value;
    }

    // The id market first, as the trade button splits it: "SG-D05" for the FactSet id "D05-SG"
    public String getDzhiFactsetId() {
        // A null id, or one with no dash, is returned unchanged. For example "D05" stays "D05".
        if (factsetId == null || !factsetId.contains("-")) {
            return factsetId;
        }
        // Splits on the last dash, so only the final segment moves to the front. For example,
        // "A-B-C" has its last dash at index 3 and gives "C-A-B".
        int dash = factsetId.lastIndexOf('-');
        // For "D05-SG" the dash is at index 3, so substring(4) is "SG", substring(0, 3) is "D05",
        // and the result is "SG-D05". A trailing dash, as in "D05-", gives "-D05".
        return factsetId.substring(dash + 1) + "-" + factsetId.substring(0, dash);
    }

    /**
     * Stores the value as given, without reversing it.
     */
    public void setDzhiFactsetId(String value) {
        factsetId = value;
    }

    /**
     * Alias of getStockCode over the same field.
     */
    public String getStockSymbol() {
        return stockCode;
    }

    /**
     * Overwrites stockCode, the same as setStockCode.
     */
    public void setStockSymbol(String value) {
        stockCode = value;
    }

    /**
     * Returns endWeight, the same value as getEndWeight.
     */
    public String getWeightage() {
        return endWeight;
    }

    /**
     * Overwrites endWeight, which is parcelled right after industryName.
     */
    public void setWeightage(String value) {
        endWeight = value;
    }

    /**
     * Returns time, the same value as getTime.
     */
    public String getTimePublished() {
        return time;
    }

    /**
     * Overwrites time, the same as setTime.
     */
    public void setTimePublished(String value) {
        time = value;
    }

    /**
     * Returns url, so getPdf and getUrl always give the same string.
     */
    public String getPdf() {
        return url;
    }

    /**
     * Overwrites url, which setUrl also sets.
     */
    public void setPdf(String value) {
        url = value;
    }

    /**
     * Returns oneYearTrailingReturn, the same value as getOneYearTrailingReturn.
     */
    public String getOneYearReturn() {
        return oneYearTrailingReturn;
    }

    /**
     * Overwrites oneYearTrailingReturn, the same as setOneYearTrailingReturn.
     */
    public void setOneYearReturn(String value) {
        oneYearTrailingReturn = value;
    }

    /**
     * Returns threeYearTrailingReturn, so it gives the same value as getThreeYearTrailingReturn.
     */
    public String getSinceLaunchReturn() {
        return threeYearTrailingReturn;
    }

    /**
     * Overwrites threeYearTrailingReturn, the field that getThreeYearTrailingReturn also reads.
     */
    public void setSinceLaunchReturn(String value) {
        threeYearTrailingReturn = value;
    }

    /**
     * Returns chartValue, the same value as getChartValue.
     */
    public String getValue() {
        return chartValue;
    }

    /**
     * Overwrites chartValue, the same as setChartValue.
     */
    public void setValue(String value) {
        chartValue = value;
    }

    /**
     * Returns priceChangingPercentage, the same value as getPriceChangingPercentage.
     */
    public String getChangePercent() {
        return priceChangingPercentage;
    }

    /**
     * Overwrites priceChangingPercentage, the same as setPriceChangingPercentage.
     */
    public void setChangePercent(String value) {
        priceChangingPercentage = value;
    }
}
