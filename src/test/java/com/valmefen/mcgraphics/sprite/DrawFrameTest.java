/*
 * Renders one scene under Robolectric with a GLES20 shadow that records vec4 uniforms, then checks
 * what reached the GL side. It checks the atlas sprite's texture and texture coordinates, the size
 * of the text label's texture, and the shape program's uniforms. DrawScene draws its three items
 * on each step and notes the program in use after each draw. Recording is switched on only around
 * the rounded-rectangle call, so uniforms from other draws stay out of the list. Private texture
 * ids are read through reflection, and FloatBuffers are copied whole whatever their position.
 */
package com.valmefen.mcgraphics.sprite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.opengl.GLES20;
import android.text.TextPaint;

import com.valmefen.fituin.AppDriver;
import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.image.ImageData;
import com.valmefen.mcgraphics.shader.ShaderManager.ProgramType;
import com.valmefen.mcgraphics.view.Scene;
import com.valmefen.mcgraphics.view.SceneArgs;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

/** One frame of a scene with a sheet sprite, a text label and a shape, read from the texture and program objects. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DrawFrameTest.RecordingGLES20.class)
public class DrawFrameTest {
	static final String TEXT = "Fituin 42";

	/** The stand-in GL, also keeping the vec4 uniforms set while a scene asks for them. */
	@Implements(GLES20.class)
	public static class RecordingGLES20 extends ShadowGLES20 {
		/**
		 * This is static because shadow methods are static, and null turns recording off. Whoever
		 * points it at a list must set it back to null afterwards.
		 */
		static List<float[]> uniforms;

		@Implementation
		protected static void glUniform4f(int location, float x, float y, float z, float w) {
			if (uniforms != null) {
				uniforms.add(new float[] { x, y, z, w });
			}
		}

		@Implementation
		protected static void glUniform4fv(int location, int count, float[] v, int offset) {
			if (uniforms != null) {
				// Only the first vec4, taken from offset, is recorded.
				uniforms.add(Arrays.copyOfRange(v, offset, offset + 4));
			}
		}
	}

	public static class DrawScene extends Scene {
		final Sprite sprite;
		final OffscreenBuffer label;
		final List<float[]> shapeUniforms = new ArrayList<float[]>();
		ProgramType spriteProgram, labelProgram, shapeProgram;
		int drawn;

		public DrawScene(RenderContext context, SceneArgs args) {
			super(context, args);
			// The sprite and the label are built in the constructor, so both exist before the
			// first step draws them.
			sprite = context.getTextureBank().getSprite(63);
			label = OffscreenBuffer.create(context, TEXT, 32f);
		}

		@Override
		protected void onStep(float alpha) {
			sprite.draw(360, 200);
			// Each program is read right after its draw, so each field holds the program that draw
			// left active.
			spriteProgram = context.getShader().getType();
			label.draw(360, 500);
			labelProgram = context.getShader().getType();
			context.setColor(0.5f, 0.25f, 0f, 0.5f);
			shapeUniforms.clear();
			// Recording is on only for the fill call, so the list holds exactly the uniforms that
			// call sets.
			RecordingGLES20.uniforms = shapeUniforms;
			context.fillRoundRect(360, 900, 200, 100, 20);
			RecordingGLES20.uniforms = null;
			shapeProgram = context.getShader().getType();
			// The colour goes back to opaque white, so the next frame's sprite and label draws do
			// not inherit the shape's colour.
			context.setColor(1, 1, 1, 1);
			drawn++;
		}
	}

	private static int textureId(ImageData d) throws ReflectiveOperationException {
		// The texture id is private, so it is read through reflection.
		java.lang.reflect.Field f = ImageData.class.getDeclaredField("textureId");
		f.setAccessible(true);
		return f.getInt(d);
	}

	private static float[] floats(FloatBuffer b) {
		float[] out = new float[b.capacity()];
		// The duplicate shares the buffer's content but has its own position, so reading from 0
		// leaves the scene's buffer as it was.
		FloatBuffer d = b.duplicate();
		d.position(0);
		d.get(out);
		return out;
	}

	@Test
	public void aFrameReachesTheTexturesAndPrograms() throws Exception {
		AppDriver app = new AppDriver();
		app.renderer.openScene(DrawScene.class, null);
		// Thirty frames push the scene and give onStep time to run.
		app.frames(30);
		assertTrue(app.top() instanceof DrawScene);
		DrawScene scene = (DrawScene) app.top();
		assertTrue("the scene was drawn", scene.drawn > 0);

		// the sheet sprite: the 1024x1024 atlas, uploaded, and its rectangle in texture coordinates
		SpriteBatch sheet = app.renderer.getTextureBank();
		assertSame(scene.sprite, sheet.getSprite(63));
		ImageData atlas = scene.sprite.getImageData();
		assertTrue(atlas.isLoaded());
		assertEquals(1024, atlas.getWidth());
		assertEquals(1024, atlas.getHeight());
		assertTrue("atlas texture id", textureId(atlas) > 0);
		SpriteRect r = sheet.getSpriteRects()[63];
		// The pixel rectangle becomes 0..1 coordinates by dividing by the 1024 atlas size.
		float u0 = r.x / 1024f, u1 = (r.x + r.width) / 1024f, v0 = r.y / 1024f, v1 = (r.y + r.height) / 1024f;
		// the renderer draws this entry 640 wide, stretching only between 0.4 and 0.6 of its width
		float s1 = u0 + (u1 - u0) * 0.4f, s2 = u0 + (u1 - u0) * 0.6f;
		// Eight vertices form four columns of top and bottom pairs: the left edge, the 0.4 and 0.6
		// split points, and the right edge. For an entry at x 100 and 200 wide, u0 is about 0.098,
		// s1 about 0.176, s2 about 0.215 and u1 about 0.293.
		assertArrayEquals(new float[] { u0, v0, u0, v1, s1, v0, s1, v1, s2, v0, s2, v1, u1, v0, u1, v1 },
				floats(scene.sprite.texCoordBuffer), 1e-6f);
		assertEquals(ProgramType.Sprite, scene.spriteProgram);

		// the text label: a texture the size of the measured text plus its padding, drawn whole
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(32f);
		ImageData text = scene.label.getImageData();
		// The expected size is worked out again with the same paint. The width is rounded up and
		// the height runs from ascent to descent, each plus 4 of padding, while the content width
		// leaves the padding out.
		int textWidth = (int) Math.ceil(paint.measureText(TEXT));
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		assertEquals(textWidth, text.getContentWidth(), 0f);
		assertEquals(textWidth + 4, text.getWidth());
		assertEquals(fm.descent - fm.ascent + 4, text.getHeight());
		assertEquals(text.getWidth(), scene.label.getWidth(), 0f);
		assertEquals(text.getHeight(), scene.label.getHeight(), 0f);
		// The whole texture is drawn, so the coordinates run from corner to corner.
		assertArrayEquals(new float[] { 0, 0, 1, 0, 0, 1, 1, 1 }, floats(scene.label.texCoordBuffer), 0f);
		assertTrue("label texture id", textureId(text) > 0);
		assertEquals(ProgramType.Sprite, scene.labelProgram);

		// the shape: the shape program with the colour, then half extents, corner radius and weight
		assertEquals(ProgramType.Shape, scene.shapeProgram);
		assertEquals(2, scene.shapeUniforms.size());
		assertArrayEquals(new float[] { 0.5f, 0.25f, 0f, 0.5f }, scene.shapeUniforms.get(0), 0f);
		// The 200 by 100 rectangle gives half extents of 100 and 50, the radius of 20 passes
		// through unchanged, and the last component is 0.
		assertArrayEquals(new float[] { 100f, 50f, 20f, 0f }, scene.shapeUniforms.get(1), 0f);
	}
}
