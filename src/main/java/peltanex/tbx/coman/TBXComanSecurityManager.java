/*
 * Grants a permission when the permission string is "all", when it is a property read, when a
 * caller frame above this manager belongs to the class loader, DriverManager, Calendar, a TimeZone
 * class or the in-memory compiler, or when it is an instance of a class named in the permission
 * string; anything else throws SecurityException with the permission's class name.
 */
package peltanex.tbx.coman;

import java.security.Permission;
import java.sql.DriverManager;
import java.util.Calendar;
import java.util.PropertyPermission;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 *	security manager for TBX
 */

public final class TBXComanSecurityManager extends SecurityManager {

	/**
	 *	list of words to define allowed permissions
	 */

	private String	permissions;

	/**
	 *	stores a description for the allowed permissions
	 *
	 *	@param	permissions		all allowed permissions
	 */

	public TBXComanSecurityManager(String permissions) {
		this.permissions=permissions;
	}

	public void checkPermission(Permission perm) {
		String				classSelf;
		int					i;

		// "all" allows everything, property reads are always allowed
		if (    (permissions != null && permissions.equalsIgnoreCase("all"))
			 || (    (perm instanceof PropertyPermission)
			     &&  (perm.getActions().equals("read"))
				)
			) {
			return;
		}

		// Index 0, the manager itself, is skipped; the walk starts at the outermost frame.
		for (i=getClassContext().length-1 ; i>0 ; i--) {
			classSelf=(getClassContext())[i].getName();
			// startsWith also matches any class whose name begins with TimeZone's, such as its
			// nested classes.
			if (    (classSelf.equals(TBXComanClassLoader.class.getName()))
				 || (classSelf.equals(DriverManager.class.getName()))
				 || (classSelf.equals(Calendar.class.getName()))
				 || (classSelf.startsWith(TimeZone.class.getName()))
				 || (classSelf.equals("peltanex.tbx.coman.TBXComanJavaCompilerV8"))
				) {
				return;
			}
		}
		if (permissions != null) {
			// Tokens are class names split on spaces, commas or other whitespace;
			// "java.io.FilePermission,java.net.SocketPermission" grants any file or socket
			// permission.
			StringTokenizer st=new StringTokenizer(permissions," ,\t\n\r\f");

			try {
				while (st.hasMoreTokens()) {
					if ( (Class.forName(st.nextToken())).isInstance(perm)) {
						return;
					}
				}
			} catch	(java.lang.ClassNotFoundException e){}
		}
		throw new SecurityException(perm.getClass().getName());
	}
}
