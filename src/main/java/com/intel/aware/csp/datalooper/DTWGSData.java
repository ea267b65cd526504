package com.intel.aware.csp.datalooper;

/**
 * Result of one DTWGestureJni.dtwProcess call during enrollment. enroll_flag is 0 when the sample
 * was taken, 1 when its force was too small and 2 when it was too unlike the earlier ones;
 * enroll_cnt counts the samples taken, and once it reaches the enroll count buf holds size bytes
 * of the new template.
 */
public class DTWGSData {
    public int enroll_flag;
    public int enroll_cnt;
    public byte[] buf;
    public int size;
}
