/*
 * Opens the app's SQLite database through ORMLite and keeps one helper per application context,
 * which StreamRecordManager uses to get its DAO. The classes in TABLES drive both creation and
 * upgrade: onCreate makes any missing table, and onUpgrade drops them all and then calls onCreate
 * again. An SQL failure in either step is rethrown as IllegalStateException.
 */
package com.norvifen.mseelive.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;
import com.norvifen.mseelive.module.splash.entity.SplashEntity;
import com.norvifen.mseelive.module.stream.entity.ShareDocument;
import com.norvifen.mseelive.module.stream.entity.StreamRecord;

import java.sql.SQLException;

/**
 * The app's ORMLite database: the logged-in user, the splash ad, the share texts and the host's
 * stream records.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final String DB_NAME = "mseelive.db";
    /**
     * Raising it makes every existing install run onUpgrade, which deletes all stored rows,
     * including the saved user and stream records.
     */
    private static final int DB_VERSION = 1;

    /**
     * A class added here reaches existing databases only through onUpgrade, since onCreate runs
     * only when the database file is first made.
     */
    private static final Class<?>[] TABLES = {
            UserInfo.class, SplashEntity.class, ShareDocument.class, StreamRecord.class};

    private static DatabaseHelper instance;

    private final Context appContext;

    private DatabaseHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /** One helper per application (a new application, as under a test host, gets its own). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Compared by identity, so a different Application object replaces the cached helper.
        if (instance == null || instance.appContext != app) {
            instance = new DatabaseHelper(app);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("can't create the tables", e);
        }
    }

    /** The tables hold only cached data, so an upgrade recreates them. */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
                          int newVersion) {
        try {
            for (Class<?> table : TABLES) {
                // ignoreErrors is true, so the loop goes on past a table the old database lacks.
                TableUtils.dropTable(connectionSource, table, true);
            }
        } catch (SQLException e) {
            throw new IllegalStateException("can't drop the tables", e);
        }
        onCreate(database, connectionSource);
    }
}
