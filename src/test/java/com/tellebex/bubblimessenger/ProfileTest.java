/*
 * Checks the profile screens end to end. The profile shows the signed-in user's name, status and
 * default avatar, and it opens the status editor with the current status. changeImage drives the
 * cropper round trip that two tests share: the click on Change image, the cropper started from
 * Profile's own request, and the cropper's answer handed back to Profile. After a picture comes
 * back, the tests expect a local copy, a compressed upload, the new URL on the user record and a
 * redrawn avatar. A cancelled crop or a failed upload must leave no dialog open and the record
 * unchanged.
 */
package com.tellebex.bubblimessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.tellebex.bubblimessenger.ProfileSettings.ChangeStatusActivity;
import com.tellebex.bubblimessenger.ProfileSettings.Profile;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.time.Duration;

public class ProfileTest extends Base {

    /** Taps Change image, picks a picture in the cropper and hands its answer back. */
    private static void changeImage(Profile profile) throws Exception {
        profile.findViewById(R.id.Profile_changeimage_btn).performClick();
        // The click must have started an activity for a result, and the request code proves it
        // went to the cropper rather than to some other screen.
        ShadowActivity.IntentForResult crop = shadowOf(profile).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, crop.requestCode);
        // The cropper runs from the very intent Profile sent, so it gets the source and crop
        // options Profile put in it.
        CropImageActivity cropper = start(CropImageActivity.class, crop.intent);
        answerPicker(cropper);
        // Robolectric matches the intent to the pending request, so Profile's onActivityResult
        // gets the cropper's code and data under the crop request code, as when a real cropper
        // finishes.
        shadowOf(profile).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }

    @Test
    public void profileShowsTheUserAndChangesTheImage() throws Exception {
        // The returned string is used as the user's id in every database and storage path below.
        String me = user("Max", "online");
        Profile profile = start(Profile.class, null);
        assertEquals("Max", ((TextView) profile.findViewById(R.id.Profile_username)).getText());
        // The status shown is the one stored on the user record, which the test expects to be "Max
        // status" for this user.
        assertEquals("Max status", ((TextView) profile.findViewById(R.id.ProfileStatu)).getText());
        CircleImageView avatar = profile.findViewById(R.id.Profile_image);
        // Before any upload the avatar still comes from the bundled default drawable.
        assertEquals(R.drawable.avatar_image, shadowOf(avatar.getDrawable()).getCreatedFromResId());

        profile.findViewById(R.id.Profile_changeStatus_btn).performClick();
        Intent status = next();
        assertEquals(ChangeStatusActivity.class.getName(), status.getComponent().getClassName());
        // The current status travels to the editor in the "StatusDataSent" extra, which
        // changeStatusSavesAndOpensProfile reads back on the other side.
        assertEquals("Max status", status.getStringExtra("StatusDataSent"));

        changeImage(profile);
        // The cropped picture is first kept under the app's files directory, named after the
        // user's id.
        assertTrue(new java.io.File(profile.getFilesDir(), "storage/Profile_photos/" + me + ".jpg").exists());
        String url = (String) value("users/" + me + "/profileImage");
        // The URL saved on the record must point at the compressed copy under CompressImage, not
        // at the full-size picture.
        assertTrue(stored(url, "CompressImage/" + me + ".jpg"));
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        // inJustDecodeBounds fills outWidth and outHeight without decoding pixels, read from the
        // local file the URL's path names.
        BitmapFactory.decodeFile(Uri.parse(url).getPath(), size);
        // The picture is 400 px square; legacy graphics decode the thumbnail at its sampled size.
        assertTrue(size.outWidth > 0 && size.outWidth < 400);
        // Polls up to 100 rounds: 20 ms of real sleep lets off-thread image loading progress, then
        // the main looper's clock moves 200 ms so posted callbacks run. The loop stops as soon as
        // the avatar is no longer the default drawable, so the worst case is about 2 s of real
        // waiting.
        for (int i = 0; i < 100 && shadowOf(avatar.getDrawable()).getCreatedFromResId() == R.drawable.avatar_image; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue(shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.avatar_image);
    }

    @Test
    public void aCancelledCropOrAFailedUploadLeavesNoDialogOpen() throws Exception {
        String me = user("Max", "online");
        Profile profile = start(Profile.class, null);
        profile.findViewById(R.id.Profile_changeimage_btn).performClick();
        // A cancelled crop comes back with RESULT_CANCELED and no data intent.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        idle();
        // Passes both when no dialog was ever made and when the latest one has been closed.
        assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        // The thumbnail's folder can't be made, so its upload fails after the picture's.
        File blocked = new File(profile.getFilesDir(), "storage/CompressImage");
        // The parent folder is made first so the blocking file can be created; assertTrue confirms
        // it did not exist already.
        blocked.getParentFile().mkdirs();
        assertTrue(blocked.createNewFile());
        changeImage(profile);
        // Even with the second upload failing, the progress dialog must be closed and the error
        // toast shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("error Try again ! ", ShadowToast.getTextOfLatestToast());
        // No URL is written when the thumbnail upload fails, so the record keeps "Default".
        assertEquals("Default", value("users/" + me + "/profileImage"));
    }

    @Test
    public void changeStatusSavesAndOpensProfile() {
        String me = user("Max", "online");
        // A hand-made intent carries the extra Profile would send, here with "old" as the current
        // status.
        ChangeStatusActivity change = start(ChangeStatusActivity.class, new Intent().putExtra("StatusDataSent", "old"));
        android.support.design.widget.TextInputLayout field = change.findViewById(R.id.ChangeStatus_Status);
        assertEquals("old", field.getEditText().getText().toString());
        field.getEditText().setText("Out fishing");
        change.findViewById(R.id.ChangeStatus_btn).performClick();
        idle();
        // The new text must reach the user's status field before the editor moves on.
        assertEquals("Out fishing", value("users/" + me + "/status"));
        Intent profileIntent = next();
        assertEquals(Profile.class.getName(), profileIntent.getComponent().getClassName());
        // Starting the profile from the editor's own intent shows that it reads the freshly saved
        // status.
        Profile profile = start(Profile.class, profileIntent);
        assertEquals("Out fishing", ((TextView) profile.findViewById(R.id.ProfileStatu)).getText());
    }
}
