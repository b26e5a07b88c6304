/*
 * Exposes three Provider instances and a ProviderFactory through static members; each Provider
 * field is read once from its holder class when Providers is initialized, and the getters return
 * those fields.
 */
package unnamed;

public final class Providers {
    public static final Providers INSTANCE = new Providers();

    public static final Provider getPrimary() { return primary; }
    public static final Provider getTertiary() { return tertiary; }
    public static final ProviderFactory getFactory() { return FactoryHolder.factory; }

    public static final Provider primary = PrimaryProviderHolder.provider;
    public static final Provider secondary = SecondaryProviderHolder.provider;
    public static final Provider tertiary = TertiaryProviderHolder.provider;
}
