/*
 * Saves a chosen language code through SharedPrefHelper and builds a new context whose
 * configuration carries that locale. setNewLocale saves and applies; setLocale re-applies the
 * saved language or the default. Both return a fresh context and leave the one passed in
 * unchanged, so callers must use the returned one.
 */
package com.valraren.gamesdk.utils

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

/**
 * Keeps the language the player chose and applies it to a context's resources. Until one is
 * chosen, the device's language is used.
 */
object LocaleManager {
    private const val KEY_LANGUAGE = "com.valraren.gamesdk.language"

    fun setLocale(context: Context): Context {
        return updateResources(context, getLanguage(context))
    }

    fun setNewLocale(context: Context, language: String): Context {
        SharedPrefHelper.writeString(context, KEY_LANGUAGE, language)
        return updateResources(context, language)
    }

    fun getLanguage(context: Context?): String {
        // A null context skips the saved value, and an empty saved string counts as unset.
        val saved = if (context == null) null else SharedPrefHelper.readString(context, KEY_LANGUAGE, null)
        return if (saved.isNullOrEmpty()) Locale.getDefault().language else saved
    }

    private fun updateResources(context: Context, language: String): Context {
        val config = Configuration(context.resources.configuration)
        config.setLocale(Locale(language))
        return context.createConfigurationContext(config)
    }
}
