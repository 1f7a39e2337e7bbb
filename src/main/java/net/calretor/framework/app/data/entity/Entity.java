/*
 * Describes a table row as an ordered map from column name to Column, each holding a name, type,
 * key flag and a value stored as a string. Subclasses declare their columns in the constructor
 * through add, and getInstance supplies the blank copies that a select fills. setValue turns any
 * object into text. The int and long readers treat a missing value as 0.
 */
package net.calretor.framework.app.data.entity;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * One table row: its columns in declaration order, each with a type and a value held as text.
 */
public abstract class Entity implements Serializable {

	public static final int TYPE_TEXT = 0;
	public static final int TYPE_INTEGER = 1;

	/**
	 * 列の定義と値です。
	 */
	public static class Column implements Serializable {
		public final String name;
		public final int type;
		public final boolean key;
		public String value;

		Column(String name, int type, boolean key) {
			this.name = name;
			this.type = type;
			this.key = key;
		}
	}

	private final String mTableName;
	/**
	 * Insertion order is the column order of CREATE TABLE; adding the same name again replaces the
	 * column but keeps its first position.
	 */
	protected LinkedHashMap<String, Column> _columnCollection = new LinkedHashMap<String, Column>();

	public Entity(String tableName) {
		mTableName = tableName;
	}

	public abstract Entity getInstance();

	public String getTableName() {
		return mTableName;
	}

	public LinkedHashMap<String, Column> getEntity() {
		return _columnCollection;
	}

	protected void add(String name, int type) {
		add(name, type, false);
	}

	/**
	 * The key column is numbered by the database on insert.
	 */
	protected void add(String name, int type, boolean key) {
		_columnCollection.put(name, new Column(name, type, key));
	}

	public String getValue(String name) {
		String value = _columnCollection.get(name).value;
		return value == null ? "" : value;
	}

	public int getIntValue(String name) {
		String value = getValue(name);
		// An empty or missing value reads as 0; text that is not a number throws
		// NumberFormatException.
		return value.length() == 0 ? 0 : Integer.parseInt(value);
	}

	public long getLongValue(String name) {
		String value = getValue(name);
		return value.length() == 0 ? 0 : Long.parseLong(value);
	}

	public void setValue(String name, Object value) {
		_columnCollection.get(name).value = value == null ? null : String.valueOf(value);
	}
}
