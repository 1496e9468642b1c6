/*
 * Serves the RSS item table through a ContentProvider. Each call first maps its URI through a
 * shared UriMatcher to one of five request types, then runs SQL on a single static database handle
 * opened in onCreate. Queries register their URI for change notification. Insert, update and
 * delete call notifyQueryUris so cursors on the list and limit URIs reload. Inserts are
 * de-duplicated by link through findArticleByLink, and the nested helper creates the table and
 * handles schema upgrades.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalbevan.android.app.sportsnews.Config;
import com.zalbevan.android.app.sportsnews.provider.ZenNewsDb.RssItemTable;

/**
 * Content provider for ZenNews application.
 */
public class ZenNewsProvider extends ContentProvider {
	
	private static final String TAG = ZenNewsProvider.class.getSimpleName();
	
	/**
	 * Static, so every instance of this provider in the process shares one handle; onCreate sets
	 * it, and it must be set before any query or write runs.
	 */
	public static SQLiteDatabase mDb;
	
    public static final String AUTHORITY = "com.zalbevan.android.app.nba.clippersnews.provider";
    
    private static final int TYPE_RSSITEM_MULTI = 0;
    private static final int TYPE_RSSITEM_SINGLE = 1;
    private static final int TYPE_RSSITEM_MULTI_LIMIT = 2;
    private static final int TYPE_RSSITEM_MIN = 3;
    private static final int TYPE_RSSITEM_MAX = 4;
    
    private static UriMatcher URI_MATCHER = null;
    
