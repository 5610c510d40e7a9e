/*
 * Reuses the library's CaptureActivity unchanged under this package's own class name.
 */
package mcn.ssgdfm.com.search;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
