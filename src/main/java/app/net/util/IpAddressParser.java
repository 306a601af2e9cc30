/*
 * Checks index ranges, finds delimiters in strings, and turns textual IPv6 addresses into
 * InetAddress objects. The text may contain one "::" run and may end in a dotted IPv4 tail.
 * parseIpv6Address reads the input once and writes each hex group as two big-endian bytes into a
 * 16-byte array. On a '.', it passes the text of the last group to parseIpv4Suffix, which
 * overwrites those two bytes and the next two with four decimal octets. After the scan, the bytes
 * written after a "::" are moved to the end of the array and the gap is zero-filled.
 */
package app.net.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Helpers for bounds checks, string scanning and IPv6 address parsing.
 */
public final class IpAddressParser {
    public static final Charset UTF_8 = Charset.forName("UTF-8");

    public static void checkOffsetAndCount(long arrayLength, long offset, long count) {
        // OR-ing offset and count sets the sign bit if either one is negative, so a single
        // comparison catches both. The last test subtracts instead of computing offset + count, so
        // it cannot overflow: length 10, offset 4, count 7 gives 6 < 7 and throws.
        if ((offset | count) < 0 || offset > arrayLength || arrayLength - offset < count) {
            throw new ArrayIndexOutOfBoundsException();
        }
    }

    /**
     * Returns the index of the first character in input that is in delimiters. Returns limit if there
     * is no such character.
     */
    public static int indexOfAny(int pos, int limit, String input, String delimiters) {
        // limit bounds the scan, not the string length, so limit must not exceed input.length().
        // When pos >= limit, limit is returned at once.
        for (int i = pos; i < limit; i++) {
            if (delimiters.indexOf(input.charAt(i)) != -1) {
                return i;
            }
        }
        return limit;
    }

    /**
     * Decodes the IPv6 address in input between start and end, or returns null if it is malformed.
     */
    public static InetAddress parseIpv6Address(int start, int end, String input) {
        // the address
        byte[] address = new byte[16];
        // b is the next byte index to write. It moves two bytes per hex group and four for an IPv4
        // tail.
        int b = 0;

        // the index of the compression (omitted zero bytes) in the address, or -1
        int compress = -1;

        // the start of the most recently scanned group, where an IPv4 suffix begins
        int groupOffset = -1;

        int i = start;
        while (i < end) {
            // After eight full groups the array is full, so any further text is rejected here.
            if (b == address.length) {
                return null;
            }
            // check for a colon colon
            if (i + 2 <= end && input.regionMatches(i, "::", 0, 2)) {
                // Only one "::" is accepted. A second one would leave the number of omitted zero
                // groups ambiguous.
                if (compress != -1) {
                    return null;
                }
                i += 2;
                // Reserving two bytes makes "::" stand for at least one zero group, and compress
                // marks where the bytes after it begin. For "1::2": group 1 fills bytes 0–1, b
                // becomes 4, and group 2 fills bytes 4–5.
                b += 2;
                compress = b;
                // A trailing "::" has no group after it. Breaking here skips the hex scan below,
                // which would reject an empty group.
                if (i == end) {
                    break;
                }
            } else if (b != 0) {
                if (input.regionMatches(i, ":", 0, 1)) {
                    i += 1;
                } else if (input.regionMatches(i, ".", 0, 1)) {
                    if (!parseIpv4Suffix(input, groupOffset, end, address, b - 2)) {
                        return null;
                    }
                    // The suffix reused the two bytes of the reread group, so only two more are
                    // added to cover all four. Nothing may follow the suffix.
                    b += 2;
                    break; // But this is the end as an IPv4 suffix takes up 4 bytes.
                } else {
                    return null;
                }
            }

            // Scan a hex group.
            int value = 0;
            // Saved so that a following '.' can hand this group's text to the IPv4 parser.
            groupOffset = i;
            while (i < end) {
                int hexDigit = hexDigitValue(input.charAt(i));
                if (hexDigit == -1) {
                    break;
                }
                // Digits are consumed until a non-hex character appears. More than four digits are
                // rejected just below, so only values up to 0xffff are stored.
                value = (value << 4) + hexDigit;
                i++;
            }
            int groupLength = i - groupOffset;
            // A zero-length group comes from a stray separator, as in ":1" or a '.' before any
            // group.
            if (groupLength == 0 || groupLength > 4) {
                return null; // Group is the wrong size or missing.
            }

            address[b++] = (byte) ((value >>> 8) & 0xff);
            address[b++] = (byte) (value & 0xff);
        }

        // All done. If compression happened, we need to move bytes to the right place in the
        // address.
        if (b != address.length) {
            // Fewer than 16 bytes with no "::" means too few groups, as in "1:2:3".
            if (compress == -1) {
                return null;
            }
            // Moves the bytes after the "::" to the end of the array, then zeroes the gap. The
            // copy must come first because the fill range overlaps the bytes being moved. For
            // "::1", b is 4 and compress is 2: bytes 2–3 go to 14–15, and bytes 2–13 are zeroed.
            System.arraycopy(address, compress, address, address.length - (b - compress), b - compress);
            Arrays.fill(address, compress, compress + (address.length - b), (byte) 0);
        }

        try {
            // For an IPv4-mapped address (::ffff:a.b.c.d), getByAddress returns an Inet4Address
            // instead of an Inet6Address.
            return InetAddress.getByAddress(address);
        } catch (UnknownHostException e) {
            // getByAddress only throws for an illegal array length, and 16 is legal.
            throw new AssertionError();
        }
    }

