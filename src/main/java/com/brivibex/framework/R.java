package com.brivibex.framework;

public final class R {

    private R() {}

    public static final class Styles {
        public final static int themeStyle = 2131886917;
    };
}
