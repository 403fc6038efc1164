/*
 * Locates the APK Signing Block by walking back from the zip's End of Central Directory record.
 * findEocd finds that record, findSigningBlock follows its central directory offset to the block's
 * footer and returns the id-value pairs, and readIdValues splits those pairs into a map keyed by
 * id. readCommentChannel uses findEocd too, to read the comment that follows the record. Each
 * public reader opens and closes its own file, and read always gives little-endian buffers,
 * because the zip and APK formats store numbers that way.
 */
package com.blast.rival.util;

import android.content.Context;

import app.util.apk.SignatureBlockException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads the distribution channel written into the installed APK: an id-value entry of the APK
 * Signing Block (v2 scheme) or, for APKs without one, the zip comment.
 */
public class RivalDownloadAndInstaller {
    /** The channel read from the APK; null until read. */
    public static String cachedChannel;

    /**
     * This is the fixed part of the record. A comment of up to 0xffff bytes may follow it, and
     * that limit bounds the backward search.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    private static final byte[] BLOCK_MAGIC = "APK Sig Block 42".getBytes(StandardCharsets.US_ASCII);

    /**
     * sourceDir is the path of the installed base APK, which is the file the readers below take.
     */
    public static String getApkPath(Context context) {
        return context.getApplicationInfo().sourceDir;
    }

    /** Offset of the zip's End of Central Directory record, or -1. */
    private static long findEocd(RandomAccessFile apk) throws IOException {
        long length = apk.length();
        // Example: a 100000-byte file is searched from offset 99978 down to 34443. For a file
        // under 22 bytes the first offset is below lowest, so the loop never runs and the result
        // is -1.
        long lowest = Math.max(0, length - EOCD_SIZE - 0xffff);
        byte[] record = new byte[4];
        for (long offset = length - EOCD_SIZE; offset >= lowest; offset--) {
            apk.seek(offset);
            apk.readFully(record);
            if (ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN).getInt() == EOCD_SIGNATURE) {
                return offset;
            }
        }
        return -1;
    }

    private static ByteBuffer read(RandomAccessFile apk, long offset, int size) throws IOException {
        byte[] bytes = new byte[size];
        apk.seek(offset);
        apk.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The id-value pairs of the APK Signing Block, which sits just before the central directory. */
    public static ByteBuffer findSigningBlock(File apkFile) throws IOException, SignatureBlockException {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            long eocd = findEocd(apk);
            if (eocd < 0) {
                throw new IOException("not a zip file: " + apkFile);
            }
            // The record's 4-byte central directory offset sits 16 bytes in, and the mask reads it
            // as unsigned.
            long centralDirectory = read(apk, eocd + 16, 4).getInt() & 0xffffffffL;
            // The block needs at least its leading 8-byte size and its 24-byte footer, so an
            // offset below 32 leaves no room for it.
            if (centralDirectory < 32) {
                throw new SignatureBlockException("no room for an APK Signing Block");
            }
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            long blockSize = footer.getLong();
            byte[] magic = new byte[16];
            footer.get(magic);
            if (!java.util.Arrays.equals(magic, BLOCK_MAGIC)) {
                throw new SignatureBlockException("no APK Signing Block before the central directory");
            }
            // The size field counts everything after itself, so the block starts 8 bytes further
            // back. Example: with the central directory at 4096 and a size of 4000, the block
            // starts at 88 and 4008 bytes are read.
            long start = centralDirectory - blockSize - 8;
            // The last bound keeps size + 8 within an int for the cast below.
            if (blockSize < 24 || start < 0 || blockSize > Integer.MAX_VALUE - 8) {
                throw new SignatureBlockException("APK Signing Block size out of range: " + blockSize);
            }
            ByteBuffer block = read(apk, start, (int) (blockSize + 8));
            if (block.getLong() != blockSize) {
                throw new SignatureBlockException("APK Signing Block sizes differ");
            }
            // Dropping the 24-byte footer and slicing from position 8 leaves only the pairs, which
            // is 3976 bytes in the example above.
            block.limit(block.capacity() - 24);
            return block.slice().order(ByteOrder.LITTLE_ENDIAN);
        }
    }

    /** Each pair is a 64-bit length, a 32-bit id and length - 4 bytes of value. */
    public static Map<Integer, ByteBuffer> readIdValues(ByteBuffer pairs) throws SignatureBlockException {
        Map<Integer, ByteBuffer> values = new LinkedHashMap<>();
        // This is a duplicate, so the caller's buffer keeps its position.
        ByteBuffer in = pairs.duplicate().order(ByteOrder.LITTLE_ENDIAN);
        while (in.remaining() >= 8) {
            long length = in.getLong();
            // The length covers the 4-byte id plus the value, and it must fit in what is left.
            // Example: a length of 12 gives an id and an 8-byte value.
            if (length < 4 || length > in.remaining()) {
                throw new SignatureBlockException("APK Signing Block entry of bad length " + length);
            }
            int id = in.getInt();
            int valueLength = (int) length - 4;
            // The value shares the block's bytes and comes back big-endian, because slice sets
            // that order.
            ByteBuffer value = in.slice();
            value.limit(valueLength);
            // A repeated id replaces the earlier value. Fewer than 8 trailing bytes end the loop
            // without an error.
            values.put(id, value);
            in.position(in.position() + valueLength);
        }
        return values;
    }

    /** The zip comment as UTF-8 text; an APK without a comment has no channel there. */
    public static String readCommentChannel(File apkFile) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkFile, "r")) {
            long eocd = findEocd(apk);
            if (eocd < 0) {
                throw new IOException("not a zip file: " + apkFile);
            }
            // The comment length is the record's last field, an unsigned 16-bit value 20 bytes in.
            // The comment itself follows the 22-byte record.
            int commentLength = read(apk, eocd + 20, 2).getShort() & 0xffff;
            if (commentLength == 0) {
                throw new Exception("no zip comment in " + apkFile);
            }
            ByteBuffer comment = read(apk, eocd + EOCD_SIZE, commentLength);
            // The buffer wraps an array of exactly commentLength bytes, so the whole array is the
            // comment.
            return new String(comment.array(), StandardCharsets.UTF_8).trim();
        }
    }
}
