/*
 * Deletes stale rows and whole classes from a Parse Server database, one step per call to Perform.
 * The first call fetches the class list through the REST schemas endpoint. Later calls take the
 * class at the head of the sorted list and either skip it, delete rows in batches through the
 * Parse SDK, or drop its schema over REST. All state is static and shared: isRequest lets one
 * asynchronous step run at a time, each callback advances the list or the clean stage, and
 * LastTable persists the head so a refetch resumes there. Perform must be called repeatedly until
 * the list empties.
 */
package com.session.parse;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.session.core.Core;
import com.session.core.utils.DateFormats;
import com.garraria.EventsUtils;
import com.garraria.ThreadTransanction;
import com.garraria.TimeUtils;
import com.garraria.jsonobj.JSONArray;
import com.garraria.jsonobj.JSONObject;
import com.garraria.setting.SettingHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ParseCleanerHelper {
    /**
     * Classes whose rows must be deleted before their schema is dropped. removeTable adds a class
     * here when the drop returns 300 or higher, and cleanTable removes it once a fetch comes back
     * empty or deletion gives up.
     */
    private static ArrayList<String> tableClean = new ArrayList<>();
    /**
     * Classes queued for a schema drop; removeTable takes a class out only after a drop that
     * returns below 300.
     */
    private static HashSet<String> tableRemove = new HashSet<>();
    /**
     * Work queue sorted by getTables. Index 0 is the class being processed, and a callback that
     * finishes a class removes that index. Null means the list must be fetched again.
     */
    private static List<String> tables;
    /**
     * Set by Perform and cleared by the callback that ends the step, so a call made while a fetch,
     * delete or drop is pending returns at once.
     */
    private static boolean isRequest = false;
    /**
     * Persisted name of the class at the head of the queue, used by getTables to resume after the
     * list is refetched.
     */
    private static SettingHelper.Storage<String> LastTable = new SettingHelper.Storage<>(EventsUtils.Id("LastTable"));
    private static boolean hasError = false;
    /**
     * Consecutive delete failures; a successful delete or a finished fetch sets it back to 0.
     */
    private static Integer countError = 0;
    /**
     * Classes that have failed a delete; their later fetches use batches of 100 instead of 500.
     */
    private static HashSet<String> tableWithError = new HashSet<>();
    private static boolean isOldBuildLogsClean = true;

    /**
     * Queue for other code to fill; the next Perform that finds the list loaded moves these names
     * to the front of tables and into tableRemove.
     */
    public static HashSet<String> tablesForRemoving = new HashSet<String>();

    /**
     * Row-cleaning stages for a class: OldBuild deletes rows whose build is older than two months,
     * UpperLimit deletes all but the newest skip rows, and CountCheck only tests whether any row
     * is left.
     */
    enum CleanType { OldBuild, UpperLimit, CountCheck }
    /**
     * Shared by all classes rather than kept per class, so the stage a callback leaves behind is
     * the one the next cleanTable call starts from.
     */
    private static CleanType currentCleanType = CleanType.OldBuild;
    private static SimpleDateFormat formatterBuild = new SimpleDateFormat("yyyyMMdd");

    /**
     * Does at most one step per call: it either starts a fetch of the class list, or dispatches
     * one asynchronous clean or drop for the head class and returns. isRequest stays set until
     * that step's callback clears it. Classes that are passed over are removed from the head
     * inside the loop, so one call can skip several of them.
     */
    public static void Perform() {
        if (isRequest)
            return;
        isRequest = true;

        if (tables != null) {

            // Queued names go first so they are handled before the rest, and adding them to
            // tableRemove makes the drop rule below catch them.
            if (!ParseCleanerHelper.tablesForRemoving.isEmpty()) {
                ParseCleanerHelper.tables.addAll(0, ParseCleanerHelper.tablesForRemoving);
                ParseCleanerHelper.tableRemove.addAll(ParseCleanerHelper.tablesForRemoving);
                ParseCleanerHelper.tablesForRemoving.clear();
            }

            while (tables.size() > 0) {
                String table = ParseCleanerHelper.tables.get(0);

                // Saved before dispatch so a refetched list restarts at this class.
                LastTable.saveDelayed(table);

                // The rules run in this order and the first match wins: pending row deletion,
                // queued drop, then the name patterns below.
                if (ParseCleanerHelper.tableClean.contains(table)) {
                    cleanTable(table);
                    break;
                }

                if (ParseCleanerHelper.tableRemove.contains(table)) {
                    removeTable(table);
                    break;
                }


                // v followed by exactly three digits, such as v123, is dropped.
                if (table.matches("^v[0-9][0-9][0-9]$")) {
                    removeTable(table);
                    break;
                }

                // With the getAdminRemoveAllUsersLogs setting on, names of capital letters
                // followed by digits, such as ABC12, and any nine-character name starting with t
                // are dropped.
                if (Parse.INSTANCE.getAdminRemoveAllUsersLogs().get() && table.matches("^[A-Z]+[0-9]+$")) {
                    removeTable(table);
                    break;
                }

                if (Parse.INSTANCE.getAdminRemoveAllUsersLogs().get() && table.length() == 9 && table.charAt(0) == 't') {
                    removeTable(table);
                    break;
                }

                // The name is t, two digits, underscore, two digits, underscore, two digits. It is
                // parsed with DateFormats.tYearMonthDay; a date 0 to 3 days old is cleaned, and an
                // older date, a future date or a parse failure leads to a drop. The division
                // truncates toward zero, so a date less than one day ahead still counts as 0 and
                // is cleaned.
                if (table.startsWith("t") && table.length() == 9 && table.charAt(3) == '_' && table.charAt(6) == '_') {
                    try {
                        Long diff = TimeUtils.getNow().getTime() - DateFormats.tYearMonthDay.parse(table).getTime();
                        Long days = diff / TimeUtils.dayInMilliseconds;
                        if (days >= 0 && days <= 3) {
                            cleanTable(table);
                        } else {
                            removeTable(table);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        removeTable(table);
                    }
                    break;
                }

                // Underscore names are passed over without change.
                if (table.startsWith("_")) {
                    tables.remove(0);
                    continue;
                }

                // Each prefix sets how many newest rows the UpperLimit stage keeps: ErrorHistory
                // keeps 20 and SupportRequests 20000, while the catch-all prefixes below keep
                // 1000. The exact and longer names are tested before the Error and Support
                // prefixes, so they take their own limits.
                if (table.startsWith("ErrorHistory")) {
                    cleanTable(table, 20);
                } else if (table.startsWith("Images")) {
                    cleanTable(table, 5000);
                } else if (table.equals("SupportDevelopers")) {
                    cleanTable(table, 5000);
                } else if (table.equals("SupportRequests")) {
                    cleanTable(table, 20000);
                } else if (table.startsWith("InAppLog")) {
                    cleanTable(table, 5000);
                } else if (table.startsWith("MemberId")) {
                    cleanTable(table, 20000);
                } else if (table.startsWith("Configs")) {
                    // Configs classes are passed over like underscore names.
                    tables.remove(0);
                    continue;
                } else if (table.startsWith("id")) {
                    removeTable(table);
                } else if (table.startsWith("Error") ||
                        table.startsWith("Hash") ||
                        table.startsWith("Invoke") ||
                        table.startsWith("Market") ||
                        table.startsWith("iOS") ||
                        table.startsWith("VideoFiles") ||
                        table.startsWith("pz") ||
                        table.startsWith("Push") ||
                        table.startsWith("Socket") ||
                        table.startsWith("Support") ||
                        table.startsWith("LifeView")) {
                    cleanTable(table, 1000);
                } else {
                    removeTable(table);
                }
                break;
            }
            // An empty list means every remaining class was passed over or the list was empty. The
            // run then ends, LastTable is cleared so the next run fetches from the start, and the
            // getFastAdminRemoveOld setting is turned off.
            if (tables.size() == 0) {
                tables = null;
                LastTable.clear();
                isRequest = false;
                SettingHelper.Storage<Boolean> fastAdminRemoveOld = Core.INSTANCE.getFastAdminRemoveOld();
                if (fastAdminRemoveOld.get()) {
                    fastAdminRemoveOld.save(false);
                }
            }
            return;
        }

        // tables is null, so fetch the list; its callback clears isRequest so the next Perform
        // starts processing.
        getTables();
    }

    /**
     * Fetches one batch of rows with only the app key selected, deletes them, then updates the
     * stage and the queue from the result. A class in tableClean is emptied with no filter or
     * skip. Otherwise the current stage picks the query, and non-error classes go straight to
     * UpperLimit. A short or empty batch ends a stage, and a full batch leaves the state as it is
     * so the next Perform fetches again.
     */
    private static void cleanTable(final String table, int skip) {
        if (table == null || table.length() == 0) return;

        // count keeps this batch size so that a full batch can be told from the last one.
        int limit = 500;
        if (tableWithError.contains(table))
            limit = 100;

        hasError = false;
        ParseQuery query = ParseQuery.getQuery(table);

        ArrayList<String> keys = new ArrayList<>();
        keys.add("app");
        query.selectKeys(keys);
        query.setLimit(limit);

        // Only Error classes, apart from the one excluded name, go through the OldBuild and
        // CountCheck stages.
        boolean isErrorTable = table.startsWith("Error") && !table.equals("ErrorEvotor");

        if (!ParseCleanerHelper.tableClean.contains(table)) {
            if (ParseCleanerHelper.currentCleanType == CleanType.OldBuild && !isErrorTable) {
                ParseCleanerHelper.currentCleanType = CleanType.UpperLimit;
            }

            if (ParseCleanerHelper.currentCleanType == CleanType.OldBuild) {
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.MONTH, -2);
                int oldBuild = Integer.parseInt(formatterBuild.format(calendar.getTime()));
                // yyMMdd form of the date two months ago
                oldBuild -= 20000000;
                query.orderByDescending("createdAt");
                query.whereLessThan("build", oldBuild);
            } else if (ParseCleanerHelper.currentCleanType == CleanType.UpperLimit) {
                query.setSkip(skip);
                query.orderByDescending("createdAt");
            }
        }

        // Used only in the log line below.
        String methodName = ParseCleanerHelper.tableClean.contains(table) ?
                "CleanBeforeDeleteTable" : "CleanType" + ParseCleanerHelper.currentCleanType.name();

        ThreadTransanction.AppLog.log("ParseCleanerHelper", "Getting start " + table + " for " + methodName);

        final boolean supportOldBuildClean = isErrorTable;
        final int count = limit;
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (e != null) {
                    ThreadTransanction.AppLog.log("ParseCleanerHelper", "Getting error " + table + " " + e.getCode() + " " + e.getMessage());
                } else {
                    ThreadTransanction.AppLog.log("ParseCleanerHelper", "Getting ok " + (list != null ? list.size() : 0));
                }

                // An error or an empty batch lands here; with a null list only the flags are
                // reset, and the same step is retried on the next Perform.
                if (list == null || list.size() <= 0) {
                    ParseCleanerHelper.isRequest = false;
                    ParseCleanerHelper.countError = 0;

                    if (list != null) {
                        if (ParseCleanerHelper.tableClean.contains(table)) {
                            ParseCleanerHelper.tableClean.remove(table);
                            return;
                        }

                        // Empty OldBuild query: move to UpperLimit on the same class.
                        if (ParseCleanerHelper.currentCleanType == CleanType.OldBuild) {
                            ParseCleanerHelper.currentCleanType = CleanType.UpperLimit;
                            return;
                        } else
                        if (ParseCleanerHelper.currentCleanType == CleanType.UpperLimit) {
                            // Empty UpperLimit query: Error classes go on to CountCheck, and other
                            // classes are finished and leave the queue.
                            if (supportOldBuildClean) {
                                ParseCleanerHelper.currentCleanType = CleanType.CountCheck;
                                return;
                            }
                            ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                            ParseCleanerHelper.tables.remove(0);
                            return;
                        }

                        // Only CountCheck reaches here. The class has no rows left, so it is
                        // queued for a drop, which the next Perform carries out because the class
                        // is still at the head.
                        ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                        // удаляем таблицу целиком
                        ParseCleanerHelper.tableRemove.add(table);

                    }
                    return;
                } else

                if (ParseCleanerHelper.currentCleanType == CleanType.CountCheck && !ParseCleanerHelper.tableClean.contains(table)) {
                    ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                    ParseCleanerHelper.tables.remove(0);
                    ParseCleanerHelper.isRequest = false;
                    ParseCleanerHelper.countError = 0;
                    return;
                }

                ThreadTransanction.AppLog.log("ParseCleanerHelper", "Delete start");

                // isRequest stays set until this delete callback runs.
                ParseObject.deleteAllInBackground(list, new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            ThreadTransanction.AppLog.log("ParseCleanerHelper", "Delete error " + e.getCode() + " " + e.getMessage());

                            // Marking the class switches it to batches of 100 on later fetches.
                            if (!ParseCleanerHelper.tableWithError.contains(table))
                                ParseCleanerHelper.tableWithError.add(table);

                            ParseCleanerHelper.countError = ParseCleanerHelper.countError + 1;

                            // A failure with code -1 whose message names bolts.AggregateException,
                            // or the sixth failure in a row, gives up on the class. The stage
                            // resets unless the class was in tableClean, the class leaves
                            // tableClean, and the queue advances.
                            if (e.getCode() == -1 && e.getMessage().contains("bolts.AggregateException")) {
                                ParseCleanerHelper.countError = 0;
                                if (!ParseCleanerHelper.tableClean.contains(table))
                                    ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                                ParseCleanerHelper.tableClean.remove(table);
                                ParseCleanerHelper.tables.remove(0);
                            }

                            if (ParseCleanerHelper.countError > 5) {
                                ParseCleanerHelper.countError = 0;
                                if (!ParseCleanerHelper.tableClean.contains(table))
                                    ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                                ParseCleanerHelper.tableClean.remove(table);
                                ParseCleanerHelper.tables.remove(0);
                            }
                        } else {
                            ParseCleanerHelper.countError = 0;

                            // A batch smaller than count is the last of its stage, so the same
                            // transitions as an empty fetch apply; CountCheck never gets here. A
                            // full batch keeps everything as it is for another round.
                            if (list.size() != count) {
                                if (ParseCleanerHelper.tableClean.contains(table)) {
                                    ParseCleanerHelper.tableClean.remove(table);
                                } else
                                if (ParseCleanerHelper.currentCleanType == CleanType.OldBuild) {
                                    ParseCleanerHelper.currentCleanType = CleanType.UpperLimit;
                                } else if (ParseCleanerHelper.currentCleanType == CleanType.UpperLimit) {
                                    if (supportOldBuildClean) {
                                        ParseCleanerHelper.currentCleanType = CleanType.CountCheck;
                                    } else {
                                        ParseCleanerHelper.currentCleanType = CleanType.OldBuild;
                                        ParseCleanerHelper.tables.remove(0);
                                    }
                                }
                            }

                            ThreadTransanction.AppLog.log("ParseCleanerHelper", ParseCleanerHelper.isOldBuildLogsClean ? "Delete old build logs done" : "Delete after limit logs done");
                        }

                        // Runs after both outcomes, so a failed delete is retried on the next
                        // Perform unless the class was given up.
                        isRequest = false;
                    }
                });
            }
        });
    }

    /**
     * Keeps 1000 rows by default, but skip only matters in the UpperLimit stage, and tableClean
     * classes ignore it.
     */
    private static void cleanTable(String table) {
        cleanTable(table, 1000);
    }

    /**
     * Loads the class names over REST with the master key, sorts them, and trims the list to start
     * at LastTable. If the request or parsing throws before the list is built, tables stays null
     * and the next Perform tries again.
     */
    private static void getTables() {
        ThreadTransanction.AppLog.log("ParseCleanerHelper", "Getting tables");

        ThreadTransanction.execute_http("isCurrent tables", new ThreadTransanction.TaskCallback<Object>() {

            // Filled by run and read by result; it stays null if run throws before creating it.
            ArrayList<String> classes;

            @Override
            public Object run() {
                try {

                    JSONObject obj;
                    JSONArray array;

                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)

                            .build();

                    Request request = new Request.Builder()
                            .url(Parse.INSTANCE.getServerUrl() + "schemas")
                            .header("X-Parse-Application-Id", Parse.applicationId)
                            .header("X-Parse-Master-Key", Parse.INSTANCE.getMasterKey())
                            .build();

                    Response response = client.newCall(request).execute();
                    response.code();
                    String bodyStr = response.body().string();

                    obj = new JSONObject(bodyStr);
                    // Each entry of results gives one class name through className.
                    array = obj.getJSONArray("results");
                    classes = new ArrayList<String>();
                    for (int i = 0; i < array.length(); ++i) {
                        obj = array.getJSONObject(i);
                        String name = obj.getString("className");
                        classes.add(name);
                    }
                    ThreadTransanction.AppLog.log("ParseCleanerHelper", "Getting tables " + classes);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus status, Object obj) {
                tables = classes;
                if (tables != null) {
                    Collections.sort(tables, new Comparator<String>() {

                        // Order: names starting with t first, then Error, Push and id names, then
                        // all others, with ties ordered by String.compareTo. For example Push1,
                        // Abc, tLog, ErrorX sorts to tLog, ErrorX, Push1, Abc.
                        private Integer getRating(String table) {
                            Integer rating = 100;
                            if (table.startsWith("t")) rating = 1;
                            else if (table.startsWith("Error")) rating = 2;
                            else if (table.startsWith("Push")) rating = 3;
                            else if (table.startsWith("id")) rating = 4;
                            return rating;
                        }

                        @Override
                        public int compare(String a, String b) {
                            Integer rating1 = getRating(a);
                            Integer rating2 = getRating(b);
                            if (!rating1.equals(rating2)) return rating1.compareTo(rating2);

                            return a.compareTo(b);
                        }
                    });

                    // Resuming drops the classes before LastTable: with sorted A, B, C and
                    // LastTable B, the queue becomes B, C. The sublist is a view of the sorted
                    // list and still allows the adds and removes at the head done in Perform and
                    // the callbacks.
                    if (LastTable.get() != null && tables.contains(LastTable.get())) {
                        int last = tables.indexOf(LastTable.get());
                        tables = tables.subList(last, tables.size());

                    } else {
                        LastTable.clear();
                    }
                }
                // Cleared even when the fetch failed, so the next Perform retries.
                isRequest = false;
            }
        });
    }

    /**
     * Drops the class schema over REST. A status below 300 removes the class from the queue head
     * and from tableRemove. A higher status puts it in tableClean, so the next Perform empties it
     * in batches before the drop is tried again.
     */
    private static void removeTable(final String table) {
        ThreadTransanction.AppLog.log("ParseCleanerHelper", "Remove table " + table);

        ThreadTransanction.execute_http("remove tables", new ThreadTransanction.TaskCallback<Object>() {

            // Starts at 400 so an exception before any response counts as a failure and leaves the
            // queue unchanged for a retry.
            int status = 400;

            @Override
            public Object run() {
                try {
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)

                            .build();

                    Request request = new Request.Builder()
                            .url(Parse.INSTANCE.getServerUrl() + "schemas/" + table)
                            .delete()
                            .header("X-Parse-Application-Id", Parse.applicationId)
                            .header("X-Parse-Master-Key", Parse.INSTANCE.getMasterKey())
                            .build();

                    Response response = client.newCall(request).execute();
                    status = response.code();
                    String bodyStr = null;
                    try {
                        bodyStr = response.body().string();
                    } catch (Exception e) {
                    }
                    if (status < 300) {
                        ThreadTransanction.AppLog.log("ParseCleanerHelper", "Remove tables " + table + " ok " + status);
                    } else {
                        tableClean.add(table);
                        ThreadTransanction.AppLog.log("ParseCleanerHelper", "Remove tables " + table + " error " + status + " " + bodyStr);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void result(ThreadTransanction.ThreadStatus status, Object obj) {
                if (this.status < 300) {
                    // Removes index 0 because this class is the head: one step runs at a time and
                    // Perform works only on index 0.
                    tables.remove(0);
                    tableRemove.remove(table);
                }
                isRequest = false;
            }
        });
    }

}
