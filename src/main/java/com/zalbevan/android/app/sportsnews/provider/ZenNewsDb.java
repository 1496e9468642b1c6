/*
 * Defines the schema and content addresses for stored RSS items. The provider's open helper reads
 * the version and file name from here. Its UriMatcher routes requests on the path patterns. It
 * also uses the column names, the create statement and the sort orders defined here.
 */
package com.zalbevan.android.app.sportsnews.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class ZenNewsDb {

	/**
	 * Raising this value makes the open helper run onUpgrade, which drops and rebuilds the table
	 * for every step except exactly 2 to 3.
	 */
	public static final int DB_VERSION = 5;
	
	public static final String DB_FILE = "${_team?cap_first}News.db";

	public static final String MIME_DIR_PREFIX = "vnd.android.cursor.dir";
	public static final String MIME_ITEM_PREFIX = "vnd.android.cursor.item";
	
	public static final class RssItemTable implements BaseColumns {
		// table
		public static final String TABLE_NAME = "RSS_ITEM";
		
		// MIME
		public static final String MIME_ITEM = "vnd.zalbevan.rssitem";
		public static final String MIME_TYPE_SINGLE = MIME_ITEM_PREFIX + "/" + MIME_ITEM;
		public static final String MIME_TYPE_MULTIPLE = MIME_DIR_PREFIX + "/" + MIME_ITEM;
		
		// URI
		public static final String PATH_MULTIPLE = "rssitems";
		/**
		 * In UriMatcher a # segment matches any number, so rssitems/limit/20 matches this pattern
		 * and its third segment supplies the row limit.
		 */
		public static final String PATH_MULTIPLE_LIMIT = "rssitems/limit/#";
		public static final String PATH_SINGLE = "rssitems/#";
		public static final String PATH_MIN_INDEX = "rssitems/min";
		public static final String PATH_MAX_INDEX = "rssitems/max";
		public static final Uri CONTENT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE);
		/**
		 * Unlike the other URIs, this one keeps the literal # segment of its pattern.
		 */
		public static final Uri CONTENT_LIMIT_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MULTIPLE_LIMIT);
		public static final Uri CONTENT_MIN_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MIN_INDEX);
		public static final Uri CONTENT_MAX_INDEX_URI = Uri.parse("content://" + ZenNewsProvider.AUTHORITY + "/" + PATH_MAX_INDEX);
		
		// columns
		public static final String TITLE = "TITLE";
		/**
		 * LINK is NOT NULL and UNIQUE in the table, so each article link is stored at most once;
		 * the provider's insert looks up an existing link before writing.
		 */
		public static final String LINK = "LINK";
		public static final String DESCRIPTION = "DESCRIPTION";
		public static final String PUB_DATE = "PUB_DATE";
		public static final String CATEGORY = "CATEGORY";
		public static final String CREATOR = "CREATOR";
		public static final String AUTHOR = "AUTHOR";
		public static final String CONTENT = "CONTENT";
		public static final String IS_READ = "IS_READ";
		
		// SQL
        public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "( "
                + _ID + " INTEGER PRIMARY KEY, "
                + TITLE + " TEXT NOT NULL, "
                + LINK + " TEXT NOT NULL UNIQUE, "
                + DESCRIPTION + " TEXT, "
                + PUB_DATE + " TEXT, "
                + CREATOR + " TEXT, "
                + AUTHOR + " TEXT, "
                + CONTENT + " TEXT, "
                + IS_READ + " BOOLEAN );";
		
		/**
		 * Newest publication first, with ties broken by title; PUB_DATE is a TEXT column, so the
		 * order follows string comparison of the stored values.
		 */
		public static final String DEFAULT_SORT_ORDER = PUB_DATE + " DESC, " + TITLE + " ASC";
		/**
		 * The provider's min and max URIs pair these orders with a limit of 1 to fetch the row
		 * with the lowest or highest id.
		 */
		public static final String SORT_ORDER_ID_DESC = _ID + " DESC";
		public static final String SORT_ORDER_ID_ASC = _ID + " ASC";
	}
}
