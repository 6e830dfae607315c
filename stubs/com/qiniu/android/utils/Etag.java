/*
 * Stand-in for the Qiniu upload SDK (com.qiniu.android.utils.Etag), which no registry serves:
 * the Qiniu etag of a file or stream, computed for real (4 MiB blocks, SHA-1 of each block; one
 * block: 0x16 + its SHA-1; more: 0x96 + SHA-1 of the block SHA-1s; URL-safe Base64).
 */
package com.qiniu.android.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class Etag {

    private static final int BLOCK_SIZE = 4 * 1024 * 1024;

    public static String file(String path) throws IOException {
        return file(new File(path));
    }

    public static String file(File file) throws IOException {
        try (FileInputStream in = new FileInputStream(file)) {
            return stream(in, file.length());
        }
    }

    public static String data(byte[] data) {
        try {
            return stream(new java.io.ByteArrayInputStream(data), data.length);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String stream(InputStream in, long size) throws IOException {
        MessageDigest sha1;
        try {
            sha1 = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        int blocks = size == 0 ? 1 : (int) ((size + BLOCK_SIZE - 1) / BLOCK_SIZE);
        byte[][] digests = new byte[blocks][];
        byte[] buffer = new byte[64 * 1024];
        for (int i = 0; i < blocks; i++) {
            long left = Math.min(BLOCK_SIZE, size - (long) i * BLOCK_SIZE);
            sha1.reset();
            while (left > 0) {
                int read = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (read == -1) {
                    throw new IOException("stream shorter than " + size);
                }
                sha1.update(buffer, 0, read);
                left -= read;
            }
            digests[i] = sha1.digest();
        }
        byte[] out = new byte[21];
        if (blocks == 1) {
            out[0] = 0x16;
            System.arraycopy(digests[0], 0, out, 1, 20);
        } else {
            sha1.reset();
            for (byte[] digest : digests) {
                sha1.update(digest);
            }
            out[0] = (byte) 0x96;
            System.arraycopy(sha1.digest(), 0, out, 1, 20);
        }
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP);
    }
}
