/*
 * Declares ScoreSource as a subtype of BaseSource that adds no members of its own.
 */
package unnamed;

public interface ScoreSource extends BaseSource {}
