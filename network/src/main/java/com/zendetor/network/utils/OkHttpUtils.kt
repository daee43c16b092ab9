/*
 * Sends JSON POST requests to a remote auth service and reads one field from each JSON reply.
 * postData is the shared transport: it runs the call synchronously on the shared OkHttp client
 * with HTTP Basic credentials built from the project UUID and client ID, so callers must run it
 * off the main thread. authSessions and fastLogout each wrap one string in a one-key JSON object,
 * post it, and cast a single field of the parsed reply.
 */
package com.zendetor.network.utils

import com.google.gson.Gson
import com.zendetor.base.ParticleNetwork
import com.zendetor.base.utils.NetworkUtil
import okhttp3.Credentials
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

internal object OkHttpUtils {

    fun postData(reqUrl: String, formBody: RequestBody): String {
        val client = NetworkUtil.getOkHttpClient()
        val response = client.newCall(
            Request.Builder().url(reqUrl).addHeader(
                "Authorization",
                Credentials.basic(
                    ParticleNetwork.getProjectUUID(),
                    ParticleNetwork.getProjectClientID()
                )
            )
                .post(formBody).build()
        ).execute()
        return response.body!!.string()
    }

    fun authSessions(data: String): String {
        val JSON = "application/json; charset=utf-8".toMediaType()
        val json = Gson().toJson(mapOf("data" to data))
        val body = json.toRequestBody(JSON)
        val string = postData("https://api.particle.network/auth-sessions", body)
        val response = Gson().fromJson(string, Map::class.java)
        return response["key"] as String
    }

    fun fastLogout(token: String): Boolean {
        try {
            val JSON = "application/json; charset=utf-8".toMediaType()
            val json = Gson().toJson(
                mapOf(
                    "token" to token
                )
            )
            val body = json.toRequestBody(JSON)
            val postData = postData("https://api.particle.network/fast_logout", body)
            val response = Gson().fromJson(postData, Map::class.java)
            return response["success"] as Boolean
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including a network error or a missing or non-Boolean success field, is
            // printed and reported as true.
            return true
        }
    }
}
