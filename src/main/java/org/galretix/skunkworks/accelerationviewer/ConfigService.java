/*
 * Static access points for application configuration. getApplicationConfig returns null,
 * createDefaultApplicationConfig builds a new Config, and writeApplicationConfig reports false.
 */
package org.galretix.skunkworks.accelerationviewer;

public class ConfigService {
    public static Config getApplicationConfig() {
        return null;
    }

    public static Config createDefaultApplicationConfig() {
        return new Config();
    }

    public static boolean writeApplicationConfig(Config config) {
        return false;
    }

    public static void showApplicationConfigGui(Config config) {
        GuiTools_old.showErrorDialog(null,"create config!");
    }

}
