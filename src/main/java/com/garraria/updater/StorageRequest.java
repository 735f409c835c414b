/*
 * Request whose send just reads the given SettingHelper storage and returns its value; it is
 * registered and named after that storage's setting name.
 */
package com.garraria.updater;

import com.garraria.setting.SettingHelper;

import java.io.Serializable;

public class StorageRequest<D extends Serializable> extends Request<D> {
    SettingHelper.Storage<D> storage;
    public StorageRequest(Class<D> dataClass, SettingHelper.Storage<D> storage) {
        super(dataClass,storage.getSettingName());
        this.storage=storage;
        
    }

    @Override
    protected D sendSync(Object... args)  {
        return storage.get();
    }

}
