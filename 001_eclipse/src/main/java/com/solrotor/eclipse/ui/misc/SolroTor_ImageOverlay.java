/*
 * Composite icon that draws a base image and places an optional overlay at its bottom-left corner.
 * Its equals and hashCode compare both descriptors.
 */
package com.solrotor.eclipse.ui.misc;

import org.eclipse.jface.resource.CompositeImageDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;

/**
 * An icon made of a base image with an overlay image drawn over it
 */
public class SolroTor_ImageOverlay extends CompositeImageDescriptor
{
	private ImageDescriptor base;
	private ImageDescriptor overlay;
	private Point size;

	public SolroTor_ImageOverlay(ImageDescriptor base, ImageDescriptor overlay)
	{
		this.base = base;
		this.overlay = overlay;
		ImageData data = base.getImageData();
		// The composite size is taken once from the base image.
		this.size = new Point(data.width, data.height);
	}

	protected void drawCompositeImage(int width, int height)
	{
		drawImage(base.getImageData(), 0, 0);
		if (overlay != null)
		{
			ImageData data = overlay.getImageData();
			// The overlay is aligned to the bottom edge: with a height of 16 and an overlay 7
			// high, it is drawn at y = 16 - 7 = 9.
			if (data != null)
				drawImage(data, 0, height - data.height);
		}
	}

	protected Point getSize()
	{
		return size;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof SolroTor_ImageOverlay))
			return false;

		SolroTor_ImageOverlay other = (SolroTor_ImageOverlay)obj;
		return base.equals(other.base) && (overlay == null ? other.overlay == null : overlay.equals(other.overlay));
	}

	public int hashCode()
	{
		// A null overlay adds 0, which stays consistent with equals treating two null overlays as
		// equal.
		return base.hashCode() ^ (overlay == null ? 0 : overlay.hashCode());
	}
}
