/*
 * Lists storage paths and reports the free space on a path. getAllExternalStorage picks one of
 * three strategies by Android version. On API 19 and above it uses the app's external files
 * directories. On API 15 to 18 it uses the mounted volumes StorageManager reports through
 * reflection. On older versions it uses the block-device mounts in /proc/mounts that also appear
 * as mount points in /system/etc/vold.fstab. Each strategy catches its own lookup failures and
 * returns whatever it has collected, possibly an empty list.
 */
package com.garrora.daily.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Scanner;

public class StorageUtil {

    private static final String VOLUME_MOUNTED_STATE = "mounted";

    public static ArrayList<String> getAllExternalStorage(Context context) {
        ArrayList<String> mSdCardPathlist = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mSdCardPathlist = getExternalPaths(context);
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mSdCardPathlist = getVolumePaths(context);
        } else {
            mSdCardPathlist = filterExternalPaths();
        }
        return mSdCardPathlist;
    }

    /**
     * Both counts are held in long before multiplying, so the product cannot overflow int. For
     * example, 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000 bytes.
     */
    public static long getAvailableSpace(String storagePath) {
        StatFs stat = new StatFs(storagePath);
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return blockSize * availableBlocks;
    }


    @SuppressLint("NewApi")
    private static ArrayList<String> getExternalPaths(Context context) {
        // These are app-specific directories inside each volume, not the volume roots. An entry is
        // null when its volume is unavailable, and only entries that exist as directories are
        // kept.
        File[] files = context.getExternalFilesDirs(null);
        ArrayList<String> pathlist = new ArrayList<String>();

        for (File file : files) {
            if (file == null) {
                continue;
            }else if (file.isDirectory()) {
                pathlist.add(file.getPath());
            }
        }
        return pathlist;
    }

    private static ArrayList<String> getVolumePaths(Context context) {
        StorageManager sm = (StorageManager) context
                .getSystemService(Context.STORAGE_SERVICE);
        Method getVolumePathsMethod;
        ArrayList<String> pathlist = new ArrayList<String>();
        try {
            // getVolumePaths and getVolumeState are looked up reflectively by name. If either one
            // is missing, the NoSuchMethodException is caught and the paths found so far are
            // returned.
            getVolumePathsMethod = StorageManager.class
                    .getMethod("getVolumePaths");
            String[] paths = (String[]) getVolumePathsMethod.invoke(sm);
            if (paths != null) {
                for (int i = 0; i < paths.length; i++) {
                    Method getVolumeStateMethod = StorageManager.class
                            .getMethod("getVolumeState", new Class[] { String.class });
                    String path = paths[i];
                    String state = (String) getVolumeStateMethod.invoke(sm, path);
                    // Only volumes whose state equals "mounted" are kept, and a path the system
                    // lists twice is added once.
                    if (VOLUME_MOUNTED_STATE.equals(state)
                            && !pathlist.contains(path)) {
                        pathlist.add(path);
                    }
                }
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return pathlist;
    }

    /**
     * Keeps the /proc/mounts entries that also occur in vold.fstab, in /proc/mounts order. If
     * vold.fstab cannot be read, the mount-point list is empty and every entry is removed.
     */
    private static ArrayList<String> filterExternalPaths() {
        ArrayList<String> mountProcsList = getMountProcs();
        List<String> mountPointsList = getMountPoints();
        for (Iterator<String> it = mountProcsList.iterator(); it.hasNext();) {
            String mountPoint = it.next();
            if (!mountPointsList.contains(mountPoint)) {
                it.remove();
            }
        }
        return mountProcsList;
    }

    private static ArrayList<String> getMountPoints() {
        ArrayList<String> mountsList = new ArrayList<String>();
        File voldFile = new File("/system/etc/vold.fstab");
        Scanner sc = null;
        try {
            sc = new Scanner(new FileInputStream(voldFile));
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                if (line.startsWith("dev_mount")
                        || line.startsWith("fuse_mount")) {
                    String[] parts = line.split("\\s+");
                    // The mount point is the third whitespace-separated field, so a matching line
                    // is expected to have at least three fields. Any suffix from a colon on is
                    // cut, so "/mnt/sdcard:auto" becomes "/mnt/sdcard".
                    String mountPoint = parts[2];

                    if (mountPoint.contains(":")) {
                        mountPoint = mountPoint.substring(0,
                                mountPoint.indexOf(":"));
                    }
                    mountsList.add(mountPoint);
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        return mountsList;
    }

    private static ArrayList<String> getMountProcs() {
        ArrayList<String> mountsList = new ArrayList<String>();
        File mountFile = new File("/proc/mounts");
        Scanner sc = null;
        try {
            sc = new Scanner(new FileInputStream(mountFile));
            while (sc.hasNextLine()) {
                String line = sc.nextLine();
                // Only block-device mounts are considered, and any line containing "asec" is
                // skipped. The second field is the mount point, which is added once even if it is
                // mounted twice.
                if (line.startsWith("/dev/block") && !line.contains("asec")) {
                    String[] parts = line.split("\\s+");
                    String mountPoint = parts[1];
                    if (!mountsList.contains(mountPoint)) {
                        mountsList.add(mountPoint);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (sc != null) {
                sc.close();
            }
        }

        return mountsList;
    }
}
