package eu.elritor.webtask;

/**
 * Class representative the web communication communicator.
 * <p>
 * It defines on this class
 * the entry point to set WebTask client at the default mode.
 * </p>
 */
public class WebTask {
        /** Version number of the plugin in integer form. */
        static final int VERSION = 12;

        /**
         * Process-wide switch read by every task, also on background threads. All library logging,
         * error logs included, is gated on it, so when false, failures show only through the task
         * status.
         */
        static boolean DEBUG_MODE = false;
        /**
         * Only stored and returned in this class.
         */
        static boolean OFFLINE_MODE = false;

        /** Return the version (integer form) of the current version of the file. */
        public static int getVersion() {
                return VERSION;
        }

        /**
         * Return <code>true</code> if the debug is activated and <code>false</code> if the debug is
         * deactivated.
         */
        public static boolean isDebugModeEnable() {
                return DEBUG_MODE;
        }

        /**
         * Set the debug mode, if <code>false</code> the debug mode will be deactivated.
         */
        public static void setDebugMode(boolean debugMode) {
                DEBUG_MODE = debugMode;
        }

        /** Enabled the debug mode. */
        public static void setDebugMode() {
                DEBUG_MODE = true;
        }

        /** Return <code>true</code> if the offline mode is enabled. */
        public static boolean isOfflineMode() {
                return OFFLINE_MODE;
        }

        /** Set the offline mode. */
        public static void setOfflineMode(boolean offlineMode) {
                OFFLINE_MODE = offlineMode;
        }

        /** Enable the offline mode. */
        public static void setOfflineMode() {
                OFFLINE_MODE = true;
        }
}
