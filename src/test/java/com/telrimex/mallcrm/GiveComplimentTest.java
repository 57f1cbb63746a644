/*
 * Drives the give flow. The list's give button opens the scanner page, and the test hands its
 * camera one synthetic preview frame that holds a QR code. Depending on the server's check of the
 * decoded code, the app opens the give page, shows a dialog offering to scan again, or shows an
 * error toast and keeps scanning. Other tests check that pausing releases the camera and that an
 * unavailable camera leaves the scanner.
 */
package com.telrimex.mallcrm;

import android.app.Dialog;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.telrimex.mallcrm.fragments.ComplimentDetailsFragment;
import com.telrimex.mallcrm.fragments.ComplimentsFragment;
import com.telrimex.mallcrm.fragments.GiveComplimentFragment;
import com.telrimex.mallcrm.fragments.QRScannerFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The list's give button, the QR scanner and the server's check of the scanned code. */
public class GiveComplimentTest extends AppTestBase {

    /** A camera that another app holds. */
    @Implements(Camera.class)
    public static class ShadowCameraInUse extends ShadowCamera {
        /**
         * Used only by the test that enables this shadow. Every open throws, as when the camera is
         * already held elsewhere.
         */
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("Fail to connect to camera service");
        }
    }

    /** The scanner page's camera. */
    private Camera camera() throws Exception {
        // Reads the scanner's private mCamera by reflection, so renaming that field breaks these
        // tests.
        Field cameraField = QRScannerFragment.class.getDeclaredField("mCamera");
        cameraField.setAccessible(true);
        return (Camera) cameraField.get(topFragment());
    }

    /** Opens the scanner and shows its camera a 640x480 NV21 frame holding the code. */
    private ShadowCamera scan(String code) throws Exception {
        click(R.id.btGiveCompliment);
        assertTrue(topFragment() instanceof QRScannerFragment);
        ShadowCamera camera = shadowOf(camera());
        assertTrue(camera.isPreviewing());

        // NV21 holds a full luminance plane followed by interleaved chroma at a quarter of the
        // size per channel: 307200 plus 153600 makes 460800 bytes.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // 128 is neutral chroma. The luminance plane is overwritten below.
        Arrays.fill(frame, (byte) 128);
        BitMatrix matrix = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 400, 400);
        for (int y = 0; y < 480; y++)
            for (int x = 0; x < 640; x++) {
                // Centres the 400-pixel code: x runs from 120 to 519 and y from 40 to 439, so
                // frame pixel (120, 40) reads matrix cell (0, 0).
                boolean dark = x >= 120 && x < 520 && y >= 40 && y < 440 && matrix.get(x - 120, y - 40);
                // A dark cell becomes luminance 0 and everything else 255. Only the luminance
                // bytes, at y*640+x, are written.
                frame[y * 640 + x] = (byte) (dark ? 0 : 255);
            }
        // Hands the frame to the preview callback that the scanner registered on its camera.
        camera.invokePreviewCallback(frame);
        return camera;
    }

    @Test
    public void scannedCodeGivesItsCompliment() throws Exception {
        signIn();
        // The stub server accepts this code for the compliment shown in row 1.
        scan("MALL-QR-0002");
        waitUntil(() -> topFragment() instanceof GiveComplimentFragment);
        assertEquals("Шоколад", ((TextView) view(R.id.complimentName)).getText().toString());
        // The give page hides the activity's action bar, and closing the page shows it again.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_action_bar).getVisibility());

        click(R.id.btClose);
        // Waits for the reloaded list, where row 1 now shows 4 in stock.
        waitUntil(() -> topFragment() instanceof ComplimentsFragment
                && rowText(R.id.lvCompliments, 1, R.id.tvStore).equals("В наличии: 4 шт."));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_action_bar).getVisibility());
    }

    @Test
    public void unknownCodeOffersToScanMore() throws Exception {
        signIn();
        ShadowCamera camera = scan("NO-SUCH-CODE");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("QR код неверен", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The preview stops while the dialog is shown, and the negative button starts it again on
        // the same scanner page.
        assertFalse(camera.isPreviewing());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(camera.isPreviewing());
        assertTrue(topFragment() instanceof QRScannerFragment);
    }

    @Test
    public void otherErrorShowsMessageAndScansAgain() throws Exception {
        signIn();
        // Counts row 1's stock to zero through inventory, so the next scan of its code is refused
        // as out of stock.
        list(R.id.lvCompliments).performItemClick(null, 1, 1);
        idle();
        click(R.id.btInventory);
        type(R.id.etEntranceNum, "0");
        click(R.id.btSave);
        waitUntil(() -> topFragment() instanceof ComplimentDetailsFragment);
        // Returns to the list, where the give button is.
        activity.findViewById(R.id.leftButton).performClick();
        idle();

        ShadowCamera camera = scan("MALL-QR-0002");
        waitUntil(() -> "Ошибка: Нет в наличии".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(camera.isPreviewing());
        assertTrue(topFragment() instanceof QRScannerFragment);
    }

    @Test
    public void pausedScannerFreesCameraAndScansOnResume() throws Exception {
        signIn();
        click(R.id.btGiveCompliment);
        Camera first = camera();
        // Pausing must release the camera that the scanner opened.
        controller.pause();
        assertTrue(shadowOf(first).isReleased());

        controller.resume();
        idle();
        // The camera is read again, because after the resume the field holds the camera that was
        // opened on resume.
        assertTrue(shadowOf(camera()).isPreviewing());
    }

    @Test
    @Config(shadows = ShadowCameraInUse.class)
    public void cameraInUseLeavesScanner() {
        signIn();
        click(R.id.btGiveCompliment);
        idle();
        // With open throwing, the app shows a toast and leaves the scanner, so the list is on top
        // again.
        assertEquals("Камера недоступна", ShadowToast.getTextOfLatestToast());
        assertTrue(topFragment() instanceof ComplimentsFragment);
    }
}
