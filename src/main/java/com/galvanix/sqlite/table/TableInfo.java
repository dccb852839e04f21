/*
 * Holds a table's name, primary key, column map and column type map, all taken from one extraction
 * over a class in the constructor.
 */
package com.galvanix.sqlite.table;

import java.util.List;
import java.util.Map;

public class TableInfo {

	private String tableName;

	private String primaryKey;

	private Map<String,String> columns;

	private Map<String, String> columnsType;


	public TableInfo(Class clazz){

		// The list is read by position: 0 is the table name, 1 the primary key, 2 the columns and
		// 3 the column types, so the extractor must keep that order.
		List<Object> list=TableUtils.extratToTableInfo(clazz);

		tableName=(String) list.get(0);

		primaryKey=(String) list.get(1);

		columns=(Map<String,String>)list.get(2);

		columnsType=(Map<String,String>)list.get(3);

	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public Map<String, String> getColumns() {
		return columns;
	}

	public Map<String, String> getColumnsType(){
		return columnsType;
	}

	public String getPrimaryColoum() {
		return primaryKey;
	}

}
