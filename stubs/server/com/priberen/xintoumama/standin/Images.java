/*
 * Stands in for the app's backend (see BackendServer): the images it hands out as URLs (posters,
 * QR codes of the invite links, the image code, the default avatar and the share logo), plain
 * placeholders made in memory and written as PNG without java.awt. QR codes come from ZXing's core library.
 */
package com.priberen.xintoumama.standin;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Images {

    private Images() {
    }

    /** 5x7 digits, one string of 35 cells per digit. */
    private static final String[] DIGITS = {
            "01110100011001110101110011000101110",
            "00100011000010000100001000010001110",
            "01110100010000100010001000100011111",
            "11110000010000101110000010000111110",
            "00010001100101010010111110001000010",
            "11111100001111000001000011000101110",
            "00110010001000011110100011000101110",
            "11111000010001000100010000100001000",
            "01110100011000101110100011000101110",
            "01110100011000101111000010001001100",
    };

    /** A picture of packed 0xRRGGBB pixels. */
    static final class Canvas {
        final int w, h;
        final int[] px;

        Canvas(int w, int h, int rgb) {
            this.w = w;
            this.h = h;
            px = new int[w * h];
            Arrays.fill(px, rgb);
        }

        void set(int x, int y, int rgb) {
            if (x >= 0 && y >= 0 && x < w && y < h) {
                px[y * w + x] = rgb;
            }
        }

        void rect(int x0, int y0, int rw, int rh, int rgb) {
            for (int y = y0; y < y0 + rh; y++) {
                for (int x = x0; x < x0 + rw; x++) {
                    set(x, y, rgb);
                }
            }
        }

        /** Draws the digits of text (other characters leave a gap) with cells of scale pixels. */
        void digits(String text, int x, int y, int scale, int rgb) {
            for (int i = 0; i < text.length(); i++) {
                char ch = text.charAt(i);
                if (ch >= '0' && ch <= '9') {
                    String cells = DIGITS[ch - '0'];
                    for (int k = 0; k < 35; k++) {
                        if (cells.charAt(k) == '1') {
                            rect(x + (k % 5) * scale, y + (k / 5) * scale, scale, scale, rgb);
                        }
                    }
                }
                x += 6 * scale;
            }
        }

        byte[] png() {
            return Images.png(w, h, px);
        }
    }

    /** A placeholder picture (poster, sticker, pendulum of an activity): one solid colour. */
    static byte[] poster(int rgb, int w, int h) {
        return new Canvas(w, h, rgb).png();
    }

    /** The image code: its digits on a plain ground. */
    static byte[] captcha(String code) {
        Canvas c = new Canvas(160, 60, 0xf4f4f4);
        c.digits(code, 14, 12, 5, 0x1f4e9c);
        return c.png();
    }

    /** The default avatar: a grey square. */
    static byte[] avatar() {
        return new Canvas(120, 120, 0x9aa3ad).png();
    }

    /** The share logo: a red square. */
    static byte[] logo() {
        return new Canvas(120, 120, 0xe8483b).png();
    }

    /** A QR code of the text, size x size pixels. */
    static byte[] qr(String text, int size) {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new IllegalStateException(e);
        }
        Canvas c = new Canvas(m.getWidth(), m.getHeight(), 0xffffff);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                if (m.get(x, y)) {
                    c.px[y * c.w + x] = 0x000000;
                }
            }
        }
        return c.png();
    }

    /** An 8-bit RGB PNG of the pixels. */
    static byte[] png(int w, int h, int[] px) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            DeflaterOutputStream z = new DeflaterOutputStream(raw);
            byte[] line = new byte[1 + w * 3];
            for (int y = 0; y < h; y++) {
                line[0] = 0;
                for (int x = 0; x < w; x++) {
                    int p = px[y * w + x];
                    line[1 + x * 3] = (byte) (p >> 16);
                    line[2 + x * 3] = (byte) (p >> 8);
                    line[3 + x * 3] = (byte) p;
                }
                z.write(line);
            }
            z.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream hd = new DataOutputStream(ihdr);
            hd.writeInt(w);
            hd.writeInt(h);
            hd.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
