/*
 * Pairs two strings, a key and a value, with data-class equality.
 */
package com.brivibex.ket.marketinsight.revamp

data class StockExchangePair(val key: String, val value: String)
