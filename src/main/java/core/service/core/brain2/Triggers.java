package core.service.core.brain2;

/**
 * Trigger
 *
 */
public interface Triggers {
    /**
     * Trigger types
     */
    public enum Trigger {
        //=============== service life =============
        Boot,
        //=============== screen trigger ============
        Screen_Wifi,
        /**
         * Screen and network triggers come in pairs split by Wi-Fi versus any other network type.
         */
        Screen_OtherNetwork,
        //=============== network trigger ===========
        Network_Wifi,
        Network_OtherNetwork,
    }
}
