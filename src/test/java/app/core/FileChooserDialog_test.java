package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

@RunWith(RobolectricTestRunner.class)
public class FileChooserDialog_test {
	static final class Picked implements ilib3c_ui_browse_listener {
		final ArrayList<String> selected = new ArrayList<>();
		boolean cancelled;

		public void onSelected(FileHandle file) {
			selected.add(file.getPath());
		}

		public void onCancelled() {
			cancelled = true;
		}

		public int getIcon(FileHandle file) {
			return 0;
		}
	}

	private static ArrayList<String> names(FileChooserDialog chooser) {
		ArrayList<String> names = new ArrayList<>();
		for (int i = 0; i < chooser.listView.getAdapter().getCount(); i++)
			names.add(new File(chooser.files.get(i).getPath()).getName());
		return names;
	}

	@Test
	public void browsesIntoAFolderAndPicksAFilteredFile() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File root = new File(host.getFilesDir(), "widgets");
		new File(root, "saved").mkdirs();
		new File(root, "saved/graph_1.xml").createNewFile();
		new File(root, "data_1.xml").createNewFile();
		new File(root, "notes.txt").createNewFile();

		// as the widget settings open it: only the files of one kind are listed
		Picked picked = new Picked();
		FileChooserDialog chooser = new FileChooserDialog(host, "Select", root.getPath(), false, picked);
		chooser.resetFilters();
		chooser.filter = (dir, name) -> !name.endsWith(".txt");
		chooser.show();
		ShadowLooper.idleMainLooper();
		assertTrue(chooser.dialog.isShowing());
		assertEquals(View.GONE, chooser.select_view.getVisibility());
		ArrayList<String> listed = names(chooser);
		assertEquals(3, listed.size());
		assertEquals(root.getParentFile().getName(), listed.get(0));
		assertFalse(listed.contains("notes.txt"));

		// a folder opens, a file is picked and closes the dialog
		chooser.onItemClick(chooser.listView, null, listed.indexOf("saved"), 0);
		assertEquals(new File(root, "saved").getPath(), chooser.currentDir.getPath());
		assertTrue(names(chooser).contains("graph_1.xml"));
		chooser.onItemClick(chooser.listView, null, names(chooser).indexOf("graph_1.xml"), 0);
		assertEquals(new File(root, "saved/graph_1.xml").getPath(), picked.selected.get(0));
		assertFalse(chooser.dialog.isShowing());
	}

	@Test
	public void missingFolderListsOnlyItsParent() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		File missing = new File(host.getFilesDir(), "firewall");
		FileChooserDialog chooser = new FileChooserDialog(host, "Select", missing.getPath(), false, new Picked());
		chooser.show();
		assertEquals(1, chooser.files.size());
		assertEquals(host.getFilesDir().getPath(), chooser.files.get(0).getPath());
		assertNotNull(chooser.listView.getAdapter());
	}
}
