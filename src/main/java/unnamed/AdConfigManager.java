/*
 * Lazily hands out one shared ad stats configuration: getInstance creates the singleton on its
 * first call. getConfig builds default values only when enabled is true and no config has been
 * set. After reset or setConfig(null), the next enabled call rebuilds those defaults.
 */
package unnamed;

public class AdConfigManager {
    private static AdConfigManager instance;

    boolean enabled = false;
    private LookAtMeStats config;


    public static AdConfigManager getInstance(){
        if(instance == null){
            instance = new AdConfigManager();
        }
        return instance;
    }

    public LookAtMeStats getConfig() {

        if(config == null && enabled ){
            config = new LookAtMeStats();
            config.setMinDelay(500);
            config.setMaxDelay(1000);
            config.setRefreshInterval(5000);
            config.setTimeout(5000);
            config.setMaxCount(30);
        }

        return config;
    }

    public void setConfig(LookAtMeStats config) {
        this.config = config;
    }

    public void reset() {
        this.config = null;
    }


}
