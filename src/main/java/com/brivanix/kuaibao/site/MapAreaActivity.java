/*
 * Lets the user edit and save a circular area for the user id in the "uid" extra. onCreate embeds
 * an AreaMapFragment with that uid and wires a seek bar that resizes the fragment's circle. It
 * also starts loading the existing area behind a waiting dialog kept in slot 0 of a two-slot
 * DisposableHolder. Saving asks for confirmation in a NoticeDialog, then builds an Area from the
 * fragment's current circle and the typed name and sends it, with its dialog in slot 1. onDestroy
 * disposes both slots.
 */
package com.brivanix.kuaibao.site;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.model.LatLng;
import com.brivanix.kuaibao.R;

import app.ui.base.BaseActivity;
import app.ui.base.DisposableHolder;
import app.dialog.NoticeDialog;
import app.dialog.WaitingDialog;
import app.map.AreaMapFragment;
import app.data.Area;
import app.data.AreaInfo;
import d.c.a.http.ApiClient;
import app.site.ui.LoadAreaCallback;
import app.site.ui.SaveAreaCallback;
import app.util.sys.AppUtils;
import util.text.IntentUtils;
import io.reactivex.Observable;

public class MapAreaActivity extends BaseActivity {

    /**
     * Slot 0 holds the load dialog and slot 1 the save dialog; each dialog carries its request's
     * subscription.
     */
    public final DisposableHolder loader = new DisposableHolder(2);
    public AreaMapFragment mapFragment;
    public SeekBar radiusSeek;
    public EditText nameEdit;
    public String uid;
    /**
     * Sent as the area id when saving. No code in this class assigns it, so it stays 0 unless set
     * from outside.
     */
    public long areaId;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.option) {
            final String alias = IntentUtils.textOf(nameEdit);
            // An empty name stops the save with a hint before any dialog appears.
            if (alias.isEmpty()) {
                AppUtils.showToast(R.string.hint_site_area);
            } else {
                NoticeDialog dialog = new NoticeDialog(this);
                dialog.layoutRes = R.layout.dialog_note2;
                dialog.setContentRes(R.string.tips_site_area_use);
                dialog.listener = new NoticeDialog.NoticeListener() {
                    @Override
                    public void onButtonClick(int which) {
                        // Only the button reported as -1 saves; any other value does nothing here.
                        if (which == -1) {
                            Area area = new Area();
                            area.careid = uid;
                            AreaMapFragment fragment = mapFragment;
                            Circle circle = fragment.circle;
                            // take the circle currently drawn on the map
                            if (circle != null) {
                                LatLng center = circle.getCenter();
                                AreaInfo edited = fragment.area;
                                edited.latitude = center.latitude;
                                edited.longitude = center.longitude;
                                edited.radius = fragment.circle.getRadius();
                                fragment.area.type = 0;
                            }
                            AreaInfo current = fragment.area;
                            area.radius = current.radius;
                            // Coordinates are ordered longitude first, then latitude.
                            area.coordinates = new Double[] {current.longitude, current.latitude};
                            area.p = current.type;
                            area.id = areaId;
                            area.alias = alias;

                            // A later save puts its dialog into the same slot 1.
                            DisposableHolder holder = loader;
                            WaitingDialog dialog = new WaitingDialog(MapAreaActivity.this);
                            dialog.layoutRes = R.layout.dialog_waiting;
                            dialog.setMessageRes(R.string.wait_save);
                            Observable api = ApiClient.applySchedulers(ApiClient.api.saveArea(area));
                            SaveAreaCallback o = new SaveAreaCallback(MapAreaActivity.this);
                            api.subscribe(o);
                            dialog.subscription = o;
                            dialog.show();
                            holder.set(1, dialog);
                        }
                    }
                };
                dialog.show();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_area);
        ((TextView) findViewById(R.id.title)).setText(R.string.most_area);
        TextView option = (TextView) findViewById(R.id.option);
        option.setText(R.string.save);
        option.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        uid = getIntent().getStringExtra("uid");
        Bundle args = new Bundle();
        // The uid reaches the fragment as a serializable argument under "uid".
        args.putSerializable("uid", uid);
        AreaMapFragment fragment = new AreaMapFragment();
        fragment.setArguments(args);
        mapFragment = fragment;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.map_view, mapFragment);
        transaction.commit();
        radiusSeek = (SeekBar) findViewById(R.id.seek);
        radiusSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    AreaMapFragment fragment = mapFragment;
                    // Progress maps to radius in steps of 500 starting at 500, so progress 0 gives
                    // 500 and progress 3 gives 2000. Only user drags count. The area radius is
                    // stored even when no circle exists, while the circle and its label change
                    // only when one is drawn.
                    int radius = (progress + 1) * 500;
                    fragment.area.radius = radius;
                    Circle circle = fragment.circle;
                    if (circle != null) {
                        circle.setRadius(radius);
                        fragment.updateRadiusLabel(radius);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        nameEdit = (EditText) findViewById(R.id.edit_name);

        DisposableHolder holder = loader;
        WaitingDialog dialog = new WaitingDialog(this);
        dialog.layoutRes = R.layout.dialog_waiting;
        dialog.setMessageRes(R.string.wait_load);
        // Loading starts at once; the waiting dialog holds the subscription and sits in slot 0.
        Observable api = ApiClient.applySchedulers(ApiClient.api.loadArea(uid));
        LoadAreaCallback o = new LoadAreaCallback(this);
        api.subscribe(o);
        dialog.subscription = o;
        dialog.show();
        holder.set(0, dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        loader.disposeAll();
    }

}
