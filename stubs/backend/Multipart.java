/*
 * Replaces the multipart/form-data reading of the app's server (not available here): splits a
 * request body into its named parts, for BackendServer.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The parts of one multipart/form-data body, by part name. */
final class Multipart {

    /** One part: its file name (null for a plain field), content type and bytes. */
    static final class Part {
        final String fileName;
        final String contentType;
        final byte[] bytes;

        Part(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    final Map<String, Part> parts = new LinkedHashMap<>();
    /** Every part in body order, repeated names included (as "checklists[]" parts come). */
    final java.util.List<Map.Entry<String, Part>> all = new java.util.ArrayList<>();

    /** The texts of every plain part named name, in body order. */
    java.util.List<String> texts(String name) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        for (Map.Entry<String, Part> part : all) {
            if (part.getKey().equals(name) && part.getValue().fileName == null) {
                texts.add(part.getValue().text());
            }
        }
        return texts;
    }

    /** The text of the field name, or null when the body has no such part. */
    String text(String name) {
        Part part = parts.get(name);
        return part == null ? null : part.text();
    }

    /** Reads body by the boundary of contentType; a body of another type gives no parts. */
    static Multipart parse(String contentType, byte[] body) {
        Multipart result = new Multipart();
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/")) {
            return result;
        }
        String boundary = null;
        for (String param : contentType.split(";")) {
            String p = param.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                boundary = p.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return result;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            data.write(body, dataStart, Math.max(0, dataEnd - dataStart));
            String name = null;
            String fileName = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = param(line, "name");
                    fileName = param(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring("content-type:".length()).trim();
                }
            }
            if (name != null) {
                result.parts.put(name, new Part(fileName, type, data.toByteArray()));
                result.all.add(new java.util.AbstractMap.SimpleEntry<>(name, result.parts.get(name)));
            }
            pos = next;
        }
        return result;
    }

    private static String param(String header, String key) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(key + "=")) {
                return p.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
