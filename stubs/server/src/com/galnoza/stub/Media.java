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

/**
 * Builds PNG images and reads uploads for the server code. A QR code is encoded with ZXing (UTF-8,
 * margin 1), drawn black on white and returned as Base64; bad input fails with Store.Fail. Icons
 * are 96x96 squares with a white centre and a border colour taken from the name's hash. The part
 * method scans the raw body bytes for the multipart boundary and returns the named field's bytes
 * and content type, or null when the boundary, field or part end is missing. A SHA-1 helper gives
 * a lowercase hex hash.
 */
final class Media {
    record Part(String type, byte[] data) {}

    private Media() {
    }

    static String qrBase64(String text, int width, int height) {
        if (text == null || text.isEmpty()) {
            throw new Store.Fail("二维码内容不能为空");
        }
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height,
                    Map.of(EncodeHintType.CHARACTER_SET, "UTF-8", EncodeHintType.MARGIN, 1));
        } catch (WriterException | IllegalArgumentException e) {
            throw new Store.Fail("二维码生成失败: " + e.getMessage());
        }
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return Base64.getEncoder().encodeToString(png(image));
    }

    /** A 96x96 square whose colour follows the name, so each menu icon differs. */
    static byte[] icon(String name) {
        int color = 0x404040 + (name.hashCode() & 0x7F7F7F);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                boolean inner = x > 24 && x < 72 && y > 24 && y < 72;
                image.setRGB(x, y, inner ? 0xFFFFFF : color);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The named part of a multipart/form-data body, or null. */
    static Part part(byte[] body, String contentType, String field) {
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
        if (!boundary.find()) {
            return null;
        }
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] nextDelimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headersEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("[;\\s]name=\"" + Pattern.quote(field) + "\"");
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int headerStart = position + delimiter.length + 2;
            int headerEnd = indexOf(body, headersEnd, headerStart);
            if (headerEnd < 0) {
                return null;
            }
            int end = indexOf(body, nextDelimiter, headerEnd + 4);
            if (end < 0) {
                return null;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            if (name.matcher(headers).find()) {
                Matcher type = Pattern.compile("(?im)^content-type:\\s*(\\S+)").matcher(headers);
                String partType = type.find() ? type.group(1) : "application/octet-stream";
                return new Part(partType, Arrays.copyOfRange(body, headerEnd + 4, end));
            }
            position = end + 2;
        }
        return null;
    }

    /** Where needle first starts in haystack at or after from, or -1. */
    private static int indexOf(byte[] haystack, byte[] needle, int from) {
        for (int start = Math.max(from, 0); start <= haystack.length - needle.length; start++) {
            if (Arrays.equals(haystack, start, start + needle.length, needle, 0, needle.length)) {
                return start;
            }
        }
        return -1;
    }

    static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte digestByte : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", digestByte));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
