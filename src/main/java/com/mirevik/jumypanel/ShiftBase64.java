/*
 * Converts between strings and Base64-style text using the A–Z, a–z, 0–9, +, / alphabet with =
 * padding. The twist is that every byte is lowered by 18 before encoding and raised by 18 after
 * decoding. The String overloads are the entry points, and the byte[] overloads do the
 * 3-byte-to-4-character bit packing.
 */
package com.mirevik.jumypanel;

public class ShiftBase64 {

    public static String encode(String data) {
        return encode(data.getBytes());
    }

    public static String encode(byte[] data) {

        if (data == null)
            return null;

        byte original[] = new byte[data.length];
        for (int i = 0; i < original.length; i++)
            original[i] = (byte) (data[i] - 18);

        // Two zero bytes of slack let the loop read aligned[ii + 1] and aligned[ii + 2] past the
        // end of a final one- or two-byte group.
        byte aligned[] = new byte[original.length + 2];

        System.arraycopy(original, 0, aligned, 0, original.length);

        // Four characters are produced per started 3-byte group; for 4 input bytes, aligned has 6
        // bytes and encoded has 8.
        byte encoded[] = new byte[(aligned.length / 3) * 4];

        int ii = 0;
        int oi = 0;

        while (ii < original.length) {

            // A byte is sign-extended to int before >>>, so each & mask keeps only the 6, 4 or 2
            // bits wanted from that byte.
            encoded[oi] = (byte) ((aligned[ii] >>> 2) & 0x3F);
            encoded[oi + 1] = (byte) ((((aligned[ii] << 4) & 0x3F) | ((aligned[ii + 1] >>> 4) & 0x0F)));
            encoded[oi + 2] = (byte) ((((aligned[ii + 1] << 2) & 0x3F) | ((aligned[ii + 2] >>> 6) & 0x03)));
            encoded[oi + 3] = (byte) ((aligned[ii + 2]) & 0x3F);

            ii += 3;
            oi += 4;

        }

        // Maps 6-bit values 0–25 to A–Z, 26–51 to a–z, 52–61 to 0–9, 62 to + and 63 to /.
        for (int i = 0; i < encoded.length; i++) {

            if (encoded[i] < 26)
                encoded[i] += 65;
            else if (encoded[i] < 52)
                encoded[i] = (byte) (encoded[i] + 97 - 26);
            else if (encoded[i] < 62)
                encoded[i] = (byte) (encoded[i] + 48 - 52);
            else if (encoded[i] < 63)
                encoded[i] = 43;
            else
                encoded[i] = 47;

        }

        // Every index above n*4/3 becomes '='. For n = 4 that bound is 5, so indices 6 and 7 are
        // padded. For n = 3 nothing is padded.
        for (int i = encoded.length - 1; i > ((original.length * 4) / 3); i--)
            encoded[i] = 61;

        return new String(encoded);

    }

    public static byte[] decode(byte[] data) {

        int length = data.length;
        // Input must be non-empty. The count of trailing '=' sets the output size, e.g. 8
        // characters ending in two '=' give 6 − 8/4 = 4 bytes.
        while (data[length - 1] == 61)
            length--;
        byte decoded[] = new byte[length - (data.length / 4)];

        // Each character is turned back into its 6-bit value in place, so the caller's array is
        // overwritten; '=' becomes 0, and digits gain 4 ('0' 48 to 52).
        for (int i = 0; i < data.length; i++) {

            if (data[i] == 61)
                data[i] = 0;
            else if (data[i] == 47)
                data[i] = 63;
            else if (data[i] == 43)
                data[i] = 62;
            else if ((data[i] >= '0') && (data[i] <= '9'))
                data[i] += 4;
            else if ((data[i] >= 'a') && (data[i] <= 'z'))
                data[i] -= 71;
            else if ((data[i] >= 'A') && (data[i] <= 'Z'))
                data[i] -= 65;

        }

        int x = 0;
        int i = 0;
        // Whole groups are unpacked while at least three output bytes remain. The two checks after
        // the loop fill the last one or two bytes of a padded group; for 4 bytes, the loop fills
        // 0–2 and index 3 comes from characters 4 and 5.
        while (i < decoded.length - 2) {

            decoded[i] = (byte) ((((data[x] << 2) & 0xFF) | ((data[x + 1] >>> 4) & 0x03)));
            decoded[i + 1] = (byte) ((((data[x + 1] << 4) & 0xFF) | ((data[x + 2] >>> 2) & 0x0F)));
            decoded[i + 2] = (byte) ((((data[x + 2] << 6) & 0xFF) | (data[x + 3] & 0x3F)));

            x += 4;
            i += 3;

        }

        if (i < decoded.length)
            decoded[i] = (byte) ((((data[x] << 2) & 0xFF) | ((data[x + 1] >>> 4) & 0x03)));

        if (++i < decoded.length)
            decoded[i] = (byte) ((((data[x + 1] << 4) & 0xFF) | ((data[x + 2] >>> 2) & 0x0F)));

        return decoded;

    }

    public static String decode(String data) {

        if (data == null)
            return null;

        byte[] decoded = decode(data.getBytes());
        byte[] original = new byte[decoded.length];

        for (int i = 0; i < decoded.length; i++)
            original[i] = (byte) (decoded[i] + 18);

        return new String(original);

    }

}
