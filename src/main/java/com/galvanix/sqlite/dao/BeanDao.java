/*
 * Maps entity objects to the rows of one SQLite table using the annotation metadata in TableInfo.
 * The constructor opens the named database and creates the table, with every column typed TEXT.
 * Queries fill new instances field by field from string column values. Inserts write each field's
 * toString and replace any row with the same primary key. queryList builds an equality filter from
 * a map and hands it to query.
 */
package com.galvanix.sqlite.dao;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galvanix.sqlite.table.TableInfo;

/**
 * 按实体类注解读写一张表，表在第一次打开时创建
 */
public class BeanDao<T> {

	private final Class<T> clazz;

	private final TableInfo tableInfo;

	private final SQLiteDatabase db;

	public BeanDao(Context context, String dbName, Class<T> clazz) {
		this.clazz = clazz;
		this.tableInfo = new TableInfo(clazz);
		this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		// Create-if-not-exists leaves an existing table untouched, so a field added later gets no
		// column here; column names are quoted, but the table name is not.
		StringBuilder sql = new StringBuilder("create table if not exists " + tableInfo.getTableName() + " (");
		String separator = "";
		for (Map.Entry<String, String> column : tableInfo.getColumnsType().entrySet()) {
			sql.append(separator).append('"').append(column.getKey()).append("\" ").append(column.getValue());
			if (column.getKey().equals(tableInfo.getPrimaryColoum())) {
				sql.append(" primary key");
			}
			separator = ", ";
		}
		db.execSQL(sql.append(")").toString());
	}

	/**
	 * 列名等于值的所有行（AND）；值为 null 时取该列为空的行
	 */
	public List<T> queryList(Map<String, String> where) {
		StringBuilder selection = new StringBuilder();
		List<String> args = new ArrayList<String>();
		for (Map.Entry<String, String> entry : where.entrySet()) {
			// {account: "a", status: null} gives "account"=? and "status" is null, with args
			// ["a"]; an empty map selects every row.
			selection.append(selection.length() == 0 ? "" : " and ").append('"').append(entry.getKey())
					.append(entry.getValue() == null ? "\" is null" : "\"=?");
			if (entry.getValue() != null) {
				args.add(entry.getValue());
			}
		}
		return query("select * from " + tableInfo.getTableName() + (where.isEmpty() ? "" : " where " + selection),
				args.toArray(new String[args.size()]));
	}

	/**
	 * 执行查询语句，把每一行读成实体
	 */
	public List<T> query(String sql, String[] selectionArgs) {
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				// Each row needs a fresh instance, so the class must have an accessible
				// no-argument constructor.
				T bean = clazz.newInstance();
				for (Map.Entry<String, String> column : tableInfo.getColumns().entrySet()) {
					int index = cursor.getColumnIndex(column.getValue());
					// Columns missing from the result are skipped, so a select of only some
					// columns fills only those fields.
					if (index < 0) {
						continue;
					}
					// getColumns maps field names to column names; the key finds the field, and
					// the value found the cursor column above.
					Field field = clazz.getDeclaredField(column.getKey());
					field.setAccessible(true);
					// Every value is set as a string, so mapped fields must be of type String.
					field.set(bean, cursor.getString(index));
				}
				list.add(bean);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 插入一行，主键相同的行被替换
	 */
	public void insert(T bean) {
		ContentValues values = new ContentValues();
		try {
			for (Map.Entry<String, String> column : tableInfo.getColumns().entrySet()) {
				Field field = clazz.getDeclaredField(column.getKey());
				field.setAccessible(true);
				Object value = field.get(bean);
				// Null fields are stored as SQL NULL, and anything else as its toString.
				values.put(column.getValue(), value == null ? null : value.toString());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		db.insertWithOnConflict(tableInfo.getTableName(), null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void deleteAll() {
		db.delete(tableInfo.getTableName(), null, null);
	}

	public void execute(String sql, Object[] bindArgs) {
		db.execSQL(sql, bindArgs);
	}

	public void close() {
		db.close();
	}
}
