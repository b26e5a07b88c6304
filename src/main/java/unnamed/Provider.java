package unnamed;

/**
 * The type of the providers that Providers holds.
 */
public interface Provider {}
