/*
 * Runnable task carrying its constructor arguments; subclasses implement run() using args.
 */
package com.intel.aware.csp.datalooper;

public abstract class Msg implements Runnable {
    protected Object[] args;

    public Msg(Object... args) {
        this.args = args;
    }
}
