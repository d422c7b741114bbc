package com.norvifen.mseelive.db;

import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.norvifen.mseelive.MseeLiveApplication;
import com.norvifen.mseelive.module.hostpage.entity.UserInfo;

import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The logged-in user, kept as the one row of tb_userinfo.
 */
public class UserManager {

    /**
     * Tag for the log lines written when a database call fails; every failure here is logged and
     * swallowed, never rethrown.
     */
    private static final String TAG = "UserManager";

    /**
     * Columns updateUserInfo(UserInfo) never copies: the row id, and sex and the two notice flags,
     * whose defaults (0, 0, 1) can't be told from set values; those go through
     * updateUserInfo(uuid, sex, isnotice, isnoticeNight).
     */
    private static final Set<String> NOT_COPIED = new HashSet<String>(Arrays.asList(
            "generated_id", "uuid", "sex", "isnotice", "isnotice_night"));

    private static UserManager instance;

    private UserManager() {
    }

    /**
     * Synchronized so that two threads calling at once can't each create their own instance.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    private Dao<UserInfo, Long> dao() throws SQLException {
        return DatabaseHelper.getInstance(MseeLiveApplication.getInstance()).getDao(UserInfo.class);
    }

    /** The stored user, or null when nobody is logged in. */
    public UserInfo getUser() {
        try {
            // The query has no ordering, so it relies on the table holding at most one row, which
            // saveUser keeps.
            return dao().queryBuilder().queryForFirst();
        } catch (SQLException e) {
            Log.e(TAG, "getUser", e);
            return null;
        }
    }

    /** Replaces the stored user (at login). */
    public synchronized void saveUser(UserInfo user) {
        try {
            Dao<UserInfo, Long> dao = dao();
            // Clears every row first, so the table ends with this user as its only row.
            dao.deleteBuilder().delete();
            // Resetting the id lets create insert the object as a new row with a generated id,
            // even if it was read from the table earlier.
            user.setGeneratedId(0);
            dao.create(user);
        } catch (SQLException e) {
            Log.e(TAG, "saveUser", e);
        }
    }

    /** Deletes the stored user (at logout). */
    public synchronized void deleteUser() {
        try {
            dao().deleteBuilder().delete();
        } catch (SQLException e) {
            Log.e(TAG, "deleteUser", e);
        }
    }

    /**
     * Updates the stored user with the same uuid from the fields that are set in info: strings
     * that aren't null and numbers that differ from a new UserInfo's default (-1 for the counters,
     * 0 for the others), so an object holding only the uuid and one field changes just that field.
     */
    public synchronized void updateUserInfo(UserInfo info) {
        if (info == null || info.getUuid() == null) {
            return;
        }
        try {
            Dao<UserInfo, Long> dao = dao();
            // The uuid is bound as a query argument rather than pasted into the SQL text.
            UserInfo stored = dao.queryBuilder().where().eq("uuid", new SelectArg(info.getUuid())).queryForFirst();
            if (stored == null) {
                return;
            }
            // A fresh UserInfo gives each field's default, and a value equal to it counts as
            // unset. So a counter can't be set back to -1 this way: numCoins -1 in info leaves the
            // stored count as it is.
            UserInfo defaults = new UserInfo();
            for (Field field : UserInfo.class.getDeclaredFields()) {
                DatabaseField column = field.getAnnotation(DatabaseField.class);
                if (column == null || NOT_COPIED.contains(column.columnName())) {
                    continue;
                }
                // getDeclaredFields includes private fields, which get and set refuse without
                // this.
                field.setAccessible(true);
                Object value = field.get(info);
                if (value != null && !value.equals(field.get(defaults))) {
                    field.set(stored, value);
                }
            }
            // Writes every column of stored, so a column that info left unset keeps the value just
            // read.
            dao.update(stored);
        } catch (SQLException e) {
            Log.e(TAG, "updateUserInfo", e);
        } catch (IllegalAccessException e) {
            // Only reached if setAccessible had no effect, so it is thrown instead of logged.
            throw new IllegalStateException(e);
        }
    }

    /** Sets sex and the two notice flags of the user with this uuid; -1 leaves a value as it is. */
    public synchronized void updateUserInfo(String uuid, int sex, int isnotice, int isnoticeNight) {
        // With all three at -1 there is no column to set, so no update is built.
        if (uuid == null || (sex == -1 && isnotice == -1 && isnoticeNight == -1)) {
            return;
        }
        try {
            UpdateBuilder<UserInfo, Long> ub = dao().updateBuilder();
            if (sex != -1) {
                ub.updateColumnValue("sex", new SelectArg(sex));
            }
            if (isnotice != -1) {
                ub.updateColumnValue("isnotice", new SelectArg(isnotice));
            }
            if (isnoticeNight != -1) {
                ub.updateColumnValue("isnotice_night", new SelectArg(isnoticeNight));
            }
            // Only the row with this uuid changes; an unknown uuid changes nothing.
            ub.where().eq("uuid", new SelectArg(uuid));
            ub.update();
        } catch (SQLException e) {
            Log.e(TAG, "updateUserInfo", e);
        }
    }

    /** Sets one column (a tb_userinfo column name, e.g. "num_coins") of the user with this uuid. */
    public synchronized void updateUserInfoField(String uuid, String column, Object value) {
        if (uuid == null) {
            return;
        }
        try {
            UpdateBuilder<UserInfo, Long> ub = dao().updateBuilder();
            ub.updateColumnValue(column, new SelectArg(value));
            ub.where().eq("uuid", new SelectArg(uuid));
            ub.update();
        } catch (SQLException e) {
            Log.e(TAG, "updateUserInfoField", e);
        }
    }
}
