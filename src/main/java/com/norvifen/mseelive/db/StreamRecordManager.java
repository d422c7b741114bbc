package com.norvifen.mseelive.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.module.stream.entity.StreamRecord;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's stream records, one per live id, kept in the database so they outlive a crash.
 */
public class StreamRecordManager {

    private static final String TAG = "StreamRecordManager";

    private static StreamRecordManager instance;

    private StreamRecordManager() {
    }

    public static synchronized StreamRecordManager getInstance() {
        if (instance == null) {
            instance = new StreamRecordManager();
        }
        return instance;
    }

    private Dao<StreamRecord, String> dao() throws SQLException {
        // Fetched on every call, so it follows the helper of the current application.
        return DatabaseHelper.getInstance(MseeLiveApplication.getInstance()).getDao(StreamRecord.class);
    }

    /** All stored records, in a new list the caller may change. */
    public List<StreamRecord> getStreamRecord() {
        try {
            return new ArrayList<StreamRecord>(dao().queryForAll());
        } catch (SQLException e) {
            Log.e(TAG, "getStreamRecord", e);
            // On a database error this returns an empty list, never null.
            return new ArrayList<StreamRecord>();
        }
    }

    /** Stores the record, replacing the one with the same live id. */
    public synchronized void saveRecord(StreamRecord record) {
        try {
            // Matched by id, so a second save for the same live id overwrites the first.
            dao().createOrUpdate(record);
        } catch (SQLException e) {
            // Failures are only logged; the caller isn't told.
            Log.e(TAG, "saveRecord", e);
        }
    }

    public synchronized void removeRecord(String liveId) {
        try {
            // An id that isn't stored deletes nothing.
            dao().deleteById(liveId);
        } catch (SQLException e) {
            Log.e(TAG, "removeRecord", e);
        }
    }
}
