package de.jalveno.medini.util.eclipse.jface.resource;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Composite image of a base image with a decoration image drawn in its lower left corner.
 */
public class OverlayImageDescriptor extends CompositeImageDescriptor {
	private Image base;
	private Point size;
	private Image deco;

	/**
	 * @param decoImage
	 * @param baseImage
	 */
	public OverlayImageDescriptor(final Image baseImage, final Image decoImage) {
		this.base = baseImage;
		this.deco = decoImage;
		// The composite always has the base image's size, read once here; a decoration taller or
		// wider than the base is clipped.
		size = new Point(baseImage.getBounds().width, baseImage.getBounds().height);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void drawCompositeImage(final int width, final int height) {
		drawImage(base.getImageData(), 0, 0);
		// The decoration is placed bottom-left: y is base height minus decoration height, e.g. 16
		// - 8 = 8 for a 16-pixel base and 8-pixel decoration. The width and height arguments are
		// ignored.
		drawImage(deco.getImageData(), 0, (size.y - deco.getImageData().height));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected Point getSize() {
		return size;
	}

	/**
	 * Creates a new image from this descriptor.
	 */
	public Image getImage() {
		// Each call creates a new Image that the caller owns and must dispose.
		return createImage();
	}

}
