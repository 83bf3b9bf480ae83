package androidx.browser;

public final class R {
    private R() {}

    public static final class a_2 {
        public static final int a = 2131165930;
        public static final int b = 2131165931;
    }
}
