/*
 * Part of the stand-in server (stubs/): zipped pages it serves (the rich-media ad, offline
 * content).
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Zips {

    /** A zip holding index.html with the page. */
    static byte[] page(String html) {
        return files("index.html", html);
    }

    /** A zip of the files given as name, content, name, content... */
    static byte[] files(String... namesAndContents) {
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(data);
            for (int i = 0; i + 1 < namesAndContents.length; i += 2) {
                zip.putNextEntry(new ZipEntry(namesAndContents[i]));
                zip.write(StandInServer.bytes(namesAndContents[i + 1]));
                zip.closeEntry();
            }
            zip.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
