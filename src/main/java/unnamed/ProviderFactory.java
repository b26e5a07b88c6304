package unnamed;

/**
 * The type of the factory that Providers hands out.
 */
public interface ProviderFactory {}
