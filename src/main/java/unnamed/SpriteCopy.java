package unnamed;

/**
 * A copy of a sprite frame that shares its sheet.
 */
public final class SpriteCopy extends Sprite {

	SpriteCopy(Sprite s) {
		offsetX = s.offsetX;
		offsetY = s.offsetY;
		srcX = s.srcX;
		srcY = s.srcY;
		width = s.width;
		height = s.height;
		originX = s.originX;
		originY = s.originY;
		delay = s.delay;
		frameIndex = s.frameIndex;
		mirror = s.mirror;
		sheet = s.sheet;
	}
}
