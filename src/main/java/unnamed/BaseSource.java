package unnamed;

/**
 * The base type of the app's sources. ScoreSource extends it.
 */
public interface BaseSource {}
