/* Stand-in for the uni-app x runtime's toast options (host program, not served); Android toasts show no icon. */
package uts.sdk.modules.DCloudUniPrompt

open class ShowToastOptions(
    var title: String,
    var icon: String? = null,
    var duration: Number? = null,
    var position: String? = null
)
