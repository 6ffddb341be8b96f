/*
 * An empty final class that declares no fields, constructors or methods.
 */
package peltanex.jdbc;

public final class ConnectionBuilder {
}
