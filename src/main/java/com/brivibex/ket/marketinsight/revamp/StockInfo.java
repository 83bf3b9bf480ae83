/*
 * Mutable holder of seven string fields describing a stock, set and read through plain setters and
 * getters, and marked Parcelable. Both the Parcel constructor and writeToParcel are empty, so an
 * instance rebuilt from a Parcel has every field null whatever the sender held.
 */
package com.brivibex.ket.marketinsight.revamp;

import android.os.Parcel;
import android.os.Parcelable;

public class StockInfo implements Parcelable
{
    private String name;
    private String code;
    private String displayName;
    private String sector;
    private String industry;
    private String exchange;
    private String country;

    /**
     * Android looks up this static CREATOR to rebuild instances and arrays when unparcelling; it
     * delegates to the Parcel constructor.
     */
    public static final Creator<StockInfo> CREATOR = new Creator<StockInfo>()
    {
        @Override
        public StockInfo createFromParcel(Parcel in)
        {
            return new StockInfo(in);
        }

        @Override
        public StockInfo[] newArray(int size)
        {
            return new StockInfo[size];
        }
    };

    protected StockInfo(Parcel in)
    {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
    }

    @Override
    public int describeContents()
    {
        // Zero declares that no file descriptors are carried in the parcel.
        return 0;
    }

    /**
     * All fields start null until their setters are called.
     */
    public StockInfo()
    {
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public String getCode()
    {
        return code;
    }

    public String getName()
    {
        return name;
    }

    public String getSector()
    {
        return sector;
    }

    public String getIndustry()
    {
        return industry;
    }

    public String getExchange()
    {
        return exchange;
    }

    public String getCountry()
    {
        return country;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public void setCode(String code)
    {
        this.code = code;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setSector(String sector)
    {
        this.sector = sector;
    }

    public void setIndustry(String industry)
    {
        this.industry = industry;
    }

    public void setExchange(String exchange)
    {
        this.exchange = exchange;
    }

    public void setCountry(String country)
    {
        this.country = country;
    }
}
