/*
 * Returns the pair value of the first StockExchange entry whose pair key equals the given string,
 * or null if no entry matches.
 */
@file:JvmName("ExchangeLookup")

package com.brivibex.ket.marketinsight.revamp

fun findChartExchange(exchangeforchart: String): String? {
    return StockExchange.values().find { it.pair.key == exchangeforchart }?.pair?.value
}
