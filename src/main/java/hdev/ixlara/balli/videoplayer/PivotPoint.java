package hdev.ixlara.balli.videoplayer;

/**
 * Define possible points to apply a pivot point to.
 */
public enum PivotPoint {

	/** Represents pivot at center-left on X axis and top on Y axis. */
	LEFT_TOP,
	/** Represents pivot at center-left on X axis and center on Y axis */
	LEFT_CENTER,
	/** Represents pivot at center-left on X axis and bottom on Y axis */
	LEFT_BOTTOM,
	/** Represents pivot at center on X axis and top on Y axis */
	CENTER_TOP,
	/** Represents pivot at center on X and Y axis */
	CENTER,
	/** Represents pivot at center on X axis and bottom on Y axis */
	CENTER_BOTTOM,
	/** Represents pivot at right-center on X axis and top on Y axis */
	RIGHT_TOP,
	/** Represents pivot at right-center on X axis and center on Y axis */
	RIGHT_CENTER,
	/** Represents pivot at right-center on X axis and bottom on Y axis */
	RIGHT_BOTTOM
}
