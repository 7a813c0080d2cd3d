/*
 * Keeps a user's save files in step between a "saves" folder in the app's private files directory
 * and Firebase Storage under "/saves/<userId>/". userId must be set before any call, and while it
 * is empty every operation reports failure at once. Deleting removes one remote object, pulling
 * lists the user's folder and downloads each item into savesDir, and pushing uploads each given
 * entry. Pull and push wait on a worker thread, using a CountDownLatch to count finished
 * transfers. The pulling and pushing flags stop a second run of the same kind from starting while
 * one is in progress.
 */
package com.ixtafen.lib.save

import android.content.Context
import android.net.Uri
import com.ixtafen.lib.log.IxtafenLog
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.StorageException
import com.google.firebase.storage.ktx.storage
import java.io.File
import java.util.concurrent.CountDownLatch
import listeners.BatchListener
import listeners.SaveEntry
import listeners.TaskListener

class GameSave(context: Context, url: String) {
    var userId = ""
    /**
     * 存档存放到本地的路径
     */
    val savesDir: String
    /**
     * Bound to the bucket given by url, so every reference below resolves inside it.
     */
    val storage = Firebase.storage(url)
    /**
     * Ends in a slash, so a file name can be appended directly to make an object path.
     */
    private fun buildUserPath() = "/saves/${userId}/"
    /**
     * Set while a pull runs; a pull requested meanwhile returns without calling any listener
     * method.
     */
    var pulling = false
    @Volatile
    var pushing = false

    fun deleteSave(name: String, function: (Boolean) -> Unit) {
        if (userId.isEmpty()) {
            IxtafenLog.e("userId不能为空，请先登录")
            function(false)
            return
        }
        val path = "${buildUserPath()}$name"
        val task = storage.reference.child(path).delete()
        task.addOnSuccessListener {
            IxtafenLog.i("删除文件成功:$path")
            function(true)
        }
        task.addOnFailureListener { e ->
            if (e is StorageException) {
                // Error code -13010 counts as a successful delete, so the callback gets true
                // instead of a logged failure.
                if (e.errorCode == -13010) {
                    function(true)
                } else {
                    IxtafenLog.e("删除文件失败:$path", e)
                    function(false)
                }
            } else {
                IxtafenLog.e("删除文件失败:$path", e)
                function(false)
            }
        }
    }

    fun pullSaves(listener: BatchListener) {
        if (userId.isEmpty()) {
            IxtafenLog.e("userId不能为空，请先登录")
            listener.onFail()
            return
        }
        if (pulling) return
        pulling = true
        val task = storage.reference.child(buildUserPath()).listAll()
        task.addOnSuccessListener {
            // The latch wait runs on its own thread so that the caller is not blocked while the
            // download callbacks count the latch down.
            object : Thread() {
                override fun run() {
                    val refList = it.items
                    // One count per listed file; with no files the wait below ends at once and an
                    // empty list is reported.
                    val countDownLatch = CountDownLatch(refList.size)
                    val saveList = mutableListOf<SaveEntry>()
                    for (ref in refList) {
                        val name = ref.name
                        val file = File("${savesDir}${File.separator}${name}")
                        val downloadTask = ref.getFile(Uri.fromFile(file))
                        downloadTask.addOnSuccessListener { _ ->
                            saveList.add(SaveEntry(file).load())
                            countDownLatch.countDown()
                            // Progress is the share of files finished: with 4 files and one done
                            // the count is 3, giving (4 - 3) / 4 = 0.25.
                            listener.onProgress((refList.size - countDownLatch.count).toDouble() / refList.size)
                        }
                        // A failed download is logged and counted but adds no entry, so the batch
                        // still succeeds with the files that did arrive.
                        downloadTask.addOnFailureListener {
                            IxtafenLog.e("拉取文件失败:$name", it)
                            countDownLatch.countDown()
                            listener.onProgress((refList.size - countDownLatch.count).toDouble() / refList.size)
                        }
                    }
                    countDownLatch.await()
                    // Cleared before onBatchSuccess so the listener may start a new pull.
                    pulling = false
                    listener.onBatchSuccess(saveList)
                }
            }.start()
        }
        task.addOnFailureListener {
            pulling = false
            IxtafenLog.e("拉取文件列表失败", it)
            listener.onFail()
        }
    }

    /**
     * onStage reports -2 when no user is set, -99 when a push is running or for a non-storage
     * error, -3 for storage code -13010, and otherwise the storage error code.
     */
    fun pushSaves(list: List<SaveEntry>, listener: TaskListener) {
        if (userId.isEmpty()) {
            IxtafenLog.e("userId不能为空，请先登录")
            listener.onStage(-2)
            return
        }
        if (pushing) {
            // A push is still running: this one fails at once, so a caller waiting for its result
            // is not left waiting.
            listener.onStage(-99)
            return
        }
        pushing = true
        object : Thread() {
            override fun run() {
                // An empty list makes the count 0, so pushing is cleared at once and onSuccess is
                // called without any upload.
                val countDownLatch = CountDownLatch(list.size)
                var failed = false
                val reference = storage.reference
                var path: String
                list.forEach { file ->
                    path = "${buildUserPath()}/${file.remoteName()}"
                    val task = reference.child(path).putFile(Uri.fromFile(file.localFile()))
                    task.addOnFailureListener {
                        failed = true
                        countDownLatch.countDown()
                        // The last result clears pushing even when it is a failure; onSuccess is
                        // then never called because failed is already set.
                        if (countDownLatch.count == 0L) pushing = false
                        if (it is StorageException) {
                            if (it.errorCode == -13010) {
                                listener.onStage(-3)
                            } else {
                                listener.onStage(it.errorCode)
                            }
                        } else {
                            listener.onStage(-99)
                        }
                        listener.onProgress((list.size - countDownLatch.count).toDouble() / list.size)
                    }
                    task.addOnSuccessListener {
                        countDownLatch.countDown()
                        // Cleared before the last result is told, so the listener may push
                        // again; onSuccess only when no upload failed.
                        if (countDownLatch.count == 0L) {
                            pushing = false
                            if (!failed) listener.onSuccess()
                        }
                        listener.onProgress((list.size - countDownLatch.count).toDouble() / list.size)
                    }
                    task.addOnProgressListener {
                        // progress within a single upload is not reported
                    }
                }
                countDownLatch.await()
                pushing = false
                if (list.isEmpty()) listener.onSuccess()
            }
        }.start()

    }

    init {
        // The directory sits inside the app's private files directory; mkdir creates only this
        // last level, which is enough because filesDir is its parent.
        savesDir = "${context.filesDir.absolutePath}${File.separator}saves"
        val dir = File("${savesDir}${File.separator}")
        if (!dir.exists()) {
            dir.mkdir()
        }
    }

    companion object
}
