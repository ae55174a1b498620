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
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(data);
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(StandInServer.bytes(html));
            zip.closeEntry();
            zip.close();
            return data.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
