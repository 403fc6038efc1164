// Stand-in for the game's CDN and its update offers (see GameServer). It serves the files of one
// folder, the system property standin.files (the build points it at target/standin/files; tests fill
// it), with their real size and byte ranges, at the pace of a phone's network (2 MB/s), so that a
// download takes long enough to report progress and to be cut off. The update check offers what the
// folder holds: update/apk/<version code>.apk newer than the app, else update/patch/<patch
// version>.jar newer than its patch for the same main version; the checksum is the file's MD5, or
// the text of a <file>.md5 beside it (what the publisher gave). Avatars and posters it has no file
// for are plain pictures it makes, one solid colour each.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONException;
import org.json.JSONObject;

public class Cdn {
    public static final File DIR = new File(System.getProperty("standin.files", "target/standin/files"));
    static final int BYTES_PER_SECOND = 2 << 20;
    static final Pattern PICTURE = Pattern.compile("/(avatar|poster)/([\\w-]+)\\.png");

    /** Sends the folder's file at the path, or the range asked for; false when it holds none. */
    static boolean serve(HttpExchange exchange, String path) throws IOException {
        File file = new File(DIR, path);
        if (path.contains("..") || !file.isFile()) {
            byte[] picture = picture(path);
            if (picture == null) {
                return false;
            }
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, picture.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(picture);
            }
            return true;
        }
        long size = file.length();
        long from = 0;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-\\d*")) {
            // Only the start of the range is read, so the answer always runs to the end of the
            // file, while an HTTP range request returns just the bytes asked for.
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
            if (from >= size) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                exchange.sendResponseHeaders(416, -1);
                return true;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(from > 0 ? 206 : 200, size - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
            in.seek(from);
            byte[] chunk = new byte[BYTES_PER_SECOND / 20];
            int n;
            while ((n = in.read(chunk)) > 0) {
                out.write(chunk, 0, n);
                out.flush();
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (IOException e) {
            // the app hung up
        }
        return true;
    }

    /**
     * The pictures the CDN makes itself for a path it holds no file for: /avatar/<name>.png (132 px
     * square) and /poster/<name>.png (750 x 1334), each one solid colour picked by the name; else null.
     */
    static byte[] picture(String path) {
        Matcher matcher = PICTURE.matcher(path);
        if (!matcher.matches()) {
            return null;
        }
        boolean avatar = matcher.group(1).equals("avatar");
        BufferedImage image = new BufferedImage(avatar ? 132 : 750, avatar ? 132 : 1334, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((matcher.group(2).hashCode() & 0xff) / 255f, 0.6f, 0.8f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        return png(image);
    }

    static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The MD5 the update check gives for a file: the publisher's, or the file's own. */
    static String checksum(File file) throws IOException {
        File given = new File(file.getPath() + ".md5");
        if (given.isFile()) {
            return new String(Files.readAllBytes(given.toPath()), StandardCharsets.UTF_8).trim();
        }
        try (InputStream in = Files.newInputStream(file.toPath())) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                digest.update(buffer, 0, n);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest file of update/<kind> with the suffix whose version (its name) is offered, or null. */
    static File newest(String kind, String suffix, Predicate<String> offered) {
        File[] files = new File(DIR, "update/" + kind).listFiles((dir, name) -> name.matches("\\d+" + Pattern.quote(suffix)));
        File best = null;
        for (File file : files == null ? new File[0] : files) {
            if (offered.test(version(file)) && (best == null || Long.parseLong(version(file)) > Long.parseLong(version(best)))) {
                best = file;
            }
        }
        return best;
    }

    static String version(File file) {
        return file.getName().substring(0, file.getName().indexOf('.'));
    }

    /**
     * cashSdk/shellUpdateCheck: a newer APK, else a newer patch of this main version (a patch version
     * is the main version and three digits: 0001 is the first patch of 0), else none.
     */
    static String updateOffer(Map<String, String> values) throws IOException, JSONException {
        String main = values.getOrDefault("ver_main", "0");
        String sub = values.getOrDefault("ver_sub", main + "000");
        File apk = newest("apk", ".apk", version -> Long.parseLong(version) > Long.parseLong(main));
        File patch = newest("patch", ".jar", version -> version.length() == main.length() + 3 && version.startsWith(main)
                && Long.parseLong(version) > Long.parseLong(sub));
        JSONObject offer = new JSONObject().put("update_flag", apk != null || patch != null ? 1 : 0);
        if (apk != null) {
            offer.put("is_force", 0).put("ver_type", 1).put("ver_main_to", version(apk))
                    .put("ver_url", "https://cdn.game.example/update/apk/" + apk.getName()).put("ver_checksum", checksum(apk));
        } else if (patch != null) {
            offer.put("is_force", 0).put("ver_type", 2).put("ver_sub_to", version(patch))
                    .put("ver_url", "https://cdn.game.example/update/patch/" + patch.getName()).put("ver_checksum", checksum(patch));
        }
        return GameServer.ok(offer.toString());
    }
}
