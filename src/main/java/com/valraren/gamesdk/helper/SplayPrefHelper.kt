/*
 * Stores SDK settings and login-session values in a SharedPreferences built from
 * SplaySecuredPrefs, with one typed getter and setter per key. getInstance creates a single helper
 * and runs init, which sets up the store and one shared editor. Every other accessor dereferences
 * those fields with !!, so init must run first. Each setter stages its value on the shared editor
 * and commits at once, and @Synchronized keeps puts from different threads out of one another's
 * commits. setSession, clear and clear_update_info each write a group of keys in a single commit,
 * reusing keys that the single-value accessors also read.
 */
package com.valraren.gamesdk.helper

import android.content.Context
import android.content.SharedPreferences
import com.valraren.gamesdk.core.SplaySecuredPrefs
import com.valraren.gamesdk.models.SplaySession

/**
 * Keeps one SharedPreferences and one Editor for its lifetime. The constructor is public and takes
 * no arguments, so an instance made without init has both fields null, and any setter then throws
 * NullPointerException at its !!.
 */
class SplayPrefHelper {
    /**
     * Set once by init from the given context; every getter reads through this reference.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Created once from preferences, so every setter stages values on this same object, and the
     * commit that ends each setter writes whatever is staged there at that moment.
     */
    private var editor: SharedPreferences.Editor? = null

    /**
     * Returns this so getInstance can build and initialize the helper in one expression. A repeat
     * call does nothing, because both null checks skip work once the fields are set, and a second
     * context is ignored.
     */
    fun init(context: Context): SplayPrefHelper {
        if (preferences == null)
            preferences = SplaySecuredPrefs(context)
        // The editor is taken from preferences, so this block must come after the one above; in
        // the other order the first call would dereference a null preferences.
        if (editor == null)
            editor = preferences!!.edit()

        return this
    }

    /**
     * Writes the same key that setSession fills from session.userName and that clear empties, so
     * whichever of the three runs last decides what getUserName returns.
     */
    @Synchronized
    fun setUserName(name: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.username", name)
        // commit writes before it returns, so a getter called right after sees the new value.
        // Passing null to putString removes the key, and getUserName then returns the default
        // empty string.
        editor!!.commit()
    }

    /**
     * The string template turns the nullable result of getString into a non-null String. A missing
     * key yields the default, so the method returns an empty string before setSession has run and
     * after clear.
     */
    @Synchronized
    fun getUserId(): String {
        return "${preferences!!.getString("com.valraren.gamesdk.pref.userid", "")}"
    }

    @Synchronized
    fun getUserName(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.username", "")
    }

    /**
     * Reads the token that setSession stores and clear empties. Like getUserId, it always returns
     * a non-null String, and an empty result covers both a cleared key and one never written.
     */
    @Synchronized
    fun getAccessToken(): String {
        return "${preferences!!.getString("com.valraren.gamesdk.pref.accesstoken", "")}"
    }

    /**
     * Defaults to -1 when unset, the same value clear writes, so a cleared account type and one
     * never stored read the same.
     */
    @Synchronized
    fun getAccountType(): Int {
        return preferences!!.getInt("com.valraren.gamesdk.pref.accountype", -1)
    }

    /**
     * Shares its key with setSession, which stores session.age, and with setAgeUserPlay. An unset
     * key and a cleared one both read as 0.
     */
    @Synchronized
    fun getAgeUserPlay(): Int {
        return preferences!!.getInt("com.valraren.gamesdk.pref.ageUserPlay", 0)
    }

    @Synchronized
    fun getApiKey(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.apikey", "")
    }

    @Synchronized
    fun getSandboxApiKey(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.sb_apikey", "")
    }

    @Synchronized
    fun getRoleID(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.roleID", "")
    }

    @Synchronized
    fun getRoleName(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.roleName", "")
    }

    @Synchronized
    fun getServerID(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.serverID", "")
    }

    /**
     * Stored as a Long. Reading this key with getInt or getString would throw ClassCastException,
     * because SharedPreferences keeps the type each value was written with.
     */
    @Synchronized
    fun getServiceId(): Long {
        return preferences!!.getLong("com.valraren.gamesdk.pref.serviceId", 0)
    }

