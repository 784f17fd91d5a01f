/*
 * Robolectric tests that drive PersonalInfoActivity through its title bar, the bottom popup shared
 * by the gender row and the avatar, its broadcast receivers, and the camera or album to crop to
 * avatar flow. setUp builds a fresh resumed activity for each test. The helpers open, item and
 * takePhoto click a row, find the popup that was shown and press one of its three rows. Results
 * are fed back through ShadowActivity.receiveResult in the same order the activity starts them.
 */
package com.mimefen.repairmanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mimefen.repairmanager.R;
import com.mimefen.repairmanager.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoActivityTest {

	private ActivityController<PersonalInfoActivity> controller;
	private PersonalInfoActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		// setup() takes the activity through create, start and resume, so the action bar and views
		// exist.
		controller = Robolectric.buildActivity(PersonalInfoActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
	}

	@Test
	public void titleBarShowsTitleAndBackArrowOnly() {
		View bar = activity.getActionBar().getCustomView();
		assertEquals("个人资料", ((TextView) bar.findViewById(R.id.tv_title)).getText().toString());
		View back = bar.findViewById(R.id.iv_left);
		assertEquals(View.VISIBLE, back.getVisibility());
		// getCreatedFromResId ties the shown drawable to the left_arrow resource rather than just
		// any image.
		assertEquals(R.drawable.left_arrow,
				shadowOf(((ImageView) back).getDrawable()).getCreatedFromResId());
		for (int id : new int[] { R.id.tv_left, R.id.tv_right, R.id.iv_right }) {
			assertEquals(View.GONE, bar.findViewById(id).getVisibility());
		}
	}

	@Test
	public void backArrowFinishes() {
		activity.getActionBar().getCustomView().findViewById(R.id.iv_left).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void genderPopupSetsGenderOrCancels() {
		TextView gender = activity.findViewById(R.id.tv_gender);
		PopupWindow popup = open(R.id.rl_gender);
		assertEquals("男", item(popup, R.id.tv_top_item).getText().toString());
		assertEquals("取消", item(popup, R.id.tv_down_item).getText().toString());
		item(popup, R.id.tv_mid_item).performClick();
		assertEquals("女", gender.getText().toString());
		assertFalse(popup.isShowing());

		popup = open(R.id.rl_gender);
		// Cancelling after a choice keeps the earlier value instead of resetting it.
		item(popup, R.id.tv_down_item).performClick();
		assertEquals("女", gender.getText().toString());
		assertFalse(popup.isShowing());
	}

	@Test
	public void liftingFingerAbovePanelClosesPopup() {
		PopupWindow popup = open(R.id.rl_gender);
		// Running queued main-thread work lays out the popup, so getTop gives its real position.
		shadowOf(Looper.getMainLooper()).idle();
		View root = popup.getContentView();
		int top = root.findViewById(R.id.ll_popupwindow).getTop();
		// A positive top means there is an area above the panel to touch.
		assertTrue(top > 0);
		// Both gestures start above the panel at top/2. Only the ACTION_UP position decides the
		// outcome: at top+1 (inside the panel) the popup stays, and at top-1 (above it) the popup
		// closes.
		touch(root, MotionEvent.ACTION_DOWN, top / 2);
		touch(root, MotionEvent.ACTION_UP, top + 1);
		assertTrue(popup.isShowing());
		touch(root, MotionEvent.ACTION_DOWN, top / 2);
		touch(root, MotionEvent.ACTION_UP, top - 1);
		assertFalse(popup.isShowing());
	}

	@Test
	public void broadcastsSetOwnFieldUntilDestroyed() {
		TextView nickname = activity.findViewById(R.id.tv_nickname);
		TextView phone = activity.findViewById(R.id.tv_phone);
		// Each action updates only its own field; the other TextView keeps its previous text.
		activity.sendBroadcast(new Intent("change.nickname.broadcast.action").putExtra("nickname", "小明"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("小明", nickname.getText().toString());
		assertEquals("", phone.getText().toString());
		activity.sendBroadcast(new Intent("change.phone.broadcast.action").putExtra("phone", "13800000000"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("13800000000", phone.getText().toString());
		assertEquals("小明", nickname.getText().toString());

		// After destroy, no receiver is left for the phone action, so the activity unregisters in
		// its lifecycle.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication())
				.getReceiversForIntent(new Intent("change.phone.broadcast.action")).isEmpty());
	}

	@Test
	public void cameraPhotoIsCroppedAndShown() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		// The top popup row starts the camera.
		Intent camera = takePhoto();
		// The first capture has no stored name to delete: the storage root itself must stay.
		assertTrue(root.isDirectory());
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String name = activity.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
		// 17 digits plus ".jpg" matches the timestamp names built by Tools.GetcutnameString.
		assertTrue(name.matches("\\d{17}\\.jpg"));
		File photo = new File(root, name);
		// The camera is told to write straight to that file in the storage root.
		assertEquals(Uri.fromFile(photo), camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// A real image file must exist before the result arrives, because the crop step reads it.
		writeImage(photo);

		// The camera returns no Intent, so the activity has to use the stored file path for the
		// crop.
		shadow.receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
		// The crop asks for an output that is photo_size pixels wide, with a 1 for aspectY.
		int size = (int) activity.getResources().getDimension(R.dimen.photo_size);
		assertEquals(size, crop.getIntExtra("outputX", 0));
		assertEquals(1, crop.getIntExtra("aspectY", 0));
		Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writeImage(new File(cropped.getPath()));

		// The avatar bitmap is decoded from the cropped file's path.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().setData(cropped));
		Bitmap shown = avatar();
		assertEquals(cropped.getPath(), shadowOf(shown).getCreatedFromPath());
		// A crop that writes the output file may return no Intent at all.
		shadow.receiveResult(crop, Activity.RESULT_OK, null);
		// assertNotSame shows that every crop result decodes a new bitmap.
		assertNotSame(shown, avatar());
		assertEquals(cropped.getPath(), shadowOf(avatar()).getCreatedFromPath());

		// A second capture deletes the previous photo through the name stored in the "temp"
		// preferences.
		takePhoto();
		assertFalse(photo.exists());
	}

	@Test
	public void albumPictureCroppedToDataExtraIsShownAndSaved() {
		// The middle popup row opens the album picker.
		item(open(R.id.circleImageView), R.id.tv_mid_item).performClick();
		Intent album = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		assertEquals("image/*", album.getType());
		// Only this Uri is checked: it is passed on to the crop unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");

		shadow.receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals(picked, crop.getData());
		// Neither a Uri nor a "data" bitmap: the avatar stays as it was.
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));
		assertNull(((ImageView) activity.findViewById(R.id.circleImageView)).getDrawable());
		Bitmap data = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", data));

		// A "data" bitmap is shown as it is and saved exactly once under SDPATH with a timestamp
		// name.
		assertEquals(data, avatar());
		String[] saved = new File(FileUtils.SDPATH).list();
		assertEquals(1, saved.length);
		assertTrue(saved[0].matches("\\d{17}\\.jpg"));
	}

	@Test
	public void cancelStartsNothingAndCancelledCameraChangesNothing() {
		PopupWindow popup = open(R.id.circleImageView);
		item(popup, R.id.tv_down_item).performClick();
		assertFalse(popup.isShowing());
		assertNull(shadow.getNextStartedActivityForResult());

		shadow.receiveResult(takePhoto(), Activity.RESULT_CANCELED, null);
		assertNull(shadow.getNextStartedActivityForResult());
		assertNull(((ImageView) activity.findViewById(R.id.circleImageView)).getDrawable());
	}

	/**
	 * Clicks the row, takes the latest popup the application shadow recorded and checks that it is
	 * showing.
	 */
	private PopupWindow open(int rowId) {
		activity.findViewById(rowId).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	private TextView item(PopupWindow popup, int id) {
		return popup.getContentView().findViewById(id);
	}

	/**
	 * Presses the camera row, checks that the popup closed and returns the Intent that was started
	 * for a result.
	 */
	private Intent takePhoto() {
		PopupWindow popup = open(R.id.circleImageView);
		item(popup, R.id.tv_top_item).performClick();
		assertFalse(popup.isShowing());
		return shadow.getNextStartedActivityForResult().intent;
	}

	/**
	 * Throws if the avatar has no drawable, so call it only after a result has been shown.
	 */
	private Bitmap avatar() {
		return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.circleImageView))
				.getDrawable()).getBitmap();
	}

	private static void touch(View root, int action, int y) {
		// The arguments are down time, event time, action, x = 10, y and meta state.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		root.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Writes a 10×10 PNG so the file decodes as a real image.
	 */
	private static void writeImage(File file) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
