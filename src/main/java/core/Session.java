package core;

/**
 * A security session over a connection; ClientSession is the one the transports use.
 */
public interface Session {
}
