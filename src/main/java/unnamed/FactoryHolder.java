/*
 * A package-private static slot for the shared ProviderFactory; it starts null.
 */
package unnamed;

/**
 * Holds the factory that Providers.getFactory reads. No factory is set.
 */
final class FactoryHolder {
    static ProviderFactory factory;
}
