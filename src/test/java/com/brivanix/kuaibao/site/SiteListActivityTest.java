package com.brivanix.kuaibao.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;
import static testsupport.TestSupport.loginAs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.data.SiteInfo;
import standin.BackendStandIn;

/** A member's places: found by search, picked on the map, renamed, deleted, and an empty name refused. */
@RunWith(RobolectricTestRunner.class)
public class SiteListActivityTest {
    private BackendStandIn backend;
    private String me;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
        me = loginAs(backend, "pat@example.com");
    }

    private SiteListActivity openList() {
        SiteListActivity list = Robolectric.buildActivity(SiteListActivity.class,
                new Intent().putExtra("uid", me)).setup().get();
        await(() -> list.taskQueue.isFree(0));
        return list;
    }

    /** Hands a place returned by the search screen to the list, names it on the add screen and saves it. */
    private void add(SiteListActivity list, Intent searchRequest, Intent found, String name) {
        shadowOf(list).receiveResult(searchRequest, Activity.RESULT_OK, found);
        Intent addRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(SiteAddActivity.class.getName(), addRequest.getComponent().getClassName());
        SiteAddActivity add = Robolectric.buildActivity(SiteAddActivity.class, addRequest).setup().get();
        ((EditText) add.findViewById(R.id.edit_name)).setText(name);
        add.findViewById(R.id.option).performClick();
        await(add::isFinishing);
        shadowOf(list).receiveResult(addRequest, Activity.RESULT_OK, shadowOf(add).getResultIntent());
    }

    private Intent clickAdd(SiteListActivity list) {
        list.findViewById(R.id.add).performClick();
        return shadowOf(list).getNextStartedActivityForResult().intent;
    }

    @Test
    public void addsOnePlaceFoundBySearchAndOnePickedOnTheMap() {
        SiteListActivity list = openList();
        assertEquals(3, list.adapter.getItemCount());

        Intent searchRequest = clickAdd(list);
        SiteSearchActivity search = Robolectric.buildActivity(SiteSearchActivity.class, searchRequest).setup().get();
        EditText keyword = search.findViewById(R.id.edit_name);
        keyword.setText("City Library@31.23,121.47");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> search.resultAdapter.getItemCount() == 1);
        search.onItemClick(1, 0, search.resultAdapter.getItem(0));
        add(list, searchRequest, shadowOf(search).getResultIntent(), "Library");

        searchRequest = clickAdd(list);
        SiteSearchActivity search2 = Robolectric.buildActivity(SiteSearchActivity.class, searchRequest).setup().get();
        search2.findViewById(R.id.search_map).performClick();
        Intent mapRequest = shadowOf(search2).getNextStartedActivityForResult().intent;
        MapSearchActivity map = Robolectric.buildActivity(MapSearchActivity.class, mapRequest).setup().get();
        await(() -> map.mapFragment != null && map.mapFragment.marker != null);
        map.mapFragment.mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(31.30, 121.50)));
        shadowOf(Looper.getMainLooper()).idle();
        map.findViewById(R.id.option).performClick();
        await(map::isFinishing);
        shadowOf(search2).receiveResult(mapRequest, Activity.RESULT_OK, shadowOf(map).getResultIntent());
        add(list, searchRequest, shadowOf(search2).getResultIntent(), "Park");

        Map<String, JsonObject> stored = backend.collection("sites");
        assertEquals(2, stored.size());
        List<String> names = new ArrayList<>();
        for (JsonObject site : stored.values()) {
            names.add(site.get("alias").getAsString());
            assertEquals(me, site.get("uid").getAsString());
        }
        assertEquals(List.of("Library", "Park"), names);
        JsonArray picked = new ArrayList<>(stored.values()).get(1).getAsJsonArray("coordinates");
        assertEquals(121.50, picked.get(0).getAsDouble(), 1e-9);
        assertEquals(31.30, picked.get(1).getAsDouble(), 1e-9);
        assertEquals(5, list.adapter.getItemCount());
        assertEquals("Park", ((SiteInfo) list.adapter.getItem(0)).alias);
    }

    private void storeSite(String alias, double lat, double lng) {
        JsonObject site = new JsonObject();
        site.addProperty("uid", me);
        site.addProperty("addrtype", 1);
        site.addProperty("alias", alias);
        site.addProperty("site", alias + " street");
        JsonArray coordinates = new JsonArray();
        coordinates.add(lng);
        coordinates.add(lat);
        site.add("coordinates", coordinates);
        site.addProperty("radius", 200);
        backend.save("sites", site);
    }

    @Test
    public void renamesOnePlaceAndDeletesAnother() {
        storeSite("Pool", 31.1, 121.1);
        storeSite("Shop", 31.2, 121.2);
        SiteListActivity list = openList();
        assertEquals(5, list.adapter.getItemCount());
        SiteInfo pool = (SiteInfo) list.adapter.getItem(0);
        assertEquals("Pool", pool.alias);

        list.onItemClick(1, 0, pool);
        Intent editRequest = shadowOf(list).getNextStartedActivityForResult().intent;
        SiteEditActivity edit = Robolectric.buildActivity(SiteEditActivity.class, editRequest).setup().get();
        await(() -> edit.mapFragment != null && edit.mapFragment.marker != null);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Swimming pool");
        edit.findViewById(R.id.option).performClick();
        await(edit::isFinishing);
        shadowOf(list).receiveResult(editRequest, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
        assertEquals("Swimming pool", ((SiteInfo) list.adapter.getItem(0)).alias);
        assertEquals("Swimming pool", backend.collection("sites").get(String.valueOf(pool.id)).get("alias").getAsString());

        SiteInfo shop = (SiteInfo) list.adapter.getItem(1);
        list.onItemClick(2, 1, shop);
        Dialog menu = ShadowDialog.getLatestDialog();
        RecyclerView entries = menu.findViewById(R.id.list);
        entries.measure(0, 0);
        entries.layout(0, 0, 600, 600);
        entries.getChildAt(0).performClick();
        await(() -> backend.collection("sites").size() == 1);
        assertFalse(backend.collection("sites").containsKey(String.valueOf(shop.id)));
        assertEquals(4, list.adapter.getItemCount());
    }

    @Test
    public void placeWithAnEmptyNameIsNotSaved() {
        SiteInfo site = new SiteInfo(1, me);
        site.site = "Somewhere";
        site.coordinates = new Double[]{121.0, 31.0};
        SiteAddActivity add = Robolectric.buildActivity(SiteAddActivity.class,
                new Intent().putExtra("data", site)).setup().get();
        ((EditText) add.findViewById(R.id.edit_name)).setText("  ");
        add.findViewById(R.id.option).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertTrue(backend.collection("sites").isEmpty());
    }
}
