/*
 * Reads the persistence annotations from an entity class into a positional list, which callers
 * take apart by index.
 */
package com.galvanix.sqlite.table;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.galvanix.sqlite.annotation.Column;
import com.galvanix.sqlite.annotation.Id;
import com.galvanix.sqlite.annotation.Table;

public class TableUtils {

	/**
	 * 读取实体类的注解，依次返回：表名、主键列名、字段名到列名的映射（含主键）、列名到列类型的映射（实体字段都是字符串，列为TEXT）。
	 * 没有注解的字段不入表。
	 */
	public static List<Object> extratToTableInfo(Class clazz) {
		String primaryKey = null;
		Map<String, String> columns = new LinkedHashMap<String, String>();
		Map<String, String> columnsType = new LinkedHashMap<String, String>();
		// Only fields declared directly on the class are seen, not inherited ones. A field with
		// both annotations becomes the primary key, and if several carry @Id the last one wins.
		for (Field field : clazz.getDeclaredFields()) {
			String column;
			if (field.isAnnotationPresent(Id.class)) {
				column = field.getAnnotation(Id.class).name();
				primaryKey = column;
			} else if (field.isAnnotationPresent(Column.class)) {
				column = field.getAnnotation(Column.class).name();
			} else {
				continue;
			}
			columns.put(field.getName(), column);
			columnsType.put(column, "TEXT");
		}
		List<Object> list = new ArrayList<Object>();
		// A class without @Table fails here with a NullPointerException; primaryKey stays null
		// when no field has @Id.
		list.add(((Table) clazz.getAnnotation(Table.class)).name());
		list.add(primaryKey);
		list.add(columns);
		list.add(columnsType);
		return list;
	}
}
