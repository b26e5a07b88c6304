/*
 * A package-private static Provider slot for the tertiary provider, initially null.
 */
package unnamed;

/**
 * Holds the tertiary provider that Providers reads. No provider is set.
 */
final class TertiaryProviderHolder {
    static Provider provider;
}
