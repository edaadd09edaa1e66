// Stand-in for SnappyDB's key/value store: one file per key in the store's directory, each value written
// with Java serialization (the app stores Serializable beans, lists and arrays). A missing key makes
// getObject/getArray throw SnappydbException, as a key/value store does.
package com.snappydb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;

public class DB {
    private static final Object LOCK = new Object();
    private final File dir;

    DB(File dir) {
        this.dir = dir;
    }

    /** Keys become hex file names, so any key (e.g. a MAC with ':') is a valid name. */
    private File file(String key) {
        StringBuilder sb = new StringBuilder();
        for (byte b : key.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", b));
        }
        return new File(dir, sb.toString());
    }

    public void put(String key, Object value) throws SnappydbException {
        synchronized (LOCK) {
            File tmp = new File(dir, file(key).getName() + ".tmp");
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
                out.writeObject(value);
            } catch (IOException e) {
                tmp.delete();
                throw new SnappydbException("Cannot write " + key, e);
            }
            if (!tmp.renameTo(file(key))) {
                throw new SnappydbException("Cannot write " + key);
            }
        }
    }

    public void put(String key, Object[] value) throws SnappydbException {
        put(key, (Object) value);
    }

    private Object read(String key) throws SnappydbException {
        synchronized (LOCK) {
            File f = file(key);
            if (!f.isFile()) {
                throw new SnappydbException("Key not found: " + key);
            }
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
                return in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new SnappydbException("Cannot read " + key, e);
            }
        }
    }

    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        try {
            return className.cast(read(key));
        } catch (ClassCastException e) {
            throw new SnappydbException("Value of " + key + " is not a " + className.getName(), e);
        }
    }

    /** The stored array copied into a new array of the given element class. */
    @SuppressWarnings("unchecked")
    public <T> T[] getArray(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        if (!(value instanceof Object[])) {
            throw new SnappydbException("Value of " + key + " is not an array");
        }
        Object[] stored = (Object[]) value;
        T[] array = (T[]) Array.newInstance(className, stored.length);
        try {
            System.arraycopy(stored, 0, array, 0, stored.length);
        } catch (ArrayStoreException e) {
            throw new SnappydbException("Value of " + key + " is not an array of " + className.getName(), e);
        }
        return array;
    }

    public boolean exists(String key) throws SnappydbException {
        synchronized (LOCK) {
            return file(key).isFile();
        }
    }

    public void del(String key) throws SnappydbException {
        synchronized (LOCK) {
            File f = file(key);
            if (f.exists() && !f.delete()) {
                throw new SnappydbException("Cannot delete " + key);
            }
        }
    }

    /** Nothing stays open between calls, so there is nothing to release. */
    public void close() throws SnappydbException {
    }
}