    /**
     * This key is outside the .pref. prefix that most entries use. Keys must match exactly, so
     * changing any key string here leaves values already saved on devices unreachable.
     */
    @Synchronized
    fun getDeviceId(): String? {
        return preferences!!.getString("com.valraren.gamesdk.did", "")
    }

    @Synchronized
    fun setDeviceId(deviceId: String?) {
        editor!!.putString("com.valraren.gamesdk.did", deviceId)
        editor!!.commit()
    }

    @Synchronized
    fun getReferrer(): String? {
        return preferences!!.getString("com.valraren.gamesdk.referrer", "")
    }

    @Synchronized
    fun setReferrer(referrer: String?) {
        editor!!.putString("com.valraren.gamesdk.referrer", referrer)
        editor!!.commit()
    }

    @Synchronized
    fun getLogin_method(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.login_method", "")
    }

    @Synchronized
    fun setLogin_method(login_method: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.login_method", login_method)
        editor!!.commit()
    }
    @Synchronized
    fun getAgencyId(): String? {
        return preferences!!.getString("com.valraren.gamesdk.agencyId", "")
    }

    @Synchronized
    fun setAgencyId(agencyId: String?) {
        editor!!.putString("com.valraren.gamesdk.agencyId", agencyId)
        editor!!.commit()
    }

    /**
     * Empty until setFirstOpen has committed a value. It is empty again after setFirstOpen(null),
     * because a null put removes the key.
     */
    @Synchronized
    fun getFirstOpen(): String? {
        return preferences!!.getString("first_open", "")
    }

    @Synchronized
    fun setFirstOpen(firstOpen: String?) {
        editor!!.putString("first_open", firstOpen)
        editor!!.commit()
    }

    @Synchronized
    fun getFirstLogin(): String? {
        return preferences!!.getString("firstLogin", "")
    }

    @Synchronized
    fun setFirstLogin(firstLogin: String?) {
        editor!!.putString("firstLogin", firstLogin)
        editor!!.commit()
    }

    @Synchronized
    fun getGoogleAds(): String? {
        return preferences!!.getString("googleAds", "")
    }

    @Synchronized
    fun setGoogleAds(googleAds: String?) {
        editor!!.putString("googleAds", googleAds)
        editor!!.commit()
    }
    /**
     * Boolean flags here default to false, so a value never written and an explicit false read the
     * same.
     */
    @Synchronized
    fun getUseGTM(): Boolean {
        return preferences!!.getBoolean("useGTM", false)
    }

    @Synchronized
    fun setUseGTM(useGTM: Boolean) {
        editor!!.putBoolean("useGTM", useGTM)
        editor!!.commit()
    }
    @Synchronized
    fun getIngameButton(): Boolean {
        return preferences!!.getBoolean("ingameButton", false)
    }

    @Synchronized
    fun setIngameButton(ingameButton: Boolean) {
        editor!!.putBoolean("ingameButton", ingameButton)
        editor!!.commit()
    }

    @Synchronized
    fun getAnnouncement(): String? {
        return preferences!!.getString("com.valraren.gamesdk.announcement", "")
    }

    @Synchronized
    fun setAnnouncement(announcement: String?) {
        editor!!.putString("com.valraren.gamesdk.announcement", announcement)
        editor!!.commit()
    }

    @Synchronized
    fun getFirstOpenScreenLogin(): String? {
        return preferences!!.getString("firstOpenScreenLogin", "")
    }

    @Synchronized
    fun setFirstOpenScreenLogin(firstOpenScreenLogin: String?) {
        editor!!.putString("firstOpenScreenLogin", firstOpenScreenLogin)
        editor!!.commit()
    }
    @Synchronized
    fun getClientIp(): String? {
        return preferences!!.getString("clientIp", "")
    }

    @Synchronized
    fun setClientIp(clientIp: String?) {
        editor!!.putString("clientIp", clientIp)
        editor!!.commit()
    }
    @Synchronized
    fun getEmail(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.email", "")
    }

    @Synchronized
    fun setEmail(email: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.email", email)
        editor!!.commit()
    }
    @Synchronized
    fun getMobile(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.mobile", "")
    }
    @Synchronized
    fun setMobile(mobile: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.mobile", mobile)
        editor!!.commit()
    }
    @Synchronized
    fun getPackageName(): String? {
        return preferences!!.getString("packageName", "")
    }

