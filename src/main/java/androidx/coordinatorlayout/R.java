package androidx.coordinatorlayout;

public final class R {
    private R() {}

    public static final class a_2 {
        public static final int a = 2130968821;
    }

    public static final class b_2 {
        public static final int a = 2131886874;
    }

    public static final class c_2 {
        public static final int b = 0;
        public static final int c = 1;
        public static final int e = 0;
        public static final int f = 1;
        public static final int g = 2;
        public static final int h = 3;
        public static final int i = 4;
        public static final int j = 5;
        public static final int k = 6;
        public static final int[] a = new int[] {
                2130969056,
                2130969406
        };
        public static final int[] d = new int[] {
                16842931,
                2130969068,
                2130969069,
                2130969070,
                2130969115,
                2130969124,
                2130969125
        };
    }
}
