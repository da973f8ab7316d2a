package lib3c.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class lib3c_stats_service_test {
	private final List<Integer> replies = new ArrayList<>();
	private final ByteArrayOutputStream chunks = new ByteArrayOutputStream();
	private int size = -1;
	private final Messenger client = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			replies.add(msg.what);
			if (msg.what == 2) size = msg.getData().getInt("size");
			if (msg.what == 3) chunks.writeBytes(msg.getData().getByteArray("chunk"));
		}
	});

	private void request(Messenger service, int arg1) throws Exception {
		Message msg = Message.obtain(null, 1, arg1, 50);
		msg.replyTo = client;
		service.send(msg);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void appStatsComeBackInChunksThatRebuildTheSummary() throws Exception {
		ServiceController<lib3c_stats_service> c = Robolectric.buildService(lib3c_stats_service.class).create();
		request(new Messenger(c.get().onBind(new Intent())), (2 << 8) | 1);
		assertEquals(Integer.valueOf(2), replies.get(0));
		assertEquals(3, (int) replies.get(replies.size() - 1));
		assertEquals(size, chunks.size());
		Parcel p = Parcel.obtain();
		p.unmarshall(chunks.toByteArray(), 0, size);
		p.setDataPosition(0);
		lib3c_apps_stats stats = lib3c_apps_stats.CREATOR.createFromParcel(p);
		p.recycle();
		assertNotNull(stats.entries);
		assertEquals(5, stats.stateDurations.length);
	}

	@Test
	public void withoutSystemBatteryStatsTheGathererAnswersAFailure() throws Exception {
		ServiceController<at_gather_stats> c = Robolectric.buildService(at_gather_stats.class).create();
		request(new Messenger(c.get().onBind(new Intent())), 0);
		assertEquals(List.of(4), replies);
		assertTrue(!c.get().onUnbind(new Intent()));
	}
}
