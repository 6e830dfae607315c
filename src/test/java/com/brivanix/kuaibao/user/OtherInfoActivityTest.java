package com.brivanix.kuaibao.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.brivanix.kuaibao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.session.SessionManager;
import app.memo.AddMemoFragment;
import standin.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class OtherInfoActivityTest {

    private BackendStandIn backend;
    private String kid;
    private String grandma;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        kid = loginAs(backend, "tom@example.com");
        grandma = loginAs(backend, "grandma@example.com");
        me = loginAs(backend, "dad@example.com");
        profile(kid, "Tom", 2, true);
        profile(grandma, "Grandma", 3, false);
        JsonObject care = new JsonObject();
        care.addProperty("id", me + ":" + kid);
        care.addProperty("care_id", me);
        care.addProperty("user_id", kid);
        backend.save("care", care);
        SessionManager.sessionUids.add(kid);
    }

    /** Stores a profile with an Android phone (locked or not) and an iPad. */
    private void profile(String uid, String name, int type, boolean locked) {
        JsonObject profile = new JsonObject();
        profile.addProperty("id", uid);
        profile.addProperty("name", name);
        profile.addProperty("type", type);
        JsonArray devices = new JsonArray();
        JsonObject phone = new JsonObject();
        phone.addProperty("id", "android@" + uid);
        phone.addProperty("name", name + "'s phone");
        phone.addProperty("locked", locked);
        devices.add(phone);
        JsonObject pad = new JsonObject();
        pad.addProperty("id", "ios@" + uid);
        pad.addProperty("name", name + "'s iPad");
        devices.add(pad);
        profile.add("devices", devices);
        backend.save("profiles", profile);
    }

    private void cache(String uid) {
        UserInfo user = backend.gson.fromJson(backend.collection("profiles").get(uid), UserInfo.class);
        user.loaded = true;
        SessionManager.userCache.put(uid, user);
    }

    /** Opens the kid's profile and waits until the phone's lock state (as expected) is synced. */
    private OtherInfoActivity openOther(boolean locked) {
        OtherInfoActivity other = Robolectric.buildActivity(OtherInfoActivity.class,
                new Intent().putExtra("user_id", kid)).setup().get();
        await(() -> other.userInfo.loaded && other.getSharedPreferences("pref_app", 0).getBoolean("screen_lock_android@" + kid, !locked) == locked);
        return other;
    }

    @Test
    public void otherInfoShowsTheDevicesAndEndsCare() {
        OtherInfoActivity other = openOther(true);
        assertEquals("Tom", ((TextView) other.findViewById(R.id.name)).getText().toString());
        assertEquals(1, other.deviceAdapter.getItemCount());
        assertEquals(other.getString(R.string.remote_screen_access), ((TextView) other.findViewById(R.id.view_screen)).getText().toString());
        CompoundButton cared = other.caredSwitch;
        assertTrue(cared.isChecked());
        // While the phone's screen is locked, care cannot end.
        cared.performClick();
        assertTrue(cared.isChecked());
        assertEquals(other.getString(R.string.disable_del_care_when_locked), ShadowToast.getTextOfLatestToast());

        backend.collection("profiles").get(kid).getAsJsonArray("devices").get(0).getAsJsonObject().addProperty("locked", false);
        OtherInfoActivity again = openOther(false);
        again.caredSwitch.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertFalse(again.caredSwitch.isChecked());
        await(() -> backend.collection("care").isEmpty());
    }

    @Test
    public void memoManagementFillsAndSavesTheMemo() {
        cache(kid);
        JsonObject memo = new JsonObject();
        memo.addProperty("id", me + ":" + kid);
        memo.addProperty("owner", me);
        memo.addProperty("childId", kid);
        memo.addProperty("nick", "Tommy");
        memo.addProperty("age", 7);
        memo.addProperty("type", 1);
        backend.save("dossier", memo);

        MemoManagementActivity memoScreen = Robolectric.buildActivity(MemoManagementActivity.class,
                new Intent().putExtra("user_id", kid)).setup().get();
        await(() -> memoScreen.childInfo != null);
        assertEquals("Tommy", memoScreen.nameEdit.getText().toString());
        assertEquals("7", memoScreen.ageEdit.getText().toString());
        assertEquals(1, memoScreen.role);
        assertEquals(View.VISIBLE, memoScreen.roleLayout.getVisibility());
        assertEquals(1, memoScreen.deviceAdapter.getItemCount());

        // A cleared age is saved as 0.
        memoScreen.nameEdit.setText("Tom");
        memoScreen.ageEdit.setText("");
        memoScreen.motherRole.performClick();
        memoScreen.findViewById(R.id.left_image_view).performClick();
        await(memoScreen::isFinishing);
        JsonObject saved = backend.collection("dossier").get(me + ":" + kid);
        assertEquals("Tom", saved.get("nick").getAsString());
        assertEquals(0, saved.get("age").getAsInt());
        assertEquals(2, saved.get("type").getAsInt());
        assertEquals("Tom", SessionManager.nickCache.get(kid).nick);
    }

    /** The memo screen's avatar control offers the photo sources; ending the care closes it once the app has heard the care ended. */
    @Test
    public void memoManagementOffersAPhotoAndEndsTheCare() {
        cache(kid);
        ActivityController<MemoManagementActivity> controller = Robolectric.buildActivity(MemoManagementActivity.class,
                new Intent().putExtra("user_id", kid)).setup();
        MemoManagementActivity memoScreen = controller.get();
        memoScreen.findViewById(R.id.avatar_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        List<Object> ended = new ArrayList<>();
        EventListener listener = new EventListener(false) {
            @Override
            public void onEvent(BusEvent event) {
                if (event.what == 2021) {
                    ended.add(event.arg1);
                }
            }
        };
        memoScreen.findViewById(R.id.delete_care_user).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(memoScreen::isFinishing);
        // The system destroys a finished screen.
        controller.pause().stop().destroy();
        listener.dispose();
        assertTrue(backend.collection("care").isEmpty());
        assertEquals(List.of(kid), ended);
    }

    @Test
    public void addMemoAsksParentsOnlyForAChild() {
        cache(kid);
        cache(grandma);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AddMemoFragment forKid = show(host, kid);
        assertEquals(View.VISIBLE, forKid.parentRoleLayout.getVisibility());
        forKid.nameEdit.setText("Tom");
        forKid.ageEdit.setText("8");
        forKid.fatherRole.performClick();
        forKid.requireView().findViewById(R.id.sure_btn).performClick();
        await(() -> !forKid.isAdded());
        JsonObject saved = backend.collection("dossier").get(me + ":" + kid);
        assertEquals(8, saved.get("age").getAsInt());
        assertEquals(1, saved.get("type").getAsInt());

        AddMemoFragment forGrandma = show(host, grandma);
        assertEquals(View.GONE, forGrandma.parentRoleLayout.getVisibility());
        forGrandma.nameEdit.setText("Nana");
        forGrandma.requireView().findViewById(R.id.sure_btn).performClick();
        await(() -> backend.collection("dossier").size() == 2);
        assertEquals(3, backend.collection("dossier").get(me + ":" + grandma).get("type").getAsInt());
    }

    private static AddMemoFragment show(FragmentActivity host, String uid) {
        AddMemoFragment fragment = new AddMemoFragment();
        Bundle arguments = new Bundle();
        arguments.putString("uid", uid);
        fragment.setArguments(arguments);
        fragment.show(host.getSupportFragmentManager(), "join_success");
        shadowOf(Looper.getMainLooper()).idle();
        return fragment;
    }

    @Test
    public void profileSwitchMakesMyLocationVisible() {
        UserInfo mine = new UserInfo(me);
        mine.name = "Dad";
        mine.loaded = true;
        SessionManager.userCache.put(me, mine);
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        CompoundButton visible = profile.findViewById(R.id.allow_location);
        assertFalse(visible.isChecked());
        visible.performClick();
        await(() -> backend.collection("profiles").containsKey(me));
        assertEquals(2 | 4, backend.collection("profiles").get(me).get("flag").getAsInt());
        visible.performClick();
        await(() -> backend.collection("profiles").get(me).get("flag").getAsInt() == 2);
    }
}
