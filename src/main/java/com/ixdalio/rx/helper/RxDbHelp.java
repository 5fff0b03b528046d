/*
 * The app's single SQLite helper for CourseRecord rows through ORMLite. getHelper creates it once,
 * onCreate makes the table, and a cached RuntimeExceptionDao serves every query. save looks a row
 * up by its four ids, then either updates it in place or inserts it. The reads filter on
 * CourseRecord's field names, so those strings must match the entity.
 */
package com.ixdalio.rx.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdalio.rx.entity.CourseRecord;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;

/**
 * The app's local database (one instance): course study records, one row per course, package,
 * chapter and section.
 */
public class RxDbHelp extends OrmLiteSqliteOpenHelper {
    private static final String DATABASE_NAME = "rx.db";
    private static final int DATABASE_VERSION = 1;
    private static RxDbHelp helper;

    private RuntimeExceptionDao<CourseRecord, Integer> courseRecordDao;

    private RxDbHelp(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * It keeps the application context instead of the caller's, so the one instance does not hold
     * an activity alive. synchronized stops two threads from each making a helper.
     */
    public static synchronized RxDbHelp getHelper(Context context) {
        if (helper == null) {
            helper = new RxDbHelp(context.getApplicationContext());
        }
        return helper;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CourseRecord.class);
        } catch (SQLException e) {
            // The exception is wrapped as unchecked because this override cannot throw
            // SQLException, so a failed table creation propagates out of the database open.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }

    /**
     * The DAO is made on first use and kept. A RuntimeExceptionDao turns SQL errors into unchecked
     * exceptions, so create and update throw and do not return codes.
     */
    private RuntimeExceptionDao<CourseRecord, Integer> getCourseRecordDao() {
        if (courseRecordDao == null) {
            courseRecordDao = getRuntimeExceptionDao(CourseRecord.class);
        }
        return courseRecordDao;
    }

    /** Stores the record as the row of its course, package, chapter and section (replacing that row). */
    public synchronized void save(CourseRecord record) {
        // synchronized keeps the lookup and the write together, so two saves of the same section
        // cannot both miss and insert two rows. A lookup error returns null and so leads to an
        // insert.
        CourseRecord old = getCourseRecordByCourseIdChapterIdSectionId(record.getCourseId(),
                record.getChapterId(), record.getSectionId(), record.getPackageId());
        if (old != null) {
            // Copying the stored id makes update target the existing row and not a new one.
            record.setId(old.getId());
            getCourseRecordDao().update(record);
        } else {
            getCourseRecordDao().create(record);
        }
    }

    /** The course's most recently saved record within the package, or null. */
    public CourseRecord getRecordById(String courseId, String packageId) {
        try {
            QueryBuilder<CourseRecord, Integer> qb = getCourseRecordDao().queryBuilder();
            // SelectArg binds each value as a query argument, so ids that contain quotes never
            // become part of the SQL text.
            qb.where().eq("courseId", new SelectArg(courseId)).and().eq("packageId", new SelectArg(packageId));
            // create_time is a string, so it is sorted as text. Equal times fall back to the
            // highest id, which is the row inserted last.
            qb.orderBy("create_time", false).orderBy("id", false);
            return qb.queryForFirst();
        } catch (SQLException e) {
            return null;
        }
    }

    public CourseRecord getCourseRecordByCourseIdChapterIdSectionId(String courseId, String chapterId, String sectionId, String packageId) {
        try {
            QueryBuilder<CourseRecord, Integer> qb = getCourseRecordDao().queryBuilder();
            qb.where().eq("courseId", new SelectArg(courseId)).and().eq("chapterId", new SelectArg(chapterId))
                    .and().eq("sectionId", new SelectArg(sectionId)).and().eq("packageId", new SelectArg(packageId));
            List<CourseRecord> list = qb.query();
            // This returns the first match. Because writes go through save, a key normally has at
            // most one row.
            return list.isEmpty() ? null : list.get(0);
        } catch (SQLException e) {
            // SQL errors are read as "not found".
            return null;
        }
    }
}
