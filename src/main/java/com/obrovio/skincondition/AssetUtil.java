/*
 * Copies bundled app assets into the app's private files directory, under a subfolder with the
 * same name as the asset folder, and can empty such a subfolder. Both copy methods create the
 * target directory if needed and delete any existing target file. They then stream the bytes
 * through copyFile. Errors are printed and swallowed, so callers get no failure signal and should
 * check the copied files themselves if that matters.
 */
package com.obrovio.skincondition;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetUtil {

    /**
     * Returns null when listing throws; copyAssetFolderToDevice treats null as nothing to copy.
     */
    private static String[] listAssetFiles(Context ctx, String path) {
        AssetManager assetManager = ctx.getAssets();

        String[] list = null;
        try {
            list = assetManager.list(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static void removeAssetFolderFromDevice(Context ctx, String folder) {
        // Deletes only the entries directly inside the folder; the folder itself is left in place.
        String dir = ctx.getFilesDir().getAbsolutePath() + "/" + folder + "/";
        File f = new File(dir);
        if ( f.isDirectory() ){
            String[] children = f.list();
            for ( int i=0; i<children.length; i++ ){
                new File(dir, children[i]).delete();
            }
        }
    }

    /**
     * Any IOException is printed and swallowed; a file whose copy failed part way is removed.
     */
    public static void copyAssetFileToDevice(Context ctx, String folder, String filename) {
        AssetManager assetManager = ctx.getAssets();

        InputStream in = null;
        OutputStream out = null;

        try {
            in = assetManager.open(folder + "/" + filename);

            // The target mirrors the asset path, so folder "data" and filename "a.bin" are copied
            // to <filesDir>/data/a.bin.
            String dstFolder = ctx.getFilesDir().getAbsolutePath() + "/" + folder + "/";
            File f = new File(dstFolder);
            if ( !f.isDirectory() ){
                f.mkdirs();
            }

            // delete exist file
            File detectFile = new File(dstFolder + filename);
            if ( detectFile.exists() ){
                detectFile.delete();
            }

            // If open or create throws, the catch closes the asset stream opened so far.
            out = new FileOutputStream(dstFolder  + filename);
            // copyFile reports its own read or write errors as false instead of throwing, so the
            // partial file is removed here rather than in the catch.
            boolean copied = copyFile(in, out);
            in.close();
            out.flush();
            out.close();
            if (!copied) detectFile.delete();
        } catch (IOException e) {
            e.printStackTrace();
            try { if (in != null) in.close(); } catch (IOException ignored) { }
        }
    }

    public static void copyAssetFolderToDevice(Context ctx, String folder) {
        AssetManager assetManager = ctx.getAssets();

        String[] list = AssetUtil.listAssetFiles(ctx, folder);
        if (list != null) {
            // The target folder is created once before the loop; each entry then gets its own try
            // block, so a failing entry does not stop the rest from being copied.
            String dstFolder = ctx.getFilesDir().getAbsolutePath() + "/" + folder + "/";
            File f = new File(dstFolder);
            if ( !f.isDirectory() ){
                f.mkdirs();
            }

            for (int i = 0; i < list.length; i++) {

                InputStream in = null;
                OutputStream out = null;

                try {
                    // delete exist file
                    File detectFile = new File(dstFolder + list[i]);
                    if ( detectFile.exists() ){
                        detectFile.delete();
                    }

                    in = assetManager.open(folder + "/" + list[i]);
                    out = new FileOutputStream(dstFolder + list[i]);
                    boolean copied = copyFile(in, out);
                    in.close();
                    out.flush();
                    out.close();
                    if (!copied) detectFile.delete();

                } catch (Exception e) {
                    e.printStackTrace();
                    try { if (in != null) in.close(); } catch (IOException ignored) { }
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until end of stream; false when a read or write error stopped it.
     */
    private static boolean copyFile(InputStream in, OutputStream out) {
        // read returns -1 only at end of stream, and only the bytes actually read are written, so
        // the last chunk is not padded. For example, a 2500-byte asset is written as 1024, 1024
        // and 452 bytes.
        byte[] buffer = new byte[1024];
        int read;
        try {
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

}
