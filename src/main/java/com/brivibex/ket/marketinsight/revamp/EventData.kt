/*
 * Value holder pairing an event type with an event count stored as a String; both fields are
 * private, so other code can only compare, hash or print instances.
 */
package com.brivibex.ket.marketinsight.revamp

class EventData(private val eventType: String, private val numOfEvents: String) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventData) return false

        if (eventType != other.eventType) return false
        if (numOfEvents != other.numOfEvents) return false

        return true
    }

    override fun hashCode(): Int {
        var result = eventType.hashCode()
        // The fields are combined in order with multiplier 31, so swapping the two strings usually
        // changes the hash.
        result = 31 * result + numOfEvents.hashCode()
        return result
    }

    override fun toString(): String {
        return "Eventdata(eventType=$eventType, numOfEvents=$numOfEvents)"
    }
}