    @Synchronized
    fun setPackageName(packageName: String?) {
        editor!!.putString("packageName", packageName)
        editor!!.commit()
    }
    @Synchronized
    fun getFirstOpenThinkingData(): String? {
        return preferences!!.getString("firstOpenThinkingData", "")
    }

    @Synchronized
    fun setFirstOpenThinkingData(firstOpenThinkingData: String?) {
        editor!!.putString("firstOpenThinkingData", firstOpenThinkingData)
        editor!!.commit()
    }
    @Synchronized
    fun getAppFlyerKey(): String? {
        return preferences!!.getString("appFlyerKey", "")
    }

    @Synchronized
    fun setAppFlyerKey(appFlyerKey: String?) {
        editor!!.putString("appFlyerKey", appFlyerKey)
        editor!!.commit()
    }
    @Synchronized
    fun getInstanceId(): String? {
        return preferences!!.getString("instanceId", "")
    }

    @Synchronized
    fun setInstanceId(instanceId: String?) {
        editor!!.putString("instanceId", instanceId)
        editor!!.commit()
    }
    /**
     * A counter that defaults to 0. The setter overwrites rather than adds, so callers must read,
     * change and write back. The lock is held per call, not across that pair, so two such
     * sequences on different threads can interleave.
     */
    @Synchronized
    fun getNumberDayKOL(): Int {
        return preferences!!.getInt("numberDayKOL", 0)
    }

    @Synchronized
    fun setNumberDayKOL(numberDayKOL: Int) {
        editor!!.putInt("numberDayKOL", numberDayKOL)
        editor!!.commit()
    }
    /**
     * A Long that is 0 when never set. No conversion happens here, so the unit is whatever the
     * caller passed to setTimeOpenApp.
     */
    @Synchronized
    fun getTimeOpenApp(): Long {
        return preferences!!.getLong("timeOpenApp", 0)
    }

    @Synchronized
    fun setTimeOpenApp(timeOpenApp: Long) {
        editor!!.putLong("timeOpenApp", timeOpenApp)
        editor!!.commit()
    }
    @Synchronized
    fun getTimeOpenAppKOL(): Long {
        return preferences!!.getLong("timeOpenAppKOL", 0)
    }

    @Synchronized
    fun setTimeOpenAppKOL(timeOpenAppKOL: Long) {
        editor!!.putLong("timeOpenAppKOL", timeOpenAppKOL)
        editor!!.commit()
    }
    @Synchronized
    fun getTimeVisit(): Long {
        return preferences!!.getLong("timeVisit", 0)
    }

    @Synchronized
    fun setTimeVisit(timeVisit: Long) {
        editor!!.putLong("timeVisit",timeVisit)
        editor!!.commit()
    }
    @Synchronized
    fun getTokenRequestKOL(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.tokenRequestKOL", "")
    }

    @Synchronized
    fun setTokenRequestKOL(tokenRequestKOL: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tokenRequestKOL", tokenRequestKOL)
        editor!!.commit()
    }
    /**
     * The sandbox key and apiKey are separate entries, so setting one leaves the other unchanged.
     */
    @Synchronized
    fun setSandboxApiKey(sandboxApiKey: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.sb_apikey", sandboxApiKey)
        editor!!.commit()
    }
    @Synchronized
    fun getAppsFlyerId(): String? {
        return preferences!!.getString("appsFlyerId", "")
    }

    @Synchronized
    fun setAppsFlyerId(appsFlyerId: String?) {
        editor!!.putString("appsFlyerId", appsFlyerId)
        editor!!.commit()
    }
    @Synchronized
    fun getFacebookApplicationId(): String? {
        return preferences!!.getString("facebookApplicationId", "")
    }

    @Synchronized
    fun setFacebookApplicationId(facebookApplicationId: String?) {
        editor!!.putString("facebookApplicationId", facebookApplicationId)
        editor!!.commit()
    }
    @Synchronized
    fun getLoadSdk(): String? {
        return preferences!!.getString("loadSdk", "")
    }

    @Synchronized
    fun setLoadSdk(loadSdk: String?) {
        editor!!.putString("loadSdk", loadSdk)
        editor!!.commit()
    }
    @Synchronized
    fun getTracking_partners(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.tracking_partners", "")
    }

