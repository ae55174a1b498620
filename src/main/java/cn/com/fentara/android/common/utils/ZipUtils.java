/*
 * Extracts every entry of a zip archive into a folder, recreating subfolders and refusing any
 * entry whose resolved path would leave that folder; both streams are closed even when an entry
 * fails.
 */
package cn.com.fentara.android.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    /** Unpacks the zip file into the folder, keeping the entries' paths. */
    public static void unZipFolder(String zipFile, String outPath) throws IOException {
        File root = new File(outPath);
        root.mkdirs();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zipFile));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = in.getNextEntry()) != null) {
                File target = new File(root, entry.getName());
                String rootPath = root.getCanonicalPath();
                String targetPath = target.getCanonicalPath();
                // Canonical paths resolve .. so an entry ../x under /data/out becomes /data/x and
                // aborts the unpack, with earlier entries left written; the added separator stops
                // a sibling like /data/outer passing.
                if (!targetPath.equals(rootPath) && !targetPath.startsWith(rootPath + File.separator)) {
                    throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Entries may come without their folder entries, so parents are made first.
                target.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(target);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, not of the archive, so each
                    // loop copies exactly one file.
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }
}
