package app.ui

import android.app.Activity
import android.app.AlertDialog
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * Asks the user before a page gets camera or microphone access. It denies when there is no
 * activity or it is finishing.
 */
class DetailsWebChromeClient(private val activity: Activity? = null) : WebChromeClient() {

    override fun onPermissionRequest(request: PermissionRequest) {
        val host = activity
        if (host == null || host.isFinishing) {
            request.deny()
            return
        }
        // Known resources get readable names; any other resource string is shown unchanged.
        val resources = request.resources.joinToString(", ") { resource ->
            when (resource) {
                PermissionRequest.RESOURCE_VIDEO_CAPTURE -> "camera"
                PermissionRequest.RESOURCE_AUDIO_CAPTURE -> "microphone"
                else -> resource
            }
        }
        // Cancelling the dialog also denies, so no request is left unanswered.
        AlertDialog.Builder(host)
            .setMessage("${request.origin} requests access to: $resources")
            .setPositiveButton(android.R.string.ok) { _, _ -> request.grant(request.resources) }
            .setNegativeButton(android.R.string.cancel) { _, _ -> request.deny() }
            .setOnCancelListener { request.deny() }
            .show()
    }

    override fun onProgressChanged(view: WebView, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView, title: String) {
        super.onReceivedTitle(view, title)
    }
}
