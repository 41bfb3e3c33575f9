package com.veltatro.luckycash.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Plain file helpers; text is UTF-8. Failures are logged, never thrown.
 */
public class AppDebugHelper {

    private static final String TAG = "AppDebugHelper";

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    /**
     * Replaces the file's content, creating its folder when needed.
     */
    public static void writeFile(String path, String content) {
        File file = new File(path);
        makeDirs(file.getParent());
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.error(TAG, e);
        }
    }

    /**
     * The file's whole content, or null when it cannot be read.
     */
    public static String readFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return readAll(in);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return null;
        }
    }

    /**
     * The whole content of an asset, or null when there is no such asset.
     */
    public static String readConfigFile(Context context, String assetName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return readAll(in);
        } catch (IOException e) {
            LogUtils.error(TAG, e);
            return null;
        }
    }

    /**
     * True when the folder exists afterwards.
     */
    public static boolean makeDirs(String path) {
        if (path == null) {
            return false;
        }
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
