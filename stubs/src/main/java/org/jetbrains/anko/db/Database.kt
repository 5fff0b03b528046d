// Stand-in for Anko SQLite (org.jetbrains.anko.db): managed helper, column types, createTable, insert, select, update over Android's SQLite, values bound as parameters.
@file:JvmName("AnkoDatabase")
package org.jetbrains.anko.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** An open helper whose [use] opens the database and closes it when the last user is done. */
abstract class ManagedSQLiteOpenHelper(ctx: Context, name: String?, factory: SQLiteDatabase.CursorFactory?, version: Int) :
    SQLiteOpenHelper(ctx, name, factory, version) {
    private var openCount = 0
    private var db: SQLiteDatabase? = null

    @Synchronized
    private fun open(): SQLiteDatabase {
        if (openCount++ == 0 || db?.isOpen != true) db = writableDatabase
        return db!!
    }

    @Synchronized
    private fun release() {
        if (--openCount == 0) { db?.close(); db = null }
    }

    fun <T> use(f: SQLiteDatabase.() -> T): T {
        try {
            return open().f()
        } finally {
            release()
        }
    }
}

class SqlType(val name: String) {
    operator fun plus(m: SqlTypeModifier): SqlType = SqlType("$name ${m.modifier}")
}
class SqlTypeModifier(val modifier: String)

val INTEGER = SqlType("INTEGER")
val REAL = SqlType("REAL")
val TEXT = SqlType("TEXT")
val PRIMARY_KEY = SqlTypeModifier("PRIMARY KEY")
val UNIQUE = SqlTypeModifier("UNIQUE")

fun SQLiteDatabase.createTable(tableName: String, ifNotExists: Boolean = false, vararg columns: Pair<String, SqlType>) {
    val cols = columns.joinToString(", ") { "`${it.first}` ${it.second.name}" }
    execSQL("CREATE TABLE ${if (ifNotExists) "IF NOT EXISTS " else ""}`$tableName`($cols);")
}

private fun contentValues(values: Array<out Pair<String, Any?>>) = ContentValues().apply {
    // Values of any unlisted type are stored as their toString() text, where Anko's conversion
    // rejects unsupported types with an exception.
    for ((k, v) in values) when (v) {
        null -> putNull(k)
        is Boolean -> put(k, if (v) 1 else 0)
        is Byte -> put(k, v)
        is Short -> put(k, v)
        is Int -> put(k, v)
        is Long -> put(k, v)
        is Float -> put(k, v)
        is Double -> put(k, v)
        is ByteArray -> put(k, v)
        else -> put(k, v.toString())
    }
}

/** Turns `{name}` placeholders into `?` and returns the where clause with its arguments in order. */
private fun bindWhere(select: String, args: Array<out Pair<String, Any>>): Pair<String, Array<String>> {
    val named = args.toMap()
    val bound = ArrayList<String>()
    // Each value is bound here as a string parameter; Anko's whereArgs writes the values into the
    // SQL text instead, numbers bare and other values as quoted, escaped strings.
    val sql = Regex("\\{([^}]+)\\}").replace(select) { m ->
        val v = named[m.groupValues[1]] ?: throw IllegalStateException("Can't find a value for ${m.groupValues[1]}")
        bound.add(if (v is Boolean) (if (v) "1" else "0") else v.toString())
        "?"
    }
    return sql to bound.toTypedArray()
}

fun SQLiteDatabase.insert(tableName: String, vararg values: Pair<String, Any?>): Long =
    insert(tableName, null, contentValues(values))

fun SQLiteDatabase.select(tableName: String): SelectQueryBuilder = SelectQueryBuilder(this, tableName)

fun SQLiteDatabase.update(tableName: String, vararg values: Pair<String, Any?>): UpdateQueryBuilder =
    UpdateQueryBuilder(this, tableName, values)

class SelectQueryBuilder(private val db: SQLiteDatabase, private val tableName: String) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): SelectQueryBuilder {
        val (sql, bound) = bindWhere(select, args)
        where = sql
        whereArgs = bound
        return this
    }

    fun <T> exec(f: Cursor.() -> T): T = db.query(tableName, null, where, whereArgs, null, null, null).use { it.f() }
}

class UpdateQueryBuilder(private val db: SQLiteDatabase, private val tableName: String, private val values: Array<out Pair<String, Any?>>) {
    private var where: String? = null
    private var whereArgs: Array<String>? = null

    fun whereArgs(select: String, vararg args: Pair<String, Any>): UpdateQueryBuilder {
        val (sql, bound) = bindWhere(select, args)
        where = sql
        whereArgs = bound
        return this
    }

    fun exec(): Int = db.update(tableName, contentValues(values), where, whereArgs)
}
