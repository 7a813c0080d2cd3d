/*
 * Keeps cloud saves for pictures and spaces in step with the local database. Push and delete
 * requests go into a queue, which is stored as JSON under "save_sync_list" and drained on a
 * background thread; each item is built into a SaveEntry archive file and sent through GameSave. A
 * pull merges every remote save into the database by comparing updateTime. A full upload then
 * sends every local entity except those the last pull found with an equal version. Nothing is
 * queued or drained until enableSync receives a non-empty id and SubscriptionPrefs reports
 * everything unlocked.
 */
package com.renroro.paper.Utils.save

import android.os.Handler
import android.os.Looper
import androidx.annotation.Keep
import app.engine2.SubscriptionPrefs
import com.ixtafen.greendao.PaperSpace
import com.ixtafen.greendao.PicaureEntity
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.lib.save.GameSave
import com.renroro.paper.Database.DataBaseHelper
import com.renroro.paper.Database.DataManager
import listeners.BatchListener
import listeners.SaveEntry
import listeners.TaskListener
import app.App
import util.BackgroundRunner
import util.BillingLocalStore
import utils.GsonHolder
import java.io.File
import java.util.UUID
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject

/**
 * A single shared instance, so the queue, the syncing flag and latestCodes are common to every
 * caller and thread that uses it.
 */
object SaveHelper {
    /** The object itself, for callers that go through an instance. */
    @JvmStatic
    val instance: SaveHelper
        get() = this

    /**
     * Remote store used for push, pull and delete; its userId is set only through enableSync.
     */
    private val gameSave: GameSave = GameSave(App.getContext(),
            "gs://save-bucket.example")
    /**
     * Pending tasks in the order they were added, newest last. It is filled in init and written
     * back to storage after each add or remove, so unfinished tasks survive a restart.
     */
    private val syncList: MutableList<SaveSyncInfo>
    /**
     * Picture codes and space ids whose remote updateTime equalled the local one during the last
     * pull. collectAndUpload reads this list to skip those items, then clears it.
     */
    private val latestCodes: MutableList<String> = ArrayList()
    /**
     * True while utilSaveSyncList is draining the queue, so a second drain started meanwhile
     * returns at once.
     */
    private var syncing = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Folder under filesDir where every .fd archive is written before it is pushed.
     */
    private val configPath = App.getContext().filesDir.absolutePath + File.separator + "locals"
    /**
     * Stays false until enableSync gets a non-empty id; every queueing and draining entry point
     * checks it.
     */
    private var syncEnabled = false

