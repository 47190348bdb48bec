/*
 * Keeps a satellite list in an app-private SQLite table and returns it as Satellite objects,
 * sorted from the highest longitude to the lowest. Both public methods get a handle from
 * openDatabase, which drops an outdated table and creates the current one, and both close the
 * handle before returning. loadSatellites seeds the table from a built-in JSON list when the table
 * is empty or its stored version is below the built-in one. updateSatellites applies a
 * caller-supplied JSON list only when that list's version is higher than the stored one. Both
 * paths end in replaceSatellites, which swaps the non-custom rows in a transaction and stores the
 * list's version as the database version, so that one integer decides which list is current.
 */
package com.lantevo.finder.director.v3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields and every method is static, so the only shared state is the database file and its
 * stored version number.
 */
public class SatelliteDatabase {
    /**
     * Returns the stored satellites, seeding them first when needed; if the database cannot be
     * opened it returns an empty list, not null, so callers can iterate without a check.
     */
    public static ArrayList<Satellite> loadSatellites(Context context) {
        // Created before the open so that this empty list is the result when openDatabase gives
        // null after its retries.
        ArrayList<Satellite> satellites = new ArrayList<>();
        SQLiteDatabase db = openDatabase(context);
        // A null handle skips all work, including seeding, and falls through to the return.
        if (db != null) {
            // COUNT(*) always yields exactly one row, so reading column 0 after moveToFirst needs
            // no emptiness check; a freshly created table reports 0.
            Cursor c = db.rawQuery("SELECT COUNT(*) FROM sat_table", null);
            c.moveToFirst();
            int count = c.getInt(0);
            // Closed before c is reassigned to the main query, so the count cursor is not left
            // open.
            c.close();
            // This is the integer the last successful replaceSatellites stored; a newly created
            // file reports 0, which is below the threshold on the next line.
            int version = db.getVersion();
            // Seeds when the table is empty or the stored version is older than the built-in list.
            // If a newer external list was applied earlier, the version is higher and nothing is
            // reseeded. But if every row is gone, count is 0, the built-in list is inserted and
            // its own version is written back. That lowers the stored version, so the same
            // external list passes the check in updateSatellites again.
            if (count == 0 || version < 2017110705)
                insertDefaultSatellites(db);
            // A null column list selects every column, and "_lon DESC" puts the largest longitude
            // first, for example 180, then 172, then down to -177; rows with equal longitude come
            // back in an order SQL does not fix.
            c = db.query("sat_table", null, null, null, null, null, "_lon DESC");
            // moveToFirst returns false on an empty result, which skips the do-while so no row is
            // read from an empty cursor.
            if (c.moveToFirst()) {
                do {
                    // Columns are looked up by name, so their order in the CREATE statement does
                    // not matter here; custom and non-custom rows are read the same way.
                    satellites.add(new Satellite(
                            c.getLong(c.getColumnIndex("_id")),
                            c.getDouble(c.getColumnIndex("_lon")),
                            c.getString(c.getColumnIndex("_name")),
                            c.getString(c.getColumnIndex("_url")),
                            c.getString(c.getColumnIndex("_tags"))));
                } while (c.moveToNext());
            }
            // Both cursor and database are closed before returning, so the list is all the caller
            // keeps and each call reopens the file.
            c.close();
            db.close();
        }
        // Holds one Satellite per table row at the moment of the query; later updates do not
        // change a list already returned.
        return satellites;
    }


    /**
     * Expects the same shape as the built-in list: an object with an int "version" and a "list"
     * array whose entries are arrays of at least five items.
     */
    public static void updateSatellites(Context context, JSONObject json) {
        SQLiteDatabase db = openDatabase(context);
        // On a null handle the json is never read and nothing changes.
        if (db != null) {
            try {
                // getInt throws JSONException when "version" is missing or cannot be read as an
                // int; the empty catch below absorbs it, so such input changes nothing.
                int jsonVersion = json.getInt("version");
                int dbVersion = db.getVersion();
                // The comparison is strictly greater, so a list whose version equals the stored
                // one is skipped. For example, with 100 stored, a list at version 100 does
                // nothing, while one at 101 is applied if it is long enough.
                if (jsonVersion > dbVersion) {
                    // Even here the table may stay as it was, for instance when the list is too
                    // short; the stored version then stays too, so the same list passes this check
                    // on a later call.
                    replaceSatellites(db, json);
                }
            } catch (JSONException e) {
            }
            // Reached after success and after a swallowed JSONException alike, so the handle is
            // released on both paths.
            db.close();
        }
    }

