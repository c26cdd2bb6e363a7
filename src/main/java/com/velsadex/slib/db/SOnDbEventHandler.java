package com.velsadex.slib.db;

/**
 * Schema callbacks of SDbQuery. Inside them, the schema helpers and queries of db work on the
 * database being created or upgraded.
 */
public interface SOnDbEventHandler {
    void onCreate(SDbQuery db);

    void onUpgrade(SDbQuery db, int fromVer, int toVer);
}
