package app.ui;

/**
 * The IS_MIGRATED flag that the login reply sets and every request sends back.
 */
public class AppFlags {
    public static final AppFlags flag = new AppFlags();

    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
