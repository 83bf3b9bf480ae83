package com.brivibex;

/**
 * Resources class of the custom framework.
 * 
 */
public final class R {

    /**
     * private constructor to prevent instantiation.
     */
    private R() {
        
    }

}
