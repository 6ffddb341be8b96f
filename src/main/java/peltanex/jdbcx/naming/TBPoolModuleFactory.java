/*
 * Recreates a SimpleConnectionPoolModule from the Reference its getReference builds, which names
 * this factory and carries five string addresses. Each address is passed to the matching setter.
 */
package peltanex.jdbcx.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import peltanex.jdbcx.SimpleConnectionPoolModule;

public final class TBPoolModuleFactory implements ObjectFactory {

  /**	
   * Create object
   *
   * @return             result object 
   */
	public final Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable<?,?> env) 
	throws Exception {
		Reference ref = (Reference)refObj;
		SimpleConnectionPoolModule aDataSource = null;
		
	      if( ref.getClassName().equals("peltanex.jdbcx.SimpleConnectionPoolModule") ){
            aDataSource = new SimpleConnectionPoolModule();
            // All five addresses must exist: Reference.get returns null for a missing one, and
            // getContent then throws.
            aDataSource.setDataSourceName( ( (String) ref.get("dataSourceName").getContent() ));
            aDataSource.setDescription( ( (String) ref.get("description").getContent() ));
            // getReference writes this value with Integer.toString, so it parses back unchanged.
            // No range check is applied, so "0" or "-1" is accepted.
            aDataSource.setMaxConnections( Integer.parseInt( ( (String) ref.get("maxConnections").getContent() ) ));
            aDataSource.setUser( ( (String) ref.get("user").getContent() ));
            aDataSource.setPassword( ( (String) ref.get("password").getContent() ));

            return aDataSource;
	      }
	      
	      return null;
	}
	
	
	

	
}
