/*
 * Stores saved accounts and rows of four integers keyed by _lid in the SQLite database count.db.
 * The constructor opens a writable database through the inner SqliteHelper, which creates two
 * tables: Orders, holding name and password rows, and Pct, holding an _lid with four integer
 * columns. Account methods key on _name and Pct methods on _lid, and neither column is unique, so
 * repeated inserts add more rows.
 */
package com.tortera.smarthome.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortera.smarthome.code.PCT;
import com.tortera.smarthome.code.User;

import java.util.ArrayList;

public class OrderDb {
    private SQLiteDatabase mDb;
    private SqliteHelper helper;

    /**
     * helper is always null when a new OrderDb is constructed, so each instance opens its own
     * helper and database connection.
     */
    public OrderDb(Context context) {
        if (null == helper) {
            helper = new SqliteHelper(context);
            mDb = helper.getWritableDatabase();
        }
    }

    // 插入一条记录
    public void insertOrder(String name, String psw) {
        // A null name or password, or an empty name, inserts nothing; an existing name is not
        // checked, so it gains a second row.
        if (name == null || psw == null || name.length() == 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("_name", name);
        cv.put("_psw", psw);
        mDb.insert("Orders", null, cv);
    }

    public void insertPct(int lid,int p1,int p2,int p3,int p4) {
        ContentValues cv = new ContentValues();
        cv.put("_lid", lid);
        cv.put("_pct1", p1);
        cv.put("_pct2", p2);
        cv.put("_pct3", p3);
        cv.put("_pct4", p4);
        mDb.insert("Pct", null, cv);
    }


    // 删除一条记录
    public void delete(String name) {
        if (name == null || name.length() == 0) {
            return;
        }
        // Removes every row with this name.
        String where = "_name=?";
        String[] whereValue = { name + "" };
        mDb.delete("Orders", where, whereValue);
    }

    /**
     * Changes only existing rows with this _lid; if insertPct has not added one, nothing is
     * stored.
     */
    public void updatePct(int lid,int p1,int p2,int p3,int p4) {
        ContentValues cv = new ContentValues();
        cv.put("_pct1", p1);
        cv.put("_pct2", p2);
        cv.put("_pct3", p3);
        cv.put("_pct4", p4);
        String where = "_lid=?";
        String[] whereValue = { String.valueOf(lid) + "" };
        mDb.update("Pct", cv, where, whereValue);
    }



    // 更新一条记录
    public void updateOrderPsw(String name,String psw) {
        if (name == null || psw == null || name.length() == 0) {
            return;
        }
        ContentValues cv = new ContentValues();
        cv.put("_psw", psw);
        String where = "_name=?";
        String[] whereValue = { String.valueOf(name) + "" };
        mDb.update("Orders", cv, where, whereValue);
    }

    // 查询账号
    public ArrayList<User> queryOrders() {
        ArrayList<User> orders = new ArrayList<>();
        Cursor c = mDb.query("Orders", null, null, null, null, null, null);
        // Each row becomes a User with its name and password, in no specified order; duplicate
        // names each appear.
        while (c.moveToNext()) {
            User user = new User();
            user.setName( c.getString(c.getColumnIndex("_name")));
            user.setPsw( c.getString(c.getColumnIndex("_psw")));
            orders.add(user);
        }
        c.close();
        return orders;
    }


    public PCT queryPct(int lid) {
        PCT pct = null;
        String where = "_lid=?";
        String[] whereValue = { lid + "" };
        Cursor c = mDb.query("Pct", null, where, whereValue, null, null,
                null);

        // Reads only the first matching row; with no row for lid, the method returns null.
        if (c.moveToNext()) {
            pct = new PCT();
            pct.setId(c.getInt(c.getColumnIndex("_lid")));
            pct.setPct1(c.getInt(c.getColumnIndex("_pct1")));
            pct.setPct2(c.getInt(c.getColumnIndex("_pct2")));
            pct.setPct3(c.getInt(c.getColumnIndex("_pct3")));
            pct.setPct4(c.getInt(c.getColumnIndex("_pct4")));
        }
        c.close();
        return pct;
    }


    class SqliteHelper extends SQLiteOpenHelper {
        public SqliteHelper(Context context) {
            // Database count.db at version 1; raising the version triggers onUpgrade.
            super(context, "count.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            String sql = "create table if not exists Orders (_id integer primary key autoincrement, _name text, _psw text)";
            db.execSQL(sql);
            String sql2 = "create table if not exists Pct (_id integer primary key autoincrement, _lid integer, _pct1 integer, _pct2 integer, _pct3 integer, _pct4 integer )";
            db.execSQL(sql2);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only Orders is dropped; onCreate then recreates it, while the create-if-not-exists
            // for Pct leaves existing Pct rows in place.
            String sql = "DROP TABLE IF EXISTS Orders";
            db.execSQL(sql);
            onCreate(db);
        }

    }
}
