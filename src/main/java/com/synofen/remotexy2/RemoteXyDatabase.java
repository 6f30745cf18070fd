/*
 * Keeps the app's local SQLite store: a Constants table of name/value settings, a Devices table of
 * saved connections, per-device recording Sessions with four typed value-history tables, and a
 * UserSounds table. Building the helper opens a writable connection, and the instance methods that
 * read or write data go through it. onCreate builds the current schema for a new file, while
 * onUpgrade steps an older file forward to version 31. Settings are read and written through
 * ConstantKey objects that carry a stored name and a fallback default. History follows addSession,
 * then add*History rows tagged with the session ID, then endSession or closeOpenSessions, while
 * deleteSession, deleteFinishedSessions and removeExpiredSessions prune rows from all five history
 * tables.
 */
package com.synofen.remotexy2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.synofen.remotexy2.controls.GridCell;
import com.synofen.remotexy2.device.ConnectionSettings;
import com.synofen.remotexy2.license.LicenseChecker;
import com.synofen.remotexy2.r.SoundEntry;

import java.util.ArrayList;

public class RemoteXyDatabase extends SQLiteOpenHelper {

    /**
     * Pairs a Constants row name with the default returned when no row of that name exists. Each
     * constructor sets only one default, so the other stays "" or 0: getInt uses defaultInt and
     * getString uses defaultString.
     */
    public static class ConstantKey {
        public String name = "";
        public String defaultString = "";
        public int defaultInt = 0;
        ConstantKey(String name, int defaultInt) {
            this.name = name;
            this.defaultInt = defaultInt;
        }
        ConstantKey(String name, String defaultString) {
            this.name = name;
            this.defaultString = defaultString;
        }
    }

    /**
     * Field initializers run once the super constructor returns, so this opens the database as
     * soon as the helper is built. The open also triggers onCreate or onUpgrade first, so the
     * schema is current before any other method runs.
     */
    private SQLiteDatabase database = getWritableDatabase();
    public static long newRowId = -1;

    /**
     * The name strings are the keys stored in the Constants table. Renaming one orphans any value
     * already saved, and reads then fall back to the default. licenseTime keeps its default as
     * text, so it is meant to be read with getString.
     */
    public static ConstantKey
            uuid = new ConstantKey("UUID", ""),

            fullScreen = new ConstantKey("FullScreen", 0),

            gSensorInverseX = new ConstantKey("GSensorInverseX", 0),
            gSensorInverseY = new ConstantKey("GSensorInverseY", 0),
            gSensorSensitivity = new ConstantKey("GSensorSensitivity", 50),

            autoConnectBluetooth = new ConstantKey("AutoConnectBluetooth", 1),
            autoConnectWifi = new ConstantKey("AutoConnectWifi", 1),
            newDeviceWifiPort = new ConstantKey("NewDeviceWifiPort", 6377),
            newDeviceEthernetHost = new ConstantKey("NewDeviceEthernetHost", "192.168.0.100"),
            newDeviceEthernetPort = new ConstantKey("NewDeviceEthernetPort", 6377),
            newDeviceCloudHost = new ConstantKey("NewDeviceCloudHost", "cloud.remotexy.com"),
            newDeviceCloudPort = new ConstantKey("NewDeviceCloudPort", 6375),
            newDeviceCloudToken = new ConstantKey("NewDeviceCloudToken", ""),

            googleAccount = new ConstantKey("GoogleAccount", ""),
            privacyPolicyAgree = new ConstantKey("PrivacyPolicyAgree", 0),

            userName = new ConstantKey("User", ""),
            userId = new ConstantKey("UserID", ""),
            userAppsCount = new ConstantKey("UserAppsCount", 1),

            licenseTime = new ConstantKey("LicenseTime", "0"),
            licenseKey = new ConstantKey("licenseKey", "");

    static {
        new ConstantKey("CurScreen", 0);
        new ConstantKey("SettingsHideTutorialButtons", 0);
        new ConstantKey("LicenseExpiries", "1");
        new ConstantKey("LicenseBluetooth", 0);
        new ConstantKey("LicenseTry", 0);
    }

    /**
     * Each entry is appended to "VariableHistory" to form a table name in queryHistoryTable, so
     * each entry must match a table made in createHistoryTables. Their order also sets the
     * left-to-right order of the value columns in that query's result.
     */
    public static final String[] typeNames = new String[] {
            "Integer", "Real", "Boolean", "Text"
    };

    /**
     * The file name and schema version 31 are passed to SQLiteOpenHelper, which calls onUpgrade
     * when a stored file has a lower version. A schema change therefore needs a version bump, a
     * new step in onUpgrade and the same change in the create methods.
     */
    public RemoteXyDatabase(Context context) {
        super(context, "remotexy_database.db", null, 31);
    }

