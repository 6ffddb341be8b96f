package peltanex.tbx;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;

/**
 * This class interface is used to support customized stream reading and
 * writing.
 *
 */
public interface TBStreamInterface {
  /**
   * This method is responsible for reading the actual content from
   * {@code aDataInput}.
   * 
   * @param aDataInput
   *   The stream for the data to read.
   * 
   * @param aConnection
   *   The communication connection that is calling this method.
   *   
   * @throws IOException
   *   The usual <i>IOException</i> stuff.
   * @throws SQLException
   *   Application side error result.
   */
  public void read(DataInput aDataInput, TBXConnectionIf aConnection) throws IOException, SQLException;
  /**
   * This method is responsible for writing the actual content to
   * {@code aDataOutput}.
   * 
   * @param aDataOutput
   *   The stream for the result to write to.
   * 
   * @param aConnection
   *   The communication connection that is calling this method.
   *   
   * @throws IOException
   *   The usual <i>IOException</i> stuff.
   * @throws SQLException
   *   Application side error result.
   */
  public void write(DataOutput aDataOutput, TBXConnectionIf aConnection) throws IOException, SQLException;
}
