package com.norvifen.mseelive.module.splash.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The splash ad, the data of /info/adwelcome; WelcomeActivity keeps the last one in the table.
 */
@DatabaseTable(tableName = "tb_splash")
public class SplashEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The database assigns id on insert.
     */
    @DatabaseField(columnName = "id", generatedId = true)
    private int id;

    @DatabaseField(columnName = "ad_name")
    private String adName;

    @DatabaseField(columnName = "ad_url")
    private String adUrl;

    @DatabaseField(columnName = "last_time")
    private long lastTime;

    /**
     * There are no setters; ORMLite and Gson fill the fields directly.
     */
    public String getAdName() {
        return adName;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public long getLastTime() {
        return lastTime;
    }
}
