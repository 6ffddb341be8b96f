/*
 * Describes a query to the type layer: its type and id, how many result fields and parameters it
 * has, per-index types, names, modes and type specifications, and a plan text that can be set.
 */
package peltanex.tbx.types.helpers;

import java.sql.SQLException;

public interface QueryDescriptor {


  int getQueryType();

  int getQuid();

  int getFieldNo();

  int getParamNo();


  /**
   * Unlike the count getters, the per-index lookups may throw SQLException.
   */
  byte getParamMode( int index ) throws SQLException;

  int getFieldType( int index) throws SQLException ;

  int getParamType( int index) throws SQLException ;

  String getLabelName( int index) throws SQLException;

  String getParamName( int index) throws SQLException;

  
  String getColumnName( int index) throws SQLException;
  
  String getTableName( int index) throws SQLException;

  String getSchemaName( int index) throws SQLException;

  TSpec getFieldTspec( int index) throws SQLException;
  
  TSpec getParamTspec(int index) throws SQLException;
  
  void setPlan(String plan);
  
  String getPlan();

}
