/*
 * Same shape as the primary holder: one static Provider field, null by default.
 */
package unnamed;

/**
 * Holds the secondary provider that Providers reads. No provider is set.
 */
final class SecondaryProviderHolder {
    static Provider provider;
}
