/*
 * Persists a set of values with one SettingHelper storage per key, plus a stored list of keys
 * under an id derived from the given name. getStorage creates and registers storages on demand and
 * caches them in mapStorages. The fetchData methods walk the key list, prune keys whose storage is
 * empty or too old, and return the values. The map is guarded by the indexes monitor, while
 * fetchData locks on this.
 */
package com.garraria.updater;

import com.garraria.EventsUtils;
import com.garraria.setting.SettingHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class SettingStorageCache<IndexClass extends Serializable, DataClass extends Serializable> {

    final Creator<DataClass> defaultCreator;
    /**
     * Passed to setNoStoring of the key list and of every per-key storage.
     */
    boolean isNoSavingStorages;
    final Integer SETTING;
    final SettingHelper.Storage<ArrayList<IndexClass>> indexes;
    final HashMap<IndexClass, SettingHelper.Storage<DataClass>> mapStorages;

    public SettingStorageCache(final String name) {
        this(name, null, false);
    }

    public SettingStorageCache(final String name, final boolean isNoSaving) {
        this(name, null, isNoSaving);
    }

    public SettingStorageCache(final String name, final Creator<DataClass> defaultCreator) {
        this(name, defaultCreator, false);
    }

    public SettingStorageCache(final String name, final Creator<DataClass> defaultCreator, final boolean isNoSavingStorages) {
        this.defaultCreator = defaultCreator;
        this.isNoSavingStorages = isNoSavingStorages;
        SETTING = EventsUtils.Id(name);
        indexes = SettingHelper.Storage.Create(SETTING, new ArrayList<>());
        indexes.setNoStoring(isNoSavingStorages);
        mapStorages = new HashMap<>();
    }


    /**
     * Clears every listed storage, drops the cached storage objects and saves an empty key list,
     * so later getStorage calls build fresh storages.
     */
    public void Clear() {
        final ArrayList<IndexClass> clones = getIndexes().get();
        if (clones != null) {
            for (IndexClass clone : clones) {
                getStorage(clone).clear();
            }
        }
        synchronized (indexes) {
            mapStorages.clear();
        }
        getIndexes().save(new ArrayList<>());
    }

    /**
     * Calls clearMemoryCache instead of clear on each storage and on the key list, and drops the
     * cached storage objects.
     */
    public void ClearMemoryCache() {
        final ArrayList<IndexClass> clones = getIndexes().get();
        if (clones != null) {
            for (IndexClass clone : clones) {
                getStorage(clone).clearMemoryCache();
            }
        }
        synchronized (indexes) {
            mapStorages.clear();
        }
        getIndexes().clearMemoryCache();
    }

    public ArrayList<DataClass> fetchData() {
        ArrayList<DataClass> items = new ArrayList<>();
        synchronized (this) {
            ArrayList<IndexClass> filesForStorage = getIndexes().get();
            if (filesForStorage != null) {
                boolean need_save = false;
                for (int i = 0; i < filesForStorage.size(); i++) {
                    IndexClass key = filesForStorage.get(i);
                    // Read before get so it reflects the state prior to this call; a value is
                    // added to the result only when its storage was not already in memory.
                    boolean is_load_store = getStorage(key).hasInMemory();
                    DataClass item = getStorage(key).get();
                    if (item == null) {
                        // remove(Object) drops the first matching key, and i-- keeps the next key
                        // from being skipped; the shortened list is saved once after the loop.
                        filesForStorage.remove(key);
                        i--;
                        need_save = true;
                    } else if (!is_load_store) {
                        items.add(item);
                    }
                }
                if (need_save) {
                    getIndexes().save();
                }
            }
        }
        return items;
    }

    public SettingHelper.Storage<ArrayList<IndexClass>> getIndexes() {
        return indexes;
    }

    public SettingHelper.Storage<DataClass> getStorage(IndexClass key) {
        SettingHelper.Storage<DataClass> storage = null;
        try {
            // First lookup is under the lock; on a miss the lock is taken again and the map
            // rechecked, so two threads asking for the same key build only one storage.
            synchronized (indexes) {
                storage = mapStorages.get(key);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (storage == null) {
            synchronized (indexes) {
                try {
                    storage = mapStorages.get(key);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (storage == null) {
                    final ArrayList<IndexClass> uuids = indexes.get();
                    // A key seen for the first time is appended to the stored key list and saved
                    // right away.
                    if (!uuids.contains(key)) {
                        uuids.add(key);
                        indexes.save(uuids);
                    }
                    // The storage id is the name registered for SETTING followed by the key text
                    // with '-' turned into '_', so key a-b gives the suffix a_b; a null key uses
                    // the text null.
                    final String _key = key == null ? "null" : key.toString().replace("-", "_");
                    final Integer SETTINGS_STORE_FILE = EventsUtils.Id(EventsUtils.GetName(SETTING) + _key);
                    // With a Creator, each new storage is seeded with a fresh default value from
                    // createNew.
                    if (defaultCreator != null) {
                        storage = SettingHelper.Storage.Create(SETTINGS_STORE_FILE, defaultCreator.createNew());
                    } else {
                        storage = SettingHelper.Storage.Create(SETTINGS_STORE_FILE);
                    }
                    storage.setNoStoring(isNoSavingStorages);
                    mapStorages.put(key, storage);
                }
            }
        }
        return storage;
    }

    public boolean hasCachedStorage(IndexClass key) {
        synchronized (indexes) {
            return mapStorages.containsKey(key);
        }
    }

    public ArrayList<DataClass> fetchData(long maxTime) {
        ArrayList<DataClass> items = new ArrayList<>();
        synchronized (this) {
            ArrayList<IndexClass> filesForStorage = getIndexes().get();
            if (filesForStorage != null) {
                boolean need_save = false;
                for (int i = 0; i < filesForStorage.size(); i++) {
                    IndexClass key = filesForStorage.get(i);
                    boolean is_load_store = getStorage(key).hasInMemory();
                    DataClass item = getStorage(key).get();
                    // Keys whose storage fails checkOld for maxTime are pruned, as empty ones are
                    // in fetchData().
                    if (!SettingHelper.Storage.checkOld(getStorage(key), maxTime)) {
                        filesForStorage.remove(key);
                        i--;
                        need_save = true;
                    } else if (!is_load_store) {
                        items.add(item);
                    }
                }
                if (need_save) {
                    getIndexes().save();
                }
            }
        }
        return items;
    }

    /**
     * Supplies a new default value for each storage that getStorage creates.
     */
    public interface Creator<T> {
        T createNew();
    }
}
