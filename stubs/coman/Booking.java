// Stand-in (not part of the driver): a user's Java stored procedure as the database server stores it
// in source. The coman example (stubs/java/stubs/ComanExample.java) compiles, stores, loads and calls it.
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class Booking {

	/** Books amount at a time for a span; returns the total booked, the latest time and the longest span. */
	public static void book(BigDecimal amount, Timestamp at, Timestamp span,
			BigDecimal[] total, Timestamp[] latest, Timestamp[] longest) throws SQLException {
		Connection con = DriverManager.getConnection("jdbc:default:connection");
		con.createStatement().execute("CREATE TABLE IF NOT EXISTS booking (amount DECIMAL(10,2), booked TIMESTAMP, span TIMESTAMP)");
		PreparedStatement ps = con.prepareStatement("INSERT INTO booking VALUES (?, ?, ?)");
		ps.setBigDecimal(1, amount);
		ps.setTimestamp(2, at);
		ps.setTimestamp(3, span);
		ps.executeUpdate();
		ResultSet rs = con.createStatement().executeQuery("SELECT SUM(amount), MAX(booked), MAX(span), COUNT(*) FROM booking");
		rs.next();
		total[0] = rs.getBigDecimal(1);
		latest[0] = rs.getTimestamp(2);
		longest[0] = rs.getTimestamp(3);
		System.out.println("booked " + amount + " at " + at + ": " + rs.getInt(4) + " booking(s), " + total[0] + " in all");
	}

	/** Notes the last booking in a system property, which the procedure's permissions do not grant. */
	public static void note(String text) {
		System.setProperty("booking.note", text);
	}
}
