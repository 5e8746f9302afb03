package de.jalveno.medini.util.eclipse.jface.resource;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

/**
 * A cache for overlay image descriptors. Once created they will be cached until {@link #dispose()} is called.
 * Images will be composited from a base image and a decoration image in the lower left corner. The size of the overlay is the size
 * of the base image.
 */
public class OverlayImageList {

	/**
	 * Keyed by decoration image first, then by base image; each pair gets one descriptor.
	 */
	private Map<Image, Map<Image, OverlayImageDescriptor>> cache = new HashMap<Image, Map<Image, OverlayImageDescriptor>>();

	/**
	 * Creates an overlay image. The image descriptor is cached internally. In order to free the image use {@link Image#dispose()}
	 * on your result.
	 * 
	 * @param baseImage
	 * @param decoImage
	 * @return an overlay image combined by <code>baseImage</code> and <code>decoImage</code>
	 */
	public Image getOverlayImage(final Image baseImage, final Image decoImage) {
		Map<Image, OverlayImageDescriptor> cached = cache.get(decoImage);
		if (cached == null) {
			cached = new HashMap<Image, OverlayImageDescriptor>();
			cache.put(decoImage, cached);
		}
		OverlayImageDescriptor descriptor = cached.get(baseImage);
		if (descriptor == null) {
			descriptor = new OverlayImageDescriptor(baseImage, decoImage);
			cached.put(baseImage, descriptor);
		}
		// Only the descriptor is cached; every call returns a newly created Image, so the caller
		// disposes each result.
		return descriptor.getImage();
	}

	/**
	 * Clears this cache.
	 */
	public void dispose() {
		Set<Image> decoImages = cache.keySet();
		for (Image decoImage : decoImages) {
			Map<Image, OverlayImageDescriptor> map = cache.get(decoImage);
			if (map != null) {
				Set<Image> baseImages = map.keySet();
				for (Image baseImage : baseImages) {
					OverlayImageDescriptor overlayImage = map.get(baseImage);
					if (overlayImage != null) {
						// getImage creates a new image each time, so the one checked is the one
						// disposed.
						Image created = overlayImage.getImage();
						if (!created.isDisposed()) {
							created.dispose();
						}
					}
				}
				map.clear();
			}
		}
		// After clearing, later requests build new descriptors.
		cache.clear();
	}
}
