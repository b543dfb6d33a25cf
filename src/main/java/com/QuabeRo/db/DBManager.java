/*
 * Keeps a local SQLite copy of the logged-in user in one table, built on DatabaseHelper. The
 * constructor opens a writable database that every method shares through the db field, so create
 * the manager before use and call closeDB when done. addUserBean is the main entry point: it
 * creates the table on demand, then either updates a matching row or replaces the stored row with
 * the new user. queryUser reads the rows back as UserBean objects, and the remaining methods are
 * the create, query, delete and update steps these two combine.
 */
package com.QuabeRo.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.QuabeRo.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理数据库
 * 
 */
public class DBManager {
	
	private DatabaseHelper helper;
	/**
	 * Shared handle for all statements; hasTable replaces it with the helper's readable database
	 * each time it runs.
	 */
	private SQLiteDatabase db;
	
	/**
	 * The table name is concatenated into SQL text by several methods, so it must stay a plain
	 * identifier.
	 */
	public static String USERTAB = "user_tab";	//登录用户数据库表名称
	
	public DBManager(Context context) {
		helper = new DatabaseHelper(context);
		db = helper.getWritableDatabase();
	}
	
	// 添加用户对象
	private void addUserSqlBean(UserBean data) {
		// Called only from inside addUserBean's transaction, so this one nests in it, and the
		// insert commits only when the outer transaction is also marked successful.
		db.beginTransaction(); // 开始事务
		try {
			// Nine positional values with no column list: their order must match the column order
			// in creatTableForUser exactly, or fields land in the wrong columns.
			db.execSQL("INSERT INTO " + USERTAB + " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] { data.IDKEY, data.TELEPHONE, data.NICKNAME,
					data.DATEOFBIRTH, data.PASSWORD, data.HEADIMGS,data.OUTLOGIN, data.THIRDPARTYIDKEY, data.THIRDPARTYNAME});
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}
	
	
	
