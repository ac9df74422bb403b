/*
 * Replacement of the app's image server: the multipart upload at <imageUrl>/image/upload (every
 * file part is named "image"), answering {"result":"url,url"}, and the images served back. A seeded
 * image that nobody uploaded is served as a small solid placeholder.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

final class Uploads {

    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private Uploads() {
    }

    /** Stores each file of the multipart body and returns the reply the app parses. */
    static String upload(Backend backend, HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = Backend.readBytes(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return "{\"message\":\"no multipart body: error\"}";
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).trim())
                .getBytes(StandardCharsets.ISO_8859_1);
        List<String> urls = new ArrayList<>();
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int start = at + boundary.length;
            int next = indexOf(body, boundary, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                Matcher name = FILENAME.matcher(headers);
                if (headers.contains("name=\"image\"") && name.find()) {
                    int from = headersEnd + 4;
                    int to = next - 2; // the CRLF before the boundary
                    byte[] file = new byte[Math.max(0, to - from)];
                    System.arraycopy(body, from, file, 0, file.length);
                    urls.add(backend.store(name.group(1), file));
                }
            }
            at = next;
        }
        if (urls.isEmpty()) {
            return "{\"message\":\"no image: error\"}";
        }
        return "{\"result\":\"" + String.join(",", urls) + "\"}";
    }

    /** A 64x64 PNG of one solid colour, picked from the path so that images tell apart. */
    static byte[] placeholder(String path) throws IOException {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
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
