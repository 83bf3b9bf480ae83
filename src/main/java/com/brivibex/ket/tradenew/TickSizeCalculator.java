package com.brivibex.ket.tradenew;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Price steps for the trade screen's price stepper. Each exchange has a table of price bands; a
 * band's tick size applies from its lower bound up to the next band. nextPrice moves to the next
 * price on the tick grid above the given one, previousPrice to the one below it (a price between
 * two grid points moves to the nearest grid point in that direction). Exchanges without a table
 * step by 0.01.
 */
public class TickSizeCalculator {

    // {lower bound of the band, tick size}, ascending
    private static final String[][] SGX_TICKS = {{"0", "0.001"}, {"0.2", "0.005"}, {"1", "0.01"}};
    private static final String[][] KLS_TICKS = {{"0", "0.005"}, {"1", "0.01"}, {"10", "0.02"}, {"100", "0.1"}};
    private static final String[][] HKG_TICKS = {{"0", "0.001"}, {"0.25", "0.005"}, {"0.5", "0.01"},
            {"10", "0.02"}, {"20", "0.05"}, {"100", "0.1"}, {"200", "0.2"}, {"500", "0.5"},
            {"1000", "1"}, {"2000", "2"}, {"5000", "5"}};
    private static final String[][] US_TICKS = {{"0", "0.0001"}, {"1", "0.01"}};
    private static final String[][] DEFAULT_TICKS = {{"0", "0.01"}};

    private final Context context;

    public TickSizeCalculator(Context context) {
        this.context = context;
    }

    /**
     * The tick table of an exchange id ("SGX", "KLS", "HKG"/"HKEX", US markets).
     */
    private static String[][] getTicks(String exchangeId) {
        if (exchangeId == null) {
            return DEFAULT_TICKS;
        }
        String id = exchangeId.trim().toUpperCase();
        if ("SGX".equals(id)) {
            return SGX_TICKS;
        } else if ("KLS".equals(id) || "KLSE".equals(id) || "MYX".equals(id)) {
            return KLS_TICKS;
        } else if ("HKG".equals(id) || "HKEX".equals(id)) {
            return HKG_TICKS;
        } else if ("NYSE".equals(id) || "NASDAQ".equals(id) || "AMEX".equals(id) || "US".equals(id)) {
            return US_TICKS;
        }
        return DEFAULT_TICKS;
    }

    /**
     * Tick size of the band the price lies in (a price on a band's lower bound belongs to it).
     */
    public static BigDecimal getTickSize(String exchangeId, BigDecimal price) {
        String[][] ticks = getTicks(exchangeId);
        BigDecimal tick = new BigDecimal(ticks[0][1]);
        for (String[] band : ticks) {
            if (price.compareTo(new BigDecimal(band[0])) >= 0) {
                tick = new BigDecimal(band[1]);
            }
        }
        return tick;
    }

    /**
     * Tick size used when stepping down from the price: the band just below a band's lower bound.
     */
    private static BigDecimal getTickSizeBelow(String exchangeId, BigDecimal price) {
        String[][] ticks = getTicks(exchangeId);
        BigDecimal tick = new BigDecimal(ticks[0][1]);
        for (String[] band : ticks) {
            if (price.compareTo(new BigDecimal(band[0])) > 0) {
                tick = new BigDecimal(band[1]);
            }
        }
        return tick;
    }

    /**
     * True when the price lies on the exchange's tick grid.
     */
    public static boolean isOnTick(String exchangeId, double price) {
        BigDecimal value = BigDecimal.valueOf(price);
        return value.remainder(getTickSize(exchangeId, value)).compareTo(BigDecimal.ZERO) == 0;
    }

    public double nextPrice(String exchangeId, double price) {
        BigDecimal value = BigDecimal.valueOf(price);
        if (value.signum() < 0) {
            value = BigDecimal.ZERO;
        }
        BigDecimal tick = getTickSize(exchangeId, value);
        // Worked example on SGX: 0.995 + 0.005 = 1.000; 1.003 is off the grid and rounds up to
        // 1.01.
        BigDecimal steps = value.divide(tick, 0, RoundingMode.FLOOR);
        return steps.add(BigDecimal.ONE).multiply(tick).stripTrailingZeros().doubleValue();
    }

    public double previousPrice(String exchangeId, double price) {
        BigDecimal value = BigDecimal.valueOf(price);
        if (value.signum() <= 0) {
            return 0.0;
        }
        BigDecimal tick = getTickSizeBelow(exchangeId, value);
        // Worked example on SGX: 1.00 - 0.005 = 0.995 (the band below 1.00 steps by 0.005); 1.003
        // is off the grid and rounds down to 1.00.
        BigDecimal steps = value.divide(tick, 0, RoundingMode.CEILING);
        BigDecimal result = steps.subtract(BigDecimal.ONE).multiply(tick);
        return result.signum() < 0 ? 0.0 : result.stripTrailingZeros().doubleValue();
    }
}
