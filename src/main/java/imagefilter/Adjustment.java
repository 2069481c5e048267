package imagefilter;

/**
 * One colour adjustment of an image.
 */
public class Adjustment {
}