    @Synchronized
    fun setTracking_partners(tracking_partners: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tracking_partners", tracking_partners)
        editor!!.commit()
    }
    @Synchronized
    fun getPrivacy_url_vi(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.privacy_url_vi", "")
    }

    @Synchronized
    fun setPrivacy_url_vi(privacy_url_vi: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.privacy_url_vi", privacy_url_vi)
        editor!!.commit()
    }
    @Synchronized
    fun getPrivacy_url_en(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.privacy_url_en", "")
    }

    @Synchronized
    fun setPrivacy_url_en(privacy_url_en: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.privacy_url_en", privacy_url_en)
        editor!!.commit()
    }
    @Synchronized
    fun getPrivacy_url_km(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.privacy_url_km", "")
    }

    @Synchronized
    fun setPrivacy_url_km(privacy_url_km: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.privacy_url_km", privacy_url_km)
        editor!!.commit()
    }
    @Synchronized
    fun getTos_url_vi(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.tos_url_vi", "")
    }

    @Synchronized
    fun setTos_url_vi(tos_url_vi: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tos_url_vi", tos_url_vi)
        editor!!.commit()
    }
    @Synchronized
    fun getTos_url_km(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.tos_url_km", "")
    }

    @Synchronized
    fun setTos_url_km(tos_url_km: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tos_url_km", tos_url_km)
        editor!!.commit()
    }
    @Synchronized
    fun getTos_url_en(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.tos_url_en", "")
    }

    @Synchronized
    fun setTos_url_en(tos_url_en: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.tos_url_en", tos_url_en)
        editor!!.commit()
    }
    /**
     * Defaults to 0 when unset. Neither clear method resets this key, so only setForce_update
     * changes it.
     */
    @Synchronized
    fun getForce_update(): Int {
        return preferences!!.getInt("com.valraren.gamesdk.force_update", 0)
    }

    @Synchronized
    fun setForce_update(force_update: Int) {
        editor!!.putInt("com.valraren.gamesdk.force_update", force_update)
        editor!!.commit()
    }
    @Synchronized
    fun getMobile_update(): String? {
        return preferences!!.getString("com.valraren.gamesdk.mobile_update", "")
    }

    /**
     * Writes its own mobile_update key, separate from the pref.mobile key that setMobile writes
     * and clear empties, so clear leaves this value in place.
     */
    @Synchronized
    fun setMobile_update(mobile: String?) {
        editor!!.putString("com.valraren.gamesdk.mobile_update", mobile)
        editor!!.commit()
    }
    @Synchronized
    fun getBirth_day_update(): String? {
        return preferences!!.getString("com.valraren.gamesdk.birth_day_update", "")
    }

    @Synchronized
    fun setBirth_day_update(birth_day_update: String?) {
        editor!!.putString("com.valraren.gamesdk.birth_day_update", birth_day_update)
        editor!!.commit()
    }
    @Synchronized
    fun getFull_name_update(): String? {
        return preferences!!.getString("com.valraren.gamesdk.full_name_update", "")
    }

    @Synchronized
    fun setFull_name_update(full_name_update: String?) {
        editor!!.putString("com.valraren.gamesdk.full_name_update", full_name_update)
        editor!!.commit()
    }
    @Synchronized
    fun getOnesignal_key(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.onesignal_key", "")
    }

    @Synchronized
    fun setOnesignal_key(onesignal_key: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.onesignal_key", onesignal_key)
        editor!!.commit()
    }
    @Synchronized
    fun getInputCode(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.inputCode", "")
    }

    @Synchronized
    fun setInputCode(inputCode: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.inputCode", inputCode)
        editor!!.commit()
    }

