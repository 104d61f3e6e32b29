/*
 * Reuses the step-1 form for the guardian, whose entries join the player's fields carried in the
 * arguments for a single send.
 */
package com.valraren.gamesdk.fragmentsimport

import com.valraren.splay.R
import java.util.Date

/**
 * Step 2, for a player under 18: the guardian's name, birthday and mobile, sent together with the
 * player's info from step 1.
 */
class FragmentUpdateInfoS2 : FragmentUpdateInfoS1() {
    override val step = 2
    override val titleRes = R.string.title_update_info_guardian

    override fun onFormValid(name: String, birthday: String, phone: String, date: Date) {
        // Missing player keys fall back to empty strings.
        val player = requireArguments()
        sendUpdate(
            player.getString("user_name_update", ""), player.getString("phone_number_update", ""),
            player.getString("date_time_update", ""), name, phone, birthday
        )
    }
}
