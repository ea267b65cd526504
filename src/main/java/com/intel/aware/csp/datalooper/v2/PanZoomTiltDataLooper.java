/*
 * Turns a gyroscope stream into integer X, Y and Z deltas. onStarting starts an inner
 * CommonDataLooper on GYRO and relays its start, stop and error events to this looper's callback
 * under self(). Each data message is rescaled into deltas and forwarded only when at least one
 * delta is non-zero. onStopping stops the inner looper, so it needs onStarting to have set mGYRO.
 */
package com.intel.aware.csp.datalooper.v2;

import com.google.gson.JsonElement;
import com.intel.aware.csp.datalooper.IDataLooper;

public class PanZoomTiltDataLooper extends DataLooper {

	/**
	 * Equals 1 / GYRO_RATE and scales each rate sample into a per-sample delta.
	 */
	private static final double GYRO_DELAY = 0.02;
	private static final int GYRO_RATE = 50;
	private static final double DEFAULT_FAC = 10.0;
	private static final double D_TO_R = (Math.PI / 180);
	private static final double R_TO_D = (180 / Math.PI);
	private static final double ONE_TO_MILLI = 1000.0;

	private CommonDataLooper mGYRO;

	public static class PanZoomTiltData {
		public int deltX;
		public int deltY;
		public int deltZ;

		public PanZoomTiltData(int dX, int dY, int dZ) {
			deltX = dX;
			deltY = dY;
			deltZ = dZ;
		}
	}

	/* Field names match the JSON keys of the gyro data */
	private static class GyroData {
		public Integer x;
		public Integer y;
		public Integer z;
		public String u;
		public Double  f;
	}

	private static class WrapData {
		public JsonElement value;
		public String error;
	}

	@Override
	protected void onStarting(DataPoller poller, String option) throws Exception {

		mGYRO = new CommonDataLooper("GYRO", 1);
		mGYRO.start(context(), new IDataLooper.Callback() {

			@Override
			public void onStarted(IDataLooper dataLooper) throws Exception {
				callback().onStarted(self());
			}

			@Override
			public void onStopped(IDataLooper dataLooper) throws Exception {
				callback().onStopped(self());
			}

			@Override
			public void onData(IDataLooper dataLooper, String data) throws Exception {
				WrapData wrapData = gson().fromJson(data, WrapData.class);
				// The outer message is parsed first so its error field survives; only value is
				// reparsed as gyro data and later replaced with the deltas.
				GyroData gyroData = gson().fromJson(wrapData.value, GyroData.class);
				/*
				 * deltX = rotationX*factor*Ts
				 * deltY = rotationY*factor*Ts
				 * deltZ = rotationZ*factor*Ts
				 */
                double gyroToUnit = (gyroData.f == null) ? DEFAULT_FAC : gyroData.f;
                // change to milli look bigger so convert 1 to milli
                double fac = gyroToUnit * ONE_TO_MILLI;
                // multiply sample time to compensate rate
                fac *= GYRO_DELAY;

				// With f absent, fac is 10.0 * 1000 * 0.02 = 200, so x = 3 gives deltX 600; the
				// int cast truncates toward zero, so any product below 1 in magnitude becomes 0.
				PanZoomTiltData ptzData = new PanZoomTiltData((int) (gyroData.x*fac),
						(int) (gyroData.y*fac), (int) (gyroData.z*fac));

				if (ptzData.deltX != 0 || ptzData.deltY != 0 || ptzData.deltZ != 0) {
					wrapData.value = gson().toJsonTree(ptzData);
				} else {
					/* if nothing change, early exit */
					return;
				}
				callback().onData(self(), gson().toJson(wrapData));
			}

			@Override
			public void onError(IDataLooper dataLooper, String err) throws Exception {
				callback().onError(self(), err);
			}
		}, "{\"shRate\":" + GYRO_RATE + ",\"shCont\":1}");

	}

	@Override
	protected void onStopping(DataPoller poller, String option) throws Exception {

		mGYRO.stop();

	}

}
