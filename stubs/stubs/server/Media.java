// Stand-in for the app's remote servers (store API and side hosts), serving on this machine.
// This file: the files those hosts hand out (icons, banners, screenshots, wallpapers as PNG,
// ringtones as WAV, APK-like zip packages, a placeholder video), generated in code from the
// requested name so that no binary files are kept in the repository.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class Media {

    private Media() {
    }

    /** A stable colour from a name, so the same icon always looks the same. */
    static int colorOf(String seed) {
        int h = seed.hashCode();
        float hue = ((h >>> 8) % 360) / 360f;
        return hsvToRgb(hue, 0.55f, 0.85f);
    }

    private static int hsvToRgb(float h, float s, float v) {
        int i = (int) (h * 6);
        float f = h * 6 - i;
        float p = v * (1 - s), q = v * (1 - f * s), t = v * (1 - (1 - f) * s);
        float r, g, b;
        switch (i % 6) {
            case 0 -> { r = v; g = t; b = p; }
            case 1 -> { r = q; g = v; b = p; }
            case 2 -> { r = p; g = v; b = t; }
            case 3 -> { r = p; g = q; b = v; }
            case 4 -> { r = t; g = p; b = v; }
            default -> { r = v; g = p; b = q; }
        }
        return ((int) (r * 255) << 16) | ((int) (g * 255) << 8) | (int) (b * 255);
    }

    /**
     * A PNG of the given size: a diagonal two-tone pattern in the seed's colour with a lighter
     * border, enough for an image view to show something that differs per item.
     */
    static byte[] png(String seed, int width, int height) {
        int base = colorOf(seed);
        int light = mix(base, 0xffffff, 0.45f);
        int dark = mix(base, 0x000000, 0.25f);
        int stripe = Math.max(8, Math.min(width, height) / 6);
        int border = Math.max(2, Math.min(width, height) / 24);
        byte[] raw = new byte[height * (1 + width * 3)];
        int k = 0;
        for (int y = 0; y < height; y++) {
            raw[k++] = 0; // filter: none
            for (int x = 0; x < width; x++) {
                int c;
                if (x < border || y < border || x >= width - border || y >= height - border) {
                    c = light;
                } else {
                    c = (((x + y) / stripe) % 2 == 0) ? base : dark;
                }
                raw[k++] = (byte) (c >> 16);
                raw[k++] = (byte) (c >> 8);
                raw[k++] = (byte) c;
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0}); // 8-bit RGB, no interlace
            chunk(out, "IHDR", ihdr.toByteArray());
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream dos = new DeflaterOutputStream(z, new Deflater(9))) {
                dos.write(raw);
            }
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 255) * (1 - t) + ((b >> 16) & 255) * t);
        int g = (int) (((a >> 8) & 255) * (1 - t) + ((b >> 8) & 255) * t);
        int bl = (int) ((a & 255) * (1 - t) + (b & 255) * t);
        return (r << 16) | (g << 8) | bl;
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Two seconds of a soft tone (8 kHz, 8-bit mono PCM WAV), pitch chosen from the seed. */
    static byte[] wav(String seed) {
        int rate = 8000;
        int n = rate * 2;
        double freq = 330 + Math.floorMod(seed.hashCode(), 8) * 55;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeLe(out, 36 + n, 4);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeLe(out, 16, 4);
        writeLe(out, 1, 2);      // PCM
        writeLe(out, 1, 2);      // mono
        writeLe(out, rate, 4);
        writeLe(out, rate, 4);   // byte rate
        writeLe(out, 1, 2);      // block align
        writeLe(out, 8, 2);      // bits per sample
        writeAscii(out, "data");
        writeLe(out, n, 4);
        for (int i = 0; i < n; i++) {
            double fade = Math.min(1.0, Math.min(i, n - i) / 800.0);
            out.write(128 + (int) (60 * fade * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static void writeLe(ByteArrayOutputStream out, int v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            out.write((v >>> (8 * i)) & 255);
        }
    }

    /**
     * An APK-shaped zip (manifest text, a dex header, a jar manifest) naming the package and
     * version it stands for. It is not installable; it lets downloads run to completion.
     */
    static byte[] apk(String packageName, long versionCode, String versionName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                put(zip, "AndroidManifest.xml", ("<!-- stand-in package served by stubs.server -->\n"
                        + "<manifest package=\"" + packageName + "\" versionCode=\"" + versionCode
                        + "\" versionName=\"" + versionName + "\"/>\n").getBytes(StandardCharsets.UTF_8));
                byte[] dex = new byte[112];
                System.arraycopy("dex\n035\0".getBytes(StandardCharsets.US_ASCII), 0, dex, 0, 8);
                put(zip, "classes.dex", dex);
                put(zip, "META-INF/MANIFEST.MF", ("Manifest-Version: 1.0\nCreated-By: stubs.server\n"
                        + "Package: " + packageName + "\n").getBytes(StandardCharsets.UTF_8));
                StringBuilder pad = new StringBuilder();
                for (int i = 0; i < 64; i++) {
                    pad.append(packageName).append(' ').append(versionName).append(" stand-in payload line ").append(i).append('\n');
                }
                put(zip, "assets/payload.txt", pad.toString().getBytes(StandardCharsets.UTF_8));
            }
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry e = new ZipEntry(name);
        e.setTime(0L);
        zip.putNextEntry(e);
        zip.write(data);
        zip.closeEntry();
    }

    /** A minimal ISO-BMFF header ("ftyp" + empty "mdat"): a named placeholder for video links. */
    static byte[] mp4Placeholder() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeInt(out, 24);
        writeAscii(out, "ftypisom");
        writeInt(out, 0x200);
        writeAscii(out, "isomiso2");
        writeInt(out, 8);
        writeAscii(out, "mdat");
        return out.toByteArray();
    }
}
