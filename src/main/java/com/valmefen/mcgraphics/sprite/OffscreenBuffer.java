package com.valmefen.mcgraphics.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.texture.BitmapTexture;
import com.valmefen.mcgraphics.texture.RenderTexture;

/**
 * A sprite over a texture the program makes: either a render target (pivot top-left), which draws come into
 * between bind(ctx, true) and bind(ctx, false), or a text label drawn with a Canvas into a bitmap texture (pivot
 * at the centre; white text, tinted by the draw colour).
 */
public class OffscreenBuffer extends SpriteSurface {
	private static final int PAD = 2;

	private final RenderTexture buffer;
	private String text;
	private float textSize;
	private Paint.Align align;
	private boolean bold, shadow, underline;
	private int maxWidth, maxLines;

	private OffscreenBuffer(RenderContext context, RenderTexture buffer) {
		super(context, buffer.getWidth(), buffer.getHeight(), 0, 0, buffer);
		this.buffer = buffer;
	}

	private OffscreenBuffer(RenderContext context, TextTexture texture) {
		super(context, texture.getWidth(), texture.getHeight(), texture.getWidth() / 2f, texture.getHeight() / 2f,
				texture);
		this.buffer = null;
	}

	/** A w x h render target; the image cache shares an unreleased one of the same id and size. */
	public static OffscreenBuffer create(RenderContext context, int w, int h, String id) {
		return new OffscreenBuffer(context, (RenderTexture) context.getEventRouter().createTexture(w, h, id));
	}

	public static OffscreenBuffer create(RenderContext context, String text, float size) {
		return create(context, text, size, Paint.Align.CENTER, false, false, false, 0, 0);
	}

	public static OffscreenBuffer create(RenderContext context, String text, float size, Paint.Align align,
			boolean bold, boolean shadow, boolean underline) {
		return create(context, text, size, align, bold, shadow, underline, 0, 0);
	}

	/**
	 * A text label; the text is also the texture's key. maxWidth (pixels) wraps the text and maxLines ends it with
	 * an ellipsis; 0 leaves either open.
	 */
	public static OffscreenBuffer create(RenderContext context, String text, float size, Paint.Align align,
			boolean bold, boolean shadow, boolean underline, int maxWidth, int maxLines) {
		TextTexture t = new TextTexture(context, text);
		OffscreenBuffer b = new OffscreenBuffer(context, t);
		b.textSize = size;
		b.align = align;
		b.bold = bold;
		b.shadow = shadow;
		b.underline = underline;
		b.maxWidth = maxWidth;
		b.maxLines = maxLines;
		b.setText(text);
		return b;
	}

	/** The render target, null for a text label. */
	public RenderTexture getBuffer() {
		return buffer;
	}

	/** GL thread: on makes this the render target; off brings the previous one back. False if it can't be. */
	public boolean bind(RenderContext context, boolean on) {
		return buffer != null && buffer.setRenderTarget(context, on);
	}

	/** Draws the text again; the label takes the size of the new text. */
	public void setText(String s) {
		if (buffer != null || s == null || s.equals(text)) {
			return;
		}
		text = s;
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setTextSize(textSize);
		paint.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		paint.setUnderlineText(underline);
		if (shadow) {
			paint.setShadowLayer(2f, 1f, 1f, 0xA0000000);
		}
		float measured = 0;
		for (String line : s.split("\n", -1)) {
			measured = Math.max(measured, paint.measureText(line));
		}
		int w = (int) Math.ceil(maxWidth > 0 ? Math.min(measured, maxWidth) : measured);
		StaticLayout layout = StaticLayout.Builder.obtain(s, 0, s.length(), paint, Math.max(1, w))
				.setAlignment(align == Paint.Align.CENTER ? Layout.Alignment.ALIGN_CENTER
						: align == Paint.Align.RIGHT ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_NORMAL)
				.setIncludePad(false)
				.setMaxLines(maxLines > 0 ? maxLines : Integer.MAX_VALUE)
				.setEllipsize(maxLines > 0 ? TextUtils.TruncateAt.END : null)
				.build();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w) + PAD * 2, Math.max(1, layout.getHeight()) + PAD * 2,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(PAD, PAD);
		layout.draw(canvas);

		TextTexture t = (TextTexture) image;
		t.contentWidth = w;
		t.update(bitmap);
		width = regionWidth = textureWidth = bitmap.getWidth();
		height = regionHeight = textureHeight = bitmap.getHeight();
		offsetX = width / 2f;
		offsetY = height / 2f;
		updateVertexBuffer();
		updateUvBuffer();
	}

	/** A text bitmap texture that knows the width of its text. */
	private static final class TextTexture extends BitmapTexture {
		float contentWidth;

		TextTexture(RenderContext context, String key) {
			super(context, key, null);
		}

		@Override
		public float getContentWidth() {
			return contentWidth;
		}
	}
}
