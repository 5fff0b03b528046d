/*
 * Gson deserializer building TangramData: status and message are read directly, cards is kept as
 * raw JSON text, and templates is parsed by a fresh Gson into a Template list.
 */
package com.ixdalio.rx.tangrammodule.model

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class JsonFormatParser : JsonDeserializer<TangramData> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): TangramData {
        var status = 0
        var message = ""
        var cards = ""
        var list: ArrayList<Template>? = null
        // A null element yields empty data
        if (json != null) {
            val jsonObject = json.asJsonObject
            status = jsonObject.get("status").asInt
            message = jsonObject.get("message").asString

            // toString gives the element's JSON text, so cards is stored serialized rather than
            // parsed.
            cards = jsonObject.get("cards").toString()
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<Template>>() {}.type
            try {
                // An absent templates key passes null, so fromJson returns null; a parse error is
                // printed and list stays null.
                list = gson.fromJson<ArrayList<Template>>(jsonObject.get("templates")?.toString(), listType)
            } catch (e: Exception) {
              e.printStackTrace()
            }
        }
        return TangramData(status, message, cards, list)
    }
}
