/*
 * Stand-in for androidx.activity.result.PickVisualMediaRequest (androidx.activity is not served
 * on Maven Central): the input of ActivityResultContracts.PickVisualMedia, the kind of media.
 */
package androidx.activity.result

import androidx.activity.result.contract.ActivityResultContracts

class PickVisualMediaRequest(val mediaType: ActivityResultContracts.PickVisualMedia.VisualMediaType)
