// Part of the stand-in for the app's backend ("meet" HTTP API and IM file server) for local runs and tests:
// the form fields of a request, urlencoded or multipart/form-data (file parts kept as bytes).
package stubs.backend;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The fields and file parts of one request body. */
class Form {
    /** An uploaded file part. */
    static class Part {
        String filename;
        byte[] data;
    }

    private final Map<String, String> fields = new HashMap<>();
    private final Map<String, List<Part>> files = new HashMap<>();

    Form(String contentType, String query, InputStream in) throws IOException {
        byte[] body = in.readAllBytes();
        parseUrl(query);
        if (contentType != null && contentType.startsWith("multipart/form-data")) {
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "");
            parseMultipart(body, boundary);
        } else {
            parseUrl(new String(body, StandardCharsets.UTF_8));
        }
    }

    String get(String name) {
        return fields.get(name);
    }

    List<Part> files(String name) {
        List<Part> list = files.get(name);
        // A name with no file parts gives an empty list. Backend's get(0) on that list then throws
        // IndexOutOfBoundsException, which is answered as status 0 on the meet paths and as HTTP
        // 500 on the IM upload path.
        return list == null ? new ArrayList<Part>() : list;
    }

    private void parseUrl(String s) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private void parseMultipart(byte[] body, String boundary) {
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, Arrays.copyOfRange(next, 2, next.length), 0);
        while (pos >= 0) {
            int start = pos + next.length - 2;
            if (start + 1 >= body.length || body[start] == '-') break;
            start += 2;
            int end = indexOf(body, next, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (end < 0 || headEnd < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, end);
            // Only the name and filename attributes are read; other part headers, such as
            // Content-Type, are dropped.
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (filename == null) {
                fields.put(name, new String(data, StandardCharsets.UTF_8));
            } else {
                Part part = new Part();
                part.filename = filename;
                part.data = data;
                if (!files.containsKey(name)) files.put(name, new ArrayList<Part>());
                files.get(name).add(part);
            }
            pos = end + 2;
        }
    }

    private static String attr(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
