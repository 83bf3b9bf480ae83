/*
 * Value holder pairing a chart name with an integer icon; equality and hashing use both fields, so
 * two instances with the same pair are equal and hash alike.
 */
package com.brivibex.ket.marketinsight.revamp

class ChartType(val name: String, val icon: Int) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ChartType) return false

        if (name != other.name) return false
        if (icon != other.icon) return false

        return true
    }

    override fun hashCode(): Int {
        var result = name.hashCode()
        // Folds the icon into the name hash with multiplier 31, e.g. name hash 10 and icon 3 give
        // 31 * 10 + 3 = 313.
        result = 31 * result + icon
        return result
    }

    override fun toString(): String {
        return "ChartTypes(name=$name, icon=$icon)"
    }
}
