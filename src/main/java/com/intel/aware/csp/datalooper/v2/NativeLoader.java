/*
 * Unpacks and loads the app's native libraries, then initialises the native engine once per
 * process. loadNativeModules drives the whole sequence. First checkAbiDir picks an asset folder
 * for the device ABI, and copyAllLibraryFromAsset copies every .so in it into the app's files
 * directory. Then the patch library is loaded, followed by the main libraries, either from those
 * copies or through the platform path. Finally the GestureModel asset tree is copied and
 * AwareNative2.init is called with a device type. The static sNativeModulesLoaded flag makes later
 * calls return at once after the first success.
 */
package com.intel.aware.csp.datalooper.v2;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.intel.aware.csp.jni.AwareNative2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {
	private static String TAG = NativeLoader.class.getSimpleName();
	/**
	 * Set only after AwareNative2.init returns 0, so a failed attempt leaves it false and the
	 * whole sequence runs again on the next call.
	 */
	private static boolean sNativeModulesLoaded = false;

	/**
	 * Loaded in array order; each name needs the lib prefix and .so suffix because
	 * loadLibraryFromPlatform strips three characters from each end.
	 */
	private static final String [] LOAD_LIB_FILES = {
		"libawarenativehelperjni.so",
		"libdtwgesturejni.so",
		"libawarenative.so",
	};

	/**
	 * Loaded before LOAD_LIB_FILES, preferring a copy already on java.library.path over the one
	 * unpacked from assets.
	 */
	private static final String [] PATCH_LIB_FILES = {
		"libawareserviceclientjni.so"
	};


	/* A screen diagonal of at least 9 inches counts as a tablet */
	private static boolean isTablet(Context ctx) {
		WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);

        // Each side is converted to inches before combining, e.g. 1200x1920 px at 240 dpi
        // gives 5 and 8, and sqrt(89) is about 9.4.
        double width = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
        double height = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;

        return Math.sqrt(width*width + height*height) >= 9.0;
	}

	private static String checkAbiDir (Context ctx) {
		AssetManager assets = ctx.getAssets();
		try {
			// The primary ABI is tried first, then CPU_ABI2; a folder counts only if listing it
			// yields at least one entry, and null is returned when neither does.
			String assetDir = "libs" + File.separator +  android.os.Build.CPU_ABI;
			if (checkAssetDir(assets, assetDir)) {
				return assetDir;
			}

			assetDir = "libs" + File.separator + android.os.Build.CPU_ABI2;
			if (checkAssetDir(assets, assetDir)) {
				return assetDir;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
		return null;
	}

	private static void copyFileFromAssets(AssetManager assets, String assetPath, String fsPath) throws Exception {
	    InputStream in = null;
	    OutputStream out = null;
	    try {
	        in = assets.open(assetPath);
	        out = new FileOutputStream(fsPath);

	        in = new BufferedInputStream(in);
	        out = new BufferedOutputStream(out);

	        // Copies in 1 KB chunks until read returns -1 at end of stream; any failure is
	        // rethrown wrapped in a new Exception.
	        byte[] buffer = new byte[1024];
	        int read;
	        read = in.read(buffer);
	        while(read != -1){
	            out.write(buffer, 0, read);
	            read = in.read(buffer);
	        }
	        in.close();
	        in = null;
	        out.close();
	        out = null;
	    } catch(Exception e) {
	        throw new Exception(e);
	    } finally {
	    	if (in != null) {
	    		try {
	    			in.close();
	    		} catch (Exception expf) {
	    			expf.printStackTrace();
	    		}
	    	}
	    	if (out != null) {
	    		try {
		        	out.close();
	    		} catch (Exception expf) {
	    			expf.printStackTrace();
	    		}
	    	}
	    }
	}

	private static boolean copyAllLibraryFromAsset (Context ctx, String abiDir) {
		AssetManager assets = ctx.getAssets();
		try {
			String [] libs = assets.list(abiDir);
			String fsDir = ctx.getFilesDir().getAbsolutePath();
			// Only entries ending in .so are copied, each replacing any same-named file in the
			// files directory; the first failed copy ends the loop and yields false.
			for (String fn : libs) {
				if (fn.endsWith(".so")) {
					copyFileFromAssets(assets, abiDir + File.separator + fn, fsDir + File.separator + fn);
				}
			}
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return false;
	}

	private static boolean loadLibrary(Context ctx, String abiDir, String [] libs) {
	    try {
	        String fsDir = ctx.getFilesDir().getAbsolutePath();
	        // If one load throws, libraries earlier in the array stay loaded and false is
	        // returned.
	        for (String fn : libs) {
	            Log.i(TAG, "Loading " + fsDir + File.separator + fn);
	            System.load(fsDir + File.separator + fn);
	        }
	        return true;
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return false;
	}

	private static boolean loadPatchLibrary(Context ctx, String abiDir, String [] libs) {
	    try {
	        String fsDir = ctx.getFilesDir().getAbsolutePath();
	        for (String fn : libs) {
	            // A copy found on java.library.path wins; otherwise the copy unpacked by
	            // copyAllLibraryFromAsset is loaded, so that copy must already exist.
	            String sysLibPath = findSystemLibPath(fn);
	            if (sysLibPath == null) {
	                Log.i(TAG, fn + " not exists");
	                Log.i(TAG, "Loading " + fsDir + File.separator + fn);
	                System.load(fsDir + File.separator + fn);
	            } else {
	                Log.i(TAG, fn + " exists as " + sysLibPath);
	                Log.i(TAG, "Loading " + sysLibPath);
	                System.load(sysLibPath);
	            }
	        }
	        return true;
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return false;
	}


	private static boolean loadLibraryFromPlatform(Context ctx, String [] libs) {
	    try {
	        for (String fn : libs) {
	            Log.i(TAG, "Loading " + fn + " from platform");
	            // Strips the prefix and suffix to get the name System.loadLibrary expects, e.g.
	            // libawarenative.so becomes awarenative.
	            System.loadLibrary(fn.substring(3, fn.length() - 3));
	        }
	        return true;
	    } catch (Throwable e) {
	        e.printStackTrace();
	    }
	    return false;
	}

	private static boolean checkAssetDir(AssetManager assets, String assetDir) {
		try {
			String [] lst = assets.list(assetDir);
			return (lst != null && lst.length != 0);
		} catch (IOException exp) {
			exp.printStackTrace();
		}
		return false;
	}

	private static void copyFromAssets(AssetManager assets, String assetPath, String fsPath) throws Exception {
	    try {
	        String [] list = assets.list(assetPath);
	        // A non-empty listing means a folder, which is created with mkdirs and copied entry by
	        // entry through recursion; an empty listing is copied as a single file.
	        if (list.length > 0) {
	            File file = new File(fsPath);
	            file.mkdirs();
	            for (String item : list) {
	                copyFromAssets(assets, assetPath + File.separator + item, fsPath + File.separator + item);
	            }
	        } else {
	            copyFileFromAssets(assets, assetPath, fsPath);
	        }
	    } catch (Exception exp) {
	        throw new Exception(exp);
	    }
	}

	private static String findSystemLibPath(String fn) {
	    // Returns the first directory on java.library.path, in path order, that holds a file named
	    // fn, or null if none does.
	    String paths[] = System.getProperty("java.library.path").split(File.pathSeparator);
	    for (String p: paths) {
	        File f = new File(p, fn);
	        if(f.exists()) {
	            return f.getPath();
	        }
	    }
	    return null;
	}

	// 0: standalone, 1: platform
	public static synchronized boolean loadNativeModules(Context ctx, int loadingMode) {
		// Each step returns false on failure without undoing earlier ones; any Throwable is caught
		// and also yields false, since the flag stays unset.
		if (sNativeModulesLoaded)
			return true;

		AssetManager assets = ctx.getAssets();
		try {
			String abiDir = checkAbiDir(ctx);
			if (abiDir == null) {
				return false;
			}

			if (!copyAllLibraryFromAsset(ctx, abiDir)) {
				return false;
			}

			if (!loadPatchLibrary(ctx, abiDir, PATCH_LIB_FILES)) {
				return false;
			}

			// Mode 0 loads the unpacked copies by absolute path, mode 1 resolves the same names
			// through System.loadLibrary, and any other value fails before GestureModel is copied.
			if (loadingMode == 0) {
				if (!loadLibrary(ctx, abiDir, LOAD_LIB_FILES)) {
					return false;
				}
			} else if (loadingMode == 1) {
				if (!loadLibraryFromPlatform(ctx, LOAD_LIB_FILES)) {
					return false;
				}
			} else {
				return false;
			}

			String fsDir = ctx.getFilesDir().getAbsolutePath();
			String libDir = null;
			// libDir stays null in platform mode, so AwareNative2.init gets the files directory
			// only in standalone mode.
			if (loadingMode == 0){
				libDir = fsDir;
			}
			copyFromAssets(assets, "GestureModel", fsDir + File.separator + "GestureModel");


			// 0 unless isTablet reports a diagonal of at least 9 inches.
			int devType = 0;
			if (isTablet(ctx)) {
				devType = 1;
			}

			if (AwareNative2.init(devType, libDir) != 0) {
				return false;
			}


			sNativeModulesLoaded = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return sNativeModulesLoaded;
	}

}
