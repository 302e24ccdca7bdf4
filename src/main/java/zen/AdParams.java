package zen;

/**
 * The coloured views of one ad face, as its AdParamsBuilder gathered them.
 */
public class AdParams extends ColoredViews {
}
