package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;
import com.intel.aware.csp.datalooper.v2.test.AwareServiceTest;
import com.intel.aware.csp.datalooper.v2.test.DataNodeTest;

/**
 * Singleton that picks real or test implementations through its public mode fields.
 */
public class Factory {

    public static final int DATANODE_NORMAL = 0;
    public static final int DATANODE_TEST1  = 1;

    public static final int AWARESERVICE_NORMAL = 0;
    public static final int AWARESERVICE_TEST1 = 1;
    
    /**
     * Read on every create call, so a change affects only later calls. Values other than the
     * listed constants make the create methods return null.
     */
    public int create_datanode = DATANODE_NORMAL;
    public int create_awareservice = AWARESERVICE_NORMAL;

    private static Factory sInst = null;

    public static synchronized Factory get() {
        if (sInst == null) {
            sInst = new Factory();
        }
        return sInst;
    }

    private Factory() {

    }
    
    /**
     * create DataNode use IAwareService2 interface
     * 
     * @param name
     * @param sensorType
     * @param ccc
     * @param intf
     * @return
     */
    public DataNode createDataNodeAwareService2(String name, int sensorType, DataNode.Callback ccc, IAwareService2 intf) {
        if (create_datanode == DATANODE_NORMAL) {
            return new DataNodeAwareService2(name, sensorType, ccc, intf);
        } else if (create_datanode == DATANODE_TEST1) {
            return new DataNodeTest(name, sensorType, ccc);
        }
        // Reached only when create_datanode matches no known mode.
        return null;
    }

    /**
     * create DataNode using the native aware interface
     * 
     * @param name
     * @param sensorType
     * @param ccc
     * @return
     */    
    public DataNode createDataNodeAwareNative(String name, int sensorType, DataNode.Callback ccc) {
        if (create_datanode == DATANODE_NORMAL) {
            return new DataNodeAwareNative(name, sensorType, ccc);
        } else if (create_datanode == DATANODE_TEST1) {
            return new DataNodeTest(name, sensorType, ccc);
        }
        return null;
    }
    
    /**
     * create IAwareService2
     * 
     * @return
     */
    public IAwareService2 createAwareService2() {
        
        // create_awareservice is checked the same way. An unknown value returns null.
        if (create_awareservice == AWARESERVICE_NORMAL) {
            return AwareServiceClient2.getService2();
         } else if (create_awareservice == AWARESERVICE_TEST1) {
             return new AwareServiceTest();
         }

        return null;
    }
}
