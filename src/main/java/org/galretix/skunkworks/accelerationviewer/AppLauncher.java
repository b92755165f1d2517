/*
 * Program entry point: builds an App from the command-line arguments and launches it.
 */
package org.galretix.skunkworks.accelerationviewer;

public class AppLauncher {

    public static void main(String[] args) {
        App app = new App(args);
        app.launch();
    }

}