    /**
     * A new file gets the final schema directly and never passes through onUpgrade, so the create
     * methods must produce the same tables the upgrade steps end with. Indexes come after the
     * history tables because they are built on them.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createConstantsTable(db);
        createDevicesTable(db);
        createHistoryTables(db);
        createIndexes(db);
        createUserSoundsTable(db);
    }

    /**
     * Each block runs when its version falls in the range from oldVersion (exclusive) to
     * newVersion (inclusive), so a file at version 13 opened as 31 runs every block in order.
     * Later steps depend on earlier ones; for example, step 31 renames the tables that step 28
     * recreated.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 14 && newVersion >= 14) {
            //Fill in empty names in Devices table (old application version)
            Cursor cursor = db.rawQuery("SELECT * FROM Devices;", null);
            // For every device with an empty Name, the name is filled from that row's own
            // connection column. ConnectionType 1 takes Bluetooth_Name, 3 takes WiFi_Name and 4
            // takes Ethernet_IP; any other type keeps "".
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("Name"));
                if (name.equals("")) {
                    int connectionType = cursor.getInt(cursor.getColumnIndex("ConnectionType"));
                    if (connectionType == 1)
                        name = cursor.getString(cursor.getColumnIndex("Bluetooth_Name"));
                    else if (connectionType == 3)
                        name = cursor.getString(cursor.getColumnIndex("WiFi_Name"));
                    else if (connectionType == 4)
                        name = cursor.getString(cursor.getColumnIndex("Ethernet_IP"));
                    else
                        name = "";

                    ContentValues values = new ContentValues();
                    values.put("Name", name);

                    // The update is restricted to this row's ID so that only the device being
                    // visited is renamed.
                    String where = "ID = " + cursor.getInt(cursor.getColumnIndex("ID"));

                    db.update("Devices", values, where,null);
                }
            }
            cursor.close();
        }

        // Columns added by ALTER TABLE are NULL on existing rows; loadDevices turns NULL
        // Cloud_Token and Password into "".
        if (oldVersion < 15 && newVersion >= 15) {
            //Create new columns for cloud settings
            db.execSQL("ALTER TABLE Devices ADD Cloud_Token VARCHAR(32)");
            db.execSQL("ALTER TABLE Devices ADD Password VARCHAR(64)");
        }

        if (oldVersion < 16 && newVersion >= 16) {
            //Create historical variables tables
            createHistoryTables(db);
        }

        if (oldVersion < 17 && newVersion >= 17) {
            //Add Reconnect flag for devices
            db.execSQL("ALTER TABLE Devices ADD Reconnect BOOLEAN");
            // Existing devices get 1 because loadDevices treats only a stored 1 as reconnect
            // enabled; without this update the new NULL column would not read as 1.
            db.execSQL("UPDATE Devices SET Reconnect = 1");
        }

        if (oldVersion < 18 && newVersion >= 18) {
            //Add History days parameter to the devices
            db.execSQL("ALTER TABLE Devices ADD HistoryDays INTEGER");
            // Existing devices are given 3 days of history, the window removeExpiredSessions uses
            // when deciding which of their sessions to delete.
            db.execSQL("UPDATE Devices SET HistoryDays = 3");
        }

        // The column name uses the same escape sequence as createDevicesTable, loadDevices and
        // saveDevice; all four spellings must stay identical or the column will not be found.
        if (oldVersion < 20 && newVersion >= 20) {
            //Add controls hash to the devices
            db.execSQL("ALTER TABLE Devices ADD \u0421ontrolsHash TEXT");
        }

        if (oldVersion < 21 && newVersion >= 21) {
            //Add USB settings to the devices
            db.execSQL("ALTER TABLE Devices ADD UsbVendorID INTEGER");
            db.execSQL("ALTER TABLE Devices ADD UsbProductID INTEGER");
            db.execSQL("ALTER TABLE Devices ADD UsbBaudRate INTEGER");
        }

        if (oldVersion < 22 && newVersion >= 22) {
            createUserSoundsTable(db);
        }

        if (oldVersion < 23 && newVersion >= 23) {
            //Add Back button parameter to the devices
            db.execSQL("ALTER TABLE Devices ADD BackButtonFunc INTEGER");
            // Existing rows get 0 for BackButtonFunc, which loadDevices copies into closeAction.
            db.execSQL("UPDATE Devices SET BackButtonFunc = 0");
        }

        if (oldVersion < 24 && newVersion >= 24) {
            //Add new column for WiFi settings
            db.execSQL("ALTER TABLE Devices ADD WiFi_Pass VARCHAR(32)");
        }

        // Only rows with ConnectionType 3 have their WiFi_Pass blanked here.
        if (oldVersion < 25 && newVersion >= 25) {
            //Clear WiFi passwords
            db.execSQL("UPDATE Devices SET WiFi_Pass = \"\" WHERE ConnectionType == 3");
        }

        // Reads Devices with every column selected and checks its column names, adding WiFi_Pass
        // only when it is absent. A file that already gained the column at step 24 is left alone;
        // adding an existing column would make ALTER TABLE fail.
        if (oldVersion < 26 && newVersion >= 26) {
            //If WiFi_Pass column doesn't exist, create it
            boolean wiFiPass_Exists = false;
            Cursor cur = db.query("Devices", null, null, null, null, null, null);
            String[] columnNames = cur.getColumnNames();
            for(String columnName : columnNames)
                if (columnName.equals("WiFi_Pass"))
                    wiFiPass_Exists = true;
            cur.close();

            if (!wiFiPass_Exists) {
                //Add new column for WiFi settings
                db.execSQL("ALTER TABLE Devices ADD WiFi_Pass VARCHAR(32)");
                //Clear WiFi passwords
                db.execSQL("UPDATE Devices SET WiFi_Pass = \"\" WHERE ConnectionType == 3");
            }
        }

        // Blanks WiFi_Pass on every device whose ConnectionType is not 3.
        if (oldVersion < 27 && newVersion >= 27) {
            //Clear passwords for all connections except WiFi
            db.execSQL("UPDATE Devices SET WiFi_Pass = \"\" WHERE ConnectionType!=3");
        }

        // Dropping the five tables discards every recorded session and value; the tables are then
        // recreated empty with the current layout.
        if (oldVersion < 28 && newVersion >= 28) {
            //Recreate the history tables
            db.execSQL("DROP TABLE Sessions");
            db.execSQL("DROP TABLE VariableHistoryReal");
            db.execSQL("DROP TABLE VariableHistoryInteger");
            db.execSQL("DROP TABLE VariableHistoryBoolean");
            db.execSQL("DROP TABLE VariableHistoryText");

            createHistoryTables(db);
        }

        // The new column is filled with "" because loadDevices copies WiFi_BSSID into bssid
        // without replacing NULL.
        if (oldVersion < 29 && newVersion >= 29) {
            //Add new column for WiFi BSSID
            db.execSQL("ALTER TABLE Devices ADD WiFi_BSSID VARCHAR(32)");
            db.execSQL("UPDATE Devices SET WiFi_BSSID = \"\"");
        }

        // Filled with "" for the same reason: loadDevices copies WiFi_IP into wifiIp as read.
        if (oldVersion < 30 && newVersion >= 30) {
            //Add new column for WiFi IP address
            db.execSQL("ALTER TABLE Devices ADD WiFi_IP VARCHAR(32)");
            db.execSQL("UPDATE Devices SET WiFi_IP = \"\"");
        }

        // The old tables are renamed out of the way so createHistoryTables can reuse their names,
        // and the indexes are built on the new tables. SELECT * copies by column position, which
        // works because the old and new tables were built by the same createHistoryTables.
        // Sessions IDs are copied as well, so copied value rows still point to their sessions. The
        // old tables are dropped only after the copies.
        if (oldVersion < 31 && newVersion >= 31) {
            //Recreate the history tables with indexes, keeping their data
            db.execSQL("ALTER TABLE Sessions RENAME TO Sessions_Old");
            db.execSQL("ALTER TABLE VariableHistoryReal RENAME TO VariableHistoryReal_Old");
            db.execSQL("ALTER TABLE VariableHistoryInteger RENAME TO VariableHistoryInteger_Old");
            db.execSQL("ALTER TABLE VariableHistoryBoolean RENAME TO VariableHistoryBoolean_Old");
            db.execSQL("ALTER TABLE VariableHistoryText RENAME TO VariableHistoryText_Old");

            createHistoryTables(db);
            createIndexes(db);

            db.execSQL("INSERT INTO Sessions SELECT * FROM Sessions_Old;");
            db.execSQL("INSERT INTO VariableHistoryReal SELECT * FROM VariableHistoryReal_Old;");
            db.execSQL("INSERT INTO VariableHistoryInteger SELECT * FROM VariableHistoryInteger_Old;");
            db.execSQL("INSERT INTO VariableHistoryBoolean SELECT * FROM VariableHistoryBoolean_Old;");
            db.execSQL("INSERT INTO VariableHistoryText SELECT * FROM VariableHistoryText_Old;");

            db.execSQL("DROP TABLE Sessions_Old;");
            db.execSQL("DROP TABLE VariableHistoryReal_Old;");
            db.execSQL("DROP TABLE VariableHistoryInteger_Old;");
            db.execSQL("DROP TABLE VariableHistoryBoolean_Old;");
            db.execSQL("DROP TABLE VariableHistoryText_Old;");
        }
    }

    /**
     * Indexes the Session column that queryRealHistory, queryHistoryTable and deleteSession filter
     * on. CREATE INDEX has no IF NOT EXISTS, so this runs only where the tables are new: in
     * onCreate and in step 31 right after they are recreated.
     */
    public void createIndexes(SQLiteDatabase db) {
        db.execSQL("CREATE INDEX VariableHistoryReal_Session_Index ON VariableHistoryReal (Session);");
        db.execSQL("CREATE INDEX VariableHistoryInteger_Session_Index ON VariableHistoryInteger (Session);");
        db.execSQL("CREATE INDEX VariableHistoryBoolean_Session_Index ON VariableHistoryBoolean (Session);");
        db.execSQL("CREATE INDEX VariableHistoryText_Session_Index ON VariableHistoryText (Session);");
    }

