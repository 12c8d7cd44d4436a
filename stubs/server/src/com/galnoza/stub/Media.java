// Stands in for the app's backend and storage service: QR code and icon PNGs, multipart parsing, file hashes.
package com.galnoza.stub;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Media {
    record Part(String type, byte[] data) {}

    private Media() {}

    static String qrBase64(String text, int width, int height) {
        if (text == null || text.isEmpty()) throw new Store.Fail("二维码内容不能为空");
        BitMatrix m;
        try {
            m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
        } catch (WriterException | IllegalArgumentException e) {
            throw new Store.Fail("二维码生成失败: " + e.getMessage());
        }
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++)
            for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
        return Base64.getEncoder().encodeToString(png(img));
    }

    /** A 96x96 square whose colour follows the name, so each menu icon differs. */
    static byte[] icon(String name) {
        int color = 0x404040 + (name.hashCode() & 0x7F7F7F);
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++)
            for (int x = 0; x < 96; x++) img.setRGB(x, y, x > 24 && x < 72 && y > 24 && y < 72 ? 0xFFFFFF : color);
        return png(img);
    }

    private static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The named part of a multipart/form-data body, or null. */
    static Part part(byte[] body, String contentType, String field) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return null;
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[;\\s]name=\"" + Pattern.quote(field) + "\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int hs = pos + delim.length + 2;
            int he = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), hs);
            if (he < 0) return null;
            int end = indexOf(body, next, he + 4);
            if (end < 0) return null;
            String headers = new String(body, hs, he - hs, StandardCharsets.UTF_8);
            if (name.matcher(headers).find()) {
                Matcher t = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                return new Part(t.find() ? t.group(1) : "application/octet-stream", Arrays.copyOfRange(body, he + 4, end));
            }
            pos = end + 2;
        }
        return null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
