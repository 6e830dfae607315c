package app.chat.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.TestSupport.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.msg.MessageActivity;
import com.brivanix.kuaibao.msg.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.chat.db.MessageDao;
import app.chat.model.Message2;
import app.chat.model.Session;
import app.core.common.cache.MemoryCache;
import app.im.IMManager;
import app.messaging.MessageDispatcherTest;
import core.chat.ChatHelper;
import standin.BackendStandIn;
import testsupport.MediaStoreProvider;
import standin.GroupRoutes;

/** A chat's images: opened from the conversation, paged, one saved to the device; and the photo preview's selection. */
@RunWith(RobolectricTestRunner.class)
public class ChatImageFragmentTest {
    private BackendStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = BackendStandIn.start();
        backend.reset();
    }

    @Test
    public void viewsAChatsImagesAndSavesOne() throws Exception {
        MessageDispatcherTest.login(backend, MessageDispatcherTest.startService(), "kate@example.com");
        String leo = backend.login("leo@example.com").get("userId").getAsString();
        MediaStoreProvider media = Robolectric.buildContentProvider(MediaStoreProvider.class).create("media").get();
        // leo's chat holds two pictures (kept by the backend) and a text
        Session chat = IMManager.getOrCreateUserSession(leo, null);
        List<byte[]> pictures = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            byte[] data = ("picture " + i + " of the garden").getBytes();
            pictures.add(data);
            GroupRoutes.files.put("pic" + i, data);
            Message2 m = ChatHelper.createMessage("chat/file", chat.uid);
            m.user = leo;
            m.status = 0;
            m.extra.put("mime", "image/png");
            m.extra.put("name", "garden" + i + ".png");
            m.extra.put("size", (long) data.length);
            m.extra.put("url", "http://127.0.0.1:" + backend.server.getPort() + "/files/pic" + i);
            MessageDao.addItem(m);
        }
        Message2 text = ChatHelper.createMessage("chat/text", chat.uid);
        text.extra.put("text", "nice, isn't it?");
        MessageDao.addItem(text);

        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class).putExtra("user_id", leo)).setup().get();
        await(() -> activity.msgAdapter.items.stream().filter(m -> !"chat/time".equals(m.mime)).count() == 3);
        Message2 second = activity.msgAdapter.items.stream().filter(m -> "garden1.png".equals(m.getString("name", ""))).findFirst().get();
        activity.onItemClick(20, activity.msgAdapter.items.indexOf(second), null);
        ShadowLooper.idleMainLooper();
        ChatImageFragment images = (ChatImageFragment) activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ChatImageFragment).findFirst().get();
        // only the two pictures are paged, opened on the one tapped
        await(() -> images.adapter.getItemCount() == 2 && images.pager.getCurrentItem() == 1);
        assertEquals("2/2", images.titleView.getText().toString());
        assertEquals(View.VISIBLE, images.downloadButton.getVisibility());

        images.downloadButton.performClick();
        await(() -> images.downloadButton.getVisibility() == View.INVISIBLE);
        String uri = images.adapter.items.get(1).getString("uri", "");
        assertArrayEquals(pictures.get(1), Files.readAllBytes(media.rows.get(uri).toPath()));
    }

    @Test
    public void previewsPhotosAndReturnsTheSelection() throws Exception {
        List<String> photos = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            File f = File.createTempFile("photo" + i, ".jpg");
            Files.write(f.toPath(), new byte[]{1, 2, 3});
            photos.add(f.getPath());
        }
        MemoryCache.getInstance().cache.put("photos", new WeakReference<Object>(photos));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoPreviewActivity.class)
                .putExtra("skip_code", 1000).putExtra("max_selected_photo", 2)
                .putStringArrayListExtra("extra_selected_photos", new ArrayList<>(photos.subList(0, 1)));
        PhotoPreviewActivity activity = Robolectric.buildActivity(PhotoPreviewActivity.class, intent).setup().get();
        TextView done = activity.findViewById(R.id.right_text_view);
        assertEquals(activity.getString(R.string.done) + "(1/2)", done.getText().toString());
        assertEquals("1/3", ((TextView) activity.findViewById(R.id.center_text_view)).getText().toString());

        ViewGroup pager = activity.viewPager;
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 2000);
        // pages are added current first, then the ones to its right: 0, 1, 2
        assertEquals(3, pager.getChildCount());
        pager.getChildAt(1).findViewById(R.id.previe_select).performClick();
        pager.getChildAt(2).findViewById(R.id.previe_select).performClick();
        assertEquals(activity.getString(R.string.done) + "(2/2)", done.getText().toString());
        pager.getChildAt(0).findViewById(R.id.previe_select).performClick();
        done.performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(photos.subList(1, 2), shadowOf(activity).getResultIntent().getSerializableExtra("preview_result"));
    }
}
