package org.galretix.skunkworks.accelerationviewer;

import java.io.File;

// stores application wide configuration data
public class Config {
    /**
     * Created on first use and then reused.
     */
    private static Config s_config;
    
    public static Config getSingleton() {
        if(s_config==null) {
            s_config=new Config();
        }
        return s_config;
    }
    
    public File getUserHomeDirectory() {
        String userHome=System.getProperty("user.home");
        return(new File(userHome));
    }
    
    /**
     * Paths are derived from user.home on every call, e.g. /home/a gives
     * /home/a/galretix_applications. Nothing is created on disk.
     */
    public File getApplicationHomeDirectory() {
    	return(new File(getUserHomeDirectory().getPath()+"/galretix_applications"));
    }

    public File getDownloadDirectory() {
        return (new File(getUserHomeDirectory().getPath() + "/galretix_downloads"));
    }

}
