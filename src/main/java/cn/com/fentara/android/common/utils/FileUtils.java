/*
 * Small blocking file helpers: whole streams are read into memory, byte arrays are written to
 * files whose parent folders are created first, and folder trees are deleted by recursion, delete
 * and deleteDirectory calling each other down each level. Each reader closes its stream when done,
 * also on failure.
 */
package cn.com.fentara.android.common.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The file's text as UTF-8, or null for a null file. */
    public static String readTextFile(File file) throws IOException {
        if (file == null) {
            return null;
        }
        return readTextInputStream(new FileInputStream(file));
    }

    /** The stream's text as UTF-8; the stream is closed. */
    public static String readTextInputStream(InputStream in) throws IOException {
        return new String(readBytes(in), "UTF-8");
    }

    /**
     * Reads until end of stream in reads of up to 8192 bytes, so a 20000-byte stream can arrive as
     * 8192, 8192 and 3616; an empty stream gives an empty array.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    public static void writeFile(File file, byte[] data) throws IOException {
        // A bare file name has no parent, so nothing is created; an existing file is overwritten,
        // not appended to.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    public static void copyFile(File from, File to) throws IOException {
        // The whole source is held in memory before the target is opened, so copying needs heap as
        // large as the file.
        writeFile(to, readBytes(new FileInputStream(from)));
    }

    /** Deletes a file, or a folder with all it holds. */
    public static void delete(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file, true);
        } else {
            file.delete();
        }
    }

    /** Deletes what the folder holds, and the folder itself when deleteSelf is set. */
    public static void deleteDirectory(File dir, boolean deleteSelf) {
        // listFiles gives null for a path that is not a folder or cannot be listed, and then
        // nothing inside is touched.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                delete(f);
            }
        }
        if (deleteSelf) {
            // The result of delete is not checked here or in delete, so anything that cannot be
            // removed stays, and then the folder itself stays too.
            dir.delete();
        }
    }

    public static InputStream byteToInputSteram(byte[] data) {
        return new ByteArrayInputStream(data);
    }
}
