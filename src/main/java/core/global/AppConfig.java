package core.global;

/**
 * The stat source ("full from" path) of the screen in front: the screen's base activity sets it
 * when it comes to the front (AnalyticsHelper.start), and clicks prefix their item paths with it.
 */
public class AppConfig {

    private static final AppConfig instance = new AppConfig();

    private volatile String source = "";

    public static AppConfig getInstance() {
        return instance;
    }

    public void setSource(String source) {
        this.source = source == null ? "" : source;
    }

    public String getFullFrom() {
        return source;
    }
}
