package org.galretix.skunkworks.accelerationviewer.earth2;

/**
 * The WorldWind examples' application template (worldwindx) as EarthView uses it: its frame, with
 * the globe panel and layer panel, and start, which creates and shows such a frame.
 */
public class ApplicationTemplate extends gov.nasa.worldwindx.examples.ApplicationTemplate {

	public static class AppFrame extends gov.nasa.worldwindx.examples.ApplicationTemplate.AppFrame {
	}

	/**
	 * appFrameClass must be AppFrame or a subclass with a public constructor without arguments.
	 */
	public static AppFrame start(String appName, @SuppressWarnings("rawtypes") Class appFrameClass) {
		return (AppFrame) gov.nasa.worldwindx.examples.ApplicationTemplate.start(appName, appFrameClass);
	}
}
