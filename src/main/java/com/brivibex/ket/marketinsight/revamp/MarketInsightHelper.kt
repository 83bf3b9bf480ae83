/*
 * Turns insight items and exchange codes into category labels, country codes and exchange IDs
 * through stateless companion functions. getCategoryLabel reads the item's type first and falls
 * back to its category. The exchange functions use either a fixed map or a fixed array paired by
 * index with the Exchange singleton's IDs, and joinJsonStrings joins response fragments.
 */
package com.brivibex.ket.marketinsight.revamp

import android.content.Context
import d4.InsightItem as MarketTalkDataItem
import com.brivibex.ket.exchange.Exchange

class MarketInsightHelper {
    companion object {
        fun getCategoryLabel(dataItem: MarketTalkDataItem): String {
            val type = dataItem.type
            // Type is compared ignoring case, and the literal text "null" counts as missing. For a
            // company, country wins over countryName, so country "sg" gives "SG"; with neither set
            // the label is empty.
            if (type != null && type.equals("company", true)) {
                val country = dataItem.country
                val countryName = dataItem.countryName
                return if (country != null && !country.equals("null", true)) {
                    country.uppercase()
                } else if (countryName != null && !countryName.equals("null", true)) {
                    countryName.uppercase()
                } else {
                    ""
                }
            }
            else if (type != null && type.equals("sector", true)){
                // Sector items check the same two fields in reverse order, countryName before
                // country.
                val countryName = dataItem.countryName
                return if (countryName != null && !countryName.equals("null", true)) {
                    countryName.uppercase()
                } else {
                    val country = dataItem.country
                    if (country != null && !country.equals("null", true)) {
                        country.uppercase()
                    } else {
                        ""
                    }
                }
            }
            else if (type != null && type.equals("model portfolio", true)) {
                return "MODEL_PORTFOLIO"
            }
            else if (type != null && type.equals("strategy research", true)) {
                return "STRATEGY"
            }
            else if (type != null && type.equals("fx research", true)) {
                return "FX"
            }
            else if (type != null && type.equals("economics research", true)) {
                return "ECONOMICS"
            }
            else if (type != null && type.equals("fixed income research", true)) {
                return "FIXED_INCOME"
            }



            else if (!type.isNullOrEmpty()) {
                return "SPECIALS_${type.uppercase()}"
            }
            val category = dataItem.category
            if (category != null && category.contains("newsletter", true)) {
                return "NEWS_LETTERS"
            }

            // Here type is null or empty: an empty type stays empty, while null becomes the text
            // "NULL" through toString.
            return type?.uppercase().toString().uppercase()
        }

        /**
         * Lookup is exact and case-sensitive, so "sehk", an unlisted code or null all give null.
         */
        fun getCountryCodeForExchange(exchange:String?): String? {
            val countryCode = mapOf(
                "SGX" to "SG",
                "HKG" to "HK",
                "SEHK" to "HK",
                "NYS" to "US",
                "NMS" to "US",
                "ARCA" to "US",
                "KLS" to "MY",
                "SET" to "TH"
            )

            return countryCode[exchange]
        }

        fun findExchangeId(context:Context,exchange: String?): String? {
            if(exchange == null)
                return null
            val exchangeIds = Exchange.getInstance(context).getExchangeIds()
            // A case-insensitive match returns the ID at the same index, so "US" gives
            // exchangeIds[6], and the first match wins. This relies on getExchangeIds listing IDs
            // in this order.
            val exchangeCountry = arrayOf("SG","HK","HK","US1","US2","MY","US","TH")
            exchangeCountry.forEachIndexed { i, e ->
                if (e.equals(exchange,true))
                    return exchangeIds[i]
            }
            return null
        }

        /**
         * Commas go only between fragments and no brackets are added, so ["{a}","{b}"] gives
         * "{a},{b}" and an empty array gives an empty string.
         */
        fun joinJsonStrings(jsonResponseStringArray: Array<String>): String {

            val aggregatedRelatedJsonString = StringBuilder()
            jsonResponseStringArray.forEachIndexed { i, s ->
                aggregatedRelatedJsonString.append(s)
                if (i != jsonResponseStringArray.lastIndex)
                    aggregatedRelatedJsonString.append(",")
            }
            return aggregatedRelatedJsonString.toString()

        }
    }
}