	// 添加用户对象到数据库
	public void addUserBean(UserBean data) {
		db.beginTransaction(); // 开始事务
		try {
			// Creates the table on first use, because the lookup and insert below fail on a
			// missing table.
			int type = hasTable(USERTAB);
			if(type==0){
				creatTableForUser();
			}
			// A row counts as the same user only when both IDKEY and NICKNAME match, so a changed
			// nickname skips the update path.
			Cursor cursor = db.rawQuery("select * from " + USERTAB + " where IDKEY = ? and NICKNAME = ?", new String[] { data.IDKEY,data.NICKNAME });
			if (cursor.moveToFirst()) {
				cursor.close();
				updateUserSqlBean(data);
				// Success must be marked before returning, because the finally block ends the
				// transaction and would otherwise roll the update back.
				db.setTransactionSuccessful();
				return;
			}
			cursor.close();
			// Replace path: only the first stored row is removed, by its IDKEY. For example, with
			// user A stored, saving user B deletes A and inserts B, leaving one row. Saving A with
			// a new nickname also deletes the old A row and inserts the new one.
			List<UserBean> list = queryUser();
			//删除数据库原来的数据，保留一条最新数据
			if (list != null && list.size() >= 1) {
				UserBean sqlData = list.get(0);
				deleteUserForList(sqlData.IDKEY);// 删除数据
			}
			addUserSqlBean(data);
			db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		} finally {
			db.endTransaction(); // 处理完成
		}
	}
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		// After closing, this manager must not be used again, because db is never reopened.
		if (db != null)
			db.close();
	}
	
	/**
	 * 创建登陆用户List表
	 */
	public void creatTableForUser() {
		// This column order defines the positional order used by the INSERT in addUserSqlBean, so
		// add or move columns in both places together. IF NOT EXISTS makes repeat calls harmless.
		StringBuffer buffer = new StringBuffer();
		buffer.append("CREATE TABLE IF NOT EXISTS [" + USERTAB + "] (");
		buffer.append("[IDKEY] TEXT,");						//唯一编号
		buffer.append("[TELEPHONE] TEXT,");					//手机号
		buffer.append("[NICKNAME] TEXT,");					//昵称
		buffer.append("[DATEOFBIRTH] TEXT,");				//出生年月
		buffer.append("[PASSWORD] TEXT,");					//密码
		buffer.append("[HEADIMGS] TEXT,");					//头像地址
		buffer.append("[OUTLOGIN] TEXT,");					//是否退出登录，0-否，1-是
		buffer.append("[THIRDPARTYIDKEY] TEXT,");			//第三方平台唯一标识码
		buffer.append("[THIRDPARTYNAME] TEXT)");			//第三方平台姓名
		db.execSQL(buffer.toString());
	}
	
	/**
	 * 删除用户数据
	 * 
	 * @param id 唯一编号
	 */
	public void deleteUserForList(String id) {
		// Removes every row with this IDKEY; an unknown id deletes nothing.
		db.delete(USERTAB, "IDKEY = ?", new String[] { id });
	}
	
	/**
	 * 判断某张表是否存在
	 * 
	 * @param tabName
	 *            表名
	 * @return 0:表不存在 1：表存在
	 */
	public int hasTable(String tabName) {
		// Starts at 0, so both a missing table and any exception report the table as absent.
		// Callers then run CREATE TABLE IF NOT EXISTS, which is harmless if the table does exist.
		int type = 0;
		try {
			db = helper.getReadableDatabase();
			String sql = "select count(*) as c from Sqlite_master  where type ='table' and name = ? ";
			// The name is trimmed before the lookup, so " user_tab " matches user_tab.
			Cursor cursor = db.rawQuery(sql, new String[] { tabName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					type = 1;
				}
			}
			cursor.close();
		} catch (Exception e) {
			type = 0;
		}
		return type;
	}
	
	/**
	 * 查询表中所有数据，返回游标
	 * 
	 * @return Cursor
	 */
	public Cursor queryTheCursor(String tabName) {
		// The caller owns the returned cursor and must close it; queryUser does so after reading.
		return db.rawQuery("SELECT * FROM " + tabName, null);
	}
	
	/**
	 * 查询用户列表
	 * 
	 * @return 所有用户实体，表不存在时先创建数据表
	 */
	public List<UserBean> queryUser() {
		int hasTable = hasTable(USERTAB);
		if (hasTable == 0) {
			creatTableForUser();
		}
		// An empty table yields an empty list, never null.
		List<UserBean> userList = new ArrayList<UserBean>();
		Cursor c = queryTheCursor(USERTAB);
		while (c.moveToNext()) {
			UserBean user = new UserBean();
			// Columns are found by name, so their order in the table does not matter here, unlike
			// for the insert.
			user.IDKEY = c.getString(c.getColumnIndex("IDKEY"));
			user.TELEPHONE = c.getString(c.getColumnIndex("TELEPHONE"));
			user.NICKNAME = c.getString(c.getColumnIndex("NICKNAME"));
			user.DATEOFBIRTH = c.getString(c.getColumnIndex("DATEOFBIRTH"));
			user.PASSWORD = c.getString(c.getColumnIndex("PASSWORD"));
			user.HEADIMGS = c.getString(c.getColumnIndex("HEADIMGS"));

			user.OUTLOGIN = c.getString(c.getColumnIndex("OUTLOGIN"));
			user.THIRDPARTYIDKEY = c.getString(c.getColumnIndex("THIRDPARTYIDKEY"));
			user.THIRDPARTYNAME = c.getString(c.getColumnIndex("THIRDPARTYNAME"));

			userList.add(user);
		}
		c.close();
		return userList;
	}
	
	/**
	 * 更新用户信息
	 * 
	 * @param data 用户信息，按唯一编号更新
	 */
	public void updateUserSqlBean(UserBean data) {
		// Every column except IDKEY is overwritten, including with null values from the bean;
		// there is no partial update.
		ContentValues cv = new ContentValues();
		cv.put("TELEPHONE", data.TELEPHONE);
		cv.put("NICKNAME", data.NICKNAME);
		cv.put("DATEOFBIRTH", data.DATEOFBIRTH);
		cv.put("PASSWORD", data.PASSWORD);
		cv.put("HEADIMGS", data.HEADIMGS);
		
		cv.put("OUTLOGIN", data.OUTLOGIN);
		cv.put("THIRDPARTYIDKEY", data.THIRDPARTYIDKEY);
		cv.put("THIRDPARTYNAME", data.THIRDPARTYNAME);
		// Matches on IDKEY only, unlike addUserBean's lookup; when no row matches, nothing changes
		// and nothing is inserted.
		db.update(USERTAB, cv, "IDKEY = ? ", new String[] { data.IDKEY });
	}
	
}
