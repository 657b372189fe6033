/*
 * Opens the SQLite database through ORMLite and creates one table per entity class on first open.
 * On an upgrade it rebuilds only the DeviceIfttt table: it reads the rows, drops and recreates the
 * table, then saves each row back through DataBaseUtil. DAOs are created on first request and
 * cached in fields until close clears them. DataBaseUtil keeps an instance of this class in a
 * static field and reaches every table through these getters.
 */
package com.ixvizo.sdk.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ixvizo.sdk.device.BaseControlDevice;
import com.ixvizo.sdk.model.DeviceIfttt;
import com.ixvizo.sdk.model.Ifttt;
import com.ixvizo.sdk.model.Manager;
import com.ixvizo.sdk.model.Project;
import com.ixvizo.sdk.model.Room;
import com.ixvizo.sdk.model.SKUTrigger;
import com.ixvizo.sdk.model.Share;
import com.ixvizo.sdk.model.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.util.List;

/**
 * ORMLite helper for the "IxvizoCL" database. Adding an entity needs a table in onCreate, a cached
 * DAO getter, and a reset in close.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    private static final String DB_NAME = "IxvizoCL";
    /**
     * Name of the asset file that initAllTable reads SQL statements from.
     */
    private static final String SQL_TXT = "sql.txt";

    /**
     * Each DAO field is filled by its getter on first use and reset to null by close.
     */
    private Dao<BaseControlDevice, String> bleDeviceDao = null;
    private Dao<Room, String> roomDao = null;
    private Dao<User, String> userDao = null;
    private Dao<Project, String> projectDao = null;
    private Dao<Share, String> shareDao = null;
    private Dao<Ifttt, String> iftttDao = null;
    private Dao<DeviceIfttt, String> baseControlDeviceIftttDao = null;
    private Dao<SKUTrigger, Object> skuTriggerDao = null;
    private Dao<Manager, String> managerDao = null;
    private Context context;

    public DatabaseHelper(Context context) {
        // Schema version 3. Opening a file stored at a lower version runs onUpgrade.
        super(context, DB_NAME, null, 3);
        this.context = context;
    }

    public SQLiteDatabase getDataBase() {
        return this.getWritableDatabase();

    }

    @Override
    public void onCreate(SQLiteDatabase sqliteDatabase, ConnectionSource connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, BaseControlDevice.class);
            TableUtils.createTableIfNotExists(connectionSource, Room.class);
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Project.class);
            TableUtils.createTableIfNotExists(connectionSource, Share.class);
            TableUtils.createTableIfNotExists(connectionSource, Ifttt.class);
            TableUtils.createTableIfNotExists(connectionSource, DeviceIfttt.class);
            TableUtils.createTableIfNotExists(connectionSource, SKUTrigger.class);
            TableUtils.createTableIfNotExists(connectionSource, Manager.class);
        } catch (SQLException ex) {
            // Rethrowing as RuntimeException stops the open when any table cannot be created,
            // because this override cannot throw SQLException.
            throw new RuntimeException(ex);
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            // The rows are read through DataBaseUtil, which uses the helper set by its init. A
            // null result means the read failed, and the table is then left as it was.
            List<DeviceIfttt> deviceIftttList = DataBaseUtil.getBaseControlDeviceIftttList();

            if (deviceIftttList != null) {
                // Only the DeviceIfttt table is dropped and recreated, whatever oldVersion and
                // newVersion are. The other tables keep their rows and columns.
                TableUtils.dropTable(connectionSource, DeviceIfttt.class, true);
                TableUtils.createTable(connectionSource, DeviceIfttt.class);
                for (int i = 0; i < deviceIftttList.size(); i++) {
                    // Each row is saved again with needUpadateVersion false and no callback, so
                    // its six-part id is rebuilt in the new table.
                    DataBaseUtil.saveBaseControlDeviceIfttt(deviceIftttList.get(i),false,null);
                }
            }

        } catch (SQLException e) {
            e.printStackTrace();
        }


    }

    private void initAllTable(SQLiteDatabase db) {
        try {
            // Each non-empty line of the asset runs as one statement, so a statement must fit on a
            // single line. An IOException is ignored, and any lines already run stay applied.
            InputStream in = context.getResources().getAssets().open(SQL_TXT);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String sqlUpdate;
            while ((sqlUpdate = bufferedReader.readLine()) != null) {
                if (!TextUtils.isEmpty(sqlUpdate)) {
                    db.execSQL(sqlUpdate);
                }
            }
            bufferedReader.close();
            in.close();
        } catch (IOException e) {
        }
    }

    @Override
    public void close() {
        // After the parent closes, the cached DAOs are dropped so that the next getter call asks
        // getDao again.
        super.close();
        //add other dao
        bleDeviceDao = null;
        roomDao = null;
        userDao = null;
        projectDao = null;
        shareDao = null;
        iftttDao = null;
        baseControlDeviceIftttDao = null;
        skuTriggerDao = null;
        managerDao = null;
    }

    public Dao<BaseControlDevice, String> getBleDeviceDao() throws SQLException {
        // The first call creates the DAO and later calls reuse it until close. The getters below
        // follow the same pattern.
        if (bleDeviceDao == null) {
            bleDeviceDao = getDao(BaseControlDevice.class);
        }
        return bleDeviceDao;
    }

    public Dao<Room, String> getRoomDao() throws SQLException {
        if (roomDao == null) {
            roomDao = getDao(Room.class);
        }
        return roomDao;
    }

    public Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public Dao<Project, String> getProjectDao() throws SQLException {
        if (projectDao == null) {
            projectDao = getDao(Project.class);
        }
        return projectDao;
    }

    public Dao<Share, String> getShareDao() throws SQLException {
        if (shareDao == null) {
            shareDao = getDao(Share.class);
        }
        return shareDao;
    }

    public Dao<Ifttt, String> getIftttDao() throws SQLException {
        if (iftttDao == null) {
            iftttDao = getDao(Ifttt.class);
        }
        return iftttDao;
    }

    public Dao<DeviceIfttt, String> getBaseControlDeviceIftttDao() throws SQLException {
        if (baseControlDeviceIftttDao == null) {
            baseControlDeviceIftttDao = getDao(DeviceIfttt.class);
        }
        return baseControlDeviceIftttDao;
    }


    /**
     * Its id type is Object, and lookups pass the class-and-SKU string built in DataBaseUtil.
     */
    public Dao<SKUTrigger, Object> getSkuTriggerDao() throws SQLException {
        if (skuTriggerDao == null) {
            skuTriggerDao = getDao(SKUTrigger.class);
        }
        return skuTriggerDao;
    }

    public Dao<Manager, String> getManagerDao() throws SQLException {
        if (managerDao == null) {
            managerDao = getDao(Manager.class);
        }
        return managerDao;
    }
}
