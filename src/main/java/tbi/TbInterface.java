/*
 * Runs one console line at a time against a JDBC connection. The first token is matched against a
 * small keyword set that connects, changes transaction mode, commits, rolls back, disconnects or
 * exits. Any other line is sent as SQL when a connection is open. Results, update counts and
 * SQLExceptions go to a ConsolePrinter. The connection, its statement and its label persist
 * between calls, so a connect line must succeed before anything else has an effect.
 */
package tbi;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class TbInterface {

        static boolean verbose = false;

        private static int colWidth = 24;

        private static final String Exc_tag = quote("SQLException: ");
        private static final String Upd_tag = quote("Update Count: ");

        private StringBuilder sb = null;
        private ConsolePrinter out = null;

        private Connection con = null;
        private Statement stmt = null;
        /**
         * Label that getURL returns: usr@url after a connect, null after a disconnect.
         */
        private String coninfo = null;

        public String getURL() {
            if (coninfo == null) {
                return "<no database>";
            } else {
                return coninfo;
            }
        }

        public TbInterface(PrintStream out) throws ClassNotFoundException {
            this(new PrintWriter(out));
        }

        public TbInterface(PrintWriter out) throws ClassNotFoundException {
            this.out = new ConsolePrinter(out);

            /*
             * Load the Peltanex Driver class into the runtime
             */
            Class.forName("peltanex.jdbc.Driver");
        }

        public void execute(String sql) throws SQLException {

            // Input shorter than two characters is dropped, so a lone q does nothing and quitting
            // needs at least qu.
            if (sql.length() < 2) {
                return;
            }

            String url  = "";
            String usr  = "tbadmin";
            String pwd  = "";

            try {

                out.processQuery(sql);

                // An input of only spaces yields no tokens and returns here.
                String[] parts = splitString(sql.trim());
                if (parts.length == 0) {
                    return;
                }
                String sqlStart = parts[0];

                // Each keyword accepts any prefix of itself, and the tests run in this order, so
                // co means connect and a first token of c reaches connect before ct is tried.
                if ("connect".startsWith(sqlStart)) {

                    int ii = 1;
                    if (ii < parts.length) {
                        // The bare argument gets the "jdbc:peltanex:" prefix. The user stays
                        // tbadmin and the password empty unless given.
                        url = "jdbc:peltanex:" + parts[ii++];
                    }
                    if (ii < parts.length) {
                        usr = parts[ii++];
                    }
                    if (ii < parts.length) {
                        pwd = parts[ii++];
                    }

                    // The new connection is opened before the old one is closed, so a failing
                    // connect jumps to the catch and leaves the previous connection and label in
                    // place.
                    Connection newcon = DriverManager.getConnection(url, usr, pwd);
                    if (con != null) {
                        con.close();
                    }
                    con = newcon;
                    coninfo = usr + "@" + url;
                    stmt = con.createStatement();

                } else if ("at".startsWith(sqlStart) && con != null) {

                    con.rollback();
                    con.setAutoCommit(true);

                } else if ("bt".startsWith(sqlStart) && con != null) {

                    // Auto-commit off keeps the following statements pending until ct or at.
                    con.setAutoCommit(false);

                } else if ("ct".startsWith(sqlStart) && con != null) {

                    con.commit();
                    con.setAutoCommit(true);

                } else if ("dc".startsWith(sqlStart) && con != null) {

                    // With con null, every branch that needs a connection is skipped until the
                    // next connect.
                    con.close();
                    con = null;
                    coninfo = null;

                } else if ("switch".startsWith(sqlStart) && con != null) {
                    // switching connections is not supported; nothing to do
                } else if ("quit".startsWith(sqlStart)) {

                    System.exit(0);

                } else if (con != null && !sql.trim().startsWith("--")) {
                    // Lines starting with -- are never sent. A true result means the first result
                    // is a result set; otherwise the update count is read.
                    boolean res = stmt.execute(sql);

                    if (res) {
                        ResultSet rs = stmt.getResultSet();
                        out.processResultSet(rs);
                        rs.close();
                    } else {
                        int cnt = stmt.getUpdateCount();
                        // A negative count means there is no update count, so nothing is printed.
                        if (cnt >= 0) {
                            out.processUpdateCount(cnt);
                        }
                    }
                }

            } catch (SQLException ex) {
                // SQL errors from any branch, including a failed connect, are printed rather than
                // thrown.
                out.processSQLException(ex);
            }
        }

        /**
         * Splits on whitespace, but a token starting with a single quote runs to the closing
         * quote, and two quotes in a row stand for one, so 'it''s' x gives it's then x. An
         * unclosed quote takes the rest of the line.
         */
        private String[] splitString(String s) {
            ArrayList<String> al = new ArrayList<String>();

            s = s.trim();
            String token = "";
            String[] splits = null;

            while (s.length() > 0) {
                if (s.startsWith("'")) {
                    splits = s.substring(1).split("'", 2);
                    token = splits[0];
                    while (1 < splits.length && splits[1].startsWith("'")) {
                        splits = splits[1].substring(1).split("'", 2);
                        token += "'" + splits[0];
                    }
                } else {
                    splits = s.split("\\s", 2);
                    token = splits[0];
                }
                al.add(token);
                if (1 < splits.length) {
                    s = splits[1].trim();
                } else {
                    s = "";
                }
            }

            return al.toArray(new String[0]);
        }

        /**
         * Backslashes are escaped first so that the backslashes added for the other characters are
         * not doubled.
         */
        public static String quote(String s) {
            return s.replace("\\", "\\\\").replace("\b", "\\b")
                .replace("\f", "\\f").replace("\n", "\\n")
                .replace("\r", "\\r").replace("\t", "\\t")
                .replace("\"", "\\\"");
        }

    }
