package com.belranix.android.utils.filecache;

/**
 * Indicates the state of a cache directory.
 *
 */
public enum CacheDirState {
    
    /**
     * The directory was created and all the files in this directory are ready to use
     */
    READY_TO_USE (2),
    
    /**
     * The files in this directory are being deleted
     */
    IN_DELETION (1),
    
    /**
     * Some of the files in this directory are being used
     */
    IN_USE (3);

    /**
     * Stored values do not follow declaration order, so ordinal() cannot stand in for value.
     */
    public long value;
    CacheDirState(long value) {
        this.value = value;
    }
    
}
