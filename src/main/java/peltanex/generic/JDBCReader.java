/*
 * Presents one SELECT statement over a JDBC connection as a Reader row source. The constructor
 * opens the connection and prepares the statement, and it rejects any statement that reports no
 * result columns. The metadata getters read from the prepared statement, so they work before any
 * row is fetched. next() runs the query on its first call and then copies one row per call into
 * the caller's array, and close() releases the statement and the connection.
 */
package peltanex.generic;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class JDBCReader extends Reader{
        private java.sql.Connection connection;
	private PreparedStatement pstatement;  
        private ResultSetMetaData mData;
        private ResultSet result = null;
        private int colcount;
        
	public JDBCReader(String url, String user, String passwd, String sql) throws SQLException, ClassNotFoundException {
            // Loading this class runs its static initializer, which registers the driver with
            // DriverManager before the connection is opened.
            Class.forName("peltanex.jdbc.Driver");
            connection = DriverManager.getConnection(url, user, passwd);
            pstatement = connection.prepareStatement(sql);
            // colcount is assigned only when metadata exists, and both resources are closed before
            // throwing so a rejected statement leaves nothing open.
            if(((mData = pstatement.getMetaData()) == null) || ((colcount = mData.getColumnCount()) < 1)){
				 pstatement.close();
				 connection.close();
				 throw new java.sql.SQLException("Not a SELECT query, execution refused.");
				}    	
	}
        
        public final int getColumnType(int column) throws SQLException{
            return mData.getColumnType(column);
        }
        
        public final int getColumnCount() throws SQLException{
            return colcount;
        }
                
        public final String getColumnName(int column) throws SQLException {
            // Uses the column label, so an alias given in the SELECT is what callers see.
            return mData.getColumnLabel(column);
        }
        
        public final void close() throws SQLException {
            pstatement.close();
            connection.close();
        }
        
	public final boolean next(Object[][] rows) throws SQLException {
         
            int i;
            boolean ontup;
            // The query runs only on the first call, and later calls keep advancing the same
            // result set.
            if(result == null)
            	result = pstatement.executeQuery();
            
            if((ontup=result.next())) {
                // rows.length decides how many columns are read: column i+1 goes into rows[i][0],
                // so each inner array needs at least one slot.
                for(i=rows.length-1;i>=0;i--){
                	rows[i][0] = result.getObject(i + 1);
                }
            }
            return ontup;
	}     
}
