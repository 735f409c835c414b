/*
 * Keeps settings values in memory and persists them either in SharedPreferences or in files under
 * the app cache directory, with optional bundled asset defaults. getSP caches one
 * SharedPreferences per name, and every Storage constructor except the class-loader one registers
 * the instance by setting name in a static map, so Create returns the same object for a key.
 * Values are read lazily: get runs readInternal once, falling back from stored data to the asset
 * and then to the default. save updates memory, notifies listeners, then writes synchronously to
 * SharedPreferences or on a background task to a file, while saveDelayed batches writes through a
 * main-thread Handler.
 */
package com.garraria.setting;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garraria.AppHolder;
import com.garraria.EventsUtils;
import com.garraria.Logger;
import com.garraria.SerializableSparseArray;
import com.garraria.ThreadTransanction;
import net.iharder.Base64;
import com.garraria.io.IO;

import kotlin.jvm.functions.Function2;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class SettingHelper {

  /**
   * One SharedPreferences per preference name, filled on first request and reused by every Storage
   * that uses the same name.
   */
  private static HashMap<String, SharedPreferences> mapPrefs = new HashMap<>();

  public static SharedPreferences getSP(String pref) {
    SharedPreferences sp = mapPrefs.get(pref);
    if (sp == null) {
      // Mode 0 is Context.MODE_PRIVATE.
      sp = AppHolder.get().getSharedPreferences(pref, 0);
      mapPrefs.put(pref, sp);
    }
    return sp;
  }

  /**
   * Internal stores in SharedPreferences "settings", SolidFile in files under "solid", SettingFile
   * in files under "settings"; see setCacheType.
   */
  public enum CacheType {
    Internal,
    SolidFile,
    SettingFile
  }

  public interface ChangeListener <D extends Serializable> {

    public void onChange(D value);

  }

  public interface SaveInterceptor <D> {

    public D onSave(D dataBeforeSave);

  }

  public interface SettingLifecycle {
    public void afterRestore() throws Exception;
    public void beforeSave();
  }

  public static class Storage<D extends Serializable> {

    /**
     * Registry keyed by setting name, used by Create to return an existing instance instead of
     * building a second one for the same key.
     */
    public static final HashMap<String, Storage> StorageHashMap = new HashMap<String, Storage>();
    /**
     * Milliseconds, so delayed saves wait five seconds unless a caller passes another delay.
     */
    public static final Integer DEFAULT_DELAY = 5 * 1000;
    /**
     * Static, so it is shared by all storages: any editor handed out by getEditor makes the next
     * internal read commit first.
     */
    static boolean spWasChanged = false;
    /**
     * Called as (storedValue, assetValue) on the parcel path; returning false replaces the stored
     * value with the asset copy.
     */
    public Function2<D, D, Boolean> assetValidation;
    protected boolean isInternal = false;
    protected boolean encrypted = false;
    /**
     * Passed to Base64 as encode and decode options and compared with 2 to choose zipped byte IO;
     * set only through setGZIP.
     */
    protected int options = 0;
    protected ClassLoader loader = null;
    protected String internalPreference = "settings";
    protected D def;
    protected D value;
    protected Integer setting;
    protected Handler handler;
    protected SaveInterceptor<D> beforeSave;
    protected ChangeListener<D> onChangeCallback;
    /**
     * Time of the latest storing save; a background write that finds a different value here has
     * been superseded and skips writing.
     */
    protected Long last_saving = 0L;
    protected String filename = null;
    /**
     * Stays true until the first read or save, so a null value after that is returned as is
     * without rereading.
     */
    protected boolean isNeedRead = true;
    protected boolean isNoSavingStorage = false;
    /**
     * True while a delayed save is armed; save resets it, which cancels any pending delayed write.
     */
    protected AtomicBoolean is_saving_handler = new AtomicBoolean(false);
    protected String assetDefault;
    protected Parcelable.Creator<D> parcelableCreator;
    CacheType cacheType = CacheType.SettingFile;
    private String name = null;

    /**
     * Constructors that take an id or key convert a string key with EventsUtils.Id and register
     * under getSettingName, so a later constructor for the same name replaces the map entry.
     */
    public Storage(Integer _setting, D _def) {
      setting = _setting;
      def = _def;
      StorageHashMap.put(getSettingName(), this);
    }

    public Storage(Integer _setting) {
      setting = _setting;
      def = null;
      StorageHashMap.put(getSettingName(), this);
    }

    public Storage(String key) {
      setting = EventsUtils.Id(key);
      def = null;
      StorageHashMap.put(getSettingName(), this);
    }

    public Storage(String key, D _def) {
      setting = EventsUtils.Id(key);
      def = _def;
      StorageHashMap.put(getSettingName(), this);
    }

    // not registered in StorageHashMap; only the class loader for deserialization is taken
    public Storage(String key, Class cls) {
      setting = EventsUtils.Id(key);
      try {
        loader = cls.getClassLoader();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Storage<T> Create(String key) {
      // The string key is turned into an integer id, so a string key and its id share one registry
      // entry.
      return Create(EventsUtils.Id(key));
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Storage<T> Create(Integer key) {
      // Looks up by name rather than id, matching how the constructors register; a miss creates a
      // new Storage, which registers itself.
      Storage ret = StorageHashMap.get(getSettingName(key));

      if (ret == null) {
        ret = new Storage(key);
      }

      return ret;
    }

    public static byte[] BytesFromAsset(String asset, boolean zip) {
      return IO.BytesFromAsset(asset, zip);
    }

    public static byte[] BytesFromFile(File file, boolean zip) {
      return IO.BytesFromFile(file, zip);
    }

    public static void BytesToFile(File file, byte[] data, boolean zip) {
      IO.BytesToFile(file, data, zip);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Storage<T> Create(String key, T D) {
      return Create(EventsUtils.Id(key), D);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Serializable> Storage<T> Create(Integer key, T D) {
      // On a hit the existing instance is returned as is and the passed default D is ignored.
      Storage ret = StorageHashMap.get(getSettingName(key));

      if (ret == null) {
        ret = new Storage(key, D);
      }

      return ret;
    }

    public static File FileFromStoreAndName(String preference, String fileName) {
      // The directory part already ends in "/", so the file name is appended directly.
      return new File(FileNameFromStore(preference) + fileName);
    }

    public static String FileNameFromStore(String preference) {
      // Plain concatenation: a cache path "/x/cache" and preference "settings" give
      // "/x/cachesettings/".
      return AppHolder.get().getCacheDir().getPath() + preference + "/";
    }

    public static void RemoveFile(String preference, String fileName) {
      try {
        new File(FileNameFromStore(preference) + fileName).delete();
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    /**
     * Reads a bundled asset as text through an 8 KB buffer; a missing or unreadable asset yields
     * null.
     */
    public static String StringFromAsset(String asset) {
      try {
        try (BufferedInputStream in = new BufferedInputStream(AppHolder.get().getAssets().open(asset), 8192)) {
          return IOUtils.toString(in);
        }
      } catch (IOException e) {
        return null;
      }
    }

    /**
     * Returns null when the file is absent or reading throws; errors are printed, not thrown.
     */
    public static String StringFromFile(File file) {
      String ret = null;
      try {
        if (file.exists()) {
          ret = FileUtils.readFileToString(file);
        }
        return ret;
      } catch (Exception e) {
        e.printStackTrace();
      }
      return ret;
    }

    public static String StringFromFile(String preference, String fileName) {
      String fileNae = FileNameFromStore(preference) + fileName;
      return StringFromFile(new File(fileNae));
    }

    /**
     * Creates parent directories first and writes the whole string with FileWriter; failures are
     * printed and the method returns normally.
     */
    public static void StringToFile(File file, String s) {
      FileWriter fos = null;
      try {
        try {
          file.getParentFile().mkdirs();
        } catch (Exception ex2) {
        }
        fos = new FileWriter(file);
        fos.write(s);
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (fos != null)
          try {
            fos.close();
          } catch (Exception e) {
            e.printStackTrace();
          }
      }
    }

    public static String getSettingName(Integer id) {
      // Falls back to the decimal id when EventsUtils has no name, so id 42 with no entry gives
      // "42".
      return EventsUtils.Names().containsKey(id) ? EventsUtils.Names().get(id) : String.valueOf(id);
    }

    /**
     * Turns a collection default into an empty collection of the same type: def becomes a clone of
     * itself that is then cleared, leaving the original object untouched. Non-collection defaults
     * are kept as they are.
     */
    private void checkDefault() {
      if (def != null) {
        D _def = def;
        if (_def instanceof HashMap) {
          def = (D) ((HashMap) def).clone();
          ((HashMap) def).clear();
        } else if (_def instanceof ArrayList) {
          def = (D) ((ArrayList) def).clone();
          ((ArrayList) def).clear();
        } else if (_def instanceof SerializableSparseArray) {
          def = (D) ((SerializableSparseArray) def).clone();
          ((SerializableSparseArray) def).clear();
        }
        // If cloning produced null, the event is logged and the original default object is cleared
        // in place instead.
        if (def == null) {
          Logger.send("ErrorStorage", "" + _def, getSettingName());
          def = _def;
          if (_def instanceof HashMap) {
            ((HashMap) def).clear();
          } else if (_def instanceof ArrayList) {
            ((ArrayList) def).clear();
          } else if (_def instanceof SerializableSparseArray) {
            ((SerializableSparseArray) def).clear();
          }
        }
      }
    }

    /**
     * True only when the backing file exists, is younger than times milliseconds and get returns
     * non-null; a stale file is deleted. Example: times 3600000 and a file modified two hours ago
     * deletes the file and returns false.
     */
    public static boolean checkOld(Storage storage, long times) {
      boolean ret = false;

      File f = storage.getFile();
      if (f.exists()) {
        if (f.lastModified() < System.currentTimeMillis() - times) {
          ThreadTransanction.AppLog.log("LoadData remove " + storage.getSettingName());
          f.delete();
        } else {
          ret = true;
        }
      }

      // The read happens even when the file was missing or just deleted, so the value may come
      // from memory, the asset or the default.
      ret = ret && storage.get() != null;

      return ret;
    }

    /**
     * Reads the asset named by assetDefault as parcel bytes, unzipped when options is 2; null when
     * no asset is set or it cannot be read.
     */
    private D getAssetParcelValue() {
      D ret = null;
      if (assetDefault != null) {
        byte[] bytes = BytesFromAsset(assetDefault, options == 2);
        if (bytes != null) {
          ret = getValueFromParcelBytes(bytes);
        }
      }
      return ret;
    }

    /**
     * Unmarshals the bytes into a Parcel, rewinds it and builds the value with parcelableCreator;
     * the parcel is always recycled.
     */
    private D getValueFromParcelBytes(byte[] bytes) {
      D ret;// unmarshal
      Parcel parcel = Parcel.obtain();
      parcel.unmarshall(bytes, 0, bytes.length);
      parcel.setDataPosition(0);
      ret = null;
      try {
        ret = parcelableCreator.createFromParcel(parcel);
      } catch (Throwable ex) {
        ex.printStackTrace();
      } finally {
        parcel.recycle();
      }

      // A result whose class differs from the default's class is discarded, so callers fall back
      // to the asset or default.
      if (ret != null && def != null && def.getClass() != ret.getClass()) {
        ret = null;
      }
      return ret;
    }

    /**
     * Fills value from storage, then sets isNeedRead false. The parcel path and the Base64 path
     * each end on def when nothing usable was found, and any Throwable ends in clear, which stores
     * the default.
     */
    private void readInternal() {
      try {
        long now = System.currentTimeMillis();

        // No-storage mode never touches disk; the value is always the emptied default.
        if (isNoSavingStorage) {
          checkDefault();
          value = def;
        } else {
          if (parcelableCreator != null) {// Parcelable read
            byte[] bytes;

            if (isInternal) {
              // Commits pending SharedPreferences changes before reading so the read sees writes
              // made through getEditor.
              checkEditor();
              String v = getSP().getString(getFileSettingName(), null);
              // This reverses the save path, where the marshalled parcel bytes were stored as a
              // String, one ISO-8859-1 char per byte.
              bytes = v == null ? null : v.getBytes(StandardCharsets.ISO_8859_1);
            } else {
              // File storage keeps raw parcel bytes, zipped when options is 2.
              bytes = BytesFromFile(internalPreference, getFileSettingName(), options == 2);
            }

            value = bytes == null ? null : getValueFromParcelBytes(bytes);

            if (value == null) {
              value = getAssetParcelValue();
            } else if (assetValidation != null) {
              D asset = getAssetParcelValue();
              if (asset != null) {
                try {
                  if (!assetValidation.invoke(value, asset)) value = asset;
                } catch (Throwable ex) {

                }
              }
            }
            if (value == null) {
              checkDefault();
              value = def;
            }
          } else {
            String stringValue = null;

            if (isInternal) {
              checkEditor();
              stringValue = getSP().getString(getFileSettingName(), null);
            } else {
              stringValue = StringFromFile(internalPreference, getFileSettingName());
            }

            // The asset is consulted only when nothing was stored, and must hold the same Base64
            // text format.
            if (stringValue == null && assetDefault != null) {
              stringValue = StringFromAsset(assetDefault);
            }

            if (stringValue == null) {
              value = null;
            } else {
              try {
                // The class loader comes from the Class constructor; when it is null the library's
                // default loading is used.
                value = (D) Base64.decodeToObject(stringValue, options, loader);
                if (value instanceof SettingLifecycle) {
                  ((SettingLifecycle) value).afterRestore();
                }
              } catch (Exception ex) {
                value = null;
              }
              // Plain decoding is tried first, so values saved before encryption was enabled still
              // load.
              if (value == null && encrypted) {
                // plain decoding failed, try the encrypted form
                try {
                  // Strings carrying the codec prefix are stripped and decrypted with the
                  // multipass key; other strings go through the legacy decryptor.
                  if (stringValue.contains(EncryptedStringCodec.INSTANCE.getPrefix())) {
                    stringValue = stringValue.replace(EncryptedStringCodec.INSTANCE.getPrefix(), "");
                    stringValue = EncryptedStringCodec.INSTANCE.decrypt(EncryptedStringCodec.INSTANCE.getMultipass(), stringValue);
                  } else {
                    stringValue = LegacyDecryptor.INSTANCE.decrypt(stringValue);
                  }
                } catch (Throwable ex) {
                  // A decryption failure turns encryption off for this storage and decoding
                  // continues on the undecrypted string.
                  encrypted = false;
                }
                // Not guarded locally: an exception here reaches the outer catch, which calls
                // clear.
                value = (D) Base64.decodeToObject(stringValue, options, loader);
                if (value instanceof SettingLifecycle) {
                  ((SettingLifecycle) value).afterRestore();
                }
              }
              // A stored value of another class than the default is dropped in favour of the
              // default.
              if (def != null && value != null && def.getClass() != value.getClass()) {
                value = null;
              }
            }

            if (value == null) {
              checkDefault();
              value = def;
            }
          }
        }

        isNeedRead = false;

        // Logs load time in seconds and whether it ran on the main thread, e.g. 250 ms gives
        // "0.25sec".
        if (ThreadTransanction.AppLog.hasLogging()) {
          try {
            double loadingTime = 0.001 * (System.currentTimeMillis() - now);
            ThreadTransanction.AppLog.log(internalPreference, "LoadData " + getSettingName() + " (" + loadingTime + "sec) " + (Looper.getMainLooper() == Looper.myLooper() ? "main thread " : "async ") + (value != null));
          } catch (Exception ex) {
          }
        }
      } catch (Throwable ex) {
        clear();
        ex.printStackTrace();
      }
    }

    /**
     * Commits through a fresh editor when any storage has taken an editor since the last check,
     * then clears the shared flag.
     */
    void checkEditor() {
      if (spWasChanged) {
        getEditor().commit();
        spWasChanged = false;
      }
    }

    /**
     * Stores the emptied default with a change notification. When there is no default but an asset
     * exists, the next get reloads from the asset instead of returning null.
     */
    public void clear() {
      checkDefault();
      save(def, false, true);
      if (def == null && assetDefault != null) {
        isNeedRead = true;
      }
    }

    /**
     * Drops only the memory copy; the next get rereads storage. The stored data is not touched.
     */
    public void clearMemoryCache() {
      value = null;
      isNeedRead = true;
      checkDefault();
    }

    /**
     * Double-checked read: the unsynchronized test skips the lock once loaded, and the second test
     * inside the lock keeps two threads from both running readInternal.
     */
    public D get() {
      if (value == null && isNeedRead) {
        synchronized (this) {
          if (value == null && isNeedRead) {
            readInternal();
          } else {
            return value;
          }
        }
        return value;
      } else {
        return value;
      }
    }

    /**
     * Every call marks the shared flag, so the next internal read of any storage commits first.
     */
    public SharedPreferences.Editor getEditor() {
      spWasChanged = true;
      return getSP().edit();
    }

    public File getFile() {
      return FileFromStoreAndName(internalPreference, getFileSettingName());
    }

    /**
     * The decimal id string is both the SharedPreferences key and the file name, e.g. id 42 is
     * stored as "42".
     */
    public String getFileSettingName() {
      if (filename == null) {
        filename = String.valueOf(setting);
      }
      return filename;
    }

    public D getFromMemory() {
      return value;
    }

    public Integer getId() {
      return setting;
    }

    public boolean getNoStoring() {
      return isNoSavingStorage;
    }

    public SharedPreferences getSP() {
      return SettingHelper.getSP(internalPreference);
    }

    /**
     * Resolved once and cached; an id later added to EventsUtils.Names is not picked up.
     */
    public String getSettingName() {
      if (name == null) {
        if (EventsUtils.Names().containsKey(setting)) {
          name = EventsUtils.Names().get(setting);
        } else
          name = String.valueOf(setting);
      }
      return name;
    }

    /**
     * Triggers a read if needed, so it reports the asset or default too, not only what is stored.
     */
    public boolean hasCache() {
      return get() != null;
    }

    public boolean hasInMemory() {
      return value != null;
    }

    public boolean isEmpty() {
      return get() == null;
    }

    public void requestChangeEvent() {
      // Sends the memory value, which differs from the saved data when save was called with
      // ignoreMemoryValue.
      EventsUtils.Event(setting, value);
    }

    public void save() {
      // Writes back whatever get returns, reading from storage first if nothing is in memory.
      save(get());
    }

    public void saveDelayed() {
      // Uses the memory value directly without get, so it can schedule a null when nothing has
      // been loaded yet.
      saveDelayed(value, DEFAULT_DELAY);
    }

    /**
     * Value is stored without a change notification
     *
     * @param data
     */
    public void saveWithoutEvent(D data) {
      save(data, false, false);
    }

    /**
     * Value does not saved in internal storage
     *
     * @param data
     */
    public void saveWithoutStoring(D data) {
      save(data, true, true);
    }

    public void setAssetDefault(String bundledName) {
      assetDefault = bundledName;
    }

    public SaveInterceptor<D> getBeforeSaveFunc() {
      return beforeSave;
    }

    public void setBeforeSaveFunc(SaveInterceptor<D> func) {
      beforeSave = func;
    }

    public CacheType getCacheType() {
      return cacheType;
    }

    public void setCacheType(CacheType t) {
      // Internal and SettingFile share the name "settings"; Internal uses it as the
      // SharedPreferences name, SettingFile as a directory under the cache.
      if (t == CacheType.Internal) {
        isInternal = true;
        internalPreference = "settings";
      } else if (t == CacheType.SolidFile) {
        isInternal = false;
        internalPreference = "solid";
      } else if (t == CacheType.SettingFile) {
        isInternal = false;
        internalPreference = "settings";
      }
      cacheType = t;
    }

    public void setDefault(D aDef) {
      def = aDef;
    }

    public boolean isEncrypted() {
      return encrypted;
    }

    public void setEncrypted(boolean encrypted) {
      this.encrypted = encrypted;
    }

    public void setGZIP(boolean on) {
      if (on) {
        // 2 matches the Base64 library's GZIP flag and also selects zipped byte files for parcel
        // data.
        options = 2;
      } else {
        options = 0;
      }
    }

    public void setNoSavingStorage() {
      isNoSavingStorage = true;
    }

    public void setNoStoring(boolean b) {
      isNoSavingStorage = b;
    }

    public void setOnChangeCallback(ChangeListener<D> cb) {
      onChangeCallback = cb;
    }

    public void setParcelableCreator(Parcelable.Creator<D> creator) {
      parcelableCreator = creator;
    }

    public static byte[] BytesFromFile(String preference, String fileName, boolean zip) {
      return BytesFromFile(new File(FileNameFromStore(preference) + fileName), zip);
    }

    public void save(D data) {
      save(data, false, true);
    }

    public void saveDelayed(int delay) {
      saveDelayed(value, delay);
    }

    /**
     * Value is not stored when noStoring is set
     *
     * @param data
     * @param noStoring
     */
    public void save(D data, boolean noStoring) {
      save(data, noStoring, true);
    }

    public void saveDelayed(boolean notifyUpdate) {
      saveDelayed(value, notifyUpdate, DEFAULT_DELAY);
    }

    /**
     * Value is not stored when noStoring is set; listeners are notified when notifyUpdate is set
     *
     * @param data
     * @param noStoring
     * @param notifyUpdate
     */
    public void save(D data, boolean noStoring, boolean notifyUpdate) {
      save(data, noStoring, notifyUpdate, false);
    }

    public void saveDelayed(D data) {
      saveDelayed(data, DEFAULT_DELAY);
    }

    /**
     * Order matters: the delayed-save flag is cleared first, memory and isNeedRead are updated,
     * listeners are told, and only then is data written unless storing is disabled.
     */
    public void save(final D data, final boolean noStoring, final boolean notifyUpdate, boolean ignoreMemoryValue) {
      is_saving_handler.set(false);
      if (ignoreMemoryValue == false) {
        value = data;
      }
      isNeedRead = false;

      if (notifyUpdate) {
        // The callback receives data while the event carries the memory value.
        if (onChangeCallback != null) onChangeCallback.onChange(data);
        requestChangeEvent();
      }

      if (isNoSavingStorage) {
        return;
      }
      if (noStoring) {
        return;
      }

      // Recorded before any write so a background task can compare it with the latest save time.
      final Long current_saving = last_saving = System.currentTimeMillis();

      // SharedPreferences writes run on the calling thread; apply queues the disk write.
      if (isInternal) {
        try {
          StorageIndex.addToStorageIndex(Storage.this);

          // Null removes the key, so the next read falls back to the asset or default.
          if (data == null) {
            getEditor().remove(getFileSettingName()).apply();
          } else {
            Serializable d = data;

            if (beforeSave != null) {
              // The interceptor's result is what gets written; the memory value stays the original
              // data.
              d = (Serializable) beforeSave.onSave(data);
            }

            if (parcelableCreator != null) {
              Parcel parcel = Parcel.obtain();
              ((Parcelable) d).writeToParcel(parcel, 0);
              parcel.setDataPosition(0);
              byte[] bytes = parcel.marshall();
              parcel.recycle();
              // ISO-8859-1 maps each byte 0 to 255 to one char, so the bytes survive the trip
              // through a String and back in readInternal.
              String stringValue = new String(bytes, StandardCharsets.ISO_8859_1);
              getEditor().putString(getFileSettingName(), stringValue).apply();
            } else {

              if (d instanceof SettingLifecycle) {
                ((SettingLifecycle) d).beforeSave();
              }

              String stringValue = Base64.encodeObject(d, options);
              getEditor().putString(getFileSettingName(), stringValue).apply();
            }

          }
        } catch (Exception ex) {
          try {
            Log.w(internalPreference, "error " + getSettingName() + " " + data);
          } catch (Exception ex2) {
          }
          ex.printStackTrace();
        }
      } else {
        // File writes run on a background task, so the write may happen after this method returns.
        ThreadTransanction.execute("save setting " + getSettingName(), new ThreadTransanction.TaskCallback<Object>() {
          @Override
          public Object run() {
            // a newer save has superseded this one
            if (!current_saving.equals(last_saving)) {
              return null;
            }
            // Registered only when the write is still current, so superseded tasks do nothing at
            // all.
            StorageIndex.addToStorageIndex(Storage.this);
            try {
              Serializable d = data;
              if (d == null) {
                if (isInternal) {
                  getEditor().remove(getFileSettingName()).apply();
                } else {
                  // Deleting the file makes the next read fall back to the asset or default.
                  RemoveFile(internalPreference, getFileSettingName());
                }
              } else {

                if (beforeSave != null) {
                  d = (Serializable) beforeSave.onSave(data);
                }

                if (parcelableCreator != null) {
                  Parcel parcel = Parcel.obtain();
                  ((Parcelable) d).writeToParcel(parcel, 0);
                  parcel.setDataPosition(0);
                  byte[] bytes = parcel.marshall();
                  parcel.recycle();
                  BytesToFile(getFile(), bytes, options == 2);
                } else {
                  if (d instanceof SettingLifecycle) {
                    ((SettingLifecycle) d).beforeSave();
                  }

                  String stringValue = Base64.encodeObject(d, options);
                  StringToFile(getFile(), stringValue);
                }
              }
            } catch (Exception ex) {
              try {
                Log.w(internalPreference, "error " + getSettingName() + " " + data);
              } catch (Exception ex2) {
              }
              ex.printStackTrace();
            }
            return null;
          }

          @Override
          public void result(ThreadTransanction.ThreadStatus st, Object obj) {

          }
        });
      }
    }

    public void saveDelayed(D data, int millis) {
      saveDelayed(data, true, millis);
    }

    /**
     * Updates memory and notifies at once, then writes after millis. Because save resets the flag,
     * each call posts another runnable; the first to run while the flag is set writes the current
     * value and clears it, so the others do nothing, and a direct save in between cancels them
     * all.
     */
    public void saveDelayed(final D data, final boolean notifyUpdate, int millis) {
      save(data, true, notifyUpdate);
      if (handler == null) {
        // Created once on the main looper, so delayed writes start from the main thread.
        handler = new Handler(Looper.getMainLooper());
      }

      if (is_saving_handler.compareAndSet(false, true)) {
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            try {
              if (is_saving_handler.compareAndSet(true, false)) {
                // Saves get rather than data, so the latest value set during the delay is the one
                // written.
                save(get(), false, notifyUpdate);
              }
            } catch (Exception ex) {
              ex.printStackTrace();
            }
          }
        }, millis);
      }
    }

    /**
     * For file storage, stored data older than times milliseconds is replaced by the default
     * before reading; SharedPreferences storage is never checked for age.
     */
    public D get(long times) {
      if (!isInternal && checkOld(Storage.this, times) == false) {
        clear();
      }
      return get();
    }
  }
}
