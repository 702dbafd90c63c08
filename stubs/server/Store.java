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
        public String s(String col) {
            String v = get(col);
            return v == null ? "" : v;
        }

        public double d(String col) {
            try {
                return Double.parseDouble(s(col).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public Row set(String col, Object value) {
            put(col, String.valueOf(value));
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
        String[] cols = null;
        List<Row> rows = null;
        try (BufferedReader in = new BufferedReader(reader)) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isBlank() || line.startsWith("#")) continue;
                if (line.startsWith("[")) {
                    int close = line.indexOf(']');
                    rows = store.table(line.substring(1, close).trim());
                    cols = line.substring(close + 1).trim().split("\\|");
                    continue;
                }
                if (rows == null) throw new IOException("seed row before any [table] line: " + line);
                String[] values = line.split("\\|", -1);
                Row row = new Row();
                for (int i = 0; i < cols.length; i++) row.put(cols[i], i < values.length ? values[i] : "");
                rows.add(row);
            }
        }
        return store;
    }

    public List<Row> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public Row find(String table, String col, String value) {
        for (Row r : table(table)) if (r.s(col).equals(value)) return r;
        return null;
    }

    public List<Row> where(String table, String col, String value) {
        List<Row> out = new ArrayList<>();
        for (Row r : table(table)) if (r.s(col).equals(value)) out.add(r);
        return out;
    }

    /** Adds a row from column/value pairs. */
    public Row add(String table, Object... kv) {
        Row row = new Row();
        for (int i = 0; i < kv.length; i += 2) row.set((String) kv[i], kv[i + 1]);
        table(table).add(row);
        return row;
    }

    /** The next free number in a numeric id column. */
    public String nextId(String table, String col) {
        long max = 0;
        for (Row r : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(r.s(col)));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    public String setting(String key) {
        Row r = find("setting", "key", key);
        return r == null ? "" : r.s("value");
    }

    // ---- members and money ----

    public Row member(String id) {
        return find("member", "id", id);
    }

    public static String wallet(int wt) {
        return wt == 2 ? "bal2" : "bal1";
    }

    /** The balance as the app reads BAL: "regular|dmr" for a member with two wallets. */
    public static String balanceText(Row m) {
        return "2".equals(m.s("wallets")) ? money(m.d("bal1")) + "|" + money(m.d("bal2")) : money(m.d("bal1"));
    }

    /** Credits (positive) or debits (negative) a wallet and writes the member's ledger row. */
    public void post(Row m, int wt, double amount, String particulars) {
        double bal = round(m.d(wallet(wt)) + amount);
        m.set(wallet(wt), money(bal));
        add("ledger", "member", m.s("id"), "wt", wt, "date", now(), "particulars", particulars,
                "cr", money(Math.max(amount, 0)), "dr", money(Math.max(-amount, 0)), "bal", money(bal));
    }

    /** A child's account with its parent on one wallet: {topups given, vouchers received, debits}. */
    public double[] account(String parent, String child, int wt) {
        double[] a = new double[3];
        String w = String.valueOf(wt);
        for (Row t : table("transfer")) {
            if (!t.s("wt").equals(w)) continue;
            if (t.s("kind").equals("TOPUP") && t.s("from").equals(parent) && t.s("to").equals(child)) a[0] += t.d("amount");
            if (t.s("kind").equals("DEBIT") && t.s("from").equals(child) && t.s("to").equals(parent)) a[2] += t.d("amount");
        }
        for (Row v : table("voucher")) {
            if (v.s("by").equals(parent) && v.s("member").equals(child) && v.s("wt").equals(w)) a[1] += v.d("amount");
        }
        return a;
    }

    /** What a child owes its parent on one wallet: topups given, less vouchers received and debits. */
    public double outstanding(String parent, String child, int wt) {
        double[] a = account(parent, child, wt);
        return round(a[0] - a[1] - a[2]);
    }

    /** The member's total outstanding to its parent over both wallets (login and balance "OS"). */
    public double outstanding(Row m) {
        return round(outstanding(m.s("parent"), m.s("id"), 1) + outstanding(m.s("parent"), m.s("id"), 2));
    }

    // ---- formats ----

    public static String money(double v) {
        return String.format(Locale.ROOT, "%.2f", v);
    }

    public static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    public static String now() {
        return new SimpleDateFormat(STAMP, Locale.ROOT).format(new Date());
    }

    /**
     * The day (yyyymmdd) of a date written d/M/yyyy, dd-MM-yyyy[ HH:mm:ss] or yyyy-MM-dd, with any
     * padding and spaces; -1 when it holds no date.
     */
    public static long day(String text) {
        String[] p = text.trim().split("[^0-9]+");
        if (p.length < 3 || p[0].isEmpty()) return -1;
        try {
            int a = Integer.parseInt(p[0]), b = Integer.parseInt(p[1]), c = Integer.parseInt(p[2]);
            if (p[0].length() == 4) return a * 10000L + b * 100 + c;
            return c * 10000L + b * 100 + a;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** True when the stamp's day lies within from..to (either bound may be empty). */
    public static boolean inRange(String stamp, String from, String to) {
        long d = day(stamp), f = day(from), t = day(to);
        return (f < 0 || d >= f) && (t < 0 || d <= t);
    }

    /** Turns a d/M/yyyy date into dd-MM-yyyy, or "" when it is not a real date. */
    public static String normalDate(String text) {
        long d = day(text);
        if (d < 0) return "";
        Calendar c = Calendar.getInstance();
        c.setLenient(false);
        c.clear();
        c.set((int) (d / 10000), (int) (d / 100 % 100) - 1, (int) (d % 100));
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT).format(c.getTime());
        } catch (IllegalArgumentException e) {
            return "";
        }
    }
}
