// Stand-in for the app's backend: the in-memory store of stubs/server, seeded from seed.txt.
package server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Named tables of rows (column -> text), loaded from the seed file, plus the money moves that every
 * balance change goes through: each one updates the wallet and writes a ledger row.
 */
public class Store {

    /** One record; missing columns read as "". */
    public static final class Row extends LinkedHashMap<String, String> {
        public String text(String column) {
            String value = get(column);
            return value == null ? "" : value;
        }

        public double number(String column) {
            try {
                return Double.parseDouble(text(column).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public Row set(String column, Object value) {
            put(column, String.valueOf(value));
            return this;
        }
    }

    public static final String STAMP = "dd-MM-yyyy HH:mm:ss";

    private final Map<String, List<Row>> tables = new LinkedHashMap<>();

    /** Reads the seed, stubs/server/seed.txt (the path is taken from the repository root). */
    public static Store load() throws IOException {
        return parse(Files.newBufferedReader(Paths.get("stubs/server/seed.txt"), StandardCharsets.UTF_8));
    }

    static Store parse(Reader reader) throws IOException {
        Store store = new Store();
        String[] columns = null;
        List<Row> rows = null;
        try (BufferedReader in = new BufferedReader(reader)) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                if (line.startsWith("[")) {
                    int close = line.indexOf(']');
                    rows = store.table(line.substring(1, close).trim());
                    columns = line.substring(close + 1).trim().split("\\|");
                    continue;
                }
                if (rows == null) {
                    throw new IOException("seed row before any [table] line: " + line);
                }
                String[] values = line.split("\\|", -1);
                Row row = new Row();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
        return store;
    }

    public List<Row> table(String name) {
        return tables.computeIfAbsent(name, key -> new ArrayList<>());
    }

    public Row find(String table, String column, String value) {
        for (Row row : table(table)) {
            if (row.text(column).equals(value)) {
                return row;
            }
        }
        return null;
    }

    public List<Row> where(String table, String column, String value) {
        List<Row> out = new ArrayList<>();
        for (Row row : table(table)) {
            if (row.text(column).equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    /** Adds a row from column/value pairs. */
    public Row add(String table, Object... pairs) {
        Row row = new Row();
        for (int i = 0; i < pairs.length; i += 2) {
            row.set((String) pairs[i], pairs[i + 1]);
        }
        table(table).add(row);
        return row;
    }

    /** The next free number in a numeric id column. */
    public String nextId(String table, String column) {
        long max = 0;
        for (Row row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(row.text(column)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    public String setting(String key) {
        Row row = find("setting", "key", key);
        return row == null ? "" : row.text("value");
    }

    // ---- members and money ----

    public Row member(String id) {
        return find("member", "id", id);
    }

    public static String wallet(int wt) {
        return wt == 2 ? "bal2" : "bal1";
    }

    /** The balance as the app reads BAL: "regular|dmr" for a member with two wallets. */
    public static String balanceText(Row member) {
        return "2".equals(member.text("wallets")) ? money(member.number("bal1")) + "|" + money(member.number("bal2")) : money(member.number("bal1"));
    }

    /** Credits (positive) or debits (negative) a wallet and writes the member's ledger row. */
    public void post(Row member, int wt, double amount, String particulars) {
        double bal = round(member.number(wallet(wt)) + amount);
        member.set(wallet(wt), money(bal));
        add("ledger", "member", member.text("id"), "wt", wt, "date", now(), "particulars", particulars,
                "cr", money(Math.max(amount, 0)), "dr", money(Math.max(-amount, 0)), "bal", money(bal));
    }

    /** A child's account with its parent on one wallet: {topups given, vouchers received, debits}. */
    public double[] account(String parent, String child, int wt) {
        double[] totals = new double[3];
        String walletText = String.valueOf(wt);
        for (Row transfer : table("transfer")) {
            if (!transfer.text("wt").equals(walletText)) {
                continue;
            }
            if (transfer.text("kind").equals("TOPUP") && transfer.text("from").equals(parent) && transfer.text("to").equals(child)) {
                totals[0] += transfer.number("amount");
            }
            if (transfer.text("kind").equals("DEBIT") && transfer.text("from").equals(child) && transfer.text("to").equals(parent)) {
                totals[2] += transfer.number("amount");
            }
        }
        for (Row voucher : table("voucher")) {
            if (voucher.text("by").equals(parent) && voucher.text("member").equals(child) && voucher.text("wt").equals(walletText)) {
                totals[1] += voucher.number("amount");
            }
        }
        return totals;
    }

    /** What a child owes its parent on one wallet: topups given, less vouchers received and debits. */
    public double outstanding(String parent, String child, int wt) {
        double[] totals = account(parent, child, wt);
        return round(totals[0] - totals[1] - totals[2]);
    }

    /** The member's total outstanding to its parent over both wallets (login and balance "OS"). */
    public double outstanding(Row member) {
        return round(outstanding(member.text("parent"), member.text("id"), 1) + outstanding(member.text("parent"), member.text("id"), 2));
    }

    // ---- formats ----

    public static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    public static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static String now() {
        return new SimpleDateFormat(STAMP, Locale.ROOT).format(new Date());
    }

    /**
     * The day (yyyymmdd) of a date written d/M/yyyy, dd-MM-yyyy[ HH:mm:ss] or yyyy-MM-dd, with any
     * padding and spaces; -1 when it holds no date.
     */
    public static long day(String text) {
        String[] parts = text.trim().split("[^0-9]+");
        if (parts.length < 3 || parts[0].isEmpty()) {
            return -1;
        }
        try {
            int first = Integer.parseInt(parts[0]), second = Integer.parseInt(parts[1]), third = Integer.parseInt(parts[2]);
            if (parts[0].length() == 4) {
                return first * 10000L + second * 100 + third;
            }
            return third * 10000L + second * 100 + first;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True when the stamp's day lies within from..to (either bound may be empty). */
    public static boolean inRange(String stamp, String from, String to) {
        long stampDay = day(stamp), fromDay = day(from), toDay = day(to);
        return (fromDay < 0 || stampDay >= fromDay) && (toDay < 0 || stampDay <= toDay);
    }

    /** Turns a d/M/yyyy date into dd-MM-yyyy, or "" when it is not a real date. */
    public static String normalDate(String text) {
        long dayNumber = day(text);
        if (dayNumber < 0) {
            return "";
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setLenient(false);
        calendar.clear();
        calendar.set((int) (dayNumber / 10000), (int) (dayNumber / 100 % 100) - 1, (int) (dayNumber % 100));
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(calendar.getTime());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