    // Built-in list: each entry is [longitude, name, url, bands, tags].
    private static void insertDefaultSatellites(SQLiteDatabase db) {
        // Builds the defaults as a JSON literal rather than inserting rows directly, so seeding
        // uses the same replaceSatellites path, transaction and version bookkeeping as an external
        // list.
        try {
            // The "version" in this literal is what ends up stored and what loadSatellites
            // compares against, so the two numbers must change together. Entries run from the
            // highest longitude to the lowest. The fourth field is a band string or empty; the
            // fifth is empty or holds extra text, with several values joined by a semicolon. The
            // list must keep enough entries to pass the length check in replaceSatellites, or
            // seeding silently does nothing.
            JSONObject json = new JSONObject("{\"version\":2017110705,\"list\":[" +
                    "[180,\"Intelsat 18\",\"https://www.lyngsat.com/Intelsat-18.html\",\"CKu\",\"\"]," +
                    "[172,\"Eutelsat 172A\",\"https://www.lyngsat.com/Eutelsat-172A.html\",\"CKu\",\"\"]," +
                    "[169,\"Intelsat 805\",\"https://www.lyngsat.com/Intelsat-805.html\",\"C\",\"\"]," +
                    "[166,\"Intelsat 19\",\"https://www.lyngsat.com/Intelsat-19.html\",\"CKu\",\"\"]," +
                    "[164,\"Optus 10\",\"https://www.lyngsat.com/Optus-10.html\",\"Ku\",\"\"]," +
                    "[162,\"JCSAT 16\",\"https://www.lyngsat.com/JCSAT-16.html\",\"Ku\",\"\"]," +
                    "[162,\"Superbird B2\",\"https://www.lyngsat.com/Superbird-B2.html\",\"Ku\",\"\"]," +
                    "[160,\"Optus D1\",\"https://www.lyngsat.com/Optus-D1.html\",\"Ku\",\"\"]," +
                    "[159,\"ABS 6\",\"https://www.lyngsat.com/ABS-6.html\",\"CKu\",\"\"]," +
                    "[157,\"Telkom 2\",\"https://www.lyngsat.com/Telkom-2.html\",\"\",\"\"]," +
                    "[156,\"Optus C1\",\"https://www.lyngsat.com/Optus-C1.html\",\"Ku\",\"\"]," +
                    "[156,\"Optus D3\",\"https://www.lyngsat.com/Optus-D3.html\",\"Ku\",\"\"]," +
                    "[154,\"JCSAT 2B\",\"https://www.lyngsat.com/JCSAT-2B.html\",\"Ku\",\"\"]," +
                    "[152,\"Optus D2\",\"https://www.lyngsat.com/Optus-D2.html\",\"Ku\",\"\"]," +
                    "[150,\"JCSAT 1B\",\"https://www.lyngsat.com/JCSAT-1B.html\",\"Ku\",\"\"]," +
                    "[144,\"Superbird C2\",\"https://www.lyngsat.com/Superbird-C2.html\",\"Ku\",\"\"]," +
                    "[142,\"Apstar 9\",\"https://www.lyngsat.com/Apstar-9.html\",\"C\",\"\"]," +
                    "[140,\"Express AM5\",\"https://www.lyngsat.com/Express-AM5.html\",\"CKu\",\"\"]," +
                    "[140,\"Express AT2\",\"https://www.lyngsat.com/Express-AT2.html\",\"Ku\",\"\"]," +
                    "[138,\"Telstar 18\",\"https://www.lyngsat.com/Telstar-18.html\",\"CKu\",\"\"]," +
                    "[136,\"JCSAT 2A\",\"https://www.lyngsat.com/JCSAT-2A.html\",\"\",\"\"]," +
                    "[134,\"Apstar 6\",\"https://www.lyngsat.com/Apstar-6.html\",\"CKu\",\"\"]," +
                    "[132,\"JCSAT 5A\",\"https://www.lyngsat.com/JCSAT-5A.html\",\"Ku\",\"\"]," +
                    "[132,\"Vinasat 1\",\"https://www.lyngsat.com/Vinasat-1.html\",\"CKu\",\"\"]," +
                    "[132,\"Vinasat 2\",\"https://www.lyngsat.com/Vinasat-2.html\",\"Ku\",\"\"]," +
                    "[128.5,\"LaoSat 1\",\"https://www.lyngsat.com/LaoSat-1.html\",\"CKu\",\"\"]," +
                    "[128,\"JCSAT 3A\",\"https://www.lyngsat.com/JCSAT-3A.html\",\"Ku\",\"\"]," +
                    "[125,\"ChinaSat 6A\",\"https://www.lyngsat.com/ChinaSat-6A.html\",\"C\",\"\"]," +
                    "[124,\"JCSAT 4B\",\"https://www.lyngsat.com/JCSAT-4B.html\",\"Ku\",\"\"]," +
                    "[122.2,\"AsiaSat 4\",\"https://www.lyngsat.com/AsiaSat-4.html\",\"CKu\",\"\"]," +
                    "[120,\"AsiaSat 6/Thaicom 7\",\"https://www.lyngsat.com/AsiaSat-6-Thaicom-7.html\",\"C\",\"\"]," +
                    "[119.5,\"Thaicom 4\",\"https://www.lyngsat.com/Thaicom-4.html\",\"Ku\",\"\"]," +
                    "[118,\"Telkom 3S\",\"https://www.lyngsat.com/Telkom-3S.html\",\"C\",\"\"]," +
                    "[116,\"ABS 7\",\"https://www.lyngsat.com/ABS-7.html\",\"Ku\",\"\"]," +
                    "[116,\"Koreasat 6\",\"https://www.lyngsat.com/Koreasat-6.html\",\"Ku\",\"\"]," +
                    "[115.5,\"ChinaSat 6B\",\"https://www.lyngsat.com/ChinaSat-6B.html\",\"C\",\"\"]," +
                    "[114.5,\"Koreasat 7\",\"https://www.lyngsat.com/Koreasat-7.html\",\"\",\"\"]," +
                    "[113,\"Koreasat 5\",\"https://www.lyngsat.com/Koreasat-5.html\",\"Ku\",\"\"]," +
                    "[113,\"Palapa D\",\"https://www.lyngsat.com/Palapa-D.html\",\"CKu\",\"\"]," +
                    "[110.5,\"ChinaSat 10\",\"https://www.lyngsat.com/ChinaSat-10.html\",\"C\",\"\"]," +
                    "[110,\"BSAT 3A\",\"https://www.lyngsat.com/BSAT-3A.html\",\"Ku\",\"\"]," +
                    "[110,\"BSAT 3C/JCSAT 110R\",\"https://www.lyngsat.com/BSAT-3C-JCSAT-110R.html\",\"Ku\",\"\"]," +
                    "[110,\"JCSAT 15\",\"https://www.lyngsat.com/JCSAT-15.html\",\"\",\"\"]," +
                    "[110,\"N-Sat 110\",\"https://www.lyngsat.com/N-Sat-110.html\",\"Ku\",\"\"]," +
                    "[108.2,\"NSS 11\",\"https://www.lyngsat.com/NSS-11.html\",\"Ku\",\"\"]," +
                    "[108.2,\"SES 7\",\"https://www.lyngsat.com/SES-7.html\",\"SKu\",\"\"]," +
                    "[108.2,\"SES 9\",\"https://www.lyngsat.com/SES-9.html\",\"Ku\",\"\"]," +
                    "[108.2,\"Telkom 1\",\"https://www.lyngsat.com/Telkom-1.html\",\"C\",\"\"]," +
                    "[105.5,\"AsiaSat 7\",\"https://www.lyngsat.com/AsiaSat-7.html\",\"CKu\",\"\"]," +
                    "[103.5,\"ChinaSat 2C\",\"https://www.lyngsat.com/ChinaSat-2C.html\",\"\",\"\"]," +
                    "[103,\"Express AM3\",\"https://www.lyngsat.com/Express-AM3.html\",\"CKu\",\"\"]," +
                    "[100.5,\"AsiaSat 5\",\"https://www.lyngsat.com/AsiaSat-5.html\",\"CKu\",\"\"]," +
                    "[98,\"ChinaSat 11\",\"https://www.lyngsat.com/ChinaSat-11.html\",\"Ku\",\"\"]," +
                    "[97.3,\"G-Sat 9\",\"https://www.lyngsat.com/G-Sat-9.html\",\"\",\"\"]," +
                    "[96.5,\"Express AM33\",\"https://www.lyngsat.com/Express-AM33.html\",\"CKu\",\"\"]," +
                    "[95,\"NSS 6\",\"https://www.lyngsat.com/NSS-6.html\",\"Ku\",\"\"]," +
                    "[95,\"SES 8\",\"https://www.lyngsat.com/SES-8.html\",\"Ku\",\"\"]," +
                    "[93.5,\"G-Sat 15\",\"https://www.lyngsat.com/G-Sat-15.html\",\"Ku\",\"\"]," +
                    "[93.5,\"Insat 4B\",\"https://www.lyngsat.com/Insat-4B.html\",\"C\",\"\"]," +
                    "[92.2,\"ChinaSat 9\",\"https://www.lyngsat.com/ChinaSat-9.html\",\"Ku\",\"\"]," +
                    "[91.5,\"Measat 3\",\"https://www.lyngsat.com/Measat-3.html\",\"CKu\",\"\"]," +
                    "[91.5,\"Measat 3a\",\"https://www.lyngsat.com/Measat-3a.html\",\"CKu\",\"\"]," +
                    "[91.5,\"Measat 3b\",\"https://www.lyngsat.com/Measat-3b.html\",\"Ku\",\"\"]," +
                    "[90,\"Yamal 401\",\"https://www.lyngsat.com/Yamal-401.html\",\"CKu\",\"\"]," +
                    "[88,\"ST 2\",\"https://www.lyngsat.com/ST-2.html\",\"CKu\",\"\"]," +
                    "[87.5,\"ChinaSat 12\",\"https://www.lyngsat.com/ChinaSat-12.html\",\"C\",\"\"]," +
                    "[86.5,\"KazSat 2\",\"https://www.lyngsat.com/KazSat-2.html\",\"Ku\",\"\"]," +
                    "[85,\"Horizons 2\",\"https://www.lyngsat.com/Horizons-2.html\",\"Ku\",\"\"]," +
                    "[85,\"Intelsat 15\",\"https://www.lyngsat.com/Intelsat-15.html\",\"Ku\",\"\"]," +
                    "[83,\"G-Sat 10\",\"https://www.lyngsat.com/G-Sat-10.html\",\"CKu\",\"\"]," +
                    "[83,\"G-Sat 6\",\"https://www.lyngsat.com/G-Sat-6.html\",\"\",\"\"]," +
                    "[83,\"Insat 4A\",\"https://www.lyngsat.com/Insat-4A.html\",\"CKu\",\"\"]," +
                    "[81.5,\"ChinaSat 1C\",\"https://www.lyngsat.com/ChinaSat-1C.html\",\"\",\"\"]," +
                    "[78.5,\"Thaicom 5\",\"https://www.lyngsat.com/Thaicom-5.html\",\"CKu\",\"\"]," +
                    "[78.5,\"Thaicom 6\",\"https://www.lyngsat.com/Thaicom-6.html\",\"CKu\",\"\"]," +
                    "[78.5,\"Thaicom 8\",\"https://www.lyngsat.com/Thaicom-8.html\",\"Ku\",\"\"]," +
                    "[76.5,\"Apstar 7\",\"https://www.lyngsat.com/Apstar-7.html\",\"CKu\",\"\"]," +
                    "[75,\"ABS 2\",\"https://www.lyngsat.com/ABS-2.html\",\"CKu\",\"\"]," +
                    "[75,\"ABS 2A\",\"https://www.lyngsat.com/ABS-2A.html\",\"\",\"MTS TV;МТС ТВ\"]," +
                    "[74,\"G-Sat 18\",\"https://www.lyngsat.com/G-Sat-18.html\",\"\",\"\"]," +
                    "[72.1,\"Intelsat 22\",\"https://www.lyngsat.com/Intelsat-22.html\",\"CKu\",\"\"]," +
                    "[70.5,\"Eutelsat 70B\",\"https://www.lyngsat.com/Eutelsat-70B.html\",\"Ku\",\"\"]," +
                    "[68.5,\"Intelsat 20\",\"https://www.lyngsat.com/Intelsat-20.html\",\"CKu\",\"\"]," +
                    "[68.5,\"Intelsat 36\",\"https://www.lyngsat.com/Intelsat-36.html\",\"\",\"\"]," +
                    "[66,\"Intelsat 17\",\"https://www.lyngsat.com/Intelsat-17.html\",\"CKu\",\"\"]," +
                    "[65,\"Amos 4\",\"https://www.lyngsat.com/Amos-4.html\",\"Ku\",\"\"]," +
                    "[64.2,\"Intelsat 906\",\"https://www.lyngsat.com/Intelsat-906.html\",\"CKu\",\"\"]," +
                    "[62,\"Intelsat 902\",\"https://www.lyngsat.com/Intelsat-902.html\",\"CKu\",\"\"]," +
                    "[61,\"ABS 4\",\"https://www.lyngsat.com/ABS-4.html\",\"\",\"\"]," +
                    "[60,\"Intelsat 33e\",\"https://www.lyngsat.com/Intelsat-33e.html\",\"CKu\",\"\"]," +
                    "[58.5,\"KazSat 3\",\"https://www.lyngsat.com/KazSat-3.html\",\"Ku\",\"\"]," +
                    "[57,\"NSS 12\",\"https://www.lyngsat.com/NSS-12.html\",\"CKu\",\"\"]," +
                    "[56,\"Express AT1\",\"https://www.lyngsat.com/Express-AT1.html\",\"Ku\",\"Bonum 1\"]," +
                    "[55,\"G-Sat 16\",\"https://www.lyngsat.com/G-Sat-16.html\",\"\",\"\"]," +
                    "[54.9,\"G-Sat 8\",\"https://www.lyngsat.com/G-Sat-8.html\",\"Ku\",\"\"]," +
                    "[54.9,\"Yamal 402\",\"https://www.lyngsat.com/Yamal-402.html\",\"Ku\",\"\"]," +
                    "[53,\"Express AM6\",\"https://www.lyngsat.com/Express-AM6.html\",\"CKu\",\"\"]," +
                    "[52.5,\"Y1A\",\"https://www.lyngsat.com/Y1A.html\",\"Ku\",\"\"]," +
                    "[52,\"TurkmenÄlem/MonacoSat\",\"https://www.lyngsat.com/TurkmenAlem-MonacoSat.html\",\"Ku\",\"TurkmenAlem\"]," +
                    "[51.5,\"Belintersat 1\",\"https://www.lyngsat.com/Belintersat-1.html\",\"CKu\",\"\"]," +
                    "[50.5,\"NSS 5\",\"https://www.lyngsat.com/NSS-5.html\",\"CKu\",\"\"]," +
                    "[50,\"Türksat 4B\",\"https://www.lyngsat.com/Turksat-4B.html\",\"Ku\",\"Turksat 4B\"]," +
                    "[49,\"Yamal 202\",\"https://www.lyngsat.com/Yamal-202.html\",\"C\",\"\"]," +
                    "[48,\"Afghansat 1\",\"https://www.lyngsat.com/Afghansat-1.html\",\"Ku\",\"\"]," +
                    "[47.9,\"Insat 4CR\",\"https://www.lyngsat.com/Insat-4CR.html\",\"\",\"\"]," +
                    "[47.5,\"Intelsat 10\",\"https://www.lyngsat.com/Intelsat-10.html\",\"Ku\",\"\"]," +
                    "[46,\"AzerSpace 1/Africasat 1a\",\"https://www.lyngsat.com/AzerSpace-1-Africasat-1a.html\",\"CKu\",\"\"]," +
                    "[45,\"Intelsat 12\",\"https://www.lyngsat.com/Intelsat-12.html\",\"Ku\",\"\"]," +
                    "[45,\"Intelsat 904\",\"https://www.lyngsat.com/Intelsat-904.html\",\"Ku\",\"\"]," +
                    "[42.5,\"NigComSat 1R\",\"https://www.lyngsat.com/NigComSat-1R.html\",\"\",\"\"]," +
                    "[42,\"Türksat 3A\",\"https://www.lyngsat.com/Turksat-3A.html\",\"Ku\",\"Turksat 3A\"]," +
                    "[42,\"Türksat 4A\",\"https://www.lyngsat.com/Turksat-4A.html\",\"Ku\",\"Turksat 4A\"]," +
                    "[40,\"Express AM7\",\"https://www.lyngsat.com/Express-AM7.html\",\"CKu\",\"\"]," +
                    "[39,\"Hellas Sat 2\",\"https://www.lyngsat.com/Hellas-Sat-2.html\",\"Ku\",\"\"]," +
                    "[38,\"Paksat 1R\",\"https://www.lyngsat.com/Paksat-1R.html\",\"CKu\",\"\"]," +
                    "[36,\"Eutelsat 36B\",\"https://www.lyngsat.com/Eutelsat-36B.html\",\"Ku\",\"\"]," +
                    "[36,\"Express AMU1\",\"https://www.lyngsat.com/Express-AMU1.html\",\"Ku\",\"\"]," +
                    "[33,\"Eutelsat 33C\",\"https://www.lyngsat.com/Eutelsat-33C.html\",\"Ku\",\"\"]," +
                    "[33,\"Eutelsat 33E\",\"https://www.lyngsat.com/Eutelsat-33E.html\",\"\",\"\"]," +
                    "[33,\"Intelsat 28\",\"https://www.lyngsat.com/Intelsat-28.html\",\"Ku\",\"\"]," +
                    "[31.5,\"Astra 5B\",\"https://www.lyngsat.com/Astra-5B.html\",\"Ku\",\"\"]," +
                    "[31,\"Hylas 2\",\"https://www.lyngsat.com/Hylas-2.html\",\"Ka\",\"\"]," +
                    "[30.8,\"Eutelsat 31A\",\"https://www.lyngsat.com/Eutelsat-31A.html\",\"Ku\",\"\"]," +
                    "[30.5,\"Arabsat 5A\",\"https://www.lyngsat.com/Arabsat-5A.html\",\"CKu\",\"\"]," +
                    "[28.2,\"Astra 2E\",\"https://www.lyngsat.com/Astra-2E.html\",\"Ku\",\"\"]," +
                    "[28.2,\"Astra 2F\",\"https://www.lyngsat.com/Astra-2F.html\",\"Ku\",\"\"]," +
                    "[28.2,\"Astra 2G\",\"https://www.lyngsat.com/Astra-2G.html\",\"Ku\",\"\"]," +
                    "[26,\"Badr 4\",\"https://www.lyngsat.com/Badr-4.html\",\"Ku\",\"\"]," +
                    "[26,\"Badr 5\",\"https://www.lyngsat.com/Badr-5.html\",\"Ku\",\"\"]," +
                    "[26,\"Badr 6\",\"https://www.lyngsat.com/Badr-6.html\",\"Ku\",\"\"]," +
                    "[26,\"Badr 7\",\"https://www.lyngsat.com/Badr-7.html\",\"Ku\",\"\"]," +
                    "[25.5,\"Eutelsat 25B/Es'hail 1\",\"https://www.lyngsat.com/Eutelsat-25B-Eshail-1.html\",\"KuKa\",\"\"]," +
                    "[23.5,\"Astra 3B\",\"https://www.lyngsat.com/Astra-3B.html\",\"KuKa\",\"\"]," +
                    "[21.5,\"Eutelsat 21B\",\"https://www.lyngsat.com/Eutelsat-21B.html\",\"Ku\",\"\"]," +
                    "[20,\"Arabsat 5C\",\"https://www.lyngsat.com/Arabsat-5C.html\",\"C\",\"\"]," +
                    "[19.2,\"Astra 1KR\",\"https://www.lyngsat.com/Astra-1KR.html\",\"Ku\",\"\"]," +
                    "[19.2,\"Astra 1L\",\"https://www.lyngsat.com/Astra-1L.html\",\"KuKa\",\"\"]," +
                    "[19.2,\"Astra 1M\",\"https://www.lyngsat.com/Astra-1M.html\",\"Ku\",\"\"]," +
                    "[19.2,\"Astra 1N\",\"https://www.lyngsat.com/Astra-1N.html\",\"Ku\",\"\"]," +
                    "[16,\"Eutelsat 16A\",\"https://www.lyngsat.com/Eutelsat-16A.html\",\"KuKa\",\"\"]," +
                    "[13,\"Eutelsat Hot Bird 13B\",\"https://www.lyngsat.com/Eutelsat-Hot-Bird-13B.html\",\"Ku\",\"\"]," +
                    "[13,\"Eutelsat Hot Bird 13C\",\"https://www.lyngsat.com/Eutelsat-Hot-Bird-13C.html\",\"Ku\",\"\"]," +
                    "[13,\"Eutelsat Hot Bird 13E\",\"https://www.lyngsat.com/Eutelsat-Hot-Bird-13E.html\",\"Ku\",\"\"]," +
                    "[10,\"Eutelsat 10A\",\"https://www.lyngsat.com/Eutelsat-10A.html\",\"CKu\",\"\"]," +
                    "[9,\"Eutelsat 9B\",\"https://www.lyngsat.com/Eutelsat-9B.html\",\"Ku\",\"\"]," +
                    "[9,\"Eutelsat Ka-Sat 9A\",\"https://www.lyngsat.com/Eutelsat-Ka-Sat-9A.html\",\"Ka\",\"\"]," +
                    "[7,\"Eutelsat 7A\",\"https://www.lyngsat.com/Eutelsat-7A.html\",\"KuKa\",\"\"]," +
                    "[7,\"Eutelsat 7B\",\"https://www.lyngsat.com/Eutelsat-7B.html\",\"KuKa\",\"\"]," +
                    "[4.9,\"Astra 4A\",\"https://www.lyngsat.com/Astra-4A.html\",\"KuKa\",\"\"]," +
                    "[4.9,\"SES 5\",\"https://www.lyngsat.com/SES-5.html\",\"CKu\",\"\"]," +
                    "[3,\"Eutelsat 3B\",\"https://www.lyngsat.com/Eutelsat-3B.html\",\"CKu\",\"\"]," +
                    "[3,\"Rascom QAF 1R\",\"https://www.lyngsat.com/Rascom-QAF-1R.html\",\"CKu\",\"\"]," +
                    "[-0.8,\"Intelsat 10-02\",\"https://www.lyngsat.com/Intelsat-10-02.html\",\"CKu\",\"\"]," +
                    "[-0.8,\"Thor 5\",\"https://www.lyngsat.com/Thor-5.html\",\"Ku\",\"\"]," +
                    "[-0.8,\"Thor 6\",\"https://www.lyngsat.com/Thor-6.html\",\"Ku\",\"\"]," +
                    "[-0.8,\"Thor 7\",\"https://www.lyngsat.com/Thor-7.html\",\"Ku\",\"\"]," +
                    "[-3,\"ABS 3A\",\"https://www.lyngsat.com/ABS-3A.html\",\"CKu\",\"\"]," +
                    "[-4,\"Amos 3\",\"https://www.lyngsat.com/Amos-3.html\",\"Ku\",\"\"]," +
                    "[-4,\"Amos 7\",\"https://www.lyngsat.com/Amos-7.html\",\"Ku\",\"\"]," +
                    "[-5,\"Eutelsat 5 West A\",\"https://www.lyngsat.com/Eutelsat-5-West-A.html\",\"CKu\",\"\"]," +
                    "[-7,\"Eutelsat 7 West A\",\"https://www.lyngsat.com/Eutelsat-7-West-A.html\",\"Ku\",\"\"]," +
                    "[-7,\"Nilesat 201\",\"https://www.lyngsat.com/Nilesat-201.html\",\"Ku\",\"\"]," +
                    "[-8,\"Eutelsat 8 West B\",\"https://www.lyngsat.com/Eutelsat-8-West-B.html\",\"CKu\",\"\"]," +
                    "[-11,\"Express AM44\",\"https://www.lyngsat.com/Express-AM44.html\",\"CKu\",\"\"]," +
                    "[-12.5,\"Eutelsat 12 West B\",\"https://www.lyngsat.com/Eutelsat-12-West-B.html\",\"Ku\",\"\"]," +
                    "[-14,\"Express AM8\",\"https://www.lyngsat.com/Express-AM8.html\",\"Ku\",\"\"]," +
                    "[-15,\"Telstar 12 Vantage\",\"https://www.lyngsat.com/Telstar-12-Vantage.html\",\"Ku\",\"\"]," +
                    "[-18,\"Intelsat 901\",\"https://www.lyngsat.com/Intelsat-901.html\",\"CKu\",\"\"]," +
                    "[-20,\"NSS 7\",\"https://www.lyngsat.com/NSS-7.html\",\"CKu\",\"\"]," +
                    "[-22,\"SES 4\",\"https://www.lyngsat.com/SES-4.html\",\"CKu\",\"\"]," +
                    "[-24.5,\"Intelsat 905\",\"https://www.lyngsat.com/Intelsat-905.html\",\"CKu\",\"\"]," +
                    "[-27.5,\"Intelsat 907\",\"https://www.lyngsat.com/Intelsat-907.html\",\"CKu\",\"\"]," +
                    "[-30,\"Hispasat 30W-4\",\"https://www.lyngsat.com/Hispasat-30W-4.html\",\"Ku\",\"\"]," +
                    "[-30,\"Hispasat 30W-5\",\"https://www.lyngsat.com/Hispasat-30W-5.html\",\"Ku\",\"\"]," +
                    "[-31.5,\"Intelsat 25\",\"https://www.lyngsat.com/Intelsat-25.html\",\"CKu\",\"\"]," +
                    "[-33.5,\"Hylas 1\",\"https://www.lyngsat.com/Hylas-1.html\",\"\",\"\"]," +
                    "[-34.5,\"Intelsat 903\",\"https://www.lyngsat.com/Intelsat-903.html\",\"CKu\",\"\"]," +
                    "[-36,\"Eutelsat 36 West A\",\"https://www.lyngsat.com/Eutelsat-36-West-A.html\",\"Ku\",\"\"]," +
                    "[-36,\"Hispasat 36W-1\",\"https://www.lyngsat.com/Hispasat-36W-1.html\",\"\",\"\"]," +
                    "[-37.5,\"NSS 10\",\"https://www.lyngsat.com/NSS-10.html\",\"C\",\"\"]," +
                    "[-37.5,\"Telstar 11N\",\"https://www.lyngsat.com/Telstar-11N.html\",\"Ku\",\"\"]," +
                    "[-40.5,\"SES 6\",\"https://www.lyngsat.com/SES-6.html\",\"CKu\",\"\"]," +
                    "[-43.1,\"Intelsat 11\",\"https://www.lyngsat.com/Intelsat-11.html\",\"CKu\",\"\"]," +
                    "[-43.1,\"Sky Brasil 1\",\"https://www.lyngsat.com/Sky-Brasil-1.html\",\"Ku\",\"\"]," +
                    "[-45,\"EchoStar 23\",\"https://www.lyngsat.com/EchoStar-23.html\",\"\",\"\"]," +
                    "[-45,\"Intelsat 14\",\"https://www.lyngsat.com/Intelsat-14.html\",\"CKu\",\"\"]," +
                    "[-47.5,\"NSS 806\",\"https://www.lyngsat.com/NSS-806.html\",\"C\",\"\"]," +
                    "[-50,\"Intelsat 29e\",\"https://www.lyngsat.com/Intelsat-29e.html\",\"\",\"\"]," +
                    "[-53,\"Intelsat 23\",\"https://www.lyngsat.com/Intelsat-23.html\",\"CKu\",\"\"]," +
                    "[-55.5,\"Intelsat 34\",\"https://www.lyngsat.com/Intelsat-34.html\",\"C\",\"\"]," +
                    "[-58,\"Intelsat 21\",\"https://www.lyngsat.com/Intelsat-21.html\",\"CKu\",\"\"]," +
                    "[-58.1,\"Intelsat 16\",\"https://www.lyngsat.com/Intelsat-16.html\",\"\",\"\"]," +
                    "[-61,\"Amazonas 2\",\"https://www.lyngsat.com/Amazonas-2.html\",\"Ku\",\"\"]," +
                    "[-61,\"Amazonas 3\",\"https://www.lyngsat.com/Amazonas-3.html\",\"CKu\",\"\"]," +
                    "[-61,\"Amazonas 4\",\"https://www.lyngsat.com/Amazonas-4.html\",\"Ku\",\"\"]," +
                    "[-61.4,\"EchoStar 18\",\"https://www.lyngsat.com/EchoStar-18.html\",\"\",\"\"]," +
                    "[-61.5,\"EchoStar 16\",\"https://www.lyngsat.com/EchoStar-16.html\",\"Ku\",\"\"]," +
                    "[-63,\"Telstar 14R\",\"https://www.lyngsat.com/Telstar-14R.html\",\"Ku\",\"\"]," +
                    "[-65,\"Eutelsat 65 West A\",\"https://www.lyngsat.com/Eutelsat-65-West-A.html\",\"C\",\"\"]," +
                    "[-65,\"Star One C1\",\"https://www.lyngsat.com/Star-One-C1.html\",\"CKu\",\"\"]," +
                    "[-67,\"AMC 4\",\"https://www.lyngsat.com/AMC-4.html\",\"Ku\",\"\"]," +
                    "[-67,\"SES 10\",\"https://www.lyngsat.com/SES-10.html\",\"\",\"\"]," +
                    "[-70,\"Star One C2\",\"https://www.lyngsat.com/Star-One-C2.html\",\"CKu\",\"\"]," +
                    "[-70,\"Star One C4\",\"https://www.lyngsat.com/Star-One-C4.html\",\"Ku\",\"\"]," +
                    "[-71.8,\"Arsat 1\",\"https://www.lyngsat.com/Arsat-1.html\",\"Ku\",\"\"]," +
                    "[-72.7,\"Nimiq 5\",\"https://www.lyngsat.com/Nimiq-5.html\",\"Ku\",\"\"]," +
                    "[-75,\"Star One C3\",\"https://www.lyngsat.com/Star-One-C3.html\",\"CKu\",\"\"]," +
                    "[-77,\"QuetzSat 1\",\"https://www.lyngsat.com/QuetzSat-1.html\",\"Ku\",\"\"]," +
                    "[-78,\"Simón Bolívar\",\"https://www.lyngsat.com/Simon-Bolivar.html\",\"CKu\",\"Simon Bolivar\"]," +
                    "[-78.8,\"Sky Mexico 1\",\"https://www.lyngsat.com/Sky-Mexico-1.html\",\"Ku\",\"\"]," +
                    "[-81,\"Arsat 2\",\"https://www.lyngsat.com/Arsat-2.html\",\"Ku\",\"\"]," +
                    "[-82,\"Nimiq 4\",\"https://www.lyngsat.com/Nimiq-4.html\",\"Ku\",\"\"]," +
                    "[-83,\"AMC 9\",\"https://www.lyngsat.com/AMC-9.html\",\"CKu\",\"\"]," +
                    "[-84,\"Star One D1\",\"https://www.lyngsat.com/Star-One-D1.html\",\"\",\"\"]," +
                    "[-85,\"AMC 16\",\"https://www.lyngsat.com/AMC-16.html\",\"\",\"\"]," +
                    "[-85.1,\"XM 3\",\"https://www.lyngsat.com/XM-3.html\",\"S\",\"\"]," +
                    "[-85.2,\"Sirius XM 5\",\"https://www.lyngsat.com/Sirius-XM-5.html\",\"\",\"\"]," +
                    "[-86.2,\"Sirius FM 5\",\"https://www.lyngsat.com/Sirius-FM-5.html\",\"S\",\"\"]," +
                    "[-87.1,\"SES 2\",\"https://www.lyngsat.com/SES-2.html\",\"CKu\",\"\"]," +
                    "[-87.1,\"TKSat 1\",\"https://www.lyngsat.com/TKSat-1.html\",\"Ku\",\"\"]," +
                    "[-89,\"Galaxy 28\",\"https://www.lyngsat.com/Galaxy-28.html\",\"CKu\",\"\"]," +
                    "[-91,\"Galaxy 17\",\"https://www.lyngsat.com/Galaxy-17.html\",\"CKu\",\"\"]," +
                    "[-91,\"Nimiq 6\",\"https://www.lyngsat.com/Nimiq-6.html\",\"Ku\",\"\"]," +
                    "[-93.1,\"Galaxy 25\",\"https://www.lyngsat.com/Galaxy-25.html\",\"CKu\",\"\"]," +
                    "[-95,\"Galaxy 3C\",\"https://www.lyngsat.com/Galaxy-3C.html\",\"CKu\",\"\"]," +
                    "[-95,\"Intelsat 30\",\"https://www.lyngsat.com/Intelsat-30.html\",\"\",\"\"]," +
                    "[-95,\"Intelsat 31\",\"https://www.lyngsat.com/Intelsat-31.html\",\"\",\"\"]," +
                    "[-95,\"Spaceway 3\",\"https://www.lyngsat.com/Spaceway-3.html\",\"\",\"\"]," +
                    "[-97,\"Galaxy 19\",\"https://www.lyngsat.com/Galaxy-19.html\",\"CKu\",\"\"]," +
                    "[-97.1,\"EchoStar 19\",\"https://www.lyngsat.com/EchoStar-19.html\",\"\",\"\"]," +
                    "[-99.2,\"DirecTV 14\",\"https://www.lyngsat.com/DirecTV-14.html\",\"\",\"\"]," +
                    "[-99.2,\"Galaxy 16\",\"https://www.lyngsat.com/Galaxy-16.html\",\"CKu\",\"\"]," +
                    "[-99.2,\"Spaceway 2 & DirecTV 11\",\"https://www.lyngsat.com/Spaceway-2-and-DirecTV-11.html\",\"Ka\",\"\"]," +
                    "[-101,\"DirecTV 4S\",\"https://www.lyngsat.com/DirecTV-4S.html\",\"Ku\",\"\"]," +
                    "[-101,\"DirecTV 8\",\"https://www.lyngsat.com/DirecTV-8.html\",\"Ku\",\"\"]," +
                    "[-101,\"SES 1\",\"https://www.lyngsat.com/SES-1.html\",\"CKu\",\"\"]," +
                    "[-102.8,\"DirecTV 15\",\"https://www.lyngsat.com/DirecTV-15.html\",\"\",\"\"]," +
                    "[-103,\"SES 3\",\"https://www.lyngsat.com/SES-3.html\",\"CKu\",\"\"]," +
                    "[-103,\"Spaceway 1 & DirecTV 10/12\",\"https://www.lyngsat.com/Spaceway-1-and-DirecTV-10-12.html\",\"Ka\",\"\"]," +
                    "[-105,\"AMC 15\",\"https://www.lyngsat.com/AMC-15.html\",\"Ku\",\"\"]," +
                    "[-105,\"AMC 18\",\"https://www.lyngsat.com/AMC-18.html\",\"C\",\"\"]," +
                    "[-107.1,\"EchoStar 17\",\"https://www.lyngsat.com/EchoStar-17.html\",\"\",\"\"]," +
                    "[-107.3,\"Anik F1R\",\"https://www.lyngsat.com/Anik-F1R.html\",\"CKu\",\"\"]," +
                    "[-107.3,\"Anik G1\",\"https://www.lyngsat.com/Anik-G1.html\",\"Ku\",\"\"]," +
                    "[-109.2,\"Telstar 12\",\"https://www.lyngsat.com/Telstar-12.html\",\"\",\"\"]," +
                    "[-110,\"DirecTV 5\",\"https://www.lyngsat.com/DirecTV-5.html\",\"Ku\",\"\"]," +
                    "[-110,\"EchoStar 10\",\"https://www.lyngsat.com/EchoStar-10.html\",\"Ku\",\"\"]," +
                    "[-110,\"EchoStar 11\",\"https://www.lyngsat.com/EchoStar-11.html\",\"Ku\",\"\"]," +
                    "[-111.1,\"Anik F2\",\"https://www.lyngsat.com/Anik-F2.html\",\"CKuKa\",\"\"]," +
                    "[-113,\"Eutelsat 113 West A\",\"https://www.lyngsat.com/Eutelsat-113-West-A.html\",\"CKu\",\"\"]," +
                    "[-113,\"Morelos 3\",\"https://www.lyngsat.com/Morelos-3.html\",\"\",\"\"]," +
                    "[-114.8,\"Mexsat Bicentenario\",\"https://www.lyngsat.com/Mexsat-Bicentenario.html\",\"\",\"\"]," +
                    "[-114.9,\"Eutelsat 115 West B\",\"https://www.lyngsat.com/Eutelsat-115-West-B.html\",\"\",\"\"]," +
                    "[-115,\"XM 4\",\"https://www.lyngsat.com/XM-4.html\",\"S\",\"\"]," +
                    "[-116,\"Sirius FM 6\",\"https://www.lyngsat.com/Sirius-FM-6.html\",\"\",\"\"]," +
                    "[-116.8,\"Eutelsat 117 West A\",\"https://www.lyngsat.com/Eutelsat-117-West-A.html\",\"CKu\",\"\"]," +
                    "[-117,\"Eutelsat 117 West B\",\"https://www.lyngsat.com/Eutelsat-117-West-B.html\",\"\",\"\"]," +
                    "[-119,\"Anik F3\",\"https://www.lyngsat.com/Anik-F3.html\",\"CKu\",\"\"]," +
                    "[-119,\"DirecTV 7S\",\"https://www.lyngsat.com/DirecTV-7S.html\",\"Ku\",\"\"]," +
                    "[-119,\"EchoStar 14\",\"https://www.lyngsat.com/EchoStar-14.html\",\"Ku\",\"\"]," +
                    "[-121,\"EchoStar 9/Galaxy 23\",\"https://www.lyngsat.com/EchoStar-9-Galaxy-23.html\",\"CKu\",\"\"]," +
                    "[-123,\"Galaxy 18\",\"https://www.lyngsat.com/Galaxy-18.html\",\"CKu\",\"\"]," +
                    "[-125,\"AMC 21\",\"https://www.lyngsat.com/AMC-21.html\",\"Ku\",\"\"]," +
                    "[-125,\"Galaxy 14\",\"https://www.lyngsat.com/Galaxy-14.html\",\"C\",\"\"]," +
                    "[-127,\"Galaxy 13/Horizons 1\",\"https://www.lyngsat.com/Galaxy-13-Horizons-1.html\",\"CKu\",\"\"]," +
                    "[-129,\"Ciel 2\",\"https://www.lyngsat.com/Ciel-2.html\",\"Ku\",\"\"]," +
                    "[-131,\"AMC 11\",\"https://www.lyngsat.com/AMC-11.html\",\"C\",\"\"]," +
                    "[-133,\"Galaxy 15\",\"https://www.lyngsat.com/Galaxy-15.html\",\"C\",\"\"]," +
                    "[-135,\"AMC 10\",\"https://www.lyngsat.com/AMC-10.html\",\"C\",\"\"]," +
                    "[-139,\"AMC 8\",\"https://www.lyngsat.com/AMC-8.html\",\"C\",\"\"]," +
                    "[-177,\"NSS 9\",\"https://www.lyngsat.com/NSS-9.html\",\"C\",\"\"]," +
                    "[-177,\"Yamal 300K\",\"https://www.lyngsat.com/Yamal-300K.html\",\"\",\"\"]" +
                    "]}");
            // A parse error in the literal would throw before this call and be swallowed by the
            // empty catch. The table would then stay unseeded with its version unchanged, and
            // loadSatellites would retry on every call.
            replaceSatellites(db, json);
        } catch (JSONException e) {
        }
    }

