/*
 * Shared mutable settings; platform is sent as the channel field.
 */
package core.feature.stats;

public class StatConfig {
    public static String userToken = null;
    public static String platform = "web";
    public static String language = "en";
}
