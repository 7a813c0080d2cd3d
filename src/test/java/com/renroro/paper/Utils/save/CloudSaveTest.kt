/*
 * Tests cloud saving against Firebase Storage redirected to a temporary folder, where each user's
 * saves appear as files under saves/<uid>. The first test syncs both ways through
 * SyncProgressDialog. The second checks the conditions under which pushPicture uploads, and the
 * third drives GameSave directly for overlapping and failing pushes. until and settle wait on the
 * main looper and the background runner because uploads finish off the test thread. tearDown turns
 * sync off and clears the subscription flag, so later tests start unsynced.
 */
package com.renroro.paper.Utils.save

import android.os.Looper
import app.App
import app.engine2.SubscriptionPrefs
import com.google.firebase.storage.FirebaseStorage
import com.ixtafen.greendao.PicaureEntity
import com.ixtafen.lib.save.GameSave
import com.renroro.paper.Database.DataBaseHelper
import com.renroro.paper.Database.DataManager
import com.renroro.paper.SettingSubsInfoActivity
import com.renroro.paper.dialog.SyncProgressDialog
import listeners.SaveEntry
import listeners.TaskListener
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import util.BackgroundRunner
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CloudSaveTest {
    @get:Rule
    val storage = TemporaryFolder()

    private val files get() = App.getContext().filesDir
    private val pictures get() = DataBaseHelper.getInstance().picaureEntityDao

    @Before
    fun setUp() {
        System.setProperty(FirebaseStorage.DIR_PROPERTY, storage.root.path)
    }

    @After
    fun tearDown() {
        System.clearProperty(FirebaseStorage.DIR_PROPERTY)
        SaveHelper.enableSync("")
        SubscriptionPrefs.instance.putBoolean("unlock_all", false)
    }

    /**
     * The folder inside the temporary root where one user's uploaded save files land.
     */
    private fun userFolder(uid: String) = File(storage.root, "save-bucket.example/saves/$uid")

    /**
     * Writes a layer file and its small_ thumbnail, then stores a picture row in space s1 under
     * the given code. The text "hi", the code and both file contents are what the pull test reads
     * back.
     */
    private fun picture(code: String, path: String): PicaureEntity {
        File(files, path).writeText("layer of $code")
        File(files, "small_$path").writeText("thumb of $code")
        return PicaureEntity(null, "s1", "picture", path, 0, "hi", null, 0f, 0f, 1f, 1f, null, null, code, 7L)
            .also { pictures.insert(it) }
    }

    /** Runs the main looper (where storage and task callbacks land) until the condition holds. */
    private fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
            check(System.currentTimeMillis() < deadline) { "timed out" }
        }
    }

    /** Lets what was queued on the main looper and the background runner finish. */
    private fun settle() {
        shadowOf(Looper.getMainLooper()).idle()
        // A latch task is queued behind the pushes, and waiting for it while idling the main
        // looper gives their work time to finish.
        val done = CountDownLatch(1)
        BackgroundRunner.execute { done.countDown() }
        until { done.await(0, TimeUnit.MILLISECONDS) }
    }

    @Test
    fun theSyncDialogPushesASubscribersSpacesAndPicturesAndAnotherDevicePullsThemBack() {
        // Both are required for a sync: a subscription, and sync enabled for a non-empty user id.
        SubscriptionPrefs.instance.putBoolean("unlock_all", true)
        SaveHelper.enableSync("u1")
        DataManager.getInstance().createNewSpace("Trip", "s1", 5L)
        picture("c1", "p1.png")
        val host = Robolectric.buildActivity(SettingSubsInfoActivity::class.java).setup().get()
        val results = mutableListOf<String>()
        // Each sync opens a fresh dialog on the host and waits for it to close by itself, while
        // the listener records how it ended.
        fun sync() {
            val dialog = SyncProgressDialog(host)
            dialog.setListener(object : SyncProgressDialog.SyncListener {
                override fun onSuccess() { results += "success" }
                override fun onFail() { results += "fail" }
            })
            dialog.show()
            until { !dialog.isShowing }
        }

        sync()
        // One file per space and one per picture, named after the space id and the picture code.
        assertEquals(setOf("picture_c1.fd", "space_s1.fd"), userFolder("u1").list()!!.toSet())
        assertTrue(SubscriptionPrefs.instance.lastSyncTime > 0)

        // another device, which has none of it
        DataManager.getInstance().deleteSpace("s1")
        pictures.deleteAll()
        File(files, "p1.png").delete()
        sync()
        assertEquals(listOf("success", "success"), results)
        assertEquals("Trip", DataManager.getInstance().getSpaceObjByID("s1")!!.name)
        val back = DataManager.getInstance().getPicetureDataByCode("c1")!!
        assertEquals("s1", back.spaceid)
        assertEquals("hi", back.text)
        // The thumbnail comes back as bytes in smallpath, and the layer comes back as the p1.png
        // file.
        assertArrayEquals("thumb of c1".toByteArray(), back.smallpath)
        assertEquals("layer of c1", File(files, "p1.png").readText())
    }

    @Test
    fun onlyASignedInSubscribersSavedPictureIsPushed() {
        // First push: sync is enabled but there is no subscription.
        picture("c2", "p2.png")
        SaveHelper.enableSync("u2")
        SaveHelper.pushPicture("c2")
        settle()
        // Second push: a subscriber, but with sync turned off by the empty user id.
        SubscriptionPrefs.instance.putBoolean("unlock_all", true)
        SaveHelper.enableSync("")
        SaveHelper.pushPicture("c2")
        settle()
        // Neither of the two pushes above may create the user's folder.
        assertFalse(userFolder("u2").exists())

        // Only with both a subscription and a user id does the picture reach storage.
        SaveHelper.enableSync("u2")
        SaveHelper.pushPicture("c2")
        settle()
        assertEquals(listOf("picture_c2.fd"), userFolder("u2").list()!!.toList())
    }

    @Test
    fun aPushDuringAnotherAndAFailedUploadEndInFailureNotInWaitingOrSuccess() {
        // GameSave is used directly, with its bucket and user id set here rather than through
        // SaveHelper.
        val gameSave = GameSave(App.getContext(), "gs://save-bucket.example")
        gameSave.userId = "u3"
        // missing.fd is never written to disk, while present.fd is written with one key.
        val missing = SaveEntry(File(files, "missing.fd"))
        val present = SaveEntry(File(files, "present.fd")).apply { putString("k", "v"); write() }
        val results = mutableListOf<String>()
        val listener = object : TaskListener {
            override fun onProgress(progress: Double) {}
            override fun onStage(stage: Int) { results += "fail $stage" }
            override fun onSuccess() { results += "success" }
        }
        gameSave.pushSaves(listOf(missing, present), listener)
        // The second push is issued before the first one has finished.
        gameSave.pushSaves(listOf(present), listener)
        until { !gameSave.pushing }
        // Both pushes end through onStage, in this order and with these codes, and onSuccess is
        // never called.
        assertEquals(listOf("fail -99", "fail -13000"), results)
        // present.fd still reaches the user's folder even though both pushes reported failure.
        assertTrue(File(userFolder("u3"), "present.fd").isFile)
    }
}
