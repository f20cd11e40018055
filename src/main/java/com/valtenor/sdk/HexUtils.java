/*
 * Converts byte arrays to uppercase hex text with two digits per byte, optionally in reversed byte
 * order, and to a dotted form with one hex digit per segment.
 */
package com.valtenor.sdk;

/**
 * Hex utility
 */
final class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    // Converts raw bytes to a hex string
    public static String toHexString(final byte[] bytes, final boolean reverseEndianess) {
        final char[] chars = new char[bytes.length * 2];
        if (!reverseEndianess) {
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF keeps negative bytes in 0-255, so -1 becomes 255 and prints as
                // FF instead of indexing out of range.
                final int v = bytes[i] & 0xFF;
                chars[i * 2] = HEX_DIGITS[v >>> 4];
                chars[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
        } else {
            // Bytes are written in reverse order, so the last byte's digits come first.
            for (int i = bytes.length - 1; i >= 0; i--) {
                final int v = bytes[i] & 0xFF;
                // Byte i lands at slot length-1-i, so {0x01, 0xAB} gives AB01.
                chars[(bytes.length - 1 - i) * 2] = HEX_DIGITS[v >>> 4];
                chars[(bytes.length - 1 - i) * 2 + 1] = HEX_DIGITS[v & 0x0F];
            }
        }
        return new String(chars);
    }

    // Converts raw bytes to a dotted hex string
    public static String toDottedHexString(final byte[] bytes) {
        String hexString = HexUtils.toHexString(bytes, false);
        // Only one leading zero digit is dropped: {0x01, 0x02} gives 0102, then 102, then 1.0.2
        // after the loop below.
        if (hexString.length() > 1 && hexString.startsWith("0")) {
            hexString = hexString.substring(1);
        }

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < hexString.length(); i++) {
            if (i < hexString.length() - 1) {
                builder.append(String.format("%c.", hexString.charAt(i)));
            } else {
                builder.append(String.format("%c", hexString.charAt(i)));
            }
        }

        return builder.toString();
    }
}
