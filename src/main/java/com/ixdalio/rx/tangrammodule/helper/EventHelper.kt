/*
 * Turns a Tangram cell's params, or a JSON string with a title and an event object, into a
 * BusinessModel. Title, data and adsId fall back to empty strings through nested catches; other
 * failures leave as a NullPointerException carrying a fixed message.
 */
package com.ixdalio.rx.tangrammodule.helper

import com.ixdalio.rx.tangrammodule.model.Business
import com.ixdalio.rx.tangrammodule.model.BusinessModel
import com.tmall.wireless.tangram.structure.BaseCell
import org.json.JSONObject

object EventHelper {

    fun getBusinessModel(cell: BaseCell<*>): BusinessModel {
        try {
            val title = try {
                // The !! makes an absent title throw, which the catch maps to an empty string.
                cell.optStringParam("title")!!
            } catch (e: java.lang.Exception) {
                ""
            }

            val action = cell.optStringParam("action")
            var data = ""
            var adsId = ""
            try {
                val business = cell.optJsonObjectParam("business")
                try {
                    data = business.optString("data")
                } catch (e: Exception) {
                }
                try {
                    adsId = business.optString("adsId")
                } catch (e: Exception) {
                }

            } catch (e: java.lang.Exception) {
            }

            val businessModel = Business(data, adsId)
            return BusinessModel(title, businessModel, action)
        } catch (ex: Exception) {
            throw NullPointerException("解析异常")
        }

    }


    fun getBusinessModel(jsonStr: String): BusinessModel {
        try {
            // Malformed JSON throws here and is rethrown below as the NullPointerException.
            val obj = JSONObject(jsonStr)
            val title = try {
                obj.optString("title")
            } catch (e: java.lang.Exception) {
                ""
            }

            val event = obj.optJSONObject("event")
            // A missing event object makes this call throw, failing the whole parse, while a
            // missing business only leaves data and adsId empty:
            // {"title":"t","event":{"action":"a"}} yields title t, action a, Business("", "").
            val action = event.optString("action")
            var data = ""
            var adsId = ""
            try {
                val business = event.optJSONObject("business")
                try {
                    data = business.optString("data")
                } catch (e: Exception) {
                }
                try {
                    adsId = business.optString("adsId")
                } catch (e: Exception) {
                }

            } catch (e: java.lang.Exception) {
            }

            val businessModel = Business(data, adsId)
            return BusinessModel(title, businessModel, action)
        } catch (ex: Exception) {
            throw NullPointerException("解析异常")
        }

    }
}
