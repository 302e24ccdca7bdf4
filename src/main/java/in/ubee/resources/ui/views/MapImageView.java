/*
 * Renders an SVG-backed retail map, overlays a separate picture of the selected store, and draws
 * store name labels once the scale passes 0.55. setMapData stores the map and image, reapplies any
 * store and hall fill colours already set, rebuilds the cached picture and requests layout so
 * onMeasure adopts the image size. The colour setters change SVG fill attributes and then rebuild
 * the picture. Taps resolve an SVG element to a Store by matching both its svg id and the current
 * map id, and onDraw layers the base picture, the selection and the labels that fall inside the
 * parent's visible area.
 */
package in.ubee.resources.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.PictureDrawable;
import android.view.View;

import in.ubee.models.RetailMap;
import in.ubee.models.RetailMapImage;
import in.ubee.models.Store;
import in.ubee.private_.ColorUtils;
import in.ubee.private_.MapDrawable;
import in.ubee.private_.MapGeometry;
import in.ubee.private_.MapOffsetProvider;
import in.ubee.private_.StringUtils;
import in.ubee.private_.SvgElement;

import java.util.Iterator;
import java.util.List;

public class MapImageView extends View implements MapGeometry, MapOffsetProvider, MapInteraction {
	private PictureDrawable mapPicture;

	private RetailMapImage svgMap;

	private RetailMap retailMap;

	private List<Store> stores;

	private String hallColor;

	private String storesColor;

	/**
	 * Fill given to a tapped store's element; setHighlightColor replaces it with the hex string
	 * from ColorUtils.
	 */
	private String highlightColor = "#E59933";

	private Store selectedStore;

	private PictureDrawable selectedPicture;

	/**
	 * Starts at 0, so no labels are drawn until setScale passes a value above 0.55.
	 */
	private float scale;
	private final Matrix scaleMatrix = new Matrix();

	private final Paint textPaint = new Paint();

	public MapImageView(Context context) {
		super(context);

		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setAntiAlias(true);
	}

	public void setMapData(RetailMap retailMap, RetailMapImage svgMap) {
		this.retailMap = retailMap;
		this.svgMap = svgMap;

		if (storesColor != null) {
			applyStoresColor();
		}

		if (hallColor != null) {
			applyHallColor();
		}

		// Passes true only when both colours were already known and have just been reapplied to
		// the new image.
		updateMapPicture((storesColor != null && hallColor != null));

		// Makes onMeasure run again so the view takes the new image's width and height.
		requestLayout();
	}

