/*
 * Drives the RSS item content provider through the app's ContentResolver under Robolectric. The
 * tests cover database creation and upgrade, insert de-duplication by link, list ordering and the
 * special item, limit, min and max URIs, MIME types, rejection of unknown paths, update and delete
 * scoping, and change notifications. Helpers insert rows and flatten a query into one string of
 * titles, so each check compares a string such as "ABC". Every test expects to start from an empty
 * table.
 */
package com.zalbevan.android.app.sportsnews.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of ZenNewsProvider through the app's ContentResolver, on the provider that the host
 * creates from AndroidManifest.xml.
 */
@RunWith(RobolectricTestRunner.class)
public class ZenNewsProviderTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();

	/**
	 * Returns whatever the provider's insert gives back: the row URI, or null when the provider
	 * refuses the row.
	 */
	private Uri insert(String title, String link, String pubDate) {
		ContentValues values = new ContentValues();
		values.put(RssItemTable.TITLE, title);
		values.put(RssItemTable.LINK, link);
		values.put(RssItemTable.PUB_DATE, pubDate);
		return resolver.insert(RssItemTable.CONTENT_URI, values);
	}

	/** Inserts C, B and A as ids 1, 2 and 3, so id order and the default order differ. */
	private void insertThree() {
		insert("C", "http://x/c", "2024-01-01");
		insert("B", "http://x/b", "2024-01-02");
		insert("A", "http://x/a", "2024-01-02");
	}

	/**
	 * Projects only TITLE, so column 0 is the title; single-letter titles keep the joined string
	 * unambiguous.
	 */
	private String titles(Uri uri, String selection, String[] args, String sortOrder) {
		StringBuilder titles = new StringBuilder();
		try (Cursor c = resolver.query(uri, new String[] {RssItemTable.TITLE}, selection, args, sortOrder)) {
			while (c.moveToNext()) {
				titles.append(c.getString(0));
			}
		}
		return titles.toString();
	}

	private String titles(Uri uri) {
		return titles(uri, null, null, null);
	}

	@Test
	public void firstCallCreatesDatabaseFileAtCurrentVersion() {
		// This query is what makes the provider open and create the database; the file is then
		// reopened read-only on its own to check it.
		assertEquals("", titles(RssItemTable.CONTENT_URI));

		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(ZenNewsDb.DB_FILE).getPath(),
				null, SQLiteDatabase.OPEN_READONLY)) {
			assertEquals(ZenNewsDb.DB_VERSION, db.getVersion());
			assertEquals(0, db.query(RssItemTable.TABLE_NAME, null, null, null, null, null, null).getCount());
		}
	}

	@Test
	public void olderDatabaseIsDroppedAndCreatedAnew() {
		File file = context.getDatabasePath(ZenNewsDb.DB_FILE);
		file.getParentFile().mkdirs();
		// Builds an old-schema file at version 4 holding one row before the provider first touches
		// it, so opening must take the upgrade path.
		try (SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null)) {
			db.execSQL("CREATE TABLE RSS_ITEM (_id INTEGER PRIMARY KEY, TITLE TEXT)");
			db.execSQL("INSERT INTO RSS_ITEM (TITLE) VALUES ('old')");
			db.setVersion(4);
		}

		// An empty result proves the 'old' row went with the dropped table.
		assertEquals("", titles(RssItemTable.CONTENT_URI));
		assertEquals(ZenNewsDb.DB_VERSION, ZenNewsProvider.mDb.getVersion());
		// The new table has the current columns.
		insert("new", "http://x/new", "2024-01-01");
		assertEquals("new", titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void insertStoresNewLinksOnce() {
		Uri first = insert("A", "http://x/a", "2024-01-01");
		long id = ContentUris.parseId(first);
		assertEquals(Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/rssitems/" + id), first);
		assertEquals("A", titles(RssItemTable.CONTENT_URI));

		// A second insert with the same link returns the first row's URI and leaves its title
		// unchanged, as the next check shows.
		assertEquals(first, insert("A again", "http://x/a", "2024-01-02"));
		assertNull(insert("no link", null, "2024-01-01"));
		assertNull(insert("empty link", "", "2024-01-01"));
		assertEquals("A", titles(RssItemTable.CONTENT_URI));

		// Insert is only accepted on the list URI; an item URI throws.
		assertThrows(IllegalArgumentException.class,
				() -> resolver.insert(first, new ContentValues()));
	}

	@Test
	public void listIsNewestFirstThenByTitleAndTakesCallersSelectionAndOrder() {
		insertThree();

		// A and B share 2024-01-02 and sort by title, then C with the older date follows: "ABC".
		assertEquals("ABC", titles(RssItemTable.CONTENT_URI));
		assertEquals("BC", titles(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " != ?", new String[] {"A"}, null));
		// A caller's sort order replaces the default one.
		assertEquals("CBA", titles(RssItemTable.CONTENT_URI, null, null, RssItemTable.TITLE + " DESC"));
	}

	@Test
	public void singleItemLimitMinAndMaxSelectTheirRows() {
		insertThree();

		assertEquals("B", titles(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 2)));
		assertEquals("", titles(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 99)));
		// limit/2 keeps the first two rows of the default order.
		assertEquals("AB", titles(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/2")));
		// Min and max pick by id, not by list order: C has id 1 and A has id 3.
		assertEquals("C", titles(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals("A", titles(RssItemTable.CONTENT_MAX_INDEX_URI));
	}

	@Test
	public void getTypeTellsListsFromSingleRows() {
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE, resolver.getType(RssItemTable.CONTENT_URI));
		assertEquals(RssItemTable.MIME_TYPE_MULTIPLE,
				resolver.getType(Uri.withAppendedPath(RssItemTable.CONTENT_URI, "limit/5")));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE,
				resolver.getType(ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1)));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MIN_INDEX_URI));
		assertEquals(RssItemTable.MIME_TYPE_SINGLE, resolver.getType(RssItemTable.CONTENT_MAX_INDEX_URI));
	}

	@Test
	public void unknownUrisAreRejected() {
		Uri unknown = Uri.withAppendedPath(RssItemTable.CONTENT_URI, "other");
		assertThrows(IllegalArgumentException.class, () -> resolver.getType(unknown));
		assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
		assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
	}

	@Test
	public void updateCountsRowsAndKeepsAnItemsWhereToThatItem() {
		insertThree();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, 1);
		String unread = RssItemTable.IS_READ + " IS NULL";

		// A and B share that date, so two rows change and only C stays unread.
		assertEquals(2, resolver.update(RssItemTable.CONTENT_URI, read, RssItemTable.PUB_DATE + " = ?",
				new String[] {"2024-01-02"}));
		assertEquals("C", titles(RssItemTable.CONTENT_URI, unread, null, null));

		Uri c = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1);
		// An item URI adds its id to the caller's selection; title A is not id 1, so nothing
		// matches.
		assertEquals(0, resolver.update(c, read, RssItemTable.TITLE + " = ?", new String[] {"A"}));
		read.put(RssItemTable.TITLE, "D");
		// Even with " OR 1" only one row changes, so the caller's clause cannot widen past the
		// item's id. D then sorts last because C's date is the oldest.
		assertEquals(1, resolver.update(c, read, RssItemTable.TITLE + " = ? OR 1", new String[] {"X"}));
		assertEquals("ABD", titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void deleteCountsRowsAndKeepsAnItemsWhereToThatItem() {
		insertThree();

		Uri c = ContentUris.withAppendedId(RssItemTable.CONTENT_URI, 1);
		assertEquals(0, resolver.delete(c, RssItemTable.TITLE + " = ?", new String[] {"A"}));
		// Same scoping as update: the always-true clause still deletes only id 1.
		assertEquals(1, resolver.delete(c, RssItemTable.TITLE + " = ? OR 1", new String[] {"X"}));
		assertEquals("AB", titles(RssItemTable.CONTENT_URI));

		assertEquals(1, resolver.delete(RssItemTable.CONTENT_URI, RssItemTable.TITLE + " = ?", new String[] {"A"}));
		assertEquals("B", titles(RssItemTable.CONTENT_URI));
	}

	@Test
	public void observersOfTheListAreToldOfInsertsUpdatesAndDeletes() {
		List<Uri> changes = new ArrayList<>();
		// Descendants are included, but each check looks only for the list URI itself.
		resolver.registerContentObserver(RssItemTable.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange, Uri uri) {
				changes.add(uri);
			}
		});

		insertThree();
		assertTrue(changes.contains(RssItemTable.CONTENT_URI));
		// Clearing between steps makes each assertion see only its own operation's notifications.
		changes.clear();
		ContentValues read = new ContentValues();
		read.put(RssItemTable.IS_READ, 1);
		resolver.update(RssItemTable.CONTENT_URI, read, null, null);
		assertTrue(changes.contains(RssItemTable.CONTENT_URI));
		changes.clear();
		resolver.delete(RssItemTable.CONTENT_URI, null, null);
		assertTrue(changes.contains(RssItemTable.CONTENT_URI));
	}
}