    // Replaces all non-custom rows; lists shorter than 150 entries are ignored.
    private static void replaceSatellites(SQLiteDatabase db, JSONObject json) {
        // Only JSON read failures are caught; an SQLite exception from the delete or setVersion is
        // not caught and reaches the caller after the finally block has ended the transaction.
        try {
            int version = json.getInt("version");
            JSONArray list = json.getJSONArray("list");
            // The length check runs before the transaction, so a short list deletes nothing and
            // leaves the stored version unchanged.
            if (list.length() >= 150) {
                // Makes the delete and all inserts one unit. If any entry fails to parse, the
                // JSONException skips setTransactionSuccessful, endTransaction rolls back, and the
                // old rows stay.
                db.beginTransaction();
                try {
                    // Rows whose _custom column is set survive the swap; rows inserted below never
                    // set _custom, so they stay null and are replaced by the next list.
                    db.delete("sat_table", "_custom IS NULL", null);
                    // Each element must be an array of at least five items. A non-array element,
                    // or a short one, throws at getJSONArray or at the first missing index and
                    // rolls back the whole replacement.
                    for (int i = 0; i < list.length(); i++) {
                        JSONArray jsonSat = list.getJSONArray(i);
                        // No _id is put, so SQLite assigns a new row id on each insert; an id held
                        // from before an update may no longer name the same satellite.
                        ContentValues cv = new ContentValues();
                        // getDouble reads both integer and decimal JSON numbers, so 180 and 128.5
                        // are both stored as doubles in _lon.
                        cv.put("_lon", jsonSat.getDouble(0));
                        cv.put("_name", jsonSat.getString(1));
                        cv.put("_url", jsonSat.getString(2));
                        // Position 3, the band string, is not read and the table has no column for
                        // it; tags come from position 4.
                        cv.put("_tags", jsonSat.getString(4));
                        // insert reports failure by its return value rather than by throwing, and
                        // that value is not checked, so a rejected row neither stops the loop nor
                        // prevents the commit.
                        db.insert("sat_table", null, cv);
                    }
                    db.setTransactionSuccessful();
                    // Runs only after every entry has parsed, so a skipped or rolled-back list
                    // leaves the old version in place and a later call can retry it.
                    db.setVersion(version);
                } finally {
                    // endTransaction commits if the transaction was marked successful and rolls
                    // back otherwise; because it sits in finally, it also runs on the exception
                    // path and the transaction is never left open.
                    db.endTransaction();
                }
            }
        } catch (JSONException e) {
            // The failure is only printed; neither caller can tell the list was rejected, and the
            // stored version stays as it was.
            e.printStackTrace();
        }
    }

