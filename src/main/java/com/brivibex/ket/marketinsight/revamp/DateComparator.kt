package com.brivibex.ket.marketinsight.revamp

import d4.InsightItem as MarketTalkDataItem
import java.text.DateFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Comparator
import java.util.Locale

/**
 * Orders items by their date string, parsed with the given pattern in the default locale.
 */
class DateComparator(format: String) : Comparator<MarketTalkDataItem> {
    // A SimpleDateFormat pattern, e.g dd-MM-yyyy

    private val dateFormat: DateFormat = SimpleDateFormat(format,Locale.getDefault())

    override fun compare(o1: MarketTalkDataItem, o2: MarketTalkDataItem): Int {

        val yourDate = o1?.date
        val otherDate = o2?.date
        // Two null or empty dates are equal. Otherwise a null or empty date sorts before any other date.
        if (yourDate.isNullOrEmpty() && otherDate.isNullOrEmpty()) return 0
        if (yourDate == null || yourDate=="") return -1
        if (otherDate == null || otherDate=="") return 1

        // An unparseable date is thrown as IllegalArgumentException, which aborts the whole sort.
        return try
        {
            dateFormat.parse(yourDate)?.compareTo(dateFormat.parse(otherDate))!!
        }
        catch (e: ParseException)
        {
            throw IllegalArgumentException(e)
        }
    }
}