    /**
     * Name has no unique constraint; putInt and putString keep one row per name by checking first.
     * ValueCHAR and ValueINT share one row per name, and each put fills only its own column.
     */
    public void createConstantsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Constants "+
                "( Name VARCHAR(32), ValueCHAR VARCHAR(32), ValueINT INTEGER );");
    }

    /**
     * ID autoincrements and becomes ConnectionSettings.handle through saveDevice; WindowPosition
     * holds the packed layer, row and column.
     */
    public void createDevicesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Devices ( ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "ConnectionType INTEGER, "+
                "Name VARCHAR(256), "+
                "Color INTEGER, "+
                "Image INTEGER, "+
                "FontSize INTEGER, "+
                "WindowPosition INTEGER, "+
                "Bluetooth_Address VARCHAR(32), "+
                "Bluetooth_Name VARCHAR(256), "+
                "WiFi_Name VARCHAR(64), "+
                "WiFi_Port INTEGER, "+
                "Ethernet_IP VARCHAR(256), "+
                "Ethernet_Port INTEGER, "+
                "Cloud_Token VARCHAR(32), "+
                "Password VARCHAR(64), "+
                "Reconnect BOOLEAN, "+
                "HistoryDays INTEGER, "+
                "\u0421ontrolsHash TEXT, "+
                "UsbVendorID INTEGER, "+
                "UsbProductID INTEGER, "+
                "UsbBaudRate INTEGER, "+
                "BackButtonFunc INTEGER, "+
                "WiFi_Pass VARCHAR(32), " +
                "WiFi_BSSID VARCHAR(32), " +
                "WiFi_IP VARCHAR(32) );");
    }

    /**
     * Device in Sessions holds a Devices ID, and an EndTime of 0 marks an open session. Session in
     * each value table holds a Sessions ID, next to the variable number, a time and the value in
     * that table's column type.
     */
    public void createHistoryTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Sessions "+
                "( ID INTEGER PRIMARY KEY AUTOINCREMENT, Device INTEGER, StartTime INTEGER, EndTime INTEGER );");
        db.execSQL("CREATE TABLE VariableHistoryReal "+
                "( Session INTEGER, Variable INTEGER, Value REAL, Time INTEGER );");
        db.execSQL("CREATE TABLE VariableHistoryInteger "+
                "( Session INTEGER, Variable INTEGER, Value INTEGER, Time INTEGER );");
        db.execSQL("CREATE TABLE VariableHistoryBoolean "+
                "( Session INTEGER, Variable INTEGER, Value BOOLEAN, Time INTEGER );");
        db.execSQL("CREATE TABLE VariableHistoryText "+
                "( Session INTEGER, Variable INTEGER, Value TEXT, Time INTEGER );");
    }

    /**
     * Identifier and Name are filled from SoundEntry kind and label, and Path from soundPath, by
     * saveUserSound.
     */
    public void createUserSoundsTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE UserSounds ( ID INTEGER PRIMARY KEY AUTOINCREMENT, "+
                "Identifier INTEGER, "+
                "Name VARCHAR(256), "+
                "Path TEXT );");
    }

    /**
     * Any non-zero value counts as enabled, including a non-zero default when no row exists; for
     * example, autoConnectBluetooth with no stored row gives true from its default of 1.
     */
    public boolean isEnabled(ConstantKey constantKey) {
        return getInt(constantKey) != 0;
    }

    /**
     * Returns the new row ID from SQLiteDatabase.insert, which is -1 on failure. The four add
     * methods differ only in table and value type, and each value lands in the table whose
     * typeNames suffix matches its type.
     */
    public long addRealHistory(long session, int variable, long time, float value) {
        ContentValues values = new ContentValues();
        values.put("Session", session);
        values.put("Variable", variable);
        values.put("Time", time);
        values.put("Value", value);

        return database.insert("VariableHistoryReal", null, values);
    }

    public long addIntegerHistory(long session, int variable, long time, int value) {
        ContentValues values = new ContentValues();
        values.put("Session", session);
        values.put("Variable", variable);
        values.put("Time", time);
        values.put("Value", value);

        return database.insert("VariableHistoryInteger", null, values);
    }

    public long addTextHistory(long session, int variable, long time, String value) {
        ContentValues values = new ContentValues();
        values.put("Session", session);
        values.put("Variable", variable);
        values.put("Time", time);
        values.put("Value", value);

        return database.insert("VariableHistoryText", null, values);
    }

    public long addBooleanHistory(long session, int variable, long time, boolean value) {
        ContentValues values = new ContentValues();
        values.put("Session", session);
        values.put("Variable", variable);
        values.put("Time", time);
        values.put("Value", value);

        return database.insert("VariableHistoryBoolean", null, values);
    }

    /**
     * A timeFrom or timeTo of 0 leaves that side open, and a limit of 0 or less means no LIMIT
     * clause. For example, session 5, variable 2, timeFrom 1000, timeTo 0, descending true and
     * limit 10 produce a WHERE of Session=5 AND Variable=2 AND Time>=1000, then ORDER BY Time DESC
     * LIMIT 0,10. The caller must close the returned cursor.
     */
    public Cursor queryRealHistory(long session, int variable, long timeFrom, long timeTo, boolean descending, int limit) {
        String timeCondition = "";
        String descCondition = "";
        String limitCondition = "";

        if (timeFrom != 0)
            timeCondition += " AND Time>=" + timeFrom;
        if (timeTo != 0)
            timeCondition += " AND Time<=" + timeTo;

        if (descending)
            descCondition += " DESC";

        if (limit > 0)
            limitCondition += " LIMIT 0," + limit;

        return database.rawQuery("SELECT Time, Value FROM VariableHistoryReal WHERE Session="+session+ " AND Variable="+variable
                +timeCondition+" ORDER BY Time"+descCondition+limitCondition+";", null);
    }

    /**
     * Builds one wide result with a row per distinct time point across the session's four value
     * tables and a column per variable found. UNION over the Time selects removes repeated times.
     * Each variable is LEFT JOINed on an exact time match, so a variable with no value at a given
     * time shows NULL in that row.
     */
    public Cursor queryHistoryTable(long session, AppManager appManager) {
        String select = "SELECT table_time.Time AS Time";
        String froms = "";
        String joins = "";

        for (String typeName : typeNames) {
            if (!froms.equals(""))
                froms += " UNION ";
            froms += " SELECT Time FROM VariableHistory" + typeName + " WHERE Session=" + session;

            // Finds which variables have rows of this type in the session, sorted by number.
            // Columns therefore follow typeNames order and then variable number; for example, Real
            // variables 0 and 2 plus Boolean variable 1 give Time, Real_0, Real_2, Boolean_1.
            String query = "SELECT Variable FROM VariableHistory" + typeName + " WHERE Session=" + session + " GROUP BY Variable ORDER BY Variable;";
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                int variable = cursor.getInt(cursor.getColumnIndex("Variable"));
                select += ",\r\ntable_" + variable + ".Value AS " +typeName+"_"+ variable;
                joins += "\r\nLEFT JOIN ("+
                            " SELECT Time, Value FROM VariableHistory" + typeName + " WHERE Session=" + session + " AND Variable=" + variable +
                            ") AS table_" + variable +
                            " ON table_time.Time = table_" + variable + ".Time";
            }
            cursor.close();
        }
        // Without support or a license only the first 5 time points are returned
        String query = select + " FROM ("+ froms + " GROUP BY Time ORDER BY Time "+(appManager.isSupported() || LicenseChecker.isLicensed() ? "" : "Limit 5")
                + ") AS table_time "+ joins;

        // The caller owns the returned cursor and must close it.
        return database.rawQuery(query, null);
    }

    /**
     * Value rows go first and the Sessions row last; these are five separate statements with no
     * transaction around them.
     */
    public void deleteSession(long sessionId) {
        database.execSQL("DELETE FROM VariableHistoryReal WHERE Session = " + sessionId + ";");
        database.execSQL("DELETE FROM VariableHistoryInteger WHERE Session = " + sessionId + ";");
        database.execSQL("DELETE FROM VariableHistoryBoolean WHERE Session = " + sessionId + ";");
        database.execSQL("DELETE FROM VariableHistoryText WHERE Session = " + sessionId + ";");
        database.execSQL("DELETE FROM Sessions WHERE ID = " + sessionId + ";");
    }

    /**
     * Newest session first, ordered by StartTime.
     */
    public Cursor querySessions(long device) {
        String query = "SELECT * FROM Sessions WHERE Device = " + device + " ORDER BY StartTime DESC;";
        return database.rawQuery(query, null);
    }

    /**
     * An EndTime of 0 marks the session as open, which closeOpenSessions, deleteFinishedSessions
     * and removeExpiredSessions all depend on.
     */
    public long addSession(long device, long startTime) {
        ContentValues values = new ContentValues();
        values.put("Device", device);
        values.put("StartTime", startTime);
        values.put("EndTime", 0);
        return database.insert("Sessions", null, values);
    }

    /**
     * Stores the current wall-clock time in milliseconds, the same clock that
     * removeExpiredSessions measures its cutoff against.
     */
    public void endSession(long session) {
        ContentValues values = new ContentValues();
        values.put("EndTime", System.currentTimeMillis());

        database.update("Sessions", values, "ID = " + session, null);
    }

    /**
     * Only sessions with EndTime above 0 are removed, so a session still open keeps its row and
     * values.
     */
    public void deleteFinishedSessions(long device) {
        String query = "SELECT ID FROM Sessions WHERE Device = " + device + " AND EndTime>0;";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            int session = cursor.getInt(cursor.getColumnIndex("ID"));
            deleteSession(session);
        }
        cursor.close();
    }

    /**
     * Handles each device in turn. lastSessionStart is the StartTime of the device's newest
     * session, or 0 when it has none, and it protects that session from the open-session rules
     * below.
     */
    public void removeExpiredSessions() {
        String queryDevices = "SELECT ID, HistoryDays FROM Devices;";
        Cursor cursorDevices = database.rawQuery(queryDevices, null);
        while (cursorDevices.moveToNext()) {
            int deviceId = cursorDevices.getInt(cursorDevices.getColumnIndex("ID"));
            int historyDays = cursorDevices.getInt(cursorDevices.getColumnIndex("HistoryDays"));
            if (historyDays < 0)
                historyDays = 0;

            long lastSessionStart;
            String queryLastSession = "SELECT StartTime FROM Sessions" +
                    " WHERE Device = " + deviceId +
                    " ORDER BY StartTime DESC LIMIT 0,1;";
            Cursor cursorLastSession = database.rawQuery(queryLastSession, null);
            if (cursorLastSession.moveToNext())
                lastSessionStart = cursorLastSession.getLong(cursorLastSession.getColumnIndex("StartTime"));
            else
                lastSessionStart = 0;
            cursorLastSession.close();

            String query;
            // With a positive day count, a session is deleted if it ended before the cutoff, or if
            // it is still open, started before the cutoff and is older than the newest session.
            // With 0 (or a negative count clamped to 0), every finished session and every session
            // older than the newest is deleted. That leaves at most the newest session, and only
            // while it is still open.
            if (historyDays > 0) {
                // A day is 86,400,000 ms. Starting with 24L keeps the product in long arithmetic:
                // 30 days is 2,592,000,000, which is above the int maximum of 2,147,483,647. For
                // example, 3 days at a current time of 1,000,000,000 gives a cutoff of
                // 740,800,000.
                long historyTime = 24L * 60 * 60 * 1000 * historyDays;
                historyTime = System.currentTimeMillis() - historyTime;
                query = "SELECT ID FROM Sessions" +
                        " WHERE Device = " + deviceId +
                        " AND ((EndTime < " + historyTime + " AND EndTime > 0)" +
                        " OR (StartTime < " + historyTime + " AND StartTime < " + lastSessionStart + " AND EndTime = 0));";
            } else {
                query = "SELECT ID FROM Sessions" +
                        " WHERE Device = " + deviceId +
                        " AND (EndTime > 0" +
                        " OR StartTime < " + lastSessionStart + ");";

            }
            Cursor cursor = database.rawQuery(query, null);
            while (cursor.moveToNext()) {
                int session = cursor.getInt(cursor.getColumnIndex("ID"));
                deleteSession(session);
            }
            cursor.close();
        }
        cursorDevices.close();
    }

    /**
     * Walks sessions newest first. lastTime starts at now + 1 and then becomes each visited
     * session's StartTime. A session that is open, or that ends at or after the start of the next
     * newer one, gets an EndTime of lastTime - 1. For example, with both sessions open, starts of
     * 100 and 200, and now = 500, the newer one ends at 500 and the older at 199.
     */
    public void closeOpenSessions(long device) {
        String query = "SELECT * FROM Sessions WHERE Device = " + device + " ORDER BY StartTime DESC;";
        Cursor cursor = database.rawQuery(query, null);

        long lastTime = System.currentTimeMillis() + 1;
        while (cursor.moveToNext()) {
            long sessionEndTime = cursor.getLong(cursor.getColumnIndex("EndTime"));
            if (sessionEndTime == 0 || sessionEndTime >= lastTime) {
                long session = cursor.getLong(cursor.getColumnIndex("ID"));
                ContentValues values = new ContentValues();
                values.put("EndTime", lastTime - 1);

                database.update("Sessions", values, "ID = " + session, null);
            }

            lastTime = cursor.getLong(cursor.getColumnIndex("StartTime"));
        }
        cursor.close();
    }

    /**
     * Looks the name up first, then UPDATEs an existing row or INSERTs a new one, keeping one row
     * per name while all writes use these methods.
     */
    public void putInt(ConstantKey constantKey, int value) {
        String name = constantKey.name;
        String query = "SELECT * FROM Constants WHERE Name = '" + name + "';";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToNext()) {
            query = "UPDATE Constants SET ValueINT = '" + value + "' WHERE Name = '" + name + "';";
        } else {
            query = "INSERT INTO Constants (Name, ValueINT) VALUES ('" + name + "', " + value + ");";
        }
        database.execSQL(query);
        cursor.close();
    }

    public void putBoolean(ConstantKey constantKey, boolean value) {
        int intValue = value ? 1 : 0;
        putInt(constantKey, intValue);
    }

    /**
     * The text is passed as a bound ? argument rather than placed in the SQL, so quotes inside the
     * value are stored as given.
     */
    public void putString(ConstantKey constantKey, String value) {
        String name = constantKey.name;
        String query = "SELECT * FROM Constants WHERE Name = '" + name + "';";
        Cursor cursor = database.rawQuery(query, null);
        if (cursor.moveToNext()) {
            query = "UPDATE Constants SET ValueCHAR = ? WHERE Name = '" + name + "';";
        } else {
            query = "INSERT INTO Constants (Name, ValueCHAR) VALUES ('" + name + "', ?);";
        }
        database.execSQL(query, new Object[] { value });
        cursor.close();
    }

    /**
     * The default is used only when no row exists. If a row exists but holds only an int
     * (ValueCHAR is NULL), the result is whatever the cursor gives for that NULL, not
     * defaultString.
     */
    public String getString(ConstantKey constantKey) {
        String name = constantKey.name;
        String query = "SELECT * FROM Constants WHERE Name = '" + name + "';";
        Cursor cursor = database.rawQuery(query, null);

        String value = constantKey.defaultString;
        if (cursor.moveToNext())
            value = cursor.getString(cursor.getColumnIndex("ValueCHAR"));

        cursor.close();
        return value;
    }

    /**
     * The same rule applies here: defaultInt is used only when the name has no row at all.
     */
    public int getInt(ConstantKey constantKey) {
        String name = constantKey.name;
        String query = "SELECT * FROM Constants WHERE Name = '" + name + "';";
        Cursor cursor = database.rawQuery(query, null);

        int value = constantKey.defaultInt;
        if (cursor.moveToNext())
            value = cursor.getInt(cursor.getColumnIndex("ValueINT"));

        cursor.close();
        return value;
    }

    public ArrayList<ConnectionSettings> loadDevices() {
        ArrayList<ConnectionSettings> list = new ArrayList<>();

        String query = "SELECT * FROM Devices;";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            ConnectionSettings settings = new ConnectionSettings();

            settings.handle = cursor.getInt(cursor.getColumnIndex("ID"));
            settings.type = cursor.getInt(cursor.getColumnIndex("ConnectionType"));
            settings.label = cursor.getString(cursor.getColumnIndex("Name"));
            settings.color = cursor.getInt(cursor.getColumnIndex("Color"));
            settings.iconType = cursor.getInt(cursor.getColumnIndex("Image"));
            // Unpacks the value saveDevice packed: bits 16 to 27 give the layer, 8 to 15 the row
            // and 0 to 7 the column. For example, 0x10305 gives layer 1, row 3, column 5.
            int widgetParams = cursor.getInt(cursor.getColumnIndex("WindowPosition"));
            settings.location = new GridCell((widgetParams & 0xFFF0000) >> 16,
                    (widgetParams & 0xFF00) >> 8, widgetParams & 0xFF);

            settings.bluetoothAddress = cursor.getString(cursor.getColumnIndex("Bluetooth_Address"));
            settings.bluetoothName = cursor.getString(cursor.getColumnIndex("Bluetooth_Name"));
            settings.wifiName = cursor.getString(cursor.getColumnIndex("WiFi_Name"));
            settings.wifiPort = cursor.getInt(cursor.getColumnIndex("WiFi_Port"));
            settings.host = cursor.getString(cursor.getColumnIndex("Ethernet_IP"));
            settings.hostPort = cursor.getInt(cursor.getColumnIndex("Ethernet_Port"));
            settings.cloudToken = cursor.getString(cursor.getColumnIndex("Cloud_Token"));
            settings.password = cursor.getString(cursor.getColumnIndex("Password"));

            // Only these text fields are turned from NULL into "". bluetoothAddress, bssid and wifiIp
            // keep whatever was read and may be null.
            if (settings.label == null)
                settings.label = "";

            if (settings.bluetoothName == null)
                settings.bluetoothName = "";

            if (settings.wifiName == null)
                settings.wifiName = "";

            if (settings.host == null)
                settings.host = "";

            if (settings.cloudToken == null)
                settings.cloudToken = "";

            if (settings.password == null)
                settings.password = "";

            // Only a stored 1 counts as true.
            settings.reconnect = cursor.getInt(cursor.getColumnIndex("Reconnect")) == 1;

            settings.controlsHash = cursor.getString(cursor.getColumnIndex("\u0421ontrolsHash"));
            settings.historyDays = cursor.getInt(cursor.getColumnIndex("HistoryDays"));

            if (settings.controlsHash == null)
                settings.controlsHash = "";

            settings.vendorId = cursor.getInt(cursor.getColumnIndex("UsbVendorID"));
            settings.productId = cursor.getInt(cursor.getColumnIndex("UsbProductID"));
            settings.baudRate = cursor.getInt(cursor.getColumnIndex("UsbBaudRate"));
            settings.closeAction = cursor.getInt(cursor.getColumnIndex("BackButtonFunc"));
            settings.wifiPassword = cursor.getString(cursor.getColumnIndex("WiFi_Pass"));

            if (settings.wifiPassword == null)
                settings.wifiPassword = "";

            settings.bssid = cursor.getString(cursor.getColumnIndex("WiFi_BSSID"));
            settings.wifiIp = cursor.getString(cursor.getColumnIndex("WiFi_IP"));

            list.add(settings);
        }
        cursor.close();

        return list;
    }

    /**
     * A handle of -1 means the device has no row yet: it is inserted, and the new row ID is
     * written back so later saves update that row. Any other handle updates the row with that ID.
     * A failed insert returns -1, leaving the device unsaved.
     */
    public long saveDevice(ConnectionSettings settings) {
        ContentValues values = new ContentValues();
        values.put("ConnectionType",settings.type);
        values.put("Name", settings.label);
        values.put("Color", settings.color);
        values.put("Image", settings.iconType);
        int widgetParams = settings.location.layer << 16 | settings.location.row << 8 | settings.location.column;
        values.put("WindowPosition", widgetParams);
        values.put("Bluetooth_Address", settings.bluetoothAddress);
        values.put("Bluetooth_Name", settings.bluetoothName);
        values.put("WiFi_Name", settings.wifiName);
        values.put("WiFi_Port", settings.wifiPort);
        values.put("Ethernet_IP", settings.host);
        values.put("Ethernet_Port", settings.hostPort);
        values.put("Cloud_Token", settings.cloudToken);
        values.put("Password", settings.password);
        values.put("Reconnect", settings.reconnect ? 1 : 0);
        values.put("\u0421ontrolsHash", settings.controlsHash);
        values.put("HistoryDays", settings.historyDays);
        values.put("UsbVendorID", settings.vendorId);
        values.put("UsbProductID", settings.productId);
        values.put("UsbBaudRate", settings.baudRate);
        values.put("BackButtonFunc", settings.closeAction);
        values.put("WiFi_Pass", settings.wifiPassword);
        values.put("WiFi_BSSID", settings.bssid);
        values.put("WiFi_IP", settings.wifiIp);
        if (settings.handle == -1) {
            settings.handle = database.insert("Devices", null, values);
        } else {
            database.update("Devices", values, "ID = " + settings.handle, null);
        }

        return settings.handle;
    }

    /**
     * Devices with a negative handle were never saved and are skipped. Finished sessions and their
     * values are removed before the device row; sessions with EndTime 0 are not touched by this
     * call.
     */
    public void deleteDevice(ConnectionSettings settings) {
        if (settings.handle >= 0) {
            deleteFinishedSessions(settings.handle);
            database.execSQL("DELETE FROM Devices WHERE ID = " + settings.handle + ";");
        }
    }

    /**
     * Each row becomes a SoundEntry built from Identifier, Name and Path.
     */
    public ArrayList<SoundEntry> loadUserSounds() {
        ArrayList<SoundEntry> list = new ArrayList<>();

        String query = "SELECT * FROM UserSounds;";
        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            SoundEntry userSound = new SoundEntry(cursor.getInt(cursor.getColumnIndex("Identifier")),
                cursor.getString(cursor.getColumnIndex("Name")),
                cursor.getString(cursor.getColumnIndex("Path")));

            // The UserSounds row ID is kept in id. newRowId (-1) means the sound has not
            // been inserted yet.
            userSound.id = cursor.getInt(cursor.getColumnIndex("ID"));

            list.add(userSound);
        }
        cursor.close();

        return list;
    }

    /**
     * Inserts when id equals newRowId and stores the new row ID back into the entry; otherwise
     * updates the row with that ID. The return value is the entry's id after the save.
     */
    public long saveUserSound(SoundEntry userSound) {
        ContentValues values = new ContentValues();
        values.put("Identifier", userSound.kind);
        values.put("Name", userSound.label);
        values.put("Path", userSound.soundPath);

        if (userSound.id == newRowId)
            userSound.id = database.insert("UserSounds", null, values);
        else
            database.update("UserSounds", values, "ID = " + userSound.id, null);

        return userSound.id;
    }

    /**
     * A sound whose id still equals newRowId was never inserted, so no delete is issued.
     */
    public void deleteUserSound(SoundEntry userSound) {
        if (userSound.id != newRowId) {
            database.execSQL("DELETE FROM UserSounds WHERE ID = " + userSound.id + ";");
        }
    }
}
