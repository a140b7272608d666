/*
 * Robolectric tests check that CameraView opens the camera with a display orientation matched to
 * screen rotation, previews on its own holder, releases the camera repeatedly without error, and
 * detaches and reattaches the preview as surface callbacks fire. Each test reads the private
 * camera field by reflection and inspects it through a Robolectric shadow.
 */
package pridaza.android.camera

import android.hardware.Camera
import android.view.Surface
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class CameraViewTest {
    private val view = CameraView(RuntimeEnvironment.getApplication())
    /**
     * Reading by reflection ties every test to the field name camera.
     */
    private val field = CameraView::class.java.getDeclaredField("camera").apply { isAccessible = true }

    private fun camera() = shadowOf(field.get(view) as Camera)

    @Test
    fun openCameraTurnsAndStartsPreview() {
        var earlier: ShadowCamera? = null
        // Expected angle per rotation, for example ROTATION_90 expects 0 and ROTATION_270 expects
        // 180.
        for ((rotation, angle) in listOf(
            Surface.ROTATION_0 to 90, Surface.ROTATION_90 to 0,
            Surface.ROTATION_180 to 270, Surface.ROTATION_270 to 180
        )) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation)
            view.openCamera()
            val camera = camera()
            assertEquals(angle, camera.displayOrientation)
            assertTrue(camera.isPreviewing)
            assertSame(view.holder, camera.previewDisplay)
            // Each reopen must have released the previous pass's camera; the first pass has none,
            // so null passes.
            assertTrue(earlier?.isReleased ?: true)
            earlier = camera
        }
    }

    @Test
    fun releaseCameraStopsAndFreesOnce() {
        // Releasing before any open, and again at the end, must not throw.
        view.releaseCamera()
        view.openCamera()
        val camera = camera()
        view.releaseCamera()
        assertFalse(camera.isPreviewing)
        assertNull(camera.previewDisplay)
        assertTrue(camera.isReleased)
        assertNull(field.get(view))
        view.releaseCamera()
    }

    @Test
    fun surfaceCallbacksDetachAndAttachPreview() {
        val holder = shadowOf(view).fakeSurfaceHolder
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        view.openCamera()
        val camera = camera()
        // The camera stays open while the surface goes away and returns.
        holder.callbacks.forEach { it.surfaceDestroyed(holder) }
        assertNull(camera.previewDisplay)
        holder.callbacks.forEach { it.surfaceCreated(holder) }
        assertSame(holder, camera.previewDisplay)
    }
}
