/*
 * Holds the one DataManager for the whole process; getDataManager returns null until
 * ConcessionsSDK.initialize calls setDataManager, and each later set replaces the instance given
 * to later callers.
 */
package com.belravel.concessions.core;

import com.belravel.concessions.core.data.DataManager;

/**
 * Owns the SDK's DataManager, built by ConcessionsSDK.initialize.
 */
public final class ConcessionsCoreManager {
    private static final ConcessionsCoreManager INSTANCE = new ConcessionsCoreManager();

    private DataManager mDataManager;

    private ConcessionsCoreManager() {
    }

    public static ConcessionsCoreManager getInstance() {
        return INSTANCE;
    }

    public DataManager getDataManager() {
        return mDataManager;
    }

    public void setDataManager(DataManager dataManager) {
        mDataManager = dataManager;
    }
}
