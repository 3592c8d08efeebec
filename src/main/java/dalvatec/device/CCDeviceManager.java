/*
 * Registry of supported CicloSport devices, built on the first call and then shared by every
 * caller; each CCDevice is stored under the same name it is given. CCDeviceHandler looks devices
 * up by these exact keys.
 */
package dalvatec.device;

import java.util.HashMap;

/**
 * Registry of the supported cycle computer devices
 *
 */
public class CCDeviceManager {

    /**
     *  Hashmap of CCDevice objects 
     */
    private static HashMap ccDeviceList;

    /**
     * Get method for ccDeviceList
     *
     * @return cc HashMap of CCDevice objects
     */
    public static HashMap getCCDeviceList() {
        if(ccDeviceList != null) return ccDeviceList;

        ccDeviceList = new HashMap();

        ccDeviceList.put("HAC4",    new CCDeviceHAC4 ("HAC4"));
        ccDeviceList.put("CM4XXM",  new CCDeviceCM4XXM("CM4XXM"));
        ccDeviceList.put("HAC4Pro", new CCDeviceHAC4Pro("HAC4Pro"));
        ccDeviceList.put("HAC5",    new CCDeviceHAC5("HAC5"));

        return ccDeviceList;
    }
}
