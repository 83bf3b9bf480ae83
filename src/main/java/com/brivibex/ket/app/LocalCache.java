package com.brivibex.ket.app;

import android.content.Context;

import log.Logger;

import com.brivibex.app.PersistenceHelper;
import com.brivibex.parser.util.MSFHashtable;

import java.io.Serializable;
import java.util.Hashtable;

/**
 * This class stores disposable data by using Hashtable object. The data inside the disposable data
 * can be cleared by using following methods:
 * - {@link #clearLocalCache()}
 * - {@link #clearKeyValuepair(String)}
 */
public class LocalCache implements Serializable {
    /**
     * Static fields are not serialized, so the context never travels with the persisted object and
     * must be supplied again through getInstance.
     */
    private static Context context;
    public MSFHashtable validity = new MSFHashtable();
    public MSFHashtable exchangename = new MSFHashtable();

    private static LocalCache instance;
    private boolean hasDirtyData = false;
    private Hashtable storage = new Hashtable();

    private LocalCache(final Context aContext) {
        LocalCache.context = aContext;
    }

    /**
     * Returns the singleton instance of this class, loading the persisted copy on first use
     * or creating a new one if none was saved.
     *
     * @param context context used for loading and persisting the cache; replaces the previously stored one
     * @return A singleton LocalCache object
     */
    public static LocalCache getInstance(Context context) {
        LocalCache.context = context;
        if (instance == null) {
            Logger.log("LocalCache Created");
            // The load key must stay the same as the one persist saves under, or the saved cache
            // is never found again.
            instance = (LocalCache) PersistenceHelper.load(context, "LocalCache");

            if (instance == null) {
                instance = new LocalCache(context);
            }
        }
        return instance;
    }

    /**
     * Delete selected data from disposable data
     *
     * @param key key to the data in disposable data that you want to delete
     */
    public void clearKeyValuepair(String key) {
        storage.remove(key);
        // The dirty flag is set even when the key was absent, so the next persist writes the file
        // again anyway.
        hasDirtyData = true;
    }


    /**
     * Delete all data from disposable data
     */
    public void clearLocalCache() {
        storage.clear();
        hasDirtyData = true;
    }

    /**
     * Check if a key exists in disposable data
     *
     * @param key key to the data in disposable data that you want to check
     * @return true if key is defined, false if key is undefined
     */
    public boolean contains(String key) {
        return storage.containsKey(key);
    }

    /**
     * Get information from disposable data storage
     *
     * @param key key to the data in disposable data that you want get information
     * @return the value stored for the key, or null if there is none
     */
    public Object get(String key) {
        return storage.get(key);
    }

    /**
     * Save Local cached data into local file
     */
    public void persist() {
        if (this.hasDirtyData) {
            // Writes the whole singleton, including validity and exchangename, not only the
            // storage entries.
            PersistenceHelper.save(context, "LocalCache", instance);
            Logger.log("Persist==== LocalCache saved!.");
            // Reset only after the save, so later calls with no changes skip the write.
            this.hasDirtyData = false;
        } else {
            Logger.log("Persist==== LocalCache does not hold any dirty data...");
        }

    }

    /**
     * Save new information to disposable data storage
     *
     * @param key   key to the data in disposable data that you want to put into data storage
     * @param value value to store under the key
     */
    public void put(String key, Object value) {
        storage.put(key, value);
        this.hasDirtyData = true;
    }
}