    /**
     * Resets the six player and guardian fields and the two counters in one commit, so a reader
     * never sees a partial reset. The values written match the getters' defaults: empty strings,
     * position 1 and request id 0. After this call the getters return what they would for keys
     * never written.
     */
    @Synchronized
    fun clear_update_info() {
        editor!!.putString("com.valraren.gamesdk.pref.player_username", "")
        editor!!.putString("com.valraren.gamesdk.pref.player_datetime", "")
        editor!!.putString("com.valraren.gamesdk.pref.player_phone_number", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_username", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_datetime", "")
        editor!!.putString("com.valraren.gamesdk.pref.guardian_phone_number", "")
        editor!!.putInt("com.valraren.gamesdk.position_update_info", 1)
        editor!!.putInt("com.valraren.gamesdk.request_id", 0)
        editor!!.commit()
    }
    @Synchronized
    fun getPlayer_username(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.player_username", "")

    }
    @Synchronized
    fun setPlayer_username(player_username: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.player_username", player_username)
        editor!!.commit()
    }
    @Synchronized
    fun getPlayer_datetime(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.player_datetime", "")
    }

    @Synchronized
    fun setPlayer_datetime(player_datetime: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.player_datetime", player_datetime)
        editor!!.commit()
    }
    @Synchronized
    fun getPlayer_phone_number(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.player_phone_number", "")
    }

    @Synchronized
    fun setPlayer_phone_number(player_phone_number: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.player_phone_number", player_phone_number)
        editor!!.commit()
    }
    @Synchronized
    fun getGuardian_username(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.guardian_username", "")
    }

    @Synchronized
    fun setGuardian_username(guardian_username: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.guardian_username", guardian_username)
        editor!!.commit()
    }
    @Synchronized
    fun getGuardian_datetime(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.guardian_datetime", "")
    }

    @Synchronized
    fun setGuardian_datetime(guardian_datetime: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.guardian_datetime", guardian_datetime)
        editor!!.commit()
    }
    @Synchronized
    fun getGuardian_phone_number(): String? {
        return preferences!!.getString("com.valraren.gamesdk.pref.guardian_phone_number", "")
    }

    @Synchronized
    fun setGuardian_phone_number(guardian_phone_number: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.guardian_phone_number", guardian_phone_number)
        editor!!.commit()
    }
    /**
     * Defaults to 1, not 0, which matches what clear_update_info writes. Changing one without the
     * other would make a reset state read differently from a fresh one.
     */
    @Synchronized
    fun getPosition_update_info(): Int {
        return preferences!!.getInt("com.valraren.gamesdk.position_update_info", 1)
    }

    @Synchronized
    fun setPosition_update_info(position_update_info: Int) {
        editor!!.putInt("com.valraren.gamesdk.position_update_info", position_update_info)
        editor!!.commit()
    }
    @Synchronized
    fun getRequest_id(): Int {
        return preferences!!.getInt("com.valraren.gamesdk.request_id", 0)
    }

    @Synchronized
    fun setRequest_id(request_id: Int) {
        editor!!.putInt("com.valraren.gamesdk.request_id", request_id)
        editor!!.commit()
    }
    @Synchronized
    fun getAccount_joined(): String? {
        return preferences!!.getString("account_joined", "")
    }

    @Synchronized
    fun setAccount_joined(account_joined: String?) {
        editor!!.putString("account_joined", account_joined)
        editor!!.commit()
    }

    /**
     * Stores all login fields in one commit and sets the login flag to true. Afterwards
     * getAccessToken, getUserId, getUserName, getAccountType and getAgeUserPlay return the
     * session's values. A null string in the session removes its key, so the matching getter falls
     * back to an empty string.
     */
    @Synchronized
    fun setSession(session: SplaySession) {
        editor!!.putString("com.valraren.gamesdk.pref.accesstoken", session.accessToken)
        editor!!.putString("com.valraren.gamesdk.pref.refreshtoken", session.refreshToken)
        editor!!.putString("com.valraren.gamesdk.pref.expire", session.expireDate)
        editor!!.putString("com.valraren.gamesdk.pref.userid", session.userId)
        editor!!.putString("com.valraren.gamesdk.pref.username", session.userName)
        editor!!.putInt("com.valraren.gamesdk.pref.accountype", session.accountType)
        editor!!.putInt("com.valraren.gamesdk.pref.ageUserPlay", session.age)
        // Set to true here and to false by clear, so the flag follows whichever of the two ran
        // last.
        editor!!.putBoolean("com.valraren.gamesdk.pref.login", true)
        editor!!.commit()
    }

    @Synchronized
    fun setAutoLogin(isAutoLogin: Boolean) {
        editor!!.putBoolean("com.valraren.gamesdk.pref.auto.login", isAutoLogin)
        editor!!.commit()
    }