    // Tries up to three times to open the database, waiting 500 ms between attempts.
    private static SQLiteDatabase openDatabase(Context context) {
        // The loop retries only when the open call returns null; an exception from that call is
        // not caught and leaves the loop at once.
        for (int i = 0; i < 3; i++) {
            // The fixed file name and private mode make every method work on the same app-private
            // file; the null argument means no custom cursor factory.
            SQLiteDatabase db = context.openOrCreateDatabase("db1.sq3", Context.MODE_PRIVATE, null);
            if (db != null) {
                // In a file whose stored version is below this number, the table is dropped whole,
                // custom rows included, and rebuilt by the next statement. A brand-new file
                // reports 0 and also takes this branch, where IF EXISTS makes the drop harmless.
                // The drop repeats on every open until a list has been applied and the version
                // raised.
                if (db.getVersion() < 2017110601) {
                    db.execSQL("DROP TABLE IF EXISTS 'sat_table'");
                }
                // IF NOT EXISTS makes this a no-op once the table exists, so running it on each
                // open guarantees the table before any query. _id is INTEGER PRIMARY KEY, so it
                // takes SQLite's row id when an insert leaves it out. _name, _lon and _url are
                // required, while _custom and _tags may be null.
                db.execSQL("CREATE TABLE IF NOT EXISTS sat_table ( _id INTEGER NOT NULL PRIMARY KEY, _name TEXT NOT NULL, _lon DOUBLE NOT NULL, _custom INTEGER NULL, _tags TEXT NULL, _url TEXT NOT NULL );");
                // Returned open; the caller owns the handle and must close it, as both public
                // methods do.
                return db;
            }
            // Any exception from sleep, such as an interruption, is swallowed and the next attempt
            // starts at once.
            try { Thread.sleep(500); } catch (Exception e) {}
        }
        // Reached only after three null results; loadSatellites turns this into an empty list and
        // updateSatellites into no change.
        return null;
    }
}
