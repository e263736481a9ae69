/*
 * A two-level key/value cache: an LruCache in memory in front of one Java-serialized file per key
 * in cacheDir. get tries memory, then the file, and fills memory on a disk hit; put writes both;
 * remove clears both; refresh empties memory only. init must run before any other method, since
 * they all use the static fields it sets.
 */
package com.calberix.yrp.wrapper.cache;

import android.util.LruCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 缓存：内存 + 磁盘（每个key一个文件，Java序列化），重启后仍可读
 */
public class CacheUtils {

    private static String cacheName;
    private static File cacheDir;
    private static LruCache<String, Object> memory;

    public static void init(String name, int size, String dir) {
        cacheName = name;
        cacheDir = new File(dir);
        cacheDir.mkdirs();
        // With LruCache's default sizeOf of 1 per entry, size limits the number of entries, not
        // bytes.
        memory = new LruCache<>(size);
    }

    private static File file(String key) {
        try {
            // The key is URL-encoded so any character gives a valid file name. For example, key
            // "a/b" with cache name "c" becomes the file "c_a%2Fb".
            return new File(cacheDir, cacheName + "_" + URLEncoder.encode(key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        Object value = memory.get(key);
        File file = file(key);
        // A memory miss with no file returns null. A failed read, such as an unreadable file or a
        // changed class, is printed and also returns null.
        if (value == null && file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                value = in.readObject();
                memory.put(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (T) value;
    }

    public static Object getObject(String key) {
        return get(key);
    }

    public static String getValue(String key) {
        // The cast to String takes effect here, so use this only for keys that hold a String.
        return get(key);
    }

    public static void put(String key, Object value) {
        // A null value deletes the entry instead of storing it.
        if (value == null) {
            remove(key);
            return;
        }
        memory.put(key, value);
        // The value must be Serializable. If writing fails, the error is printed and the value
        // exists only in memory until it is evicted.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(key)))) {
            out.writeObject(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void putObject(String key, Object value) {
        put(key, value);
    }

    public static void remove(String key) {
        memory.remove(key);
        file(key).delete();
    }

    /**
     * 丢弃内存中的副本，之后从磁盘重新读取
     */
    public static void refresh() {
        // Disk files are left in place, so the next get for each key reads it back from its file.
        memory.evictAll();
    }
}