    static {
        // A URI that fits no pattern gives NO_MATCH, which each switch below sends to its default
        // branch and an IllegalArgumentException.
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE, TYPE_RSSITEM_MULTI);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_SINGLE, TYPE_RSSITEM_SINGLE);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MULTIPLE_LIMIT, TYPE_RSSITEM_MULTI_LIMIT);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MIN_INDEX, TYPE_RSSITEM_MIN);
        URI_MATCHER.addURI(AUTHORITY, RssItemTable.PATH_MAX_INDEX, TYPE_RSSITEM_MAX);
    }
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
    	
    	DatabaseHelper(Context context) {
    		super(context, ZenNewsDb.DB_FILE, null, ZenNewsDb.DB_VERSION);
    	}

    	@Override
    	public void onCreate(SQLiteDatabase db) {
    		if (Config.INFO) {
    			Log.i(TAG, "[DatabaseHelper.onCreate()]");
    		}
    		
    		db.execSQL(RssItemTable.CREATE_SQL);
    	}

    	@Override
    	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    		// Only a step from exactly version 2 to 3 keeps the table and empties it. Any other
    		// pair, such as 1 to 5 or 3 to 4, drops the table and rebuilds it through onCreate, so
    		// rows are lost either way.
    		if (newVersion == 3 && oldVersion == 2) {
    			// v2 -> v3, delete table rows
    			db.execSQL("DELETE FROM " + RssItemTable.TABLE_NAME);
    			if (Config.INFO) {
    				Log.i(TAG, "[DatabaseHelper.onUpgrade()] v2 -> v3 purge table rows in " + RssItemTable.TABLE_NAME);
    			}
    		} else {
    			// any other upgrade, drop and recreate the table
    			db.execSQL("DROP TABLE IF EXISTS " + RssItemTable.TABLE_NAME);
    			onCreate(db);
    			if (Config.INFO) {
    				Log.i(TAG, "[DatabaseHelper.onUpgrade()] v1 -> v3 drop table " + RssItemTable.TABLE_NAME);
    			}
    		}
    	}
    	
    }
    
	@Override
	public boolean onCreate() {
		// Opening a writable database creates or upgrades the file through the helper on first
		// use.
		mDb = new DatabaseHelper(getContext()).getWritableDatabase();
		
		return mDb != null;
	}

	@Override
	public String getType(Uri uri) {
		String mime = null;
		// List and limit URIs yield the directory MIME type; single-id, min and max URIs each
		// return at most one row, so they yield the item type.
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
		case TYPE_RSSITEM_MULTI_LIMIT:
			mime = RssItemTable.MIME_TYPE_MULTIPLE;
			break;
		case TYPE_RSSITEM_SINGLE:
		case TYPE_RSSITEM_MIN:
		case TYPE_RSSITEM_MAX:
			mime = RssItemTable.MIME_TYPE_SINGLE;
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		return mime;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, 
			            String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		String tablename = null;
		String orderby = null;
		String limit = null;
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			tablename = RssItemTable.TABLE_NAME;
			orderby = RssItemTable.DEFAULT_SORT_ORDER;
			break;
		case TYPE_RSSITEM_SINGLE:
			tablename = RssItemTable.TABLE_NAME;
			orderby = RssItemTable.DEFAULT_SORT_ORDER;
			// For rssitems/42 the path segments are rssitems and 42, so index 1 is the id and the
			// added clause becomes _ID = 42.
			sqb.appendWhere(RssItemTable._ID + " = " + uri.getPathSegments().get(1));
			break;
		case TYPE_RSSITEM_MULTI_LIMIT:
			tablename = RssItemTable.TABLE_NAME;
			orderby = RssItemTable.DEFAULT_SORT_ORDER;

			// For rssitems/limit/20 the segments are rssitems, limit and 20, so index 2 supplies
			// the limit.
			limit = uri.getPathSegments().get(2);
			
			if (Config.DEBUG) {
				Log.d(TAG, "[query] multi query w/ limit, limit = " + limit);
			}

			break;
		case TYPE_RSSITEM_MIN:
			tablename = RssItemTable.TABLE_NAME;
			// Ascending _ID with a limit of 1 returns the lowest-id row; the max case mirrors this
			// with descending order.
			orderby = RssItemTable.SORT_ORDER_ID_ASC;
			limit = String.valueOf(1);
			
			break;
		case TYPE_RSSITEM_MAX:
			tablename = RssItemTable.TABLE_NAME;
			orderby = RssItemTable.SORT_ORDER_ID_DESC;
			limit = String.valueOf(1);
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		
		sqb.setTables(tablename);
		
		// A non-empty caller sort order replaces the per-URI default, including the _ID order that
		// min and max depend on.
		if (!TextUtils.isEmpty(sortOrder)) {
			orderby = sortOrder;
		}
		
		Cursor cur = sqb.query(mDb, projection, selection, selectionArgs, null, null, orderby, limit);
		// Registering the request URI lets a later notifyChange on that URI reload this cursor.
		cur.setNotificationUri(getContext().getContentResolver(), uri);
		return cur;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Values are copied into a fresh ContentValues, so the caller's object is left untouched;
		// null becomes an empty set.
		ContentValues initialValues;
		if (values == null) {
			initialValues = new ContentValues();
		} else {
			initialValues = new ContentValues(values);
		}
		
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			// rowid starts at 0, so an empty link inserts nothing and returns null. A link already
			// stored gives its positive id, and the existing row's URI is returned without a
			// write.
			long rowid = 0L;
			
			/*
			 * check if this link found in db
			 * case 1 found - ignore
			 * case 2 not found - insert new item
			 */
			String link = initialValues.getAsString(RssItemTable.LINK);
			if (!TextUtils.isEmpty(link)) {
				rowid = findArticleByLink(link);
			}
			// Only the -1 from findArticleByLink reaches the insert; if the insert itself returns
			// -1, control falls through to return null.
			if (rowid < 0) {
				rowid = mDb.insert(RssItemTable.TABLE_NAME, "", initialValues);
				notifyQueryUris();
			}
			
			if (rowid > 0) {
				return ContentUris.withAppendedId(RssItemTable.CONTENT_URI, rowid);
			}
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		
		return null;
	}


	@Override
	public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
		int count = 0;
		
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.update(RssItemTable.TABLE_NAME, values, where, whereArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			StringBuilder whereClause = new StringBuilder(RssItemTable._ID);
			// For rssitems/42 with where IS_READ = 0 the clause becomes _ID=42 AND (IS_READ = 0);
			// the parentheses keep an OR in the caller's clause from widening the id filter.
			whereClause.append("=").append(uri.getPathSegments().get(1));
			
			if (!TextUtils.isEmpty(where)) {
				whereClause.append(" AND (").append(where).append(")");
			}
			
			count = mDb.update(RssItemTable.TABLE_NAME, values, whereClause.toString(), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}

		// Listeners are notified even when no row changed.
		notifyQueryUris();
		
		return count;
	}
	

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		int count = 0;
		
		switch (URI_MATCHER.match(uri)) {
		case TYPE_RSSITEM_MULTI:
			count = mDb.delete(RssItemTable.TABLE_NAME, where, whereArgs);
			break;
		case TYPE_RSSITEM_SINGLE:
			StringBuilder whereClause = new StringBuilder(RssItemTable._ID);
			// Builds the same id-plus-caller clause as update.
			whereClause.append("=").append(uri.getPathSegments().get(1));
			
			if (!TextUtils.isEmpty(where)) {
				whereClause.append(" AND (").append(where).append(")");
			}
			
			count = mDb.delete(RssItemTable.TABLE_NAME, whereClause.toString(), whereArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI + " + uri);
		}
		
		notifyQueryUris();
		
		return count;
	}
	
	/**
	 * Returns the _ID of the row whose LINK equals the link, which is bound as a selection
	 * argument, or -1 when none exists. The UNIQUE constraint on LINK allows at most one match.
	 */
	private long findArticleByLink(String link) {
		long articleId = -1;
		
		SQLiteQueryBuilder sqb = new SQLiteQueryBuilder();
		sqb.setTables(RssItemTable.TABLE_NAME);
		Cursor c = sqb.query(mDb, new String[] {RssItemTable._ID}, RssItemTable.LINK + " = ?",
				new String[] {link}, null, null, null);
		if (c != null) {
			if (c.moveToFirst()) {
				articleId = c.getLong(c.getColumnIndex(RssItemTable._ID));
			}
			c.close();
		}
		
		return articleId;	
	}
	
	/*
	 * Notify of database changes to ensure that all CursorLoader's 
	 * Cursors (w/ different URI) are updated.
	 */
	private void notifyQueryUris() {
		// Only the list URI and the limit pattern URI are notified here; no notification is sent
		// for the min, max or single-item URIs.
		ContentResolver resolver = getContext().getContentResolver();
		resolver.notifyChange(RssItemTable.CONTENT_URI, null);
		resolver.notifyChange(RssItemTable.CONTENT_LIMIT_URI, null);
	}
}