    @Synchronized
    fun isEnableLogging(): Boolean {
        return preferences!!.getBoolean("com.valraren.gamesdk.pref.enablelog", false)
    }

    @Synchronized
    fun setEnableLogging(isEnableLogging: Boolean) {
        editor!!.putBoolean("com.valraren.gamesdk.pref.enablelog", isEnableLogging)
        editor!!.commit()
    }

    @Synchronized
    fun setServerID(serverID: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.serverID", serverID)
        editor!!.commit()
    }

    @Synchronized
    fun setRoleName(roleName: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.roleName", roleName)
        editor!!.commit()
    }

    @Synchronized
    fun setPartnerInfo(info: String?) {
        editor!!.putString("com.valraren.gamesdk.payment.info", info)
        editor!!.commit()
    }

    @Synchronized
    fun setRoleID(roleID: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.roleID", roleID)
        editor!!.commit()
    }
    @Synchronized
    fun setServiceId(serviceId: Long) {
        editor!!.putLong("com.valraren.gamesdk.pref.serviceId", serviceId)
        editor!!.commit()
    }

    @Synchronized
    fun setApiKey(apiKey: String?) {
        editor!!.putString("com.valraren.gamesdk.pref.apikey", apiKey)
        editor!!.commit()
    }

    /**
     * Overwrites the age that setSession stored; clear later resets it to 0.
     */
    @Synchronized
    fun setAgeUserPlay(ageUserPlay: Int) {
        editor!!.putInt("com.valraren.gamesdk.pref.ageUserPlay", ageUserPlay)
        editor!!.commit()
    }


    /**
     * Empties the keys that setSession writes, plus email and mobile, in one commit, and sets the
     * login flag to false. It writes empty or default values rather than removing keys, and the
     * getters return the same results either way. apiKey, roleID, serverID, the auto-login flag
     * and the device id are not touched.
     */
    @Synchronized
    fun clear() {
        editor!!.putString("com.valraren.gamesdk.pref.accesstoken", "")
        editor!!.putString("com.valraren.gamesdk.pref.refreshtoken", "")
        editor!!.putString("com.valraren.gamesdk.pref.expire", "")
        editor!!.putString("com.valraren.gamesdk.pref.userid", "")
        editor!!.putString("com.valraren.gamesdk.pref.username", "")
        editor!!.putString("com.valraren.gamesdk.pref.email", "")
        editor!!.putString("com.valraren.gamesdk.pref.mobile", "")
        // -1 and 0 match the defaults in getAccountType and getAgeUserPlay, so the cleared and
        // never-set states read alike.
        editor!!.putInt("com.valraren.gamesdk.pref.accountype", -1)
        editor!!.putInt("com.valraren.gamesdk.pref.ageUserPlay", 0)
        editor!!.putBoolean("com.valraren.gamesdk.pref.login", false)
        editor!!.commit()
    }
    /**
     * Unlike the other getters, this one checks preferences first and returns an empty string when
     * init has not run, instead of throwing.
     */
    @Synchronized
    fun getGoogleAdvertising(): String? {

        if (preferences != null){
            return preferences!!.getString("helper_google_advertising", "") }
        else{
            return ""
        }
    }
    /**
     * The setter has no such check and dereferences editor with !!, so it still needs init to have
     * run.
     */
    @Synchronized
    fun setGoogleAdvertising(adsId:  String?) {
        editor!!.putString("helper_google_advertising", adsId)
        editor!!.commit()
    }
    companion object {
        @Volatile
        private var defaultInstance: SplayPrefHelper? = null
        /**
         * Lazily creates the single shared instance. The outer check skips the lock once the
         * instance exists, and the inner check stops two threads that passed the outer check from
         * both creating one. The instance is published only once init has run. Only the context
         * from the first call is used; any later context is ignored.
         */
        fun getInstance(context: Context?): SplayPrefHelper {
            if (defaultInstance == null) {
                synchronized(SplayPrefHelper::class.java) {
                    if (defaultInstance == null) {
                        // context!! throws if the first call passes null. Later calls can pass
                        // null, because once the instance exists this line is not reached.
                        defaultInstance = SplayPrefHelper().init(context!!)
                    }
                }
            }
            return defaultInstance!!
        }
    }
}
