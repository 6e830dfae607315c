package com.brivanix.kuaibao.site;

import static testsupport.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.loginAs;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.SeekBar;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.kuaibao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BackendStandIn;

/** A member's frequent area: a circle moved on the map, sized with the seek bar, saved as the fence and read back. */
@RunWith(RobolectricTestRunner.class)
public class MapAreaActivityTest {
    private BackendStandIn backend;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        me = loginAs(backend, "sam@example.com");
    }

    private MapAreaActivity open() {
        MapAreaActivity area = Robolectric.buildActivity(MapAreaActivity.class, new Intent().putExtra("uid", me)).setup().get();
        await(() -> area.loader.isFree(0) && area.mapFragment.circle != null);
        return area;
    }

    @Test
    public void savesTheAreaWithItsRadiusAndReadsItBack() {
        MapAreaActivity area = open();
        area.mapFragment.mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.2, 121.4)));
        SeekBar seek = area.findViewById(R.id.seek);
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        shadowOf(Looper.getMainLooper()).idle();

        // without a name nothing is asked nor saved
        area.findViewById(R.id.option).performClick();
        assertTrue(backend.collection("fences").isEmpty());

        ((EditText) area.findViewById(R.id.edit_name)).setText("School run");
        area.findViewById(R.id.option).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        await(area::isFinishing);

        assertEquals(1, backend.list("fences", "careid", me).size());
        JsonObject fence = backend.list("fences", "careid", me).get(0).getAsJsonObject();
        assertEquals(1500, fence.get("radius").getAsInt());
        JsonArray at = fence.getAsJsonArray("coordinates");
        assertEquals(121.4, at.get(0).getAsDouble(), 1e-9);
        assertEquals(31.2, at.get(1).getAsDouble(), 1e-9);

        MapAreaActivity again = open();
        assertEquals("School run", ((EditText) again.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(2, ((SeekBar) again.findViewById(R.id.seek)).getProgress());
        await(() -> again.mapFragment.circle.getRadius() == 1500);
        assertEquals(31.2, again.mapFragment.circle.getCenter().latitude, 1e-9);
        assertEquals(fence.get("id").getAsLong(), again.areaId);
        assertFalse(again.isFinishing());
    }
}