	public void setStores(List<Store> stores) {
		this.stores = stores;
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean setScale(float newScale) {
		if (scale != newScale) {
			scale = newScale;
			scaleMatrix.reset();
			scaleMatrix.setScale(scale, scale);
		}

		return false;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	public void setHighlightColor(int color) {
		highlightColor = ColorUtils.toHexColor(color);
	}

	public void setStoresColor(int color) {
		String hex = ColorUtils.toHexColor(color);
		// Comparing hex strings skips re-tinting and rebuilding the picture when the same colour
		// is set again.
		if (!hex.equals(storesColor)) {
			storesColor = hex;
			applyStoresColor();
			updateMapPicture(true);
		}
	}

	private void applyStoresColor() {
		if (svgMap != null) {
			for (SvgElement el : svgMap.getStoreElements()) {
				el.setAttribute("fill", storesColor);
			}
		}
	}

	public void setHallColor(int color) {
		String hex = ColorUtils.toHexColor(color);
		if (!hex.equals(hallColor)) {
			hallColor = hex;
			applyHallColor();
			updateMapPicture(true);
		}
	}

	private void applyHallColor() {
		if (svgMap != null) {
			svgMap.getHallElement().applyAttribute("fill", hallColor);
		}
	}

	private void updateMapPicture(boolean stylesUpdated) {
		// With no image loaded, the picture becomes null and onDraw skips the base layer.
		mapPicture = svgMap != null ? svgMap.createPicture(stylesUpdated) : null;
		invalidate();
	}

	public void selectStoreAt(PointF point) {
		selectStore(point);
	}

	/**
	 * No element, store list or map resets the selection; tapping the selected store does nothing
	 * and skips the redraw; an element without a matching store clears the selection; a match gets
	 * the highlight fill and its own picture.
	 */
	private void selectStore(PointF point) {
		SvgElement tappedElement = svgMap != null ? svgMap.findElementAt(point) : null;

		if (tappedElement != null && stores != null && retailMap != null) {
			Store tappedStore = null;
			String tappedId = tappedElement.getId();

			// The lookup runs unless the current selection belongs to this map and has the tapped
			// id.
			if (selectedStore == null
					|| !selectedStore.getRetailMapId().equals(retailMap.getId())
					|| !selectedStore.getSvgId().equals(tappedId)) {
				for (Store store : stores) {
					if (store.getSvgId().equals(tappedId) && store.getRetailMapId().equals(retailMap.getId())) {
						tappedStore = store;
						break;
					}
				}

				clearSelection();

				if (tappedStore != null) {
					selectedStore = tappedStore;
					tappedElement.setAttribute("fill", highlightColor);
					selectedPicture = svgMap.createElementPicture(tappedElement.getId());
				} else {
					invalidate();
					return;
				}
			} else {
				// The tapped store is already selected
				return;
			}
		} else {
			resetSelectedStore();
		}

		invalidate();
	}

	public void clearSelection() {
		resetSelectedStore();
	}

	private void resetSelectedStore() {
		selectedStore = null;
		selectedPicture = null;
	}

	public void clearMap() {
		// Only the image is dropped; the cached picture and the selection stay until they are
		// rebuilt or cleared.
		svgMap = null;
	}

	public MapDrawable getMapDrawable() {
		return svgMap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (mapPicture != null) {
			canvas.drawPicture(mapPicture.getPicture());
		}

		// A selection kept from another map id is not drawn; retailMap must be set whenever a
		// store is selected.
		if (selectedPicture != null && selectedStore != null && selectedStore.getRetailMapId().equals(retailMap.getId())) {
			canvas.drawPicture(selectedPicture.getPicture());
		}

		if (scale > 0.55f) {
			drawStoreLabels(canvas);
		}
	}

	private void drawStoreLabels(Canvas canvas) {
		if (stores != null && retailMap != null) {
			float[] parentLimits = null;
			float density = 1.0f;
			// Parent limits and density are computed once, at the first store that qualifies, and
			// never when none does.
			boolean done = true;

			for (Store store : stores) {
				if (!StringUtils.isEmpty(store.getName())
						&& !StringUtils.isEmpty(store.getRetailMapId())
						&& store.getRetailMapId().equals(retailMap.getId())) {

					if (done) {
						parentLimits = getParentLimits();
						density = getContext().getResources().getDisplayMetrics().density;
						done = false;
					}

					if (isInViewport(store, parentLimits[0], parentLimits[1], parentLimits[2], parentLimits[3])) {
						drawStoreLabel(canvas, store, density);
					}
				}
			}
		}
	}

	private void drawStoreLabel(Canvas canvas, Store store, float density) {
		String name = store.getName();
		Rect bounds = new Rect();
		float rectWidth, rectHeight, shortRectWidth, shortRectHeight;
		float horizontalPadding, verticalPadding, textSize;
		int maxCharacters;

		// The size is capped at 48 and at the text rect height, so a 30-high rect starts at 30.
		textSize = Math.min(store.getTextRectHeight(), 48);
		textPaint.setTextSize(textSize);
		textPaint.getTextBounds(name, 0, name.length(), bounds);

		// A 100 by 30 rect gets paddings of 20 and 3, so the text must measure at most 80 by 27.
		horizontalPadding = store.getTextRectWidth() * 0.2f;
		verticalPadding = store.getTextRectHeight() * 0.1f;

		if (!fitsWithin(bounds, store.getTextRectWidth(), store.getTextRectHeight(), horizontalPadding, verticalPadding)) {
			rectWidth = bounds.right - bounds.left;
			rectHeight = bounds.bottom - bounds.top;

			// Scales the current size so the text fills the padded width: size 30, padded width
			// 80, text width 160 gives 15.
			float heightFactor = textPaint.getTextSize() * (store.getTextRectWidth() - horizontalPadding) / rectWidth;
			float widthFactor = textPaint.getTextSize() * (store.getTextRectHeight() - verticalPadding) / rectHeight;
			float factor = Math.min(heightFactor, widthFactor);

			// Too small to shrink further: use the minimum size and truncate with an ellipsis
			if (factor < 16) {
				// At scales below 1.1 a label that would need truncation is skipped instead.
				if (scale < 1.1f) {
					return;
				}

				textPaint.setTextSize(16);
				textPaint.getTextBounds(name, 0, name.length(), bounds);

				shortRectWidth = bounds.right - bounds.left;
				shortRectHeight = bounds.bottom - bounds.top;

				// Estimates how many characters fit at size 16: 20 characters measuring 200 wide
				// in a 100-wide rect gives 10.
				maxCharacters = Math.min(
						(int) ((name.length() * store.getTextRectWidth()) / shortRectWidth),
						(int) ((name.length() * store.getTextRectHeight()) / shortRectHeight));

				// Keeps maxCharacters minus 2 characters plus an ellipsis, so 10 gives 8; a value
				// of 2 or less leaves only the ellipsis.
				name = name.substring(0, Math.max(Math.min(name.length(), maxCharacters), 2) - 2) + '\u2026';
			} else {
				textPaint.setTextSize(factor);
			}
		}

		canvas.save();

		// Measured again after any resize or truncation so the vertical centring uses the final
		// height.
		textPaint.getTextBounds(name, 0, name.length(), bounds);
		rectHeight = bounds.bottom - bounds.top;

		// Text angle is in radians; it is converted to degrees and applied around the label
		// anchor, and restore stops it leaking into later labels.
		canvas.rotate((float) (store.getTextRectAngle() * 180.0f / Math.PI), store.getTextRectX(), store.getTextRectY());
		// Moving the baseline down by half the text height roughly centres the text on the anchor.
		canvas.drawText(name, store.getTextRectX(), store.getTextRectY() + (rectHeight / 2.0f), textPaint);
		canvas.restore();
	}

	// Visible area of the parent (with a 100px margin) mapped into this view's coordinates
	@SuppressLint("NewApi")
	private float[] getParentLimits() {
		// getMatrix holds this view's own transform; its inverse maps parent-space points into the
		// view's unscaled coordinates.
		Matrix inverse = new Matrix(getMatrix());
		inverse.invert(inverse);

		// The parent must be a View for this cast to succeed.
		View parent = (View) getParent();
		float[] limitPoints1 = new float[]{-100, -100};
		float[] limitPoints2 = new float[]{parent.getWidth() + 100, parent.getHeight() + 100};
		float[] resultLimitPoints;

		inverse.mapPoints(limitPoints1);
		inverse.mapPoints(limitPoints2);

		// Read as left, top, right, bottom, which holds while the transform has no rotation or
		// flip.
		resultLimitPoints = new float[]{limitPoints1[0], limitPoints1[1], limitPoints2[0], limitPoints2[1]};

		return resultLimitPoints;
	}

	public Store findStoreAt(PointF point) {
		if (svgMap != null && stores != null) {
			// Returns the first store with that svg id on the current map, or null; retailMap must
			// be set when stores are.
			String id = svgMap.findElementIdAt(point);
			if (id != null) {
				for (Store store : stores) {
					if (store.getRetailMapId().equals(retailMap.getId()) && id.equals(store.getSvgId())) {
						return store;
					}
				}
			}
		}

		return null;
	}

	private boolean fitsWithin(Rect bounds, float rectWidth, float rectHeight, float nameOffsetWidth, float nameOffsetHeight) {
		// The text bounds plus the padding must fit inside the rect on both axes.
		return bounds.right - bounds.left + nameOffsetWidth <= rectWidth && bounds.bottom - bounds.top + nameOffsetHeight <= rectHeight;
	}

	private boolean isInViewport(Store store, float left, float top, float right, float bottom) {
		float x = store.getTextRectX();
		float y = store.getTextRectY();

		// Comparisons are strict, so an anchor lying exactly on a limit is treated as outside.
		return x > left && x < right && y > top && y < bottom;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (svgMap != null) {
			// The image size is truncated to whole pixels and the measure specs are ignored.
			setMeasuredDimension((int) svgMap.getWidth(), (int) svgMap.getHeight());
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public boolean isScalable() {
		return true;
	}

	@Override
	public float getRealWidth() {
		// The real bounds come from the image and fall back to 0 when none is loaded.
		return (svgMap != null ? svgMap.getRealWidth() : 0.0f);
	}

	@Override
	public float getRealHeight() {
		return (svgMap != null ? svgMap.getRealHeight() : 0.0f);
	}

	@Override
	public float getRealX() {
		return (svgMap != null ? svgMap.getRealX() : 0.0f);
	}

	@Override
	public float getRealY() {
		return (svgMap != null ? svgMap.getRealY() : 0.0f);
	}

	@Override
	public float getXOnMap() {
		// Position on the map and offsets are fixed at zero.
		return 0;
	}

	@Override
	public float getYOnMap() {
		return 0;
	}

	@Override
	public float getXOffset() {
		return 0;
	}

	@Override
	public float getYOffset() {
		return 0;
	}

	@Override
	public boolean isInteractive() {
		return true;
	}

	@Override
	public boolean isDraggable() {
		return true;
	}
}
