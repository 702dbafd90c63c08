/*
 * Keeps the app's local SQLite store and adds table-level read, clear and insert helpers on top of
 * SQLiteOpenHelper. The constructor only names the database. The first getReadableDatabase or
 * getWritableDatabase call runs onCreate, which builds every table from CREATE_TABLES. A higher
 * DATABASE_VERSION makes onUpgrade drop the tables in TABLES and rebuild them empty. Most helpers
 * take the table name from the caller, while the bean-based inserts fix which getter feeds which
 * column. Rows carry no keys, so inserts always append and reads are ordered by the implicit
 * rowid.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.beans.OperatorService;
import com.norvalia.beans.CircleOperator;
import com.norvalia.beans.CustomerProfile;

import java.util.ArrayList;

/**
 * The app's local tables: remembered login, theme, SMS centre number, chat history, and the lists
 * the server sends (operators and services, members, patterns, groups, payment modes).
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "norvalia.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored row,
     * including the remembered login and the chat history.
     */
    private static final int DATABASE_VERSION = 1;

    public static final String userInfoTable = "UserInfo";
    public static final String themeTable = "Theme";
    public static final String smsCenterTable = "SmsCenter";
    public static final String oldChatTable = "OldChat";
    public static final String operatorListTable = "OperatorList";
    public static final String childUserTable = "ChildUser";
    public static final String patternListTable = "PatternList";
    public static final String groupListTable = "GroupList";
    public static final String paymentModeTable = "PaymentMode";

    /** Owner column of the chat history; ChangeMobNo moves the history to the new number. */
    public static final String COLUMN_MOBILE_NO = "MobileNumber";

    /**
     * onCreate runs these in array order. No table declares a primary key or unique column, so the
     * same values can be stored twice and rows are told apart only by SQLite's implicit rowid.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE " + userInfoTable + " (UserID TEXT, Password TEXT)",
            "CREATE TABLE " + themeTable + " (Themename TEXT)",
            "CREATE TABLE " + smsCenterTable + " (CellNo TEXT)",
            "CREATE TABLE " + oldChatTable + " (MobileNumber TEXT, UserType TEXT, Message TEXT, MsgTime TEXT, Created INTEGER)",
            "CREATE TABLE " + operatorListTable + " (ServiceID TEXT, ServiceName TEXT, SMSCode TEXT, ServiceType TEXT, OperatorID TEXT, ServiceMode TEXT, Link TEXT)",
            "CREATE TABLE " + childUserTable + " (FirmName TEXT, MemberName TEXT, MobileNo TEXT, Commission TEXT, Balance TEXT, MemberID TEXT, MemberCode TEXT, DmrBalance TEXT)",
            "CREATE TABLE " + patternListTable + " (PatternID TEXT, PatternName TEXT, MobileNumber TEXT)",
            "CREATE TABLE " + groupListTable + " (GroupID TEXT, GroupName TEXT, MobileNumber TEXT)",
            "CREATE TABLE " + paymentModeTable + " (ID INTEGER, PaymentMode TEXT)"
    };

    /**
     * Must name every table built by CREATE_TABLES. onUpgrade drops only these before calling
     * onCreate, so a table left out would still exist when its CREATE TABLE runs again, and the
     * upgrade would fail.
     */
    private static final String[] TABLES = {userInfoTable, themeTable, smsCenterTable, oldChatTable,
            operatorListTable, childUserTable, patternListTable, groupListTable, paymentModeTable};

    /**
     * Opens nothing yet; the database file is created or upgraded lazily by the first read or
     * write call.
     */
    public AppDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String sql : CREATE_TABLES) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** All rows of a table, in the order they were stored. */
    public Cursor queryTable(String table) {
        // The caller owns the returned Cursor and must close it. Ordering by rowid gives insertion
        // order because rows are only appended and never given explicit ids.
        return getReadableDatabase().query(table, null, null, null, null, null, "rowid");
    }

    /** Operator and service rows of one service mode (0 = offline services). */
    public Cursor queryByServiceMode(String table, int serviceMode) {
        // The mode is bound as a selection argument, so serviceMode 0 is compared as "0" against
        // the ServiceMode text column.
        return getReadableDatabase().query(table, null, "ServiceMode = ?",
                new String[]{String.valueOf(serviceMode)}, null, null, "rowid");
    }

    public void clearTable(String table) {
        // A null where clause deletes every row but keeps the table, so later inserts need no
        // schema step.
        getWritableDatabase().delete(table, null, null);
    }

    /** Deletes the rows stored more than -hours hours ago (hours is negative, e.g. -24). */
    public void deleteOlderThan(String table, int hours) {
        // hours*3600000L is computed in long arithmetic, so large hour counts cannot overflow int.
        // For hours = -24 the cutoff is now minus 86,400,000 ms, and rows whose Created is below
        // it are removed. Among the tables built here, only OldChat has a Created column.
        long cutoff = System.currentTimeMillis() + hours * 3600000L;
        getWritableDatabase().delete(table, "Created < ?", new String[]{String.valueOf(cutoff)});
    }

    public void insertUser(String userId, String password) {
        ContentValues values = new ContentValues();
        values.put("UserID", userId);
        values.put("Password", password);
        // Appends rather than replaces, so a second call adds a second row unless the table is
        // cleared first.
        getWritableDatabase().insert(userInfoTable, null, values);
    }

    public void insertTheme(String themeName) {
        ContentValues values = new ContentValues();
        values.put("Themename", themeName);
        getWritableDatabase().insert(themeTable, null, values);
    }

    public void updateTheme(String themeName) {
        ContentValues values = new ContentValues();
        values.put("Themename", themeName);
        // With no where clause this rewrites every Theme row. If insertTheme has never run there
        // is no row, and nothing is stored.
        getWritableDatabase().update(themeTable, values, null, null);
    }

    public void insertRow(String table, String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // Every column other than the given one is left NULL in the new row.
        getWritableDatabase().insert(table, null, values);
    }

    /** Replaces oldValue by newValue in a column of the chat history. */
    public void updateColumn(String column, String newValue, String oldValue) {
        ContentValues values = new ContentValues();
        values.put(column, newValue);
        // The column name is concatenated into the SQL, so it must be a real OldChat column such
        // as COLUMN_MOBILE_NO; only the values are bound. For example,
        // updateColumn(COLUMN_MOBILE_NO, newNo, oldNo) relabels every message of oldNo as newNo.
        getWritableDatabase().update(oldChatTable, values, column + " = ?", new String[]{oldValue});
    }

    public void insertMessage(String table, String mobileNumber, String userType, String message, String msgTime) {
        ContentValues values = new ContentValues();
        values.put("MobileNumber", mobileNumber);
        values.put("UserType", userType);
        values.put("Message", message);
        values.put("MsgTime", msgTime);
        // This millisecond timestamp is the value deleteOlderThan compares against.
        values.put("Created", System.currentTimeMillis());
        getWritableDatabase().insert(table, null, values);
    }

    /** Operator rows as OperatorListRequest fills them (see OperatorService). */
    public void insertServices(String table, ArrayList<OperatorService> services) {
        SQLiteDatabase db = getWritableDatabase();
        // Each service becomes one row, inserted on its own without a transaction. An empty list
        // stores nothing, and existing rows are kept, so the table must be cleared first to
        // replace the list.
        for (OperatorService service : services) {
            ContentValues values = new ContentValues();
            values.put("ServiceID", service.getServiceId());
            values.put("ServiceName", service.getServiceName());
            values.put("SMSCode", service.getSmsCode());
            values.put("ServiceType", service.getServiceType());
            values.put("OperatorID", service.getOperatorId());
            values.put("ServiceMode", service.getServiceMode());
            values.put("Link", service.getPlanLink());
            db.insert(table, null, values);
        }
    }

    /** Member rows as MemberListRequest fills them from GetMemberList. */
    public void insertMembers(String table, ArrayList<CustomerProfile> members) {
        SQLiteDatabase db = getWritableDatabase();
        for (CustomerProfile member : members) {
            ContentValues values = new ContentValues();
            values.put("FirmName", member.getName());
            values.put("MemberName", member.getMobile());
            values.put("MobileNo", member.getEmail());
            values.put("Commission", member.getAddress());
            values.put("Balance", member.getCity());
            values.put("MemberID", member.getPincode());
            values.put("MemberCode", member.getState());
            values.put("DmrBalance", member.getStatus());
            db.insert(table, null, values);
        }
    }

    /** Patterns as PatternRequest fills them: circle the id, operator the name. */
    public void insertPatternMembers(String table, String mobileNumber, ArrayList<CircleOperator> patterns) {
        SQLiteDatabase db = getWritableDatabase();
        for (CircleOperator pattern : patterns) {
            ContentValues values = new ContentValues();
            values.put("PatternID", pattern.getCircle());
            values.put("PatternName", pattern.getOperator());
            // Every row from one call gets the same mobileNumber, so one call stores the pattern
            // list of one number.
            values.put("MobileNumber", mobileNumber);
            db.insert(table, null, values);
        }
    }

    /** Groups as GroupListRequest fills them: name the GROUPID value, id the GROUPNAME value. */
    public void insertGroupMembers(String table, String mobileNumber, ArrayList<CircleOperator> groups) {
        SQLiteDatabase db = getWritableDatabase();
        for (CircleOperator group : groups) {
            ContentValues values = new ContentValues();
            values.put("GroupID", group.getName());
            values.put("GroupName", group.getId());
            // As with patterns, all groups of one call are tagged with the single mobileNumber
            // passed in.
            values.put("MobileNumber", mobileNumber);
            db.insert(table, null, values);
        }
    }

    public void insertPaymentMode(String table, int id, String paymentMode) {
        ContentValues values = new ContentValues();
        // ID is an INTEGER column, so it keeps a numeric type and sorts numerically, unlike the
        // text columns of the other tables.
        values.put("ID", id);
        values.put("PaymentMode", paymentMode);
        getWritableDatabase().insert(table, null, values);
    }
}
