/*
 * Sets up the local SQLite database that stores study progress. There is one table: an integer id,
 * status text, a real-valued location, an integer uploaded flag, plan, course and chapter ids, and
 * a login name. getInstance returns one shared helper for the whole process.
 */
package com.ixdalio.planmodulekotlin.helper

import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.ixdalio.planmodulekotlin.entities.LocalProgressTable

import org.jetbrains.anko.db.INTEGER
import org.jetbrains.anko.db.PRIMARY_KEY
import org.jetbrains.anko.db.REAL
import org.jetbrains.anko.db.TEXT
import org.jetbrains.anko.db.UNIQUE
import org.jetbrains.anko.db.ManagedSQLiteOpenHelper
import org.jetbrains.anko.db.createTable

class ProgressHelper(ctx: Context) : ManagedSQLiteOpenHelper(ctx, DB_NAME, null, DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase?) {
        // Passing true makes the create "if not exists", so running it against an existing table
        // leaves that table alone.
        db!!.createTable(LocalProgressTable.TABLE_NAME, true,
                LocalProgressTable.ID to INTEGER + PRIMARY_KEY + UNIQUE,
                LocalProgressTable.STATUS to TEXT,
                LocalProgressTable.LOCATION to REAL,
                LocalProgressTable.UPLOADED to INTEGER,
                LocalProgressTable.PLAN_ID to TEXT,
                LocalProgressTable.COURSE_ID to TEXT,
                LocalProgressTable.CHAPTER_ID to TEXT,
                LocalProgressTable.LOGIN_NAME to TEXT)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {

    }

    companion object {
        private var instance: ProgressHelper? = null

        val DB_NAME = "rongxue_train.db"
        val DB_VERSION = 1

        /**
         * Synchronized so two threads calling at once cannot each build a helper. The application
         * context is kept so the singleton never holds on to an Activity.
         */
        @Synchronized
        fun getInstance(ctx: Context): ProgressHelper {
            if (instance == null) {
                instance = ProgressHelper(ctx.applicationContext)
            }
            return instance!!
        }
    }
}
