/*
 * Classifies the running operating system by substring matches on the lowercased os.name property,
 * logging and returning UNKNOWN when the property is blank or nothing matches.
 */
package org.galretix.skunkworks.accelerationviewer;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSUtils {
	
	private static final Logger logger = LoggerFactory
			.getLogger(OSUtils.class);

	public enum Type {
		UNKNOWN, LINUX, WINDOWS, MAC
	};

	public static Type getType() {
		String os = System.getProperty("os.name");
		if (StringUtils.isNotBlank(os)) {
			os = os.toLowerCase();
			if (os.indexOf("linux") >= 0) {
				return Type.LINUX;
			}
			// Order matters: any name containing "win" counts as WINDOWS before the mac test is
			// reached.
			if (os.indexOf("win") >= 0) {
				return Type.WINDOWS;
			}
			if (os.indexOf("mac") >= 0) {
				return Type.MAC;
			}
		}
		logger.info("unknown os name: " + os);
		return Type.UNKNOWN;
	}

}
