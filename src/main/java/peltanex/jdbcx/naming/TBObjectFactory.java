/*
 * Rebuilds a data source from a JNDI Reference. The reference's class name picks one of two
 * concrete types, and each string address is then copied through the matching setter on their
 * shared DataSourceBase type. Optional groups are applied only when their key address exists. Any
 * other class name yields null, which tells the naming layer that this factory does not make that
 * object.
 */
package peltanex.jdbcx.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import peltanex.jdbcx.ConnectionPoolDataSource;
import peltanex.jdbcx.DataSource;
import peltanex.jdbcx.DataSourceBase;

public final class TBObjectFactory implements ObjectFactory {

  /**	
   * Create object
   *
   * @return             result object 
   */
	public final Object getObjectInstance(Object refObj, Name name, Context nameCtx, Hashtable<?,?> env) 
	throws Exception {
		// refObj must be a Reference; anything else fails with ClassCastException before any class
		// name is checked.
		Reference ref = (Reference)refObj;
		DataSourceBase aDataSource = null;
		
	      // The match is exact and case-sensitive on the fully qualified name, so a subclass or a
	      // differently spelled name falls through to null.
	      if( ref.getClassName().equals("peltanex.jdbcx.DataSource") )
	        aDataSource = new DataSource();
	      else if( ref.getClassName().equals("peltanex.jdbcx.ConnectionPoolDataSource") )
	        aDataSource = new ConnectionPoolDataSource();
	      
			if (aDataSource != null) {
			 	// Every address up to characterencoding must be present, because Reference.get returns
			 	// null for a missing one and getContent then throws. portNumber must be a decimal integer.
			 	aDataSource.setDatabaseName( ( (String) ref.get("databaseName").getContent() ));
			 	aDataSource.setDataSourceName( ( (String) ref.get("dataSourceName").getContent() ));
			 	aDataSource.setDescription( ( (String) ref.get("description").getContent() ));
			 	aDataSource.setPassword( ( (String) ref.get("password").getContent() ));
			 	aDataSource.setPortNumber( Integer.parseInt( (String) ref.get("portNumber").getContent() ));
			 	aDataSource.setServerName( ( (String) ref.get("serverName").getContent() ));
			 	aDataSource.setUser( ( (String) ref.get("user").getContent() ));
			 	aDataSource.setAutoCommitMode( ( (String) ref.get("autocommitmode").getContent() ));
			 	aDataSource.setEscapeSyntax( ( (String) ref.get("escapesyntax").getContent() ));
			 	aDataSource.setCharacterEncoding( ( (String) ref.get("characterencoding").getContent() ));
			 	// A reference without these three leaves their defaults.
			 	if (ref.get("networkProtocol") != null) {
			 		aDataSource.setNetworkProtocol( ( (String) ref.get("networkProtocol").getContent() ));
			 		// Once networkProtocol is present, sslverifyca and sslverifydomain must be
			 		// present too. Boolean.parseBoolean gives true only for "true" in any case, so
			 		// "yes" or "1" become false.
			 		aDataSource.setSslverifyca( Boolean.parseBoolean( (String) ref.get("sslverifyca").getContent() ));
			 		aDataSource.setSslverifydomain( Boolean.parseBoolean( (String) ref.get("sslverifydomain").getContent() ));
			 	}
			 	// serverProperties is written only when set.
			 	if (ref.get("serverProperties") != null) {
			 		java.util.Properties aProps = new java.util.Properties();
			 		// The content is parsed in properties-file format, so "a=1\nb=2" yields two
			 		// entries.
			 		aProps.load(new java.io.StringReader( (String) ref.get("serverProperties").getContent() ));
			 		aDataSource.setServerProperties(aProps);
			 	}
			      
			 	return aDataSource;
			}  else {
				return null;
			}
	}
	
	
	
}
