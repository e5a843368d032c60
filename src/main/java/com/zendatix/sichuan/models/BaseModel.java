package com.zendatix.sichuan.models;

import com.zendatix.sichuan.application.SDApplication;
import com.zendatix.sichuan.utilities.ObjectStorage;

import java.io.Serializable;

/**
 * A model that stores itself whole, by Java serialization, in a file of the app's files
 * directory (see ObjectStorage). Subclasses name the file and copy a loaded copy into
 * themselves in parseLoadedObject.
 */
public class BaseModel implements Serializable {

    private String mFilename;

    public BaseModel() {
        super();
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public void save() {
        ObjectStorage.saveObject(this, mFilename, SDApplication.getContext());
    }

    /**
     * Reads the stored copy, if there is one, and hands it to parseLoadedObject.
     */
    public void load() {
        Object loaded = ObjectStorage.loadObject(mFilename, SDApplication.getContext());
        if (loaded instanceof BaseModel) {
            parseLoadedObject((BaseModel) loaded);
        }
    }

    public void parseLoadedObject(BaseModel baseModel) {
    }
}
