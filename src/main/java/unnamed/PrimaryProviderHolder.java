/*
 * One package-private static field holding the primary Provider, null until assigned.
 */
package unnamed;

/**
 * Holds the primary provider that Providers reads. No provider is set.
 */
final class PrimaryProviderHolder {
    static Provider provider;
}
