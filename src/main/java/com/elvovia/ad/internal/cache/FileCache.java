package com.elvovia.ad.internal.cache;

import com.elvovia.ad.internal.ad.AdSlot;
import com.elvovia.ad.internal.http.HttpClient;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Media files on disk, one per media key. A download goes to a ".part" file as it arrives, which is
 * renamed once complete; an interrupted or cut-off download leaves the part behind, to be resumed.
 */
public class FileCache {
    public final File dir;
    public final HttpClient httpClient;

    public FileCache(File dir, HttpClient httpClient) {
        this.dir = dir;
        this.httpClient = httpClient;
        dir.mkdirs();
    }

    /** The complete file for the key, or null. */
    public File get(AdSlot slot) {
        File file = new File(dir, name(slot));
        return file.isFile() ? file : null;
    }

    public File partFile(AdSlot slot) {
        return new File(dir, name(slot) + ".part");
    }

    /** Downloads what is missing of the key's file, resuming a part; returns the file or null. */
    public synchronized File fetch(AdSlot slot) {
        File done = get(slot);
        if (done != null) {
            return done;
        }
        File part = partFile(slot);
        if (!httpClient.get(slot.url, part).success) {
            return null;
        }
        File file = new File(dir, name(slot));
        return part.renameTo(file) ? file : null;
    }

    public synchronized void remove(AdSlot slot) {
        new File(dir, name(slot)).delete();
        partFile(slot).delete();
    }

    public static String name(AdSlot slot) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1")
                    .digest(slot.url.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
