/*
 * Stores charge history in one SQLite table. It creates the table, inserts a row per finished
 * charge or alert, prunes rows that started before yesterday, and reads one day's rows with
 * per-type counts. Dates are kept as "yyyy-MM-dd HH:mm:ss" text, a fixed-width form whose string
 * order is time order, so date ranges and pruning compare strings. insertCharge reads its start
 * time from "logStartDt" in the "PM_PREF_SIMPLE" preferences.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class ChargeHistoryDao {
    /**
     * A null database is skipped, "if not exists" lets this run on every open, and SQL errors are
     * only printed.
     */
    public static void createChargeTable(SQLiteDatabase database) {
        if (database != null) {
            try {
                database.execSQL("CREATE TABLE if not exists TB_CHARGE_HISTORY (_id integer PRIMARY KEY autoincrement,_start_date VARCHAR(20),_end_date VARCHAR(20),_charge_time integer,_type VARCHAR(3),_note_column1 VARCHAR(10),_note_column2 VARCHAR(20),_note_column3 VARCHAR(30),_int_column1 integer,_int_column2 integer,_int_column3 integer,_etc VARCHAR(100));");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only rows whose start string sorts at or after yesterday's midnight, which means
     * yesterday and today, the two days queryChargeSummary can show.
     */
    public static void deleteOldCharges(SQLiteDatabase database) {
        Calendar calendar = Calendar.getInstance();
        // Step back one day
        calendar.add(Calendar.DATE, -1);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date time = calendar.getTime();
        database.execSQL("DELETE FROM TB_CHARGE_HISTORY WHERE _start_date <'" + simpleDateFormat.format(time) + " 00:00:00'");
    }

    /**
     * A missing or unparseable stored start makes parse throw. The catch prints it and writes no
     * row, which is the same outcome as an SQL error.
     */
    public static void insertCharge(SQLiteDatabase database, Context context, String note, String mode, String type) {
        if (database != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("PM_PREF_SIMPLE", Context.MODE_PRIVATE);
            String startDate = sharedPreferences.getString("logStartDt", "");
            sharedPreferences.getString("logStartRate", "0");
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date startTime = simpleDateFormat.parse(startDate);
                // Formatting now and parsing it back gives both ends whole-second precision.
                // Integer division then truncates to minutes, so a start 10h30m ago yields 37800
                // seconds and 630 minutes.
                long seconds = (simpleDateFormat.parse(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss")).getTime() - startTime.getTime()) / 1000;
                long minutes = seconds / 60;
                // Ten hours or more of charging is recorded as overcharge; CAUTION rows keep their type
                if ("CHARGE".equals(mode) && minutes > 0 && minutes / 60 > 9) {
                    // With 630 minutes, 630 / 60 is 10, which is above 9, so the row becomes OC.
                    // With 599 minutes the result is 9 and the passed type is kept. A start in the
                    // future gives negative minutes and is excluded.
                    type = "OC";
                }
                StringBuilder sb = new StringBuilder();
                sb.append("INSERT INTO TB_CHARGE_HISTORY(_start_date, _end_date, _charge_time, _type, _etc) VALUES('");
                // Other modes store now as both dates, though _charge_time still counts minutes
                // since the stored start.
                sb.append("CHARGE".equals(mode) ? startDate : DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                sb.append("','");
                sb.append(DateUtil.formatNow("yyyy-MM-dd HH:mm:ss"));
                sb.append("',");
                sb.append(minutes);
                sb.append(",'");
                sb.append(type);
                sb.append("','");
                // CHARGE notes get a percent sign appended inside the quoted _etc value.
                if ("CHARGE".equals(mode)) {
                    sb.append(note);
                    sb.append("%'");
                } else {
                    sb.append(note);
                    sb.append("'");
                }
                sb.append(")");
                database.execSQL(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * "tab1" selects today and "tab2" selects yesterday; any other value leaves the date part
     * empty. The caller owns the returned cursor and must close it.
     */
    public static Cursor queryChargeSummary(SQLiteDatabase database, String tab) {
        String formatDate;

        if ("tab1".equals(tab)) {
            formatDate = DateUtil.formatNow("yyyy-MM-dd");
        } else if ("tab2".equals(tab)) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, -1);
            formatDate = "";
            try {
                formatDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            formatDate = "";
        }
        // Build the raw SQL query
        StringBuilder stringBuilder = new StringBuilder();
        // Each count subquery yields exactly one row, so the comma joins attach the same six
        // counts to every row of the day. A day with no rows returns an empty cursor, so no counts
        // are returned either.
        stringBuilder.append("SELECT * FROM ( ");
        stringBuilder.append("SELECT _id, _start_date, _end_date, _charge_time, _etc ");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append(")");

        // Add count queries for different charge types
        stringBuilder.append(",(SELECT COUNT(1) AS full_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'FU'");
        stringBuilder.append(")");

        stringBuilder.append(",(SELECT COUNT(1) AS normal_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'NO'");
        stringBuilder.append(")");

        stringBuilder.append(",(SELECT COUNT(1) AS overcharge_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'OC'");
        stringBuilder.append(")");

        stringBuilder.append(",(SELECT COUNT(1) AS overheat_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'OH'");
        stringBuilder.append(")");

        stringBuilder.append(",(SELECT COUNT(1) AS over_voltage_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'OV'");
        stringBuilder.append(")");

        stringBuilder.append(",(SELECT COUNT(1) AS cold_cnt");
        stringBuilder.append(" FROM TB_CHARGE_HISTORY ");
        stringBuilder.append("WHERE _start_date >='" + formatDate + " 00:00:00' AND _start_date <='" + formatDate + " 23:59:59' ");
        stringBuilder.append("AND _type = 'CO'");
        stringBuilder.append(")");

        // Newest rows come first, since _id autoincrements.
        stringBuilder.append(" ORDER BY _id DESC");

        // Execute the raw query and return the result
        return database.rawQuery(stringBuilder.toString(), null);
    }
}
