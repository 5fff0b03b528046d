/*
 * Database helpers: a Context property for the ProgressHelper, a reader that turns a query's first
 * row into a column-name map for a parser, and a converter from a Map to a Pair array for anko
 * insert and update.
 */
package com.ixdalio.planmodulekotlin.extensions

import android.content.Context
import android.database.Cursor
import com.ixdalio.planmodulekotlin.entities.LocalProgressTable
import com.ixdalio.planmodulekotlin.helper.ProgressHelper
import org.jetbrains.anko.db.SelectQueryBuilder

/** 本地学习进度数据库 */
val Context.database: ProgressHelper
    get() = ProgressHelper.getInstance(this)

/**
 * 取第一行交给 parser，没有匹配的行时返回 null。REAL 列读成 Float，uploaded 列读成 Boolean，
 * 与 LocalProgress 中属性的类型一致。
 */
fun <T : Any> SelectQueryBuilder.parseOpt(parser: (Map<String, Any>) -> T): T? = exec {
    if (!moveToFirst()) return@exec null
    val row = HashMap<String, Any>()
    for (i in 0 until columnCount) {
        val name = getColumnName(i)
        when {
            // Listed before the general INTEGER branch because when takes the first match, which
            // is what turns uploaded into a Boolean.
            name == LocalProgressTable.UPLOADED && getType(i) == Cursor.FIELD_TYPE_INTEGER -> row[name] = getLong(i) != 0L
            getType(i) == Cursor.FIELD_TYPE_INTEGER -> row[name] = getLong(i)
            getType(i) == Cursor.FIELD_TYPE_FLOAT -> row[name] = getFloat(i)
            getType(i) == Cursor.FIELD_TYPE_STRING -> row[name] = getString(i)
            // NULL columns match no branch and are left out of the map, so the parser sees them as
            // absent keys.
            getType(i) == Cursor.FIELD_TYPE_BLOB -> row[name] = getBlob(i)
        }
    }
    parser(row)
}

/** 把 Map 转成可展开传给 insert/update 的 Pair 数组 */
fun <K, V> Map<K, V>.toVarargArray(): Array<out Pair<K, V>> = map { Pair(it.key, it.value) }.toTypedArray()
