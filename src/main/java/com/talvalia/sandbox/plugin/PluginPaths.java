/*
 * Builds filesystem paths for plugin packages hosted inside this app. These cover a private tree
 * under the app's data directory (Plugin/0 per plugin, Plugin/app and Plugin/cache per package),
 * storage-side folders, and the APK, optimized dex and native library locations of installed apps.
 * Getters that go through ensureDirectory create missing folders and always return a path, while
 * those that go through existingPath return null when the target is absent. Packages AccountUtils
 * marks as internal are resolved inside the host's Plugin/app tree; others are resolved through
 * the PackageManager.
 */
package com.talvalia.sandbox.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.talvalia.helper.AccountUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PluginPaths {
    /**
     * Lazily set Plugin/0 directory under the app's data directory, shared by every per-plugin
     * path.
     */
    private static File baseDir = null;
    
    private static void ensureBaseDir(Context context) {
        if (baseDir == null) {
            // The parent of the cache dir is the app's data directory, giving for example
            // /data/data/<host>/Plugin/0.
            baseDir = new File(context.getCacheDir().getParentFile(), "Plugin/0/");
            ensureDirectory(baseDir);
        }
    }
    
    private static String ensureDirectory(File directory) {
        if (!directory.exists()) {
            // The mkdirs result is ignored; callers get the path even when creation fails.
            directory.mkdirs();
        }
        return directory.getPath();
    }
    
    private static String existingPath(File file) {
    	// Null signals absence; callers such as hasOptimizedDex and hasNativeLibs test for it.
    	return file.exists() ? file.getPath() : null;
    }
    
    /**
     * 获取插件的根路径
     */
    public static String getPluginPath(Context context, String packageName) {
        ensureBaseDir(context);
        File pluginDir = new File(baseDir, packageName);
        // Creates Plugin/0/<packageName> on first use; baseDir must be set first, which
        // ensureBaseDir does.
        return ensureDirectory(pluginDir);
    }
    
    /**
     * 获取APP的根路径
     */
    public static String getAppPath(Context context, String packageName) {
    	// Unlike getAppDir, nothing is created; the result is null until the package folder
    	// exists.
    	File appPath = new File(context.getCacheDir().getParentFile(), "Plugin/app/" + packageName);
    	return existingPath(appPath);
    }
    
    /**
     * 获取虚拟系统目录。
     */
    public static String getBaseDir(Context context) {
        ensureBaseDir(context);
        // ensureDirectory repeats the creation in case the directory was removed after baseDir was
        // cached.
        return ensureDirectory(baseDir);
    }
    
    /**
     * 获取APP的根路径 /data/data/<pkg>/Plugin/app
     */
    public static String getAppDir(Context context) {
    	File appDir = new File(context.getCacheDir().getParentFile(), "Plugin/app/");
        return ensureDirectory(appDir);
    }
    
    /**
     * 获取虚拟系统缓存目录
     */
    public static String getCacheDir(Context context) {
    	File cacheDir = new File(context.getCacheDir().getParentFile(), "Plugin/cache/");
    	// Returns null when Plugin/cache has not been created yet.
    	return existingPath(cacheDir);
    }
    
    /**
     * 获取插件的SD卡根路径
     */
    public static String getSdcardPath(Context context, String sdcard) {
        // The sdcard argument is the storage root; with root /sdcard and host com.example.host
        // this gives /sdcard/com.example.host/Plugin/0/sdcard.
        File sdcardPath = new File(sdcard, context.getPackageName() + "/Plugin/0/sdcard");
        return ensureDirectory(sdcardPath);
    }

	public static File getSdcardRoot() {
    	File sdcardRoot = new File("/sdcard");
    	// Each candidate must exist and be writable; the final fallback is returned without that
    	// check.
    	if (!sdcardRoot.exists() || !sdcardRoot.canWrite()) {
    		sdcardRoot = new File("/storage/sdcard0");
    		if (!sdcardRoot.exists() || !sdcardRoot.canWrite()) {
    			sdcardRoot = Environment.getExternalStorageDirectory();
    		}
    	}
    	return sdcardRoot;
    }
    
    /**
     * 获取插件的SD卡扩展数据根路径
     */
    public static String getExternalDataDir(Context context, String sdcard) {
        File path = new File(sdcard, "Android/data/" + context.getPackageName() + "/Plugin/0/");
        return ensureDirectory(path);
    }
    
    /**
     * 获取插件的数据路径
     */
    public static String getPluginDataDir(Context context, String pluginId) {
        // Nests under the plugin root: Plugin/0/<pluginId>/data/<pluginId>.
        File dataDir = new File(getPluginPath(context, pluginId), "data/" + pluginId);
         return ensureDirectory(dataDir);
    }
    
    public static String getSignatureDir(Context context, String pluginId) {
        File dir = new File(getPluginPath(context, pluginId), "Signature/");
         return ensureDirectory(dir);
    }
    
    public static String getSignatureKeyPath(Context context, String pluginId, int num) {
    	File keyFile = new File(getSignatureDir(context, pluginId),
                String.format("Signature_%s.key", num));
        return keyFile.getPath();
    }
    
    public static List<String> listSignatureFiles(Context context, String pluginId) {
    	List<String> files = new ArrayList<String>();
    	String signatureDir = getSignatureDir(context, pluginId);
    	File dir = new File(signatureDir);
    	File[] fileArray = dir.listFiles();
    	// listFiles returns null when the directory cannot be read, which yields an empty list
    	// here.
    	if (fileArray != null && fileArray.length > 0) {
    		for (File file : fileArray) {
    			files.add(file.getPath());
    		}
    	}
    	return files;
    }
    
    public static ApplicationInfo getInstalledAppInfo(Context hostContext, String packageName) {
    	ApplicationInfo appInfo = null;
    	try {
    		// Any lookup failure, such as a package that is not installed, is printed and turns
    		// into null.
    		appInfo = hostContext.getPackageManager().getApplicationInfo(packageName, 0);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	return appInfo;
    }
    
    /**
     * 从内部读取基准程序的apk文件路径 /data/data/<host>/Plugin/app/<pkg>/base-1.apk
     */
    public static String getInternalBaseApkPath(Context hostContext, String packageName) {
    	// Built from a fixed /data/data/<host> prefix instead of the context's cache directory.
    	File file = new File("/data/data/" + hostContext.getPackageName() + 
    			"/Plugin/app/" + packageName + "/base-1.apk");
    	return existingPath(file);
    }
    
    /**
     * 获取目标应用的APK文件路径，可以是基准程序，也可以是正常安装的程序。
     */
    public static String getSourceApkPath(Context hostContext, String packageName) {
    	String path;
    	// Internal packages resolve to base-1.apk in the host's tree and others to the installed
    	// APK; either way null means no APK was found.
    	if (AccountUtils.isInternalApp(packageName)) {
    		path = getInternalBaseApkPath(hostContext, packageName);
    	} else {
    		ApplicationInfo appInfo = getInstalledAppInfo(hostContext, packageName);
    		path = appInfo != null ? appInfo.sourceDir : null;
    	}
    	return path;
    }
    
    /**
     * 获取目标应用的内部缓存目录。
     */
    public static String getInternalCacheDir(Context hostContext, String packageName) {
    	// Creates Plugin/cache/<package> if missing; getExistingCacheDir builds the same path
    	// without creating it.
    	File dir = new File("/data/data/" + hostContext.getPackageName() +
    			"/Plugin/cache/" + packageName);
    	return ensureDirectory(dir);
    }
    
    public static String getExistingCacheDir(Context hostContext, String packageName) {
    	File dir = new File("/data/data/" + hostContext.getPackageName() +
    			"/Plugin/cache/" + packageName);
    	return existingPath(dir);
    }
    
    /**
     * 获取目标应用的App目录。
     */
    public static String getInternalAppDir(Context hostContext, String packageName) {
    	File dir = new File("/data/data/" + hostContext.getPackageName() + 
    			"/Plugin/app/" + packageName);
    	return ensureDirectory(dir);
    }
    
    /**
     * 获取目标应用的dex文件路径。
     */
    public static String getInternalDexPath(Context hostContext, String packageName) {
    	File file = new File("/data/data/" + hostContext.getPackageName() + 
    			"/Plugin/app/" + packageName + "/base-1.dex");
    	return existingPath(file);
    }
    
    /**
     * 获取目标应用缓存目录下的lib目录。
     */
    public static String getInternalCacheLibDir(Context hostContext, String packageName) {
    	File dir = new File("/data/data/" + hostContext.getPackageName() +
    			"/Plugin/cache/" + packageName + "/lib");
    	return ensureDirectory(dir);
    }
    
    /**
     * 获取目标应用App目录下的lib目录。
     */
    public static String getInternalLibDir(Context hostContext, String packageName) {
    	File dir = new File("/data/data/" + hostContext.getPackageName() +
    			 "/Plugin/app/" + packageName + "/lib");
    	return ensureDirectory(dir);
    }
    
    /**
     * 获取Dex的优化文件的缓存目录。
     */
    public static String getOptimizedDexDir(Context hostContext, String packageName) {
    	String path;
    	if (AccountUtils.isInternalApp(packageName)) {
    		// For internal packages this is the base-1.dex file path from getInternalDexPath, null
    		// when absent; otherwise it is the system dalvik-cache directory.
    		path = getInternalDexPath(hostContext, packageName);
    	} else {
			path = ensureDirectory(new File(Environment.getDataDirectory(), "dalvik-cache"));
    	}
    	return path;
    }
    
    public static boolean hasOptimizedDex(Context hostContext, String packageName) {
    	// True only when getOptimizedDexPath finds an existing file.
    	return getOptimizedDexPath(hostContext, packageName) != null;
    }
    
    public static String getOptimizedDexPath(Context hostContext, String packageName) {
    	String path = null;
    	if (AccountUtils.isInternalApp(packageName)) {
    		path = getInternalDexPath(hostContext, packageName);
    	} else {
    		ApplicationInfo appInfo = getInstalledAppInfo(hostContext, packageName);
    		if (appInfo == null) {
    			return null;
    		}
    		String key = appInfo.sourceDir.substring(1, appInfo.sourceDir.length()).replace('/', '@');
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
    			// From Lollipop on, the file looked up is
    			// <data>/dalvik-cache/arm/<key>@classes.dex; only the arm folder is searched.
    			path = existingPath(new File(Environment.getDataDirectory() +
    					"/dalvik-cache/arm", key + "@classes.dex"));
    			if (path == null) {
    				// 预先优化过的文件在 /data/app/<dir>/oat/arm 下面。
    				String parentPath = appInfo.sourceDir.substring(0, appInfo.sourceDir.lastIndexOf('/'));
    				// For /data/app/com.example-1/base.apk, parentName is com.example-1, so the
    				// fallback is <data>/app/com.example-1/oat/arm/base.odex.
    				String parentName = parentPath.substring(parentPath.lastIndexOf('/') + 1, parentPath.length());
    				path = existingPath(new File(Environment.getDataDirectory() +
    						"/app/", parentName + "/oat/arm/base.odex"));
    			}
    		} else {
    			path = existingPath(new File(Environment.getDataDirectory() +
    					"/dalvik-cache", key + "@classes.dex"));
    			if (path == null) {
    				String fileName = appInfo.sourceDir.substring(
    						appInfo.sourceDir.lastIndexOf('/') + 1, appInfo.sourceDir.length());
    				// A pre-Lollipop /data/app/com.example-1.apk maps to
    				// <data>/app/com.example-1.odex; replace rewrites every .apk occurrence in the
    				// name.
    				fileName = fileName.replace(".apk", ".odex");
    				path = existingPath(new File(Environment.getDataDirectory() + "/app/", fileName));
    			}
    		}
    	}
    	return path;
    }
    
    public static boolean hasNativeLibs(Context hostContext, String packageName) {
    	return getNativeLibDir(hostContext, packageName) != null;
    }
    
    public static String getNativeLibDir(Context hostContext, String packageName) {
    	ApplicationInfo appInfo = getInstalledAppInfo(hostContext, packageName);
    	String nativePath = null;
    	if (appInfo != null) {
    		// Installed apps use the system-reported native library folder, if it exists.
    		nativePath = existingPath(new File(appInfo.nativeLibraryDir));
    	} else {
    		// Without an installed app the fallback is <data>/data/<package>/lib.
    		nativePath = existingPath(new File(Environment.getDataDirectory() +
                    "/data/" + packageName + "/lib"));
    	}
    	return nativePath;
    }
    
    /**
     * 	获取native动态库的路径。
     */
    public static String getLibDir(Context hostContext, String packageName) {
    	String nativePath = null;
    	if (AccountUtils.isInternalApp(packageName)) {
    		nativePath = getInternalLibDir(hostContext, packageName);
    	} else {
    		nativePath = getNativeLibDir(hostContext, packageName);
            // Non-internal packages with no native folder get a created <plugin root>/lib, so this
            // method always returns a path.
            if (nativePath == null) {
                nativePath = ensureDirectory(
                		new File(getPluginPath(hostContext, packageName), "lib"));
            }
    	}
    	return nativePath;
    }

	public static boolean isFileAvailable(File file) {
		// Below Marshmallow this reports false even for an existing file.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return file.exists();
		}
		return false;
	}

	public static String[] getSharedLibraryFiles(Context context, String packageName) {
		String[] sharedLibs = null;
		try {
			// GET_SHARED_LIBRARY_FILES asks PackageManager to fill sharedLibraryFiles; lookup
			// failures are swallowed and give null.
			sharedLibs = context.getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_SHARED_LIBRARY_FILES).sharedLibraryFiles;
		} catch (Exception e) {
		}
		return sharedLibs;
	}
}
