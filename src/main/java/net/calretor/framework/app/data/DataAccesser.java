/*
 * Opens one SQLite database through SQLiteOpenHelper and, when the file is first created, builds
 * one table per entity given to the constructor, with the columns in each entity's map order. Raw
 * SQL strings drive select, selectCount, update and delete. insert(Entity) and update(Entity)
 * instead build ContentValues from every non-key column and address the row by the first key
 * column that getKey finds. select fills a fresh instance from the prototype's getInstance for
 * each result row, storing every value as text.
 */
package net.calretor.framework.app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityCollection;

/**
 * Runs SQL on one SQLite database whose tables are made from the given entities' columns.
 */
public class DataAccesser extends SQLiteOpenHelper {

	/**
	 * Only read in onCreate, which SQLiteOpenHelper calls just once, when the database file does
	 * not exist yet.
	 */
	private final Entity[] mTables;

	public DataAccesser(Context context, String name, int version, Entity... tables) {
		super(context, name, null, version);
		mTables = tables;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Entity table : mTables) {
			// Example: the forms table, with only its key column id, gives CREATE TABLE forms (id
			// INTEGER PRIMARY KEY AUTOINCREMENT).
			StringBuilder sql = new StringBuilder("CREATE TABLE " + table.getTableName() + " (");
			String separator = "";
			for (Entity.Column column : table.getEntity().values()) {
				sql.append(separator).append(column.name);
				// A key column becomes INTEGER PRIMARY KEY AUTOINCREMENT whatever its declared
				// type; any other type than TYPE_INTEGER, TYPE_TEXT included, maps to TEXT.
				sql.append(column.key ? " INTEGER PRIMARY KEY AUTOINCREMENT"
						: column.type == Entity.TYPE_INTEGER ? " INTEGER" : " TEXT");
				separator = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Returns each row as a copy of the prototype, or null when there is no row.
	 */
	public EntityCollection select(CharSequence sql, Entity prototype) {
		Cursor cursor = getReadableDatabase().rawQuery(sql.toString(), null);
		try {
			// No rows returns null rather than an empty collection, so callers must check for null
			// before calling count().
			if (cursor.getCount() == 0) {
				return null;
			}
			EntityCollection result = new EntityCollection();
			while (cursor.moveToNext()) {
				Entity row = prototype.getInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Result columns that the prototype does not declare are skipped, and
					// cursor.getString stores every value, numbers included, as text.
					if (row.getEntity().containsKey(cursor.getColumnName(i))) {
						row.setValue(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				result.add(row);
			}
			return result;
		} finally {
			cursor.close();
		}
	}

	public int selectCount(CharSequence sql) {
		// Reads the first column of the first row as a long and narrows it to int.
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(), sql.toString(), null);
	}

	public void update(CharSequence sql) {
		getWritableDatabase().execSQL(sql.toString());
	}

	public void delete(CharSequence sql) {
		getWritableDatabase().execSQL(sql.toString());
	}

	/**
	 * Inserts the entity's values and sets its key column to the number the database gave.
	 */
	public void insert(Entity entity) {
		Entity.Column key = getKey(entity);
		// key.name is passed as the null-column hack, and insertOrThrow throws SQLException
		// instead of returning -1. The new row id is written back into the key column so that a
		// later update(Entity) can find the row.
		long id = getWritableDatabase().insertOrThrow(entity.getTableName(), key.name, toValues(entity));
		entity.setValue(key.name, id);
	}

	/**
	 * Updates the row whose key column matches the entity's.
	 */
	public void update(Entity entity) {
		Entity.Column key = getKey(entity);
		// The key is left out of the values, so the row id never changes; when no row matches,
		// nothing is updated and no error is raised.
		getWritableDatabase().update(entity.getTableName(), toValues(entity), key.name + " = ?",
				new String[] {key.value});
	}

	private static Entity.Column getKey(Entity entity) {
		for (Entity.Column column : entity.getEntity().values()) {
			if (column.key) {
				return column;
			}
		}
		// An entity without a key column is rejected here, before any database access.
		throw new IllegalArgumentException("no key column: " + entity.getTableName());
	}

	private static ContentValues toValues(Entity entity) {
		ContentValues values = new ContentValues();
		for (Entity.Column column : entity.getEntity().values()) {
			if (!column.key) {
				values.put(column.name, column.value);
			}
		}
		return values;
	}
}
