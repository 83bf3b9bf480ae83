/*
 * Fixed set of exchanges, each holding one StockExchangePair of two codes exposed through getPair.
 */
package com.brivibex.ket.marketinsight.revamp;

public enum StockExchange
{
    SGX(new StockExchangePair("SGX", "SGX")),
    HKG(new StockExchangePair("HKG", "HKEx")),
    SH_HK(new StockExchangePair("SEHK", "SEHK")),
    NYSE(new StockExchangePair("NYS", "NYSE")),
    Nasdaq(new StockExchangePair("NMS", "Nasdaq")),
    /**
     * ARCA shares its second code, NYSE, with the NYSE constant.
     */
    ARCA(new StockExchangePair("ARCA", "NYSE")),
    BursaMsia(new StockExchangePair("KLS", "KLS")),
    SET(new StockExchangePair("SET", "SET"));


    StockExchange(StockExchangePair pair) {
        this.pair = pair;
    }

    private final StockExchangePair pair;

    public StockExchangePair getPair() {
        return pair;
    }
}
