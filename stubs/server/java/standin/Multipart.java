/*
 * Part of the stand-in server (stubs/): reads multipart/form-data posts (forum pictures, SNS
 * pictures) into the request's values and files.
 */
package standin;

import java.io.UnsupportedEncodingException;

class Multipart {

    static void parse(byte[] body, String boundary, StandInServer.Request request) throws UnsupportedEncodingException {
        String text = new String(body, "ISO-8859-1");
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            String value = text.substring(headersEnd + 4, next);
            if (filename != null) {
                request.files.put(name, value.getBytes("ISO-8859-1"));
            } else if (name != null) {
                request.params.put(name, new String(value.getBytes("ISO-8859-1"), "UTF-8"));
            }
            at = next + 2;
        }
    }

    private static String attribute(String headers, String key) {
        int i = headers.indexOf(key + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + key.length() + 2;
        return headers.substring(from, headers.indexOf('"', from));
    }
}
