package com.brivanix.kuaibao.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonObject;
import com.qiniu.android.utils.Etag;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import app.client.core.calendar.picker.BirthdayPicker;
import app.data.UserInfo;
import app.im.session.SessionManager;
import standin.BackendStandIn;
import standin.GroupRoutes;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InfoEditActivityTest {

    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        loginAs(backend, "mum@example.com");
        UserInfo me = new UserInfo(UserInfo.currentUid);
        me.firstName = "Ann";
        me.lastName = "Lee";
        SessionManager.userCache.put(me.uid, me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @Test
    public void editsTheProfileAndUploadsAnAvatar() throws Exception {
        InfoEditActivity screen = Robolectric.buildActivity(InfoEditActivity.class).setup().get();

        // Both names empty: nothing is sent.
        screen.firstNameEdit.setText("");
        screen.lastNameEdit.setText("");
        screen.findViewById(R.id.right_text_view).performClick();
        assertEquals(screen.getString(R.string.profile_name_tip), ShadowToast.getTextOfLatestToast());
        screen.firstNameEdit.setText("Anna");
        screen.lastNameEdit.setText("Li");

        screen.findViewById(R.id.birthday_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        BirthdayPicker picker = (BirthdayPicker) screen.getSupportFragmentManager().findFragmentByTag("setBirthday");
        picker.datePicker.updateDate(1990, 4, 17);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990", ((TextView) screen.findViewById(R.id.birthday_tv)).getText().toString().substring(0, 4));

        // The avatar: from the gallery, cropped, then uploaded with the profile.
        screen.findViewById(R.id.avatar_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView items = menu.findViewById(R.id.list);
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File picked = new File(screen.getCacheDir(), "picked.png");
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        image.eraseColor(0xff2196f3);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Files.copy(picked.toPath(), screen.avatarHelper.photoFile.toPath());
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        assertTrue(screen.avatarChanged);

        screen.findViewById(R.id.right_text_view).performClick();
        await(screen::isFinishing);
        byte[] bytes = Files.readAllBytes(picked.toPath());
        String key = Etag.file(picked);
        assertArrayEquals(bytes, GroupRoutes.files.get(key));
        JsonObject saved = backend.collection("profiles").get(UserInfo.currentUid);
        assertEquals("Anna", saved.get("firstName").getAsString());
        assertEquals("Li", saved.get("lastName").getAsString());
        assertTrue(saved.get("birthday").getAsString().startsWith("1990"));
        assertTrue(saved.get("avatar").getAsString().endsWith("/files/" + key));
    }
}