    /**
     * Parses the IPv4 suffix of an IPv4-mapped or IPv4-compatible IPv6 address.
     *
     * @return true if successful, false if a parse error occurred and address will be in an undefined
     * state.
     */
    private static boolean parseIpv4Suffix(String input, int pos, int limit, byte[] address, int addressOffset) {
        int b = addressOffset;

        // Each pass reads one decimal octet, with a '.' before every octet except the first.
        while (pos < limit) {
            if (b == address.length) {
                // This is reached on a fifth octet, or when the suffix starts too near the end of
                // the array for four bytes.
                return false; // Too many groups.
            }

            if (b != addressOffset) {
                if (input.charAt(pos) != '.') {
                    return false; // Wrong delimiter.
                }
                pos++;
            }

            int octet = 0;
            int octetStart = pos;
            for (; pos < limit; pos = pos + 1) {
                char charAtPos = input.charAt(pos);
                if (charAtPos < '0' || charAtPos > '9') {
                    break;
                }
                // octet is still 0 only after a leading '0', so any further digit is rejected. "0"
                // and "10" pass; "01" fails.
                if (octet == 0 && octetStart != pos) {
                    return false; // Octet has a leading zero.
                }
                octet = (octet * 10) + (charAtPos - '0');
                // Checked after each digit, so "256" and "1000" both fail as soon as they exceed
                // 255.
                if (octet > 255) {
                    return false; // Octet is out of range.
                }
            }
            int octetLength = pos - octetStart;
            if (octetLength == 0) {
                return false; // Octet is the wrong size.
            }

            address[b++] = (byte) octet;
        }
        // Exactly four octets are needed: "1.2.3" leaves b at addressOffset + 3 and fails.
        return b == addressOffset + 4;
    }

    /**
     * Returns 0–15 for ASCII hex digits in either case and -1 for anything else. parseIpv6Address
     * treats -1 as the end of a group.
     */
    public static int hexDigitValue(char ascii) {
        if (ascii >= '0' && ascii <= '9') {
            return ascii - '0';
        }
        if (ascii >= 'a' && ascii <= 'f') {
            return ascii - 'a' + 10;
        }
        if (ascii >= 'A' && ascii <= 'F') {
            return ascii - 'A' + 10;
        }
        return -1;
    }
}
