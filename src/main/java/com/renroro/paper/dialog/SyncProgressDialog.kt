/*
 * A dialog that cannot be cancelled and runs a two-step save sync as soon as it is shown: it
 * downloads archives first, then uploads all archives. Download progress fills the first half of
 * the bar and upload progress fills the second half. Each outcome is posted to the main-thread
 * handler, which shows a toast, dismisses the dialog and calls the SyncListener. So setListener
 * must be called before show to receive the result.
 */
package com.renroro.paper.dialog

import analytics.Analytics
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import app.App
import com.ixtafen.lib.log.IxtafenLog
import com.ixtafen.paperone.R
import com.renroro.paper.Utils.save.SaveHelper
import com.renroro.paper.view.ProgressView
import events.EventReporter
import listeners.BatchListener
import listeners.SaveEntry
import listeners.TaskListener
import app.engine2.SubscriptionPrefs

class SyncProgressDialog(context: Context) : Dialog(context) {

    /**
     * Main-looper handler, so the toast, dismiss and listener calls at the end of a sync run on
     * the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Stays null until setListener is called; when it is null, only the toast reports the outcome.
     */
    private var listener: SyncListener? = null

    /**
     * The toast and its view are created on the first showToast call and reused after that, so
     * each new message replaces the text of the same toast.
     */
    private var toastView: TextView? = null
    private var toast: Toast? = null

    /**
     * This lookup only works after onCreate has set the content view.
     */
    private val progressView by lazy { findViewById<ProgressView>(R.id.progressView) }

    /**
     * The upload starts only from onBatchSuccess, so a failed download never uploads. For example,
     * download progress 0.6 draws 0.3 on the bar and upload progress 0.4 draws 0.7.
     */
    private fun startSync() {
        IxtafenLog.i("开始下载存档，不要多次点击")
        Analytics.logEvent("counting", mapOf("target_key" to "sync"))
        SaveHelper.instance.pullArchives(object : BatchListener {
            override fun onProgress(progress: Double) {
                // Download covers the first half of the progress bar
                progressView.setProgress(progress.toFloat() * 0.5f)
            }

            override fun onFail() {
                handler.post {
                    showToast(context.getString(R.string.sync_fail))
                    dismiss()
                    listener?.onFail()
                }
            }

            override fun onBatchSuccess(saveList: MutableList<SaveEntry>) {
                IxtafenLog.i("完成下载存档，开始进行上传")
                SaveHelper.uploadAllArchives(object : TaskListener {
                    // Every onStage callback takes the same toast, dismiss and onFail path as a
                    // download failure, whatever the state value.
                    override fun onStage(state: Int) {
                        handler.post {
                            showToast(context.getString(R.string.sync_fail))
                            dismiss()
                            listener?.onFail()
                        }
                    }

                    override fun onProgress(progress: Double) {
                        IxtafenLog.i("上传进度:${progress}")
                        // Upload covers the second half of the progress bar
                        progressView.setProgress(progress.toFloat() * 0.5f + 0.5f)
                    }

                    // The last sync time is saved before dismiss and onSuccess run, while the
                    // refresh event is posted at once rather than through the handler.
                    override fun onSuccess() {
                        progressView.setProgress(1f)
                        handler.post {
                            showToast(context.getString(R.string.sync_success))
                            SubscriptionPrefs.getInstance().saveLastSyncTime()
                            dismiss()
                            listener?.onSuccess()
                        }
                        EventReporter.post("space_main" , "refresh_space")
                    }
                })
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_sync_progress_layout)
        // Back presses and outside taps cannot close the dialog, so only the sync callbacks end
        // it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun show() {
        super.show()
        // Every call to show starts a new sync.
        startSync()
    }

    override fun dismiss() {
        super.dismiss()
        IxtafenLog.i("dismiss")
    }

    fun setListener(listener: SyncListener) {
        this.listener = listener
    }

    fun showToast(text: String) {
        // The toast is skipped when App has no current context, and it is shown from that context
        // rather than from the dialog's.
        val activity = App.currentContext() ?: return
        if (toastView == null) {
            toastView = LayoutInflater.from(activity).inflate(R.layout.pc_toast_layout, null, false) as TextView
        }
        if (toast == null) {
            toast = Toast(activity)
        }
        toastView!!.text = text
        toast!!.setGravity(Gravity.CENTER, 0, 0)
        toast!!.view = toastView!!
        toast!!.duration = Toast.LENGTH_LONG
        toast!!.show()
    }

    interface SyncListener {
        fun onSuccess()
        fun onFail()
    }
}
