package com.intel.aware.csp.datalooper.v2;

/**
 * Msg class for message handler
 *
 */
public abstract class Msg implements Runnable {
    /**
     * The constructor varargs. Posted messages cast args[0] back to DataNode.
     */
    protected Object[] args;

    /**
     * 
     * @param argv
     */
    public Msg(Object... argv) {
        args = argv;
    }

}
