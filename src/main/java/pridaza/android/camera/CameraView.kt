/*
 * Shows a live camera preview on this SurfaceView through the legacy Camera API. openCamera frees
 * any held camera, opens one, turns the preview to suit the display rotation, attaches this view's
 * holder and starts preview. The surface callback attaches or detaches the preview display as the
 * surface comes and goes.
 */
package pridaza.android.camera

import android.content.Context
import android.hardware.Camera
import android.util.AttributeSet
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.WindowManager

class CameraView(context: Context, attrs: AttributeSet? = null) :
    SurfaceView(context, attrs) {

    /**
     * Null while no camera is held; set by openCamera and cleared by releaseCamera.
     */
    private var camera: Camera? = null

    init {
        this.holder.addCallback(object : SurfaceHolder.Callback {
            override fun surfaceCreated(holder: SurfaceHolder) {
                camera?.setPreviewDisplay(holder)
            }

            override fun surfaceDestroyed(holder: SurfaceHolder) {
                camera?.setPreviewDisplay(null)
            }

            override fun surfaceChanged(
                holder: SurfaceHolder, format: Int, width: Int, height: Int
            ) {
            }
        })
    }

    fun openCamera() {
        // Frees a camera already held so a second call does not leave it open.
        this.releaseCamera()
        camera = Camera.open()

        // Match the preview orientation to the current display rotation
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
        // For example, ROTATION_0 gives 90 degrees. When the window manager or display is null, no
        // branch matches and the orientation is left unchanged.
        when (windowManager?.defaultDisplay?.rotation) {
            Surface.ROTATION_0 -> camera?.setDisplayOrientation(90)
            Surface.ROTATION_90 -> camera?.setDisplayOrientation(0)
            Surface.ROTATION_270 -> camera?.setDisplayOrientation(180)
            Surface.ROTATION_180 -> camera?.setDisplayOrientation(270)
        }

        camera?.setPreviewDisplay(this.holder)
        camera?.startPreview()
    }

    fun releaseCamera() {
        // Stops the preview, detaches the surface and then releases the camera, in that order.
        camera?.let {
            it.stopPreview()
            it.setPreviewDisplay(null)
            it.release()
        }
        camera = null
    }

}
