// Stand-in (not part of the driver): a program on the in-process kernel (StandInKernel behind
// libpeltanex): with each file: URL of its arguments (default: the new and the old form of the
// database demo) it connects, logs in as tbadmin, writes a row and reads the table back, and closes.
// Run: see README.md.
package stubs;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public final class KernelExample {

	public static void main(String[] args) throws Exception {
		Class.forName("peltanex.jdbc.Driver");
		for (String url : args.length > 0 ? args : new String[] { "jdbc:peltanex:file://demo", "jdbc:peltanex:file:demo@localhost" })
			try (Connection c = DriverManager.getConnection(url, "tbadmin", ""); Statement s = c.createStatement()) {
				System.out.println(url + ": " + c.getMetaData().getDatabaseProductVersion());
				s.executeUpdate("create table if not exists kernel_demo (n integer, name varchar(20))");
				try (PreparedStatement p = c.prepareStatement("insert into kernel_demo values (?, ?)")) {
					p.setInt(1, 1);
					p.setString(2, "via the kernel");
					System.out.println(p.executeUpdate() + " row inserted");
				}
				try (ResultSet rs = s.executeQuery("select n, name from kernel_demo order by n")) {
					while (rs.next())
						System.out.println(rs.getInt(1) + " " + rs.getString(2));
				}
			}
	}
}
