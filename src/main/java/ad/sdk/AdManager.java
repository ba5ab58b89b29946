package ad.sdk;

/**
 * The name some screens import AdManager2 under.
 */
public class AdManager extends AdManager2 {
    private AdManager() {
    }
}
