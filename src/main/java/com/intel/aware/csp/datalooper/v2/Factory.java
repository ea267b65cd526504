/*
 * Singleton switch that chooses which DataNode and IAwareService2 implementations are built. With
 * the mode fields at NORMAL it returns the real service-backed or native nodes and the shared
 * client service; with TEST1 it returns the test implementations. Callers set create_datanode or
 * create_awareservice on the instance from get before calling a create method, and any other value
 * makes that method return null.
 */
package com.intel.aware.csp.datalooper.v2;

import com.intel.aware.awareservice.IAwareService2;
import com.intel.aware.awareservice.client.AwareServiceClient2;
import com.intel.aware.csp.datalooper.v2.test.AwareServiceTest;
import com.intel.aware.csp.datalooper.v2.test.DataNodeTest;

public class Factory {

    public static final int DATANODE_NORMAL = 0;
    public static final int DATANODE_TEST1  = 1;

    public static final int AWARESERVICE_NORMAL = 0;
    public static final int AWARESERVICE_TEST1 = 1;
    
    /**
     * Read on every create call, so a change affects only objects created afterwards.
     */
    public int create_datanode = DATANODE_NORMAL;
    public int create_awareservice = AWARESERVICE_NORMAL;

    private static Factory sInst = null;

    /**
     * Built lazily; synchronized so concurrent first calls share one instance.
     */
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
     * @param cb
     * @param intf
     * @return
     */
    public DataNode createDataNodeAwareService2(String name, int sensorType, DataNode.Callback cb, IAwareService2 intf) {
        if (create_datanode == DATANODE_NORMAL) {
            return new DataNodeAwareService2(name, sensorType, cb, intf);
        } else if (create_datanode == DATANODE_TEST1) {
            // The test node is built without intf.
            return new DataNodeTest(name, sensorType, cb);
        }
        return null;
    }

    /**
     * create DataNode using the native aware interface
     * 
     * @param name
     * @param sensorType
     * @param cb
     * @return
     */    
    public DataNode createDataNodeAwareNative(String name, int sensorType, DataNode.Callback cb) {
        if (create_datanode == DATANODE_NORMAL) {
            return new DataNodeAwareNative(name, sensorType, cb);
        } else if (create_datanode == DATANODE_TEST1) {
            return new DataNodeTest(name, sensorType, cb);
        }
        return null;
    }
    
    /**
     * create IAwareService2
     * 
     * @return
     */
    public IAwareService2 createAwareService2() {
        
        if (create_awareservice == AWARESERVICE_NORMAL) {
            return AwareServiceClient2.getService2();
         } else if (create_awareservice == AWARESERVICE_TEST1) {
             return new AwareServiceTest();
         }

        return null;
    }
}
