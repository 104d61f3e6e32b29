/*
 * The device's Android release string, read once when first accessed.
 */
package com.valraren.gamesdk.utils

import android.os.Build

object Constants {
    val OS_VERSION: String = Build.VERSION.RELEASE
}
