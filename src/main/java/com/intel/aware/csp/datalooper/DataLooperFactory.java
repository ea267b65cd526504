/*
 * Factory with one method per kind of looper, and each method returns a new instance of a
 * DataLooper subclass. The factory keeps no per-instance state, so the shared DEFAULT instance can
 * be used from anywhere. Since each call gives a fresh object, each caller owns the start and stop
 * state of its own looper.
 */
package com.intel.aware.csp.datalooper;

/**
 * A factory to create all Data Looper instances.
 */
public class DataLooperFactory {
    /**
     * Shared instance; making more factories adds nothing, because the creator methods read no
     * fields.
     */
    public final static DataLooperFactory DEFAULT = new DataLooperFactory();

    static int sNodeType;

    /**
     * A new looper comes back on each call, so two callers never share one mStarted flag.
     */
    public DataLooper createActivityDataLooper() {
        return new ActivityDataLooper();
    }

    public DataLooper createAudioDataLooper() {
        return new AudioClassificationDataLooper();
    }

    public DataLooper createUDGDataLooper() {
        return new DTWGestureDataLooper();
    }

    public DataLooper createPedometerDataLooper() {
        return new StepCounterDataLooper();
    }

    public DataLooper createGlyphDataLooper() {
        return new GestureHMMDataLooper();
    }

    public DataLooper createEarTouchDataLooper() {
        return new GestureEartouchDataLooper();
    }

    public DataLooper createFlickDataLooper() {
        return new GestureFlickDataLooper();
    }

    public DataLooper createTappingDataLooper() {
        return new TappingDataLooper();
    }
    public DataLooper createShakingDataLooper() {
        return new ShakingDataLooper();
    }
    public DataLooper createLiftDataLooper() {
        return new LiftDataLooper();
    }
    public DataLooper createInstantActivityDataLooper() {
        return new InstantActivityDataLooper();
    }
    public DataLooper createDevicePositionDataLooper() {
        return new DevicePositionDataLooper();
    }
    public DataLooper createPanZoomDataLooper() {
        return new PanZoomDataLooper();
    }


    public DataLooper createTerminalContextDataLooper() {
        return new TerminalDataLooper();
    }
    
    public DataLooper createPanZoomTiltDataLooper() {
        return new PanZoomTiltDataLooper();
    }
    
    public DataLooper createEarTouchAccelDataLooper() {
        return new GestureEartouchAccelDataLooper();
    }

    
    public DataLooper createPDRDataLooper() {
        return new PDRDataLooper();
    }

    public DataLooper createPickUpDataLooper() {
        return new PickUpDataLooper();
    }

    public DataLooper createTiltDataLooper() {
        return new TiltDataLooper();
    }

    public DataLooper createSnapDataLooper() {
        return new SnapDataLooper();
    }

    public DataLooper createDirectionalShakingDataLooper() {
        return new DirectionalShakingDataLooper();
    }

}