    init {
        // mkdir only creates the last folder and returns false if it already exists, which is
        // harmless here.
        File(configPath).mkdir()
        syncList = ArrayList()
        // On first run the default "[]" gives an empty array and an empty queue.
        val s = BillingLocalStore.getString("save_sync_list", "[]")
        val array = JSONArray(s)
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            // The presence of "mode" picks the key format. A record lacking any key of the chosen
            // format makes getString throw, and that exception leaves init.
            if (jsonObject.has("mode")) {
                val mode = jsonObject.getString("mode")
                val type = jsonObject.getString("type")
                val code = jsonObject.getString("code")
                SaveSyncInfo(mode, type, code).also { syncList.add(it) }
            } else {
                // entries without named keys store mode, type and code under a, b and c
                val a = jsonObject.getString("a")
                val b = jsonObject.getString("b")
                val c = jsonObject.getString("c")
                SaveSyncInfo(a, b, c).also { syncList.add(it) }
            }
        }
    }

    /**
     * Called from BackgroundRunner after each enqueue, so the blocking drain never runs on the
     * main thread.
     */
    private fun runInstantSync() {
        utilSaveSyncList()
    }

    @JvmStatic
    fun pushPicture(code: String) {
        // When the check fails, the request is dropped, not kept for later.
        if (SubscriptionPrefs.instance.isAllUnlocked() && syncEnabled) {
            enqueueSync("push", "picture", code)
        }
    }

    @JvmStatic
    fun pushSpace(code: String) {
        if (SubscriptionPrefs.instance.isAllUnlocked() && syncEnabled) {
            enqueueSync("push", "space", code)
        }
    }

    private fun utilSaveSyncList() {
        if (!(SubscriptionPrefs.instance.isAllUnlocked() && syncEnabled)) {
            return
        }
        // Tasks added during a drain wait for the next enqueue to start another run.
        if (syncing) {
            IxtafenLog.i("[同步]即时同步正在进行中，跳出")
            return
        }
        IxtafenLog.i("[同步]开始即时同步")
        syncing = true
        // The count is fixed here. Entries appended during the run lie beyond index count - 1 and
        // are handled by a later run.
        val count = syncList.size
        val cdAll = CountDownLatch(count)
        // tasks run one at a time, newest first
        for (i in count - 1 downTo 0) {
            // Each branch counts both latches down exactly once, whether the task succeeds, fails
            // or is dropped.
            val cd = CountDownLatch(1)
            // Indexing stays valid because removeSyncInfo only drops the entry at index i, which
            // leaves lower indexes in place.
            val obj = syncList[i]
            when (obj.mode) {
                "move" -> {}
                "delete" -> if (obj.type == "space") {
                    IxtafenLog.i("[同步][即时同步]开始删除空间:" + obj.code)
                    // The remote name "space_<code>.fd" is the same file name buildSpaceArchive
                    // gives a space archive.
                    gameSave.deleteSave("space_" + obj.code + ".fd") { success: Boolean ->
                        if (success) {
                            IxtafenLog.i("[同步][即时同步]删除空间成功")
                            // Only a confirmed delete removes the task. On failure the task stays
                            // both in memory and in storage for the next run.
                            removeSyncInfo(obj)
                        } else {
                            IxtafenLog.i("[同步][即时同步]删除空间失败，留到下次继续")
                        }
                        cdAll.countDown()
                        cd.countDown()
                    }
                } else if (obj.type == "picture") {
                    // Uses the same "picture_<code>.fd" name that buildPictureArchive writes.
                    gameSave.deleteSave("picture_" + obj.code + ".fd") { success: Boolean ->
                        if (success) {
                            IxtafenLog.i("[同步][即时同步]删除作品成功")
                            removeSyncInfo(obj)
                        } else {
                            IxtafenLog.i("[同步][即时同步]删除作品失败，留到下次继续")
                        }
                        cdAll.countDown()
                        cd.countDown()
                    }
                }
                "push" -> if (obj.type == "space") {
                    // A null result means the space was deleted locally after the push was queued.
                    val paperSpace = DataManager.getInstance()!!.getSpaceObjByID(obj.code)
                    if (paperSpace != null) {
                        IxtafenLog.i("[同步][即时同步]开始更新空间:" + obj.code)
                        // The archive is built when the task is sent, so the push carries the
                        // current state, not the state at enqueue time.
                        val saves = listOf(buildSpaceArchive(paperSpace))
                        gameSave.pushSaves(saves, object : TaskListener {
                            // onStage is treated as the failure outcome here: the latches are
                            // released but the task is kept.
                            override fun onStage(i: Int) {
                                cdAll.countDown()
                                cd.countDown()
                                IxtafenLog.i("[同步][即时同步]更新空间失败，留到下次继续更新")
                            }

                            override fun onProgress(v: Double) {}
                            override fun onSuccess() {
                                IxtafenLog.i("[同步][即时同步]更新空间成功")
                                removeSyncInfo(obj)
                                cdAll.countDown()
                                cd.countDown()
                            }
                        })
                    } else {
                        // Pushing an entity that no longer exists is pointless, so the task is
                        // dropped without any network call.
                        IxtafenLog.i("[同步][即时同步]更新空间:空间已被删除，移除该更新任务" + obj.code)
                        removeSyncInfo(obj)
                        cdAll.countDown()
                        cd.countDown()
                    }
                } else if (obj.type == "picture") {
                    // Looks up the picture by its sync code, the same key the archive file name
                    // uses.
                    val entity = DataManager.getInstance()!!.getPicetureDataByCode(obj.code)
                    if (entity != null) {
                        IxtafenLog.i("[同步][即时同步]开始更新作品:" + obj.code)
                        val saves = listOf(buildPictureArchive(entity))
                        gameSave.pushSaves(saves, object : TaskListener {
                            override fun onStage(i: Int) {
                                cdAll.countDown()
                                cd.countDown()
                                IxtafenLog.i("[同步][即时同步]更新空间失败，留到下次继续更新")
                            }

                            override fun onProgress(v: Double) {}
                            override fun onSuccess() {
                                IxtafenLog.i("[同步][即时同步]更新作品成功")
                                removeSyncInfo(obj)
                                cdAll.countDown()
                                cd.countDown()
                            }
                        })
                    } else {
                        IxtafenLog.i("[同步][即时同步]更新作品:作品已被删除，移除该更新任务" + obj.code)
                        removeSyncInfo(obj)
                        cdAll.countDown()
                        cd.countDown()
                    }
                }
            }
            // Blocks until this task's callback fires, so at most one GameSave request from the
            // queue is in flight.
            cd.await()
        }
        cdAll.await()
        IxtafenLog.i("[同步][即时同步]同步队列结束，剩余为完成任务数：" + syncList.size)
        // Cleared after the loop so the next enqueue can start a fresh drain.
        syncing = false
    }

    /**
     * Writes a picture to configPath/picture_<code>.fd and returns the entry. A missing code is
     * created first and saved to the database, so later syncs reuse it. Example: name "picture12"
     * gives code "sample_12", while a name of exactly "picture" gives a random UUID.
     */
    private fun buildPictureArchive(p: PicaureEntity): SaveEntry {
        if (p.code.isNullOrEmpty()){
            if (p.name != "picture"){
                p.code = "sample_" + p.name.replace("picture","")
            }else{
                p.code = UUID.randomUUID().toString()
            }
            DataBaseHelper.getInstance()!!.getPicaureEntityDao().update(p)
        }

        val path = configPath + File.separator + "picture_" + p.code + ".fd"
        val save = SaveEntry(File(path))
        save.putString("spaceid", p.spaceid)
        save.putString("code", p.code)
        save.putString("name", p.name)
        save.putString("path", p.path)
        val pa = p.path
        // A path containing "{" is read as JSON whose "big" array lists files relative to
        // filesDir. They are attached as path_0, path_1 and so on, in array order, the same keys
        // importPictures reads back.
        if (pa.contains("{")) {
            val bpath = JSONObject(p.path).getJSONArray("big")
            for (i in 0 until bpath.length()) {
                var name = bpath.getJSONObject(i).getString("path")
                val full = App.getContext().filesDir.absolutePath + File.separator +
                        name
                val file = File(full)
                // If a listed file is missing and its name contains "1", the code parses the name
                // as an image id and rewrites the file from the stored bytes. Any parse or lookup
                // error is swallowed.
                if (!file.exists()) {
                        if (name.contains("1")) {
                            try {
                                val imgEntity = DataManager.getInstance()!!.getImageEntityByID(name.toLong())
                                if (imgEntity != null) {
                                    val bytes = imgEntity.data
                                    file.writeBytes(bytes)
                                }
                            } catch (ignored: Exception) {
                            }
                        }
                    }
                save.putFile("path_$i", name, file)
            }
        } else {
            val sampleFull = App.getContext().filesDir.absolutePath + File.separator +
                    p.path
            val sampleFile = File(sampleFull)
            save.putFile("path_sample", p.path, sampleFile)
        }
        save.putString("ishavebg", p.ishavebg.toString())
        save.putString("text", p.text)
        if (!p.bg_url.isNullOrEmpty()) {
            val bg = File(p.bg_url)
            save.putFile("bg_url", "Pictures" + File.separator + bg.name, bg)
        }
        save.putString("bg_x", p.bg_x.toString())
        save.putString("bg_y", p.bg_y.toString())
        save.putString("bg_scale", p.bg_scale.toString())
        save.putString("bg_alpha", p.bg_alpha.toString())
        save.putString("bg_color", p.bg_color)
        save.setType("picture")
        // Thumbnail bytes held in the entity are first written to a randomly named temp file in
        // cacheDir so they can be attached as a file. Without bytes, filesDir/small_<path> is
        // attached instead.
        if (p.smallpath != null) {
            val small = File(App.getContext().cacheDir.absolutePath + File.separator + UUID.randomUUID() + ".tmp")
            small.writeBytes(p.smallpath)
            save.putFile("smallpath", small.name, small)
        } else {
            val small = File(App.getContext().filesDir.absolutePath + File.separator + "small_" + p.path)
            save.putFile("smallpath", small.name, small)
        }
        // updateTime is the version that imports compare against.
        save.setUpdateTime(p.updateTime)
        // The file is written before returning, so callers push an entry that already exists on
        // disk.
        save.write()
        return save
    }

    /**
     * Writes a space to configPath/space_<spaceid>.fd. A coverPath containing "/" is used as it
     * stands; otherwise it is taken as relative to filesDir. In both cases the original coverPath
     * string is kept as the stored name.
     */
    private fun buildSpaceArchive(p: PaperSpace): SaveEntry {
        val path = configPath + File.separator + "space_" + p.spaceid + ".fd"
        val save = SaveEntry(File(path))
        save.putString("spaceid", p.spaceid)
        save.putString("name", p.name)
        save.putString("cover", p.cover)
        if (p.coverPath != null) {
            val coverPath = if (p.coverPath.contains("/")) {
                p.coverPath
            } else {
                App.getContext().filesDir.absolutePath + File.separator + p.coverPath
            }
            save.putFile("coverPath", p.coverPath, File(coverPath))
        }
        save.setUpdateTime(p.updateTime)
        save.setType("space")
        save.write()
        return save
    }

    fun onBuildStart() {

    }

    fun onBuildEnd() {

    }

    /**
     * Assigns a missing code the same way buildPictureArchive does, so the delete targets the same
     * picture_<code>.fd name the picture was pushed under.
     */
    @JvmStatic
    fun markPictureDeleted(p: PicaureEntity) {
        if (!(SubscriptionPrefs.instance.isAllUnlocked() && syncEnabled)) {
            return
        }
        if (p.code.isNullOrEmpty()){
            if (p.name != "picture"){
                p.code =  "sample_" + p.name.replace("picture","")
            }else{
               p.code = UUID.randomUUID().toString()
            }
            DataBaseHelper.getInstance()!!.getPicaureEntityDao().update(p)
        }
        enqueueSync("delete", "picture", p.code)
    }

    @JvmStatic
    fun markSpaceDeleted(code: String) {
        if (!(SubscriptionPrefs.instance.isAllUnlocked() && syncEnabled)) {
            return
        }
        enqueueSync("delete", "space", code)
    }

    @Keep
    internal class SaveSyncInfo(val mode: String, val type: String, val code: String)

    @JvmStatic
    fun pullArchives(listener: BatchListener) {
        /**
         * The pull runs on BackgroundRunner. The listener is then called from whatever thread
         * GameSave uses for its callbacks.
         */
        BackgroundRunner.execute { pullArchivesInternal(listener) }
    }

    private fun pullArchivesInternal(pullListener: BatchListener) {
        gameSave.pullSaves(object : BatchListener {
            override fun onBatchSuccess(saves: List<SaveEntry>) {
                // Spaces are imported before pictures, and the caller is told of success only
                // after both imports finish.
                importSpaces(saves)
                importPictures(saves)
                pullListener.onBatchSuccess(saves)
            }

            override fun onFail() {
                IxtafenLog.i("[同步]下载存档失败")
                pullListener.onFail()
            }

            override fun onProgress(v: Double) {
                IxtafenLog.i("[同步]下载进度:$v")
                pullListener.onProgress(v)
            }
        })
    }

    /**
     * Merges picture saves into the database. A save without code or path is skipped. An existing
     * picture is overwritten only when the remote updateTime is strictly newer, and missing
     * pictures are inserted. Example: local 100 and remote 120 overwrite; 120 and 120 add the code
     * to latestCodes; 130 and 120 change nothing.
     */
    private fun importPictures(saves: List<SaveEntry>) {
        val pictures = saves.filter { it.getType() == "picture" }
        for (save in pictures) {
            val spaceid = save.getString("spaceid")
            var code = save.getString("code")
            val name = save.getString("name")
            val path = save.getString("path")
            val ishavebg = save.getString("ishavebg")
            val text = save.getString("text")
            val bg_url = save.getFile("bg_url")
            val bg_x = save.getString("bg_x")
            val bg_y = save.getString("bg_y")
            val bg_scale = save.getString("bg_scale")
            val bg_alpha = save.getString("bg_alpha")
            val bg_color = save.getString("bg_color")
            val smallFile = save.getFile("smallpath")
            if (code == null || path == null) {
                continue
            }
            // Each save has its own try, so one bad record is printed and the loop goes on.
            try {
                val entity = DataManager.getInstance()!!.getPicetureDataByCode(code)
                if (entity != null) {
                    val linePver = entity.updateTime
                    if (linePver < save.getUpdateTime()) {
                        entity.spaceid = spaceid
                        entity.code = code
                        entity.name = name
                        entity.path = path
                        if (path.contains("{")) {
                            val bpath = JSONObject(entity.path).getJSONArray("big")
                            for (i in 0 until bpath.length()) {
                                val name = bpath.getJSONObject(i).getString("path")
                                val full = App.getContext().filesDir.absolutePath + File.separator +
                                        name
                                val savePath = save.getFile("path_$i")
                                // Rename targets are used only if they resolve inside filesDir; a
                                // name that resolves outside, such as "../x", is skipped.
                                if (isInFilesDir(full)) {
                                    // The downloaded file is moved into place. The rename result
                                    // is ignored.
                                    savePath?.getFile()?.renameTo(File(full))
                                }
                            }
                        } else {
                            val sampleFull = App.getContext().filesDir.absolutePath + File.separator +
                                    path
                            val savePath = save.getFile("path_sample")
                            if (isInFilesDir(sampleFull)) {
                                savePath?.getFile()?.renameTo(File(sampleFull))
                            }
                        }
                        // Missing numeric fields default to 0.
                        entity.ishavebg = ishavebg?.toInt() ?: 0
                        entity.text = text
                        if (bg_url != null) {
                            val bgPath = (App.getContext().filesDir.absolutePath + File.separator +
                                    "Pictures" + File.separator)
                            val f = File(bgPath)
                            // The Pictures folder is created first so that a name starting with
                            // Pictures/, as buildPictureArchive stores it, has a parent folder for
                            // the rename.
                            if (!f.exists()) {
                                f.mkdir()
                            }
                            val bgTarget = App.getContext().filesDir.absolutePath + File.separator + bg_url.getName()
                            if (isInFilesDir(bgTarget)) {
                                entity.bg_url = bgTarget
                                bg_url.getFile()?.renameTo(File(entity.bg_url))
                            }
                        }
                        entity.bg_x = bg_x?.toFloat() ?: 0f
                        entity.bg_y = bg_y?.toFloat() ?: 0f
                        entity.bg_scale = bg_scale?.toFloat() ?: 0f
                        entity.bg_alpha = bg_alpha?.toFloat() ?: 0f
                        entity.bg_color = bg_color
                        if (smallFile != null) {
                            // The thumbnail file is read whole into the entity's byte field.
                            entity.smallpath = smallFile.getFile()!!.readBytes()
                        }
                        // Copying the remote version makes the next pull treat this picture as
                        // equal.
                        entity.updateTime = save.getUpdateTime()
                        DataBaseHelper.getInstance()!!.getPicaureEntityDao().update(entity)
                        IxtafenLog.i("[同步]已更新作品存档:$code")
                    }else{
                        IxtafenLog.i("[同步]已存在最新版作品存档，不需要替换存档:$code")
                        val f = save.getUpdateTime()
                        // Only an exact version match marks the code to be skipped by the next
                        // upload; a newer local copy still gets uploaded.
                        if (linePver == f)
                            latestCodes.add(entity.code)
                    }
                } else {
                    // A picture not present locally is built with the same steps as an update,
                    // then inserted.
                    val entity = PicaureEntity()
                    entity.code = code
                    entity.spaceid = spaceid
                    entity.name = name
                    entity.path = path
                    if (path.contains("{")) {
                        val bpath = JSONObject(entity.path).getJSONArray("big")
                        for (i in 0 until bpath.length()) {
                            val name = bpath.getJSONObject(i).getString("path")
                            val full = App.getContext().filesDir.absolutePath + File.separator +
                                    name
                            val savePath = save.getFile("path_$i")
                            if (isInFilesDir(full)) {
                                savePath?.getFile()?.renameTo(File(full))
                            }
                        }
                    } else {
                        val sampleFull = App.getContext().filesDir.absolutePath + File.separator +
                                path
                        val savePath = save.getFile("path_sample")
                        if (isInFilesDir(sampleFull)) {
                            savePath?.getFile()?.renameTo(File(sampleFull))
                        }
                    }
                    entity.ishavebg = ishavebg?.toInt() ?: 0
                    entity.text = text
                    if (bg_url != null) {
                        val bgPath = (App.getContext().filesDir.absolutePath + File.separator +
                                "Pictures" + File.separator)
                        val f = File(bgPath)
                        if (!f.exists()) {
                            f.mkdir()
                        }
                        val bgTarget = App.getContext().filesDir.absolutePath + File.separator + bg_url.getName()
                        if (isInFilesDir(bgTarget)) {
                            entity.bg_url = bgTarget
                            bg_url.getFile()?.renameTo(File(entity.bg_url))
                        }
                    }
                    entity.bg_x = bg_x?.toFloat() ?: 0f
                    entity.bg_y = bg_y?.toFloat() ?: 0f
                    entity.bg_scale = bg_scale?.toFloat() ?: 0f
                    entity.bg_alpha = bg_alpha?.toFloat() ?: 0f
                    entity.bg_color = bg_color
                    if (smallFile != null) {
                        entity.smallpath = smallFile.getFile()!!.readBytes()
                    }
                    entity.updateTime = save.getUpdateTime()
                    DataBaseHelper.getInstance()!!.getPicaureEntityDao().insert(entity)
                    IxtafenLog.i("[同步]未存在的作品，已新增:$code")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Merges space saves by spaceid using the same strictly-newer and equal-version rules as
     * importPictures.
     */
    private fun importSpaces(saves: List<SaveEntry>) {
        val spaces = saves.filter { it.getType() == "space" }
        for (save in spaces) {
            val spaceid = save.getString("spaceid")
            val name = save.getString("name")
            val cover = save.getString("cover")
            val coverPath = save.getFile("coverPath")
            if (spaceid == null) {
                continue
            }
            try {
                val paperSpace = DataManager.getInstance()!!.getSpaceObjByID(spaceid)
                if (paperSpace == null) {
                    val paperSpace = PaperSpace()
                    paperSpace.spaceid = spaceid
                    paperSpace.name = name
                    paperSpace.cover = cover
                    paperSpace.updateTime = save.getUpdateTime()
                    // The cover is moved only when the save carries a file. coverPath is stored as
                    // a bare name, which buildSpaceArchive later resolves against filesDir.
                    val copyRight = coverPath != null && coverPath.getFile() != null
                    if (copyRight) {
                        val full = App.getContext().filesDir.absolutePath + File.separator + coverPath!!.getName()
                        if (isInFilesDir(full)) {
                            val file = File(full)
                            coverPath.getFile()?.renameTo(file)
                            paperSpace.coverPath = coverPath.getName()
                        }
                    }
                    DataBaseHelper.getInstance()!!.getPaperSapceDao().insert(paperSpace)
                    IxtafenLog.i("[同步]未存在的空间，已新增:$name")
                } else {
                    val lineVer = paperSpace.updateTime
                    if (lineVer < save.getUpdateTime()) {
                        paperSpace.spaceid = spaceid
                        paperSpace.name = name
                        paperSpace.cover = cover
                        paperSpace.updateTime = save.getUpdateTime()

                        val copyRight = coverPath != null && coverPath.getFile() != null
                        if (copyRight) {
                            val full = App.getContext().filesDir.absolutePath + File.separator + coverPath!!.getName()
                            if (isInFilesDir(full)) {
                                val file = File(full)
                                coverPath.getFile()?.renameTo(file)
                                paperSpace.coverPath = coverPath.getName()
                            }
                        }
                        DataBaseHelper.getInstance()!!.getPaperSapceDao().update(paperSpace)
                        IxtafenLog.i("[同步]已更新空间存档:$name")
                    } else {
                        IxtafenLog.i("[同步]已存在最新版空间，不需要替换存档:$name")
                        val f = save.getUpdateTime()
                        if (lineVer == f)
                            latestCodes.add(paperSpace.spaceid)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * canonicalPath resolves ".." and links before the prefix test. The trailing separator stops a
     * sibling such as "files2" from matching "files", and it also excludes filesDir itself.
     */
    private fun isInFilesDir(path: String): Boolean {
        val base = App.getContext().filesDir.canonicalPath + File.separator
        return File(path).canonicalPath.startsWith(base)
    }

    @JvmStatic
    fun uploadAllArchives(listener: TaskListener) {
        BackgroundRunner.execute { collectAndUpload(listener) }
    }

    /**
     * Collects pictures and then spaces, skipping versions marked by the last pull. It then clears
     * the marks so they apply to one upload only. An empty list reports full progress and success
     * without a network call.
     */
    private fun collectAndUpload(listener: TaskListener) {
        val saves: MutableList<SaveEntry> = ArrayList()
        collectPictures(saves)
        collectSpaces(saves)
        latestCodes.clear()
        if (saves.isEmpty()) {
            listener.onProgress(1.0)
            listener.onSuccess()
            return
        }
        gameSave.pushSaves(saves, listener)
    }

    private fun collectPictures(saves: MutableList<SaveEntry>) {
        val entities = DataBaseHelper.getInstance()!!.getPicaureEntityDao().loadAll()
        for (p in entities) {
            // latestCodes holds picture codes and space ids in one list, so the test is plain
            // string membership.
            if (latestCodes.contains(p.code)) {
                IxtafenLog.i("[同步]线上已存在该空间的相同版本，不需要进行上传，跳过:" + p.code)
                continue
            }
            saves.add(buildPictureArchive(p))
        }
    }

    private fun collectSpaces(saves: MutableList<SaveEntry>) {
        val spaces = DataBaseHelper.getInstance()!!.getPaperSapceDao().loadAll()
        for (p in spaces) {
            if (latestCodes.contains(p.spaceid)) {
                IxtafenLog.i("[同步]线上已存在该空间的相同版本，不需要进行上传，跳过:" + p.spaceid)
                continue
            }
            saves.add(buildSpaceArchive(p))
        }
    }

    /**
     * Removal matches by identity, so only the same object read from syncList is removed. The
     * whole remaining list is then written back to storage.
     */
    private fun removeSyncInfo(info: SaveSyncInfo) {
        syncList.remove(info)
        val list = ArrayList(syncList)
        BillingLocalStore.putString("save_sync_list", GsonHolder.get().toJson(list))
    }

    @JvmStatic
    fun enableSync(id: String) {
        // An empty id turns syncing off, and all queue and drain entry points then return early.
        syncEnabled = id.isNotEmpty()
        gameSave.userId = id
    }

    @JvmStatic
    fun setUserId(id: String) = enableSync(id)

    private fun enqueueSync(mode: String, type: String, code: String) {
        // Additions are posted to the main looper, so syncList only grows on the main thread.
        mainHandler.post { addSyncInfo(mode, code, type) }
    }

    private fun addSyncInfo(mode: String, code: String, type: String) {
        // A task counts as a duplicate when mode and code both match. Nothing is added then, and
        // the existing entry rebuilds from current data when it is sent.
        val exists = syncList.any { it.mode == mode && it.code == code }
        if (!exists) {
            SaveSyncInfo(mode, type, code).also { syncList.add(it) }
            val list = ArrayList(syncList)
            BillingLocalStore.putString("save_sync_list", GsonHolder.get().toJson(list))
        }
        // A drain is started after every call, duplicates included. The syncing flag makes it
        // return at once if a drain is already running.
        BackgroundRunner.execute { runInstantSync() }
    }
}
