/*
 * Builds media bytes in memory from a size or length and an integer seed: image() paints banded
 * pictures and encodes them with ImageIO; wav() and avi() lay out RIFF headers and data through
 * the inner little-endian writer, with avi() encoding each frame by calling image() with a stepped
 * seed and then indexing the frame offsets; zip() packs the named entries and fills null ones from
 * a Random seeded with the seed.
 */
package contentserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Stands in for the media files of the content servers (audio previews, images, GIFs, video
 * clips, manga pages, downloads and the app's apk): each is computed from what the catalogue says
 * of its file, so no two files get the same bytes.
 */
final class Media {

    private Media() {
    }

    /**
     * A width x height picture in the seed's colour, crossed by the given number of dark bands.
     */
    static byte[] image(String format, int width, int height, int seed, int bands) throws IOException {
        final BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        final int rgb = 0x404040 | (seed * 0x2f6b1d & 0xbfbfbf);
        final int band = height / (2 * bands + 1);
        for (int y = 0; y < height; y++) {
            final boolean dark = band > 0 && (y / band) % 2 == 1 && y / band < 2 * bands;
            for (int x = 0; x < width; x++) {
                img.setRGB(x, y, dark ? (rgb >> 1) & 0x7f7f7f : rgb);
            }
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    /**
     * A mono 8 kHz 8-bit WAV tone of the given length, its pitch taken from the seed.
     */
    static byte[] wav(int seconds, int seed) {
        final int rate = 8000;
        final int samples = rate * Math.max(1, seconds);
        final double hz = 300 + (seed * 97) % 600;
        final LittleEndianWriter out = new LittleEndianWriter();
        out.text("RIFF").i32(36 + samples).text("WAVE").text("fmt ").i32(16)
                .i16(1).i16(1).i32(rate).i32(rate).i16(1).i16(8).text("data").i32(samples);
        for (int i = 0; i < samples; i++) {
            out.write((int) (128 + 100 * Math.sin(2 * Math.PI * hz * i / rate)));
        }
        return out.toByteArray();
    }

    /**
     * A Motion-JPEG AVI clip at 5 frames a second whose frames change colour.
     */
    static byte[] avi(int seconds, int seed) throws IOException {
        final int w = 64, h = 48, frames = 5 * Math.max(1, seconds);
        final byte[][] jpegs = new byte[frames][];
        int movi = 4;
        for (int i = 0; i < frames; i++) {
            jpegs[i] = image("jpg", w, h, seed + i, i % 3 + 1);
            movi += 8 + (jpegs[i].length + 1 & ~1);
        }
        final LittleEndianWriter out = new LittleEndianWriter();
        out.text("RIFF").i32(4 + 200 + 8 + movi + 8 + 16 * frames).text("AVI ")
                .text("LIST").i32(192).text("hdrl")
                .text("avih").i32(56).i32(200000).i32(0).i32(0).i32(0x10).i32(frames).i32(0).i32(1)
                .i32(0).i32(w).i32(h).i32(0).i32(0).i32(0).i32(0)
                .text("LIST").i32(116).text("strl")
                .text("strh").i32(56).text("vids").text("MJPG").i32(0).i16(0).i16(0).i32(0).i32(1)
                .i32(5).i32(0).i32(frames).i32(0).i32(-1).i32(0).i16(0).i16(0).i16(w).i16(h)
                .text("strf").i32(40).i32(40).i32(w).i32(h).i16(1).i16(24).text("MJPG")
                .i32(w * h * 3).i32(0).i32(0).i32(0).i32(0)
                .text("LIST").i32(movi).text("movi");
        final int[] offsets = new int[frames];
        int offset = 4;
        for (int i = 0; i < frames; i++) {
            offsets[i] = offset;
            out.text("00dc").i32(jpegs[i].length).write(jpegs[i], 0, jpegs[i].length);
            if (jpegs[i].length % 2 == 1) {
                out.write(0);
            }
            offset += 8 + (jpegs[i].length + 1 & ~1);
        }
        out.text("idx1").i32(16 * frames);
        for (int i = 0; i < frames; i++) {
            out.text("00dc").i32(0x10).i32(offsets[i]).i32(jpegs[i].length);
        }
        return out.toByteArray();
    }

    /**
     * A zip of the given entries; a null content is filled with the seed's bytes (as the code of
     * an apk would be).
     */
    static byte[] zip(String[] names, byte[][] contents, int seed) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < names.length; i++) {
            byte[] content = contents[i];
            if (content == null) {
                content = new byte[48 * 1024];
                new Random(seed).nextBytes(content);
            }
            zip.putNextEntry(new ZipEntry(names[i]));
            zip.write(content);
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /**
     * Little-endian writer for the RIFF formats.
     */
    private static final class LittleEndianWriter extends ByteArrayOutputStream {
        LittleEndianWriter text(String s) {
            for (char c : s.toCharArray()) {
                write(c);
            }
            return this;
        }

        LittleEndianWriter i16(int v) {
            write(v);
            write(v >> 8);
            return this;
        }

        LittleEndianWriter i32(int v) {
            return i16(v).i16(v >> 16);
        }
    }
}
