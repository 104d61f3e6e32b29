/*
 * Checks in-app product parsing, the server-verified purchase log, the web purchase list and the
 * ranking endpoints against SplayBackend. The @Before step registers a player and keeps the
 * session's access token, which every purchase call sends. Parsed models are also written to a
 * Parcel and read back, because the SDK hands them to other screens inside Intents. Ranking tests
 * parse the JSON with SplayHelper and compare names as sets where the backend's order is not part
 * of the rule.
 */
package com.valraren.gamesdk

import android.os.Parcel
import android.os.Parcelable
import com.valraren.gamesdk.core.SplayConfig
import com.valraren.gamesdk.core.SplayHelper
import com.valraren.gamesdk.models.PurchaseModel
import com.valraren.gamesdk.models.SplaySession
import com.valraren.gamesdk.models.SplayTransResult
import com.valraren.standin.HostDriver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

/** Purchases (products, the purchase log, web purchases) and the rankings. */
class PurchaseAndRankingTest : SplayTestBase() {
    /**
     * The access token of the player registered before each test.
     */
    private lateinit var token: String

    @Before
    fun login() {
        HostDriver.startGame()
        // deserialize returns null for a session it rejects, so the !! fails setup at once on a
        // bad registration answer.
        token = SplaySession.deserialize(register("player_one", "secret1"))!!.accessToken!!
    }

    @Test
    fun inAppProductsAreAttachedToEveryPaymentMethod() {
        val config = SplayConfig.parseInAppProduct(request { nw, ok, err -> nw.getInAppProduct(token, ok, err) })
        val methods = config.paymentMethods!!
        assertEquals(listOf("GOOGLE_PLAY", "CARD"), methods.map { it.name })
        assertEquals(listOf("com.valraren.splay.gold1", "com.valraren.splay.gold2", "com.valraren.splay.gold3"), methods[0].gpItems!!.map { it.productId })
        // Both payment methods hold the very same product list instance, not copies.
        assertSame(methods[0].gpItems, methods[1].gpItems)
        // The third product carries a 10.0 promotion; the delta is 0.0, so the value must match
        // exactly.
        assertEquals(10.0, methods[0].gpItems!![2].promotion, 0.0)
        val amounts = methods[1].paymentOptions!![0].amounts!!
        // Each card amount pairs its price with the game currency it buys: 20000 gives 200 and
        // 50000 gives 500.
        assertEquals(listOf(20000.0 to 200.0, 50000.0 to 500.0), amounts.map { it.amount to it.gameCurrencyAmount })
        assertEquals(listOf(0.0, 10.0), amounts.map { it.promotion })
        assertEquals("Paid through Google Play", methods[0].notice)
        // Handed to another screen, a method comes back whole: options, amounts, products.
        val card = parcelled(methods[1])
        assertEquals(listOf(20000.0, 50000.0), card.paymentOptions!![0].amounts!!.map { it.amount })
        assertEquals(methods[1].gpItems!!.map { it.productId }, card.gpItems!!.map { it.productId })
        assertEquals("gold", parcelled(config.gameCurrency!!).type)
    }

    @Test
    fun purchaseLogIsRefusedUntilThePaymentIsVerified() {
        // Sends the same fixed purchase fields each time, so only the transaction id and the
        // backend's paid flag decide the answer.
        fun log(id: String) = SplayTransResult.deserialize(request { nw, ok, err ->
            nw.logInAppPurchase("t", token, "partner", "22000", id, "100 gold", "receipt", ok, err)
        })!!
        val unpaid = log("GPA.1")
        assertFalse(unpaid.status)
        // Before the backend has seen the payment, the log is refused with error code 20.
        assertEquals(20, unpaid.errorCode)
        backend.markPaid("GPA.1")
        // The same transaction id is accepted once it is marked paid, so retrying after
        // verification works.
        val paid = log("GPA.1")
        assertTrue(paid.status)
        assertEquals(listOf("22000", "VND", "GOOGLE_PLAY"), listOf(paid.amount.toString(), paid.currency, paid.paymentType))
        // The transaction id survives the parcel round trip.
        assertEquals(paid.vtcTransactionId, parcelled(paid).vtcTransactionId)
    }

    @Test
    fun webPurchasesAreListed() {
        backend.addWebPurchase("player_one", "W-1", 50000, "VND")
        // getList parses the backend's answer into models; the !! fails the test on a null result.
        val purchases = PurchaseModel.getList(request { nw, ok, err -> nw.getWebPurchase("t", token, ok, err) })!!
        assertEquals(listOf("W-1"), purchases.map { it.transaction_id })
        assertEquals("W-1", parcelled(purchases[0]).transaction_id)
    }

    /** value as another component reads it back from an Intent's parcel. */
    private fun <T : Parcelable> parcelled(value: T): T {
        // Writes the value with flags 0, rewinds to position 0 and reads it back with the class's
        // own loader, so nested Parcelable fields resolve; without the rewind the read would start
        // at the end of the data.
        val parcel = Parcel.obtain()
        parcel.writeParcelable(value, 0)
        parcel.setDataPosition(0)
        @Suppress("DEPRECATION")
        return parcel.readParcelable<T>(value.javaClass.classLoader)!!.also { parcel.recycle() }
    }

    @Test
    fun serversRolesAndGuildsAreRanked() {
        val servers = SplayHelper.parseJsonObjectBXHServer(request { nw, ok, err -> nw.requestDataBXHServer(1001, ok, err) })
        // The server list starts with an entry whose id is 0, which stands for all servers, ahead
        // of the real servers.
        assertEquals(listOf(0 to "Tất cả server", 1 to "S1 Phoenix", 2 to "S2 Dragon"), servers.map { it.serverId to it.serverName })
        val roles = SplayHelper.parseJsonObjectBXH(request { nw, ok, err -> nw.requestDataBXHLucChien(2, 1, 1001, ok, err) })
        assertEquals(setOf("Cato", "Aria"), roles.map { it.roleName }.toSet())
        // The role ranking request must send the service, the server and the ranking type as query
        // parameters.
        assertEquals("serviceId=1001&serverId=1&type=2", backend.hits("/spa/ranking/role")[0].let { "serviceId=${it.param("serviceId")}&serverId=${it.param("serverId")}&type=${it.param("type")}" })
        // Server id 0 asks for guild rankings across all servers; each guild is checked with its
        // leader as a pair.
        val guilds = SplayHelper.parseJsonObjectBXHBangHoi(request { nw, ok, err -> nw.requestDataBXHBangHoi(0, 1001, ok, err) })
        assertEquals(setOf("Iron Wolves" to "Borin", "Red Lotus" to "Aria"), guilds.map { it.name to it.leader }.toSet())
        // A ranking shows its first ten.
        repeat(12) { backend.addRole(1001, 1, "S1 Phoenix", "R$it", 100L + it, 1, 0) }
        assertEquals(10, SplayHelper.parseJsonObjectBXH(request { nw, ok, err -> nw.requestDataBXHLucChien(1, 1, 1001, ok, err) }).size)
    }
}
