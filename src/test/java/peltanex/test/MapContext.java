package peltanex.test;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.Referenceable;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

/**
 * In-memory JNDI provider for tests (java.naming.factory.initial): bind stores the object's
 * Reference, lookup rebuilds it through NamingManager. Only bind and lookup by String name, and close.
 */
public final class MapContext implements InitialContextFactory {
	static final Map<String, Object> BOUND = new HashMap<>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> env) {
		return (Context) Proxy.newProxyInstance(MapContext.class.getClassLoader(), new Class<?>[] { Context.class },
				(ctx, m, a) -> switch (m.getName()) {
					case "bind" -> {
						BOUND.put((String) a[0], ((Referenceable) a[1]).getReference());
						yield null;
					}
					case "lookup" -> NamingManager.getObjectInstance(BOUND.get(a[0]), null, null, env);
					case "close" -> null;
					default -> throw new UnsupportedOperationException(m.getName());
				});
	}
}
