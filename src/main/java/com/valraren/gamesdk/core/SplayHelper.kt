/*
 * Turns server JSON responses into model lists for news, events, banners, rankings and servers,
 * and persists remote configuration, through stateless functions on the companion object. Each
 * parser reads the "data" key and catches any exception inside its own try block, so a bad field
 * ends parsing early and returns what was built so far instead of failing. The two tracking
 * parsers build their JSONObject before the try, so text that is not valid JSON throws
 * JSONException to the caller. parseJsonGetConfig alone has side effects, writing values to
 * SharedPrefHelper and SplayPrefHelper in a fixed order.
 */
package com.valraren.gamesdk.core

import android.content.Context
import android.util.Log
import com.valraren.gamesdk.helper.SplayPrefHelper
import com.valraren.gamesdk.models.BXH
import com.valraren.gamesdk.models.BXHBangHoi
import com.valraren.gamesdk.models.Banner
import com.valraren.gamesdk.models.DetailTinTuc
import com.valraren.gamesdk.models.Server
import com.valraren.gamesdk.models.Tintuc
import com.valraren.gamesdk.utils.SharedPrefHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class SplayHelper {
    companion object {
        /**
         * javaClass here is the companion object's class, so the tag resolves to its simple name
         * "Companion" rather than that of SplayHelper.
         */
        private val TAG = javaClass.simpleName//Class_name

        //Key server data
        private const val KEY_DATA = "data"

        /**
         * Collects every string under "events" across all entries of "tracking_partners", in array
         * order and keeping duplicates; entries without "events" are skipped. For example partners
         * [{"events":["a","b"]},{},{"events":["c"]}] give [a, b, c]. Invalid JSON text throws from
         * the constructor below, but a missing array or a bad entry is caught and returns the
         * events gathered before it.
         */
        @Throws(JSONException::class)
        fun parseListEventFromDataServer(data: String):
                ArrayList<String> {
            Log.i(TAG, "parseListEventFromDataServer")
            val jsonObjectData = JSONObject(data)
            val listEventThinkingData = ArrayList<String>()
            try {
                val jsonArrayData = jsonObjectData.getJSONArray("tracking_partners")

                for (i in 0 until jsonArrayData.length()) {
                    val jsonObjectPartner: JSONObject =
                        jsonArrayData.getJSONObject(i)

                    if (jsonObjectPartner.has("events")) {
                        val jsonArrayListEvents: JSONArray =
                            jsonObjectPartner.getJSONArray("events")

                        for (k in 0 until jsonArrayListEvents.length()) {
                            listEventThinkingData.add(
                                jsonArrayListEvents.getString(k)
                            )
                        }
                    }
                }

            } catch (exception: java.lang.Exception) {
                Log.e(TAG, "parseListEventFromDataServer#JSONException: " + exception.message)
            }
            Log.i(TAG, "listEventThinkingData = " + listEventThinkingData.size)
            return listEventThinkingData
        }

        /**
         * Returns the value of key from the last partner in "tracking_partners" that has it, since
         * each match overwrites value; with [{"k":"x"},{"k":"y"}] and key "k" the result is "y".
         * No match, or a missing array, gives an empty string, and a failure midway keeps the last
         * value found before it.
         */
        @Throws(JSONException::class)
        fun parseThinkingDataFromDataServer(data: String, key: String): String {
            Log.i(TAG, "parseThinkingDataFromDataServer")
            val jsonObjectData = JSONObject(data)
            var value = ""
            try {
                val jsonArrayData = jsonObjectData.getJSONArray("tracking_partners")
                for (i in 0 until jsonArrayData.length()) {
                    val jsonObjectPartner: JSONObject =
                        jsonArrayData.getJSONObject(i)
                    // A partner lacking key is skipped.
                    if (jsonObjectPartner.has(key)) value = jsonObjectPartner.getString(key)
                }

            } catch (exception: java.lang.Exception) {
                Log.e(TAG, "parseThinkingDataFromDataServer#JSONException: " + exception.message)
            }
            Log.i(TAG, "value = $value")
            return value
        }


        //Parser Json Object

        fun parseJsonObjectSukien(jsonObject: JSONObject): ArrayList<Tintuc> {
            Log.i(TAG, "parseJsonObjectTinTuc")
            val listTinTuc = ArrayList<Tintuc>()
            try {
                val arrayDataTinTuc = jsonObject.getJSONArray(KEY_DATA)
                var i = 0
                // Scans at most the first 15 entries, not 15 events: with 20 entries whose events
                // all sit at indexes 15 to 19, nothing is returned.
                while (i < arrayDataTinTuc.length() && i < 15) {
                    val tinTuc = arrayDataTinTuc.getJSONObject(i)
                    // Every entry must carry a boolean isEvent; if one lacks it, getBoolean throws
                    // and the loop ends, returning only the events found before it.
                    if (tinTuc.getBoolean("isEvent")) {
                        val id = tinTuc.getInt("id")
                        val title = tinTuc.getString("title")
                        val publishDateStr = tinTuc.getString("publishDate")
                        val imageUrl = tinTuc.getString("imageUrl")
                        // The numeric publishDateInt and eventEndTimeInt are read as longs for the
                        // Tintuc model, alongside the publishDate string.
                        val publishDate = tinTuc.getLong("publishDateInt")
                        val eventEndDate = tinTuc.getLong("eventEndTimeInt")
                        listTinTuc.add(
                            Tintuc(
                                id,
                                title,
                                publishDateStr,
                                imageUrl,
                                publishDate,
                                eventEndDate
                            )
                        )
                    }
                    i++
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectSukien#JSONException: " + ex.message)
            }
            Log.i(
                TAG,
                "listTinTuc = " + listTinTuc.size
            )
            return listTinTuc
        }

        /**
         * Mirror of parseJsonObjectSukien over the same first 15 entries, keeping those with
         * isEvent false. For one response the two results split those 15 entries between them,
         * unless parsing stops early in either.
         */
        fun parseJsonObjectTinTuc(jsonObject: JSONObject): ArrayList<Tintuc> {
            Log.i(TAG, "parseJsonObjectTinTuc")
            val listTinTuc = ArrayList<Tintuc>()
            try {
                val arrayDataTinTuc = jsonObject.getJSONArray(KEY_DATA)
                var i = 0
                while (i < arrayDataTinTuc.length() && i < 15) {
                    val tinTuc = arrayDataTinTuc.getJSONObject(i)
                    if (!tinTuc.getBoolean("isEvent")) {
                        val id = tinTuc.getInt("id")
                        val title = tinTuc.getString("title")
                        val publishDateStr = tinTuc.getString("publishDate")
                        val imageUrl = tinTuc.getString("imageUrl")
                        val publishDate = tinTuc.getLong("publishDateInt")
                        val eventEndDate = tinTuc.getLong("eventEndTimeInt")
                        listTinTuc.add(
                            Tintuc(
                                id,
                                title,
                                publishDateStr,
                                imageUrl,
                                publishDate,
                                eventEndDate
                            )
                        )
                    }
                    i++
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectTinTuc#JSONException: " + ex.message)
            }
            Log.i(
                TAG,
                "listTinTuc = " + listTinTuc.size
            )
            return listTinTuc
        }

        /**
         * Wraps the single object under "data" in a list, so the result holds one DetailTinTuc on
         * success and is empty if any of the five fields is missing or of the wrong type.
         */
        fun parseJsonObjectDetailTinTuc(jsonObject: JSONObject): ArrayList<DetailTinTuc?> {
            Log.i(TAG, "parseJsonObjectDetailTinTuc")
            val listDetail = ArrayList<DetailTinTuc?>()
            try {
                val dataTinTuc = jsonObject.getJSONObject(KEY_DATA)
                // length() counts the keys of this object, not a number of items.
                Log.d(TAG, "item = " + dataTinTuc.length())
                val content = dataTinTuc.getString("detail")
                Log.d(TAG, "Content = $content")
                val title = dataTinTuc.getString("title")
                Log.d(TAG, "Title = $title")
                val publishDate = dataTinTuc.getLong("publishDateInt")
                Log.d(TAG, "PublishDate = $publishDate")
                val isEvent = dataTinTuc.getBoolean("isEvent")
                Log.d(TAG, "isEvent = $isEvent")
                val eventEndTimeInt = dataTinTuc.getLong("eventEndTimeInt")
                Log.d(TAG, "EventEndDate = $eventEndTimeInt")

                val item = DetailTinTuc(
                    title,
                    content,
                    publishDate,
                    isEvent,
                    eventEndTimeInt
                )
                listDetail.add(item)
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectDetailTinTuc#JSONException: " + ex.message)
            }
            Log.d(TAG, "listDetail = " + listDetail.size)
            return listDetail
        }

        /**
         * Keeps entries of "data" whose "type" equals type_popup exactly, in server order with no
         * cap; the "sort" value is only copied into each Banner, never applied. With types
         * ["popup","banner","popup"] and type_popup "popup", two Banners come back. An entry
         * missing any field it reaches, even one of another type lacking "type", ends the scan
         * with the matches found so far.
         */
        fun parseJsonObjectListUrlShowImage(
            type_popup: String,
            jsonObject: JSONObject
        ): ArrayList<Banner> {
            Log.i(TAG, "parseJsonObjectListUrlShowImage")
            val listUrl = ArrayList<Banner>()
            try {
                val arrayData = jsonObject.getJSONArray(KEY_DATA)
                for (i in 0 until arrayData.length()) {
                    val entry = arrayData.getJSONObject(i)
                    val key_type_popup = entry.getString("type")
                    if (type_popup == key_type_popup) {
                        val id = entry.getInt("id")
                        val title = entry.getString("title")
                        val imageUrl = entry.getString("image_url")
                        val url = entry.getString("destination_url")
                        val sort = entry.getInt("sort")
                        val url_open_type = entry.getString("url_open_type")
                        listUrl.add(
                            Banner(
                                id,
                                title,
                                imageUrl,
                                url,
                                sort,
                                url_open_type
                            )
                        )
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectListUrlShowImage#JSONException: " + ex.message)
            }
            Log.i(TAG, "listUrl = " + listUrl.size)
            return listUrl
        }

        /**
         * Same filter and fields as parseJsonObjectListUrlShowImage, but typed as a list of
         * nullable Banner; this code itself only ever adds non-null items.
         */
        fun parseJsonObjectListUrlThongBao(
            type_popup: String,
            jsonObject: JSONObject
        ): ArrayList<Banner?> {
            Log.i(TAG, "parseJsonObjectListUrlShowImage")
            val listUrl = ArrayList<Banner?>()
            try {
                val arrayData = jsonObject.getJSONArray(KEY_DATA)
                for (i in 0 until arrayData.length()) {
                    val entry = arrayData.getJSONObject(i)
                    val key_type_popup = entry.getString("type")
                    if (type_popup == key_type_popup) {
                        val id = entry.getInt("id")
                        val title = entry.getString("title")
                        val imageUrl = entry.getString("image_url")
                        val url = entry.getString("destination_url")
                        val sort = entry.getInt("sort")
                        val url_open_type = entry.getString("url_open_type")
                        listUrl.add(
                            Banner(
                                id,
                                title,
                                imageUrl,
                                url,
                                sort,
                                url_open_type
                            )
                        )
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectListUrlShowImage#JSONException: " + ex.message)
            }
            Log.i(TAG, "listUrl = " + listUrl.size)
            return listUrl
        }

        fun parseJsonObjectBXHServer(jsonObject: JSONObject): ArrayList<Server> {
            Log.i(TAG, "parseJsonObjectBXHServer")
            val listServer = ArrayList<Server>()
            // The first item is a synthetic Server with id 0 standing for all servers, added
            // before the try, so the list is never empty and a failed parse returns just that
            // item; three servers in "data" give a list of four.
            var item = Server(0, "Tất cả server")
            listServer.add(item)
            try {
                val arrayData = jsonObject.getJSONArray(KEY_DATA)
                var i = 0
                val count = arrayData.length()
                // count is read once before the loop, and every entry is taken with no limit,
                // unlike the ranking parsers.
                while (i < count) {
                    val entry = arrayData.getJSONObject(i)
                    val serverId = entry.getInt("serverId")
                    val serverName = entry.getString("serverName")
                    item = Server(serverId, serverName)
                    listServer.add(item)
                    i++
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectBXHServer#JSONException: " + ex.message)
            }
            Log.i(
                TAG,
                "listServer = " + listServer.size
            )
            return listServer
        }

        fun parseJsonObjectBXH(jsonObject: JSONObject): ArrayList<BXH> {
            Log.i(TAG, "parseJsonObjectBXH")
            val listBXH = ArrayList<BXH>()
            try {
                val arrayData = jsonObject.getJSONArray(KEY_DATA)
                var i = 0
                // Takes at most the first 10 entries in server order; position is copied from each
                // entry and the list is not re-sorted by it, so a 25-row ranking yields 10 BXH
                // items.
                while (i < arrayData.length() && i < 10) {
                    val entry = arrayData.getJSONObject(i)
                    val position = entry.getInt("position")
                    val serverName = entry.getString("serverName")
                    val roleName = entry.getString("roleName")
                    val power = entry.getLong("power")
                    val level = entry.getInt("level")
                    val vip = entry.getInt("vip")
                    listBXH.add(
                        BXH(
                            position,
                            serverName,
                            roleName,
                            power,
                            level,
                            vip
                        )
                    )
                    i++
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectBXH#JSONException: " + ex.message)
            }
            Log.i(TAG, "listTinTuc = " + listBXH.size)
            return listBXH
        }

        fun parseJsonObjectBXHBangHoi(jsonObject: JSONObject): ArrayList<BXHBangHoi> {
            Log.i(TAG, "parseJsonObjectBXHBangHoi")
            val listBXHBangHoi = ArrayList<BXHBangHoi>()
            try {
                val arrayData = jsonObject.getJSONArray(KEY_DATA)
                var i = 0
                // Capped at the first 10 entries, the same way as parseJsonObjectBXH.
                while (i < arrayData.length() && i < 10) {
                    val entry = arrayData.getJSONObject(i)
                    val position = entry.getInt("position")
                    // The guild field is filled from the entry's "serverName", and the leader from
                    // "ceo".
                    val guildName = entry.getString("serverName")
                    val name = entry.getString("name")
                    val power = entry.getLong("power")
                    val level = entry.getInt("level")
                    val leader = entry.getString("ceo")
                    listBXHBangHoi.add(
                        BXHBangHoi(
                            position,
                            guildName,
                            name,
                            power,
                            level,
                            leader
                        )
                    )
                    i++
                }
            } catch (ex: Exception) {
                Log.e(TAG, "parseJsonObjectBXHBangHoi#JSONException: " + ex.message)
            }
            Log.i(TAG, "listTinTuc = " + listBXHBangHoi.size)
            return listBXHBangHoi
        }

        fun parseJsonGetConfig(context: Context, jsonObject: JSONObject): Boolean {
            Log.i(TAG, "parseJsonObjectBXHServer")
            // Persists the remote config and returns the sdkStatus flag. statusSdk starts as true,
            // so a missing "data" object or sdkStatus field returns true; if sdkStatus parses but
            // a later key fails, its parsed value is returned.
            var statusSdk = true
            try {
                // Writes happen one by one in the order below, and the first missing or mistyped
                // key jumps to the catch: keys read before it stay saved, those after keep their
                // old stored values. For instance a response without "mobile" still stores
                // sdkReviewUrl through messagerUrl but leaves the four ranking flags unchanged.
                val dataJsonObject = jsonObject.getJSONObject(KEY_DATA)
                //get status sdk Josn
                statusSdk = dataJsonObject.getBoolean("sdkStatus")

                //get status bổ sung review ứng dụng
                val sdkReviewUrl = dataJsonObject.getString("sdkReviewUrl")
                SharedPrefHelper.writeString(context, "sdkReviewUrl", sdkReviewUrl)
                Log.i(TAG, "sdkReviewUrl = $sdkReviewUrl")

                //get status ingame
                val statusIngameButton = dataJsonObject.getBoolean("butonAdroid")
                // The !! turns a null instance into a NullPointerException, which the catch below
                // also absorbs, skipping every write after it.
                val prefHelperInstance =
                    SplayPrefHelper.getInstance(context)!!
                // This flag goes through SplayPrefHelper, while the other values go to
                // SharedPrefHelper under the same names as their JSON fields; its JSON key is
                // "butonAdroid".
                prefHelperInstance.setIngameButton(statusIngameButton)
                Log.i(TAG, "statusIngameButton = $statusIngameButton")

                //get website
                val websiteUrl = dataJsonObject.getString("websiteUrl")
                SharedPrefHelper.writeString(context, "websiteUrl", websiteUrl)
                Log.i(TAG, "websiteUrl = $websiteUrl")

                //get fanpage
                val fanpageUrl = dataJsonObject.getString("fanpageUrl")
                SharedPrefHelper.writeString(context, "fanpageUrl", fanpageUrl)
                Log.i(TAG, "fanpageUrl = $fanpageUrl")

                //get group
                val groupUrl = dataJsonObject.getString("groupUrl")
                SharedPrefHelper.writeString(context, "groupUrl", groupUrl)
                Log.i(TAG, "groupUrl = $groupUrl")

                //get messager
                val messagerUrl = dataJsonObject.getString("messagerUrl")
                SharedPrefHelper.writeString(context, "messagerUrl", messagerUrl)
                Log.i(TAG, "messagerUrl = $messagerUrl")

                //get mobile
                val mobile = dataJsonObject.getString("mobile")
                SharedPrefHelper.writeString(context, "mobile", mobile)
                Log.i(TAG, "mobile = $mobile")

                //get config rank sv, gr, ......
                val hasRanking = dataJsonObject.getBoolean("hasRanking")
                SharedPrefHelper.writeBoolean(context, "hasRanking", hasRanking)

                //get config rank gr
                val rankGroup = dataJsonObject.getBoolean("rankGroup")
                SharedPrefHelper.writeBoolean(context, "rankGroup", rankGroup)

                //get config rank power
                val rankPower = dataJsonObject.getBoolean("rankPower")
                SharedPrefHelper.writeBoolean(context, "rankPower", rankPower)

                //get config rank level
                val rankLevel = dataJsonObject.getBoolean("rankLevel")
                SharedPrefHelper.writeBoolean(context, "rankLevel", rankLevel)
            } catch (ex: Exception) {
                // Failures are only logged, so a caller cannot tell a partial write from a
                // complete one by the return value.
                Log.e(TAG, "parseJsonGetConfig#JSONException: " + ex.message)
            }
            return statusSdk
        }
    }
}
