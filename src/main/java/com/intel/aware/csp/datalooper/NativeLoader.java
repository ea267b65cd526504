/*
 * Loads the app's native libraries by copying .so files from the APK assets into the app's files
 * directory and calling System.load on them. Assets are looked up under libs/<CPU_ABI>, falling
 * back to libs/<CPU_ABI2>. loadNativeModules loads the patch list first and the main list second,
 * and stops at the first failure. For the patch list, a copy found on java.library.path is
 * preferred over the bundled one. A static flag, guarded by the synchronized entry point, makes
 * later calls return at once after one full success.
 */
package com.intel.aware.csp.datalooper;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NativeLoader {
    private static String TAG = "NativeLoader";
    /**
     * Set only after both lists load, so a failed attempt is retried on the next call.
     */
    private static boolean sNativeModulesLoaded = false;
    private static final String[] LIB_FILES = {
        "libawarenativehelperjni.so",
        "libdtwgesturejni.so"
    };

    private static final String[] PATCH_LIB_FILES = {
        "libawareserviceclientjni.so"
    };

    /**
     * Treats the screen as 9 inches or larger on the diagonal. For example, 1600x2560 px at 320
     * dpi is 5 by 8 inches, and sqrt(25+64) is about 9.43, so the result is true.
     */
    private static boolean isTablet(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        Display disp = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        disp.getMetrics(displayMetrics);
        double width = (double) displayMetrics.widthPixels / displayMetrics.densityDpi;
        double height = (double) displayMetrics.heightPixels / displayMetrics.densityDpi;
        double screenDiagonal = Math.sqrt(width * width + height * height);
        return screenDiagonal >= 9.0;
    }

    /**
     * Returns true only when every library is copied and loaded. A failure midway leaves earlier
     * libraries loaded and returns false, with Throwable caught so load errors such as
     * UnsatisfiedLinkError are included.
     */
    private static boolean copyLibraryFromAsset(Context ctx, String[] libs) {
        boolean result = false;
        AssetManager am = ctx.getAssets();
        try {
            String assetDir = "libs" + File.separator + Build.CPU_ABI;
            // If neither ABI folder lists any files, the method returns false without loading
            // anything.
            if (!checkAssetDir(am, assetDir)) {
                assetDir = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(am, assetDir)) {
                    return result;
                }
            }

            String fsDir = ctx.getFilesDir().getAbsolutePath();
            for (String fn : libs) {
                copyFileFromAssets(am, assetDir + File.separator + fn,
                        fsDir + File.separator + fn);
                // Each library is loaded right after its copy, so list order is load order.
                System.load(fsDir + File.separator + fn);
            }

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns the first java.library.path directory entry that contains fn, or null if none does.
     */
    private static String findSystemLibPath(String fn) {
        String[] paths = System.getProperty("java.library.path").split(File.pathSeparator);
        for (String p : paths) {
            File f = new File(p, fn);
            if (f.exists()) {
                return f.getPath();
            }
        }
        return null;
    }

    /**
     * The asset folder check runs before the system path lookup. So false is returned when no
     * matching asset folder exists, even if every library is on the system path.
     */
    private static boolean copyPatchLibraryFromAsset(Context ctx, String[] libs) {
        boolean result = false;
        AssetManager am = ctx.getAssets();
        try {
            String assetDir = "libs" + File.separator + Build.CPU_ABI;
            if (!checkAssetDir(am, assetDir)) {
                assetDir = "libs" + File.separator + Build.CPU_ABI2;
                if (!checkAssetDir(am, assetDir)) {
                    return result;
                }
            }

            String fsDir = ctx.getFilesDir().getAbsolutePath();
            for (String fn : libs) {
                String sysPath = findSystemLibPath(fn);
                if (sysPath != null) {
                    System.load(sysPath);
                } else {
                    copyFileFromAssets(am, assetDir + File.separator + fn,
                            fsDir + File.separator + fn);
                    System.load(fsDir + File.separator + fn);
                }
            }

            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Synchronized so concurrent callers cannot load twice. It returns true at once once the flag
     * is set.
     */
    public synchronized static boolean loadNativeModules(Context ctx) {
        boolean result = true;
        if (sNativeModulesLoaded) {
            return result;
	}

        AssetManager am = ctx.getAssets();
        try {
            // The patch library loads before the main libraries; if it fails, the main list is
            // never attempted.
            if (!copyPatchLibraryFromAsset(ctx, PATCH_LIB_FILES)) {
                result = false;
            } else if (!copyLibraryFromAsset(ctx, LIB_FILES)) {
                result = false;
            } else {
                String model_path = ctx.getFilesDir().getAbsolutePath();

                sNativeModulesLoaded = true;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * An empty listing or an IOException both count as the folder being absent.
     */
    private static boolean checkAssetDir(AssetManager am, String assetDir) {
        boolean result = false;
        try {
            String[] ls = am.list(assetDir);
            if (ls != null && ls.length != 0) {
                result = true;
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }

        return result;
    }

    /**
     * Copies in 1 KiB chunks, overwriting any existing file at fsPath. Streams closed on the
     * normal path are nulled so that finally does not close them again.
     */
    private static void copyFileFromAssets(AssetManager am, String assetPath, String fsPath) throws Exception {
        InputStream istream = null;
        OutputStream ostream = null;
        try {
            istream = am.open(assetPath);
            ostream = new FileOutputStream(fsPath);

            // The buffered wrappers replace the raw stream references, so closing them closes the
            // underlying streams too.
            istream = new BufferedInputStream(istream);
            ostream = new BufferedOutputStream(ostream);

            byte[] buf = new byte[1024];  // 1K buffer

            int count = istream.read(buf);
            while (count != -1) {
                ostream.write(buf, 0, count);
                count = istream.read(buf);
            }

            istream.close();
            istream = null;

            ostream.close();
            ostream = null;
        } catch (Exception exp) {
            throw new Exception(exp);
        } finally {
            if (istream != null) {
                // swallow this exception since we already handle the first one
                try {
                    istream.close();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }

            if (ostream != null) {
                // swallow this exception since we already handle the first one
                try {
                    ostream.close();
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        }
    }

    /**
     * Recursively mirrors an asset tree. A path with a non-empty listing is treated as a folder:
     * it is created and each child is copied. Anything else, including an empty folder, is opened
     * as a single file.
     */
    private static void copyFromAssets(AssetManager am, String assetPath, String fsPath) throws Exception {
        try {
            String files[] = am.list(assetPath);
            if (files.length > 0) {
                File fp = new File(fsPath);
                fp.mkdirs();
                for (String fn : files) {
                    copyFromAssets(am, assetPath + File.separator + fn,
                            fsPath + File.separator + fn);
                }
            } else {
                copyFileFromAssets(am, assetPath, fsPath);
            }
        } catch (Exception exp) {
            throw new Exception(exp);
        }
    }
}
