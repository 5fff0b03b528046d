/*
 * Manages the analytics SQLite database with OrmLite. On first creation it builds four tables, one
 * for each entity class: device info, pages, login info and events. Each entity has a
 * RuntimeExceptionDao that is created on first request and then cached in a field, so its
 * SQLException surfaces as an unchecked exception. getHelper hands out one shared instance per
 * process.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ixdalio.rx.rongxueanalytics.entity.RXDeviceInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXEvent;
import com.ixdalio.rx.rongxueanalytics.entity.RXLoginInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXPage;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * 数据库的操作类，单例模式
 */

public class DBHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Passed to the superclass; when it is greater than the version stored in the file, onUpgrade
     * gets the old and new numbers.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "rxanalytics.db";
    private static String tag = DBHelper.class.getName();


    /**
     * Each DAO field is null until its getter runs first, and then holds that DAO for later calls.
     */
    private RuntimeExceptionDao<RXDeviceInfo, Integer> rxDeviceInfoDao = null;  // 设备信息的Dao

    private RuntimeExceptionDao<RXPage, Integer> rxPageDao = null;              // 日志信息的Dao

    private RuntimeExceptionDao<RXLoginInfo, Integer> rxLoginInfoDao = null;    // 登陆信息的Dao

    private RuntimeExceptionDao<RXEvent, Integer> rxEventDao = null;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // OrmLite calls this only when the database file does not yet exist. Any table failure is
        // rethrown unchecked, so the open fails and no half-built schema is used.
        try {
            TableUtils.createTable(connectionSource, RXDeviceInfo.class);// 根据实体建表
            TableUtils.createTable(connectionSource, RXPage.class);
            TableUtils.createTable(connectionSource, RXLoginInfo.class);
            TableUtils.createTable(connectionSource, RXEvent.class);
            Log.i(tag, "create database");
        } catch (SQLException e) {
            Log.e(tag, "Can't create database", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * 设备信息的Dao管理类
     *
     * @return 返回设备信息的Dao
     */
    public RuntimeExceptionDao<RXDeviceInfo, Integer> getRxDeviceInfoDao() {
        if (rxDeviceInfoDao == null) {
            rxDeviceInfoDao = getRuntimeExceptionDao(RXDeviceInfo.class);
        }
        return rxDeviceInfoDao;
    }

    /**
     * Page信息的Dao管理类
     *
     * @return 返回页面日志信息的DAO
     */
    public RuntimeExceptionDao<RXPage, Integer> getRxPageDao() {
        if (rxPageDao == null) {
            rxPageDao = getRuntimeExceptionDao(RXPage.class);
        }
        return rxPageDao;
    }

    /**
     * 登陆信息的Dao管理类
     *
     * @return 返回登陆信息的DAO
     */
    public RuntimeExceptionDao<RXLoginInfo, Integer> getRxLoginInfoDao() {
        if (rxLoginInfoDao == null) {
            rxLoginInfoDao = getRuntimeExceptionDao(RXLoginInfo.class);
        }
        return rxLoginInfoDao;
    }

    /**
     * 事件信息的Dao管理类
     *
     * @return 返回事件信息的DAO
     */
    public RuntimeExceptionDao<RXEvent, Integer> getRxEventDao() {
        if (rxEventDao == null) {
            rxEventDao = getRuntimeExceptionDao(RXEvent.class);
        }
        return rxEventDao;
    }

    /**
     * 保证单例模式的的实例对象
     */
    private static DBHelper instance;

    /**
     * 使用外部调用
     *
     * @param context 上下文
     * @return 整个app中数据库操作的单例
     */
    public static DBHelper getHelper(Context context) {
        // The null check and the construction both sit under the class lock, so concurrent first
        // callers still get a single instance. The context from the first call is the one kept;
        // later calls ignore theirs.
        synchronized (DBHelper.class) {
            if (instance == null) {
                synchronized (DBHelper.class) {
                    instance = new DBHelper(context);
                }
            }
            return instance;
        }
    }

    /**
     * i is the version stored in the file and n is DATABASE_VERSION.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int n) {
        for (; i <= n; i++) {
        }
    }
}
