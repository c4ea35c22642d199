/*
 * Supplies a fixed sprite table and its texture list to the SpriteBatch base class. The render
 * context goes to SpriteBatch through the constructor, and the base class reaches both arrays
 * through the two overridden getters. Both arrays are static, so every instance shares the same
 * table, and the class adds no state of its own. Comment lines group the entries by screen area,
 * and most entries carry a trailing name, though several runs under "btn" and "object" have none.
 */
package com.valmefen.fituin;

import com.valmefen.mcgraphics.RenderContext;
import com.valmefen.mcgraphics.sprite.SpriteBatch;
import com.valmefen.mcgraphics.sprite.SpriteRect;

/**
 * The class and both getters are final, so no subclass can return a different table or texture
 * list.
 */
public final class ClosetSpriteSheet extends SpriteBatch {
	
	/**
	 * Holds exactly one texture resource, and every SpriteRect below passes 0 as its first
	 * argument. If that argument selects an entry here, 0 is the only index this one-element array
	 * can serve.
	 */
	private static final int[] textureResIds = new int[]{
		R.raw.tex_closet0
	};
	
	/**
	 * Entries keep their position in this array, so any code that picks a sprite by index gets a
	 * different sprite once entries are inserted, removed or reordered. In most entries the last
	 * two values are exactly half of the fourth and fifth, e.g. bgSelect passes 52, 52 then 26.0f,
	 * 26.0f. Exceptions include btnHome (32, 20 then 16.0f, 0.0f), the unnamed object entries
	 * (136, 59 then 136.0f, 0.0f), pointerK (60, 72 then 30.0f, 72.0f) and icoItem (56, 56 then
	 * 0.0f, 0.0f). Copying a neighbouring entry as a template can therefore carry the wrong pair.
	 */
	private static final SpriteRect[] spriteRects = new SpriteRect[]{
		// bg
		new SpriteRect(0, 562, 617, 52, 52, 26.0f, 26.0f),	// bgSelect
		new SpriteRect(0, 538, 721, 40, 40, 20.0f, 20.0f),	// bgSelectR
		new SpriteRect(0, 701, 604, 34, 34, 17.0f, 17.0f),	// bgSelect_s
		
		// cloth(home tap)
		new SpriteRect(0, 82, 571, 70, 70, 35.0f, 35.0f),	// top
		new SpriteRect(0, 0, 654, 70, 70, 35.0f, 35.0f),		// bottom
		new SpriteRect(0, 188, 532, 70, 70, 35.0f, 35.0f),	// dress
		new SpriteRect(0, 82, 643, 70, 70, 35.0f, 35.0f),	// socks
		new SpriteRect(0, 0, 726, 70, 70, 35.0f, 35.0f),		// shoes
		// btn
		new SpriteRect(0, 260, 579, 32, 20, 16.0f, 0.0f),	// btnHome
		new SpriteRect(0, 0, 798, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 154, 676, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 226, 604, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 332, 507, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 72, 787, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 0, 866, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 144, 744, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 294, 579, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 226, 672, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 400, 507, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 68, 855, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 0, 934, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 294, 647, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 362, 575, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 950, 0, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 140, 812, 66, 66, 33.0f, 33.0f),
		new SpriteRect(0, 420, 389, 100, 100, 50.0f, 50.0f),
		new SpriteRect(0, 556, 303, 100, 100, 50.0f, 50.0f),
		new SpriteRect(0, 725, 169, 100, 100, 50.0f, 50.0f),
		new SpriteRect(0, 522, 405, 100, 100, 50.0f, 50.0f),
		new SpriteRect(0, 316, 905, 54, 42, 27.0f, 21.0f),
		new SpriteRect(0, 68, 923, 64, 64, 32.0f, 32.0f),
		new SpriteRect(0, 362, 643, 64, 64, 32.0f, 32.0f),
		new SpriteRect(0, 430, 575, 64, 64, 32.0f, 32.0f),
		new SpriteRect(0, 100, 989, 28, 28, 14.0f, 14.0f),
		new SpriteRect(0, 776, 530, 28, 28, 14.0f, 14.0f),
		new SpriteRect(0, 776, 560, 28, 28, 14.0f, 14.0f),
		new SpriteRect(0, 806, 530, 28, 28, 14.0f, 14.0f),
		new SpriteRect(0, 618, 720, 28, 28, 14.0f, 14.0f),
		new SpriteRect(0, 274, 740, 17, 34, 8.5f, 17.0f),
		new SpriteRect(0, 598, 204, 9, 34, 4.5f, 17.0f),
		new SpriteRect(0, 1003, 253, 15, 34, 7.5f, 17.0f),
		new SpriteRect(0, 742, 582, 27, 34, 13.5f, 17.0f),
		new SpriteRect(0, 552, 763, 22, 34, 11.0f, 17.0f),
		new SpriteRect(0, 598, 297, 37, 4, 0.0f, 2.0f),
		// close
		new SpriteRect(0, 658, 358, 86, 86, 43.0f, 43.0f),	// btnClose
		new SpriteRect(0, 827, 208, 86, 86, 43.0f, 43.0f),	// btnClose_s
		new SpriteRect(0, 796, 296, 86, 86, 43.0f, 43.0f),	// btnNext
		new SpriteRect(0, 915, 208, 86, 86, 43.0f, 43.0f),	// btnNext_s
		new SpriteRect(0, 746, 384, 86, 86, 43.0f, 43.0f),	// btnPrev_s
		new SpriteRect(0, 742, 524, 32, 56, 16.0f, 28.0f),	// btnFavorite
		new SpriteRect(0, 562, 573, 72, 42, 36.0f, 21.0f),	// btnBuy
		// index
		new SpriteRect(0, 336, 843, 50, 50, 25.0f, 25.0f),	// btnIndex_s0
		new SpriteRect(0, 264, 905, 50, 50, 25.0f, 25.0f),	// btnIndex_s1
		new SpriteRect(0, 672, 508, 50, 50, 25.0f, 25.0f),	// btnIndex_s2
		new SpriteRect(0, 996, 296, 20, 44, 10.0f, 22.0f),	// indexBar
		new SpriteRect(0, 486, 707, 50, 50, 25.0f, 25.0f),	// btnIndex_s3
		new SpriteRect(0, 624, 405, 32, 32, 16.0f, 16.0f),	// btnBook
		// character showcase(home tap)
		new SpriteRect(0, 0, 0, 202, 202, 101.0f, 101.0f),	// profile00
		new SpriteRect(0, 204, 0, 202, 202, 101.0f, 101.0f),	// profile00_s
		new SpriteRect(0, 0, 204, 202, 202, 101.0f, 101.0f),	// profile01
		new SpriteRect(0, 204, 204, 202, 202, 101.0f, 101.0f),// profile01_s
		// header
		new SpriteRect(0, 154, 604, 70, 70, 35.0f, 35.0f),	// btnDrawer
		new SpriteRect(0, 408, 0, 202, 202, 101.0f, 101.0f),	// btnEnzing
		new SpriteRect(0, 834, 402, 85, 84, 42.5f, 42.0f),	// btnAddItem
		new SpriteRect(0, 229, 507, 22, 22, 11.0f, 11.0f),	// breakLine
		// tap
		new SpriteRect(0, 408, 204, 188, 97, 94.0f, 48.5f),	// tapBar
		new SpriteRect(0, 612, 0, 188, 97, 94.0f, 48.5f),	// tapBar_s
		new SpriteRect(0, 230, 408, 188, 97, 94.0f, 48.5f),	// tapRemote
		// full body
		new SpriteRect(0, 260, 507, 70, 70, 35.0f, 35.0f),	// bodyFitu
		new SpriteRect(0, 72, 715, 70, 70, 35.0f, 35.0f),	// bodyTangoB
		new SpriteRect(0, 274, 781, 60, 60, 30.0f, 30.0f),	// bodyTangoB_s
		// object
		new SpriteRect(0, 822, 86, 136, 59, 136.0f, 0.0f),
		new SpriteRect(0, 658, 297, 136, 59, 136.0f, 0.0f),
		new SpriteRect(0, 827, 147, 136, 59, 136.0f, 0.0f),
		new SpriteRect(0, 134, 946, 60, 60, 30.0f, 30.0f),
		new SpriteRect(0, 996, 342, 26, 26, 13.0f, 13.0f),	// objBoomerang
		new SpriteRect(0, 576, 765, 20, 28, 10.0f, 14.0f),
		// armeria
		new SpriteRect(0, 72, 654, 8, 26, 4.0f, 13.0f),		// armor00
		new SpriteRect(0, 701, 640, 28, 27, 14.0f, 13.5f),	// armor01
		new SpriteRect(0, 154, 571, 32, 28, 16.0f, 14.0f),	// armor02
		new SpriteRect(0, 203, 490, 24, 38, 12.0f, 19.0f),	// armor03
		new SpriteRect(0, 68, 989, 30, 30, 15.0f, 15.0f),	// weapon00
		new SpriteRect(0, 372, 942, 37, 37, 18.5f, 18.5f),	// weapon01
		new SpriteRect(0, 826, 488, 37, 37, 18.5f, 18.5f),	// weapon02
		new SpriteRect(0, 688, 560, 52, 42, 26.0f, 21.0f),	// weapon03
		new SpriteRect(0, 304, 957, 52, 42, 26.0f, 21.0f),	// weapon04
		new SpriteRect(0, 398, 827, 56, 40, 28.0f, 20.0f),	// weapon05
		new SpriteRect(0, 452, 769, 56, 40, 28.0f, 20.0f),	// weapon06
		// battle
		new SpriteRect(0, 960, 68, 60, 58, 30.0f, 29.0f),	// btnBattle
		new SpriteRect(0, 686, 446, 58, 58, 29.0f, 29.0f),	// btnBattle_s
		new SpriteRect(0, 426, 709, 58, 58, 29.0f, 29.0f),	// btnDefeat
		// alert
		new SpriteRect(0, 294, 715, 64, 64, 32.0f, 32.0f),	// btnYesBg
		new SpriteRect(0, 136, 880, 64, 64, 32.0f, 32.0f),	// btnYesBg_s
		new SpriteRect(0, 208, 818, 64, 64, 32.0f, 32.0f),	// btnNoBg
		new SpriteRect(0, 544, 507, 64, 64, 32.0f, 32.0f),	// btnNoBg_s
		// mission
		new SpriteRect(0, 580, 721, 36, 42, 18.0f, 21.0f),	// btnQuestFL
		new SpriteRect(0, 953, 352, 36, 42, 18.0f, 21.0f),	// btnQuestD
		new SpriteRect(0, 456, 853, 36, 42, 18.0f, 21.0f),	// btnQuestFR
		new SpriteRect(0, 498, 811, 36, 42, 18.0f, 21.0f),	// btnQuestS
		new SpriteRect(0, 746, 358, 24, 24, 12.0f, 12.0f),	// objBoxS
		// notice
		new SpriteRect(0, 388, 869, 66, 25, 33.0f, 12.5f),	// objBar0
		new SpriteRect(0, 418, 896, 35, 35, 17.5f, 17.5f),	// objBar1
		new SpriteRect(0, 659, 664, 35, 35, 17.5f, 17.5f),	// objBar2
		new SpriteRect(0, 724, 506, 15, 35, 7.5f, 17.5f),	// objBar3
		// photo
		new SpriteRect(0, 798, 472, 26, 56, 13.0f, 28.0f),	// btnPhotoCount
		new SpriteRect(0, 72, 682, 7, 18, 3.5f, 0.0f),		// btnCountR
		new SpriteRect(0, 0, 1002, 43, 18, 21.5f, 0.0f),	// imgCountCol
		new SpriteRect(0, 398, 773, 52, 52, 26.0f, 26.0f),	// btnCamera
		new SpriteRect(0, 0, 490, 80, 80, 40.0f, 40.0f),		// btnFilter
		new SpriteRect(0, 0, 572, 80, 80, 40.0f, 40.0f),		// btnTransform
		new SpriteRect(0, 372, 896, 44, 44, 22.0f, 22.0f),	// btnVehicle
		new SpriteRect(0, 496, 573, 64, 64, 32.0f, 32.0f),	// btnCropS
		new SpriteRect(0, 636, 570, 50, 50, 25.0f, 25.0f),	// btnCropL
		new SpriteRect(0, 746, 472, 50, 50, 25.0f, 25.0f),	// btnFitu
		new SpriteRect(0, 252, 957, 50, 50, 25.0f, 25.0f),	// btnTango
		// selection alert
		new SpriteRect(0, 612, 99, 208, 68, 104.0f, 34.0f),	// popupAlert
		new SpriteRect(0, 1003, 186, 19, 65, 9.5f, 32.5f),	// btnSelect
		new SpriteRect(0, 884, 296, 67, 104, 33.5f, 0.0f),	// bgBack
		new SpriteRect(0, 725, 271, 64, 22, 32.0f, 11.0f),	// bgBtn0
		new SpriteRect(0, 82, 532, 104, 37, 52.0f, 18.5f),	// bgBtn1
		new SpriteRect(0, 0, 408, 228, 80, 114.0f, 40.0f),	// bgBtn2
		new SpriteRect(0, 82, 490, 119, 40, 59.5f, 20.0f),	// bgBtn3
		// tutorial
		new SpriteRect(0, 430, 641, 64, 64, 32.0f, 32.0f),	// btnTutK
		new SpriteRect(0, 558, 671, 48, 48, 24.0f, 24.0f),	// btnSkipK
		new SpriteRect(0, 212, 744, 60, 72, 30.0f, 72.0f),	// pointerK
		// background
		new SpriteRect(0, 510, 763, 40, 40, 20.0f, 20.0f),	// bg00
		new SpriteRect(0, 659, 622, 40, 40, 20.0f, 20.0f),	// bg00_s
		new SpriteRect(0, 456, 811, 40, 40, 20.0f, 20.0f),	// bg01
		new SpriteRect(0, 608, 678, 40, 40, 20.0f, 20.0f),	// bg01_s
		new SpriteRect(0, 202, 884, 60, 60, 30.0f, 30.0f),	// bg02
		new SpriteRect(0, 624, 446, 60, 60, 30.0f, 30.0f),	// bg03
		new SpriteRect(0, 274, 843, 60, 60, 30.0f, 30.0f),	// bg04
		new SpriteRect(0, 336, 781, 60, 60, 30.0f, 30.0f),	// bg04_s
		new SpriteRect(0, 362, 709, 62, 62, 31.0f, 31.0f),	// bg19
		new SpriteRect(0, 610, 508, 60, 60, 30.0f, 30.0f),	// bg05
		// button(home tap)
		new SpriteRect(0, 408, 303, 146, 84, 73.0f, 42.0f),	// btnPhoto
		new SpriteRect(0, 802, 0, 146, 84, 73.0f, 42.0f),	// btnPhoto_s
		new SpriteRect(0, 921, 402, 78, 83, 39.0f, 41.5f),	// btnLibrary
		// button(home drawer)
		new SpriteRect(0, 953, 296, 41, 54, 20.5f, 27.0f),	// btnInfo
		new SpriteRect(0, 468, 507, 74, 58, 37.0f, 29.0f),	// btnShop
		new SpriteRect(0, 616, 622, 41, 54, 20.5f, 27.0f),	// btnLogout_s
		new SpriteRect(0, 196, 946, 54, 54, 27.0f, 27.0f),	// btnHomeDrawer
		new SpriteRect(0, 496, 639, 60, 60, 30.0f, 30.0f),	// switchBtnOff
		// tutorial
		new SpriteRect(0, 791, 271, 20, 20, 10.0f, 10.0f),	// objArrow
		// icon
		new SpriteRect(0, 612, 169, 111, 126, 55.5f, 126.0f),// icoF
		new SpriteRect(0, 965, 128, 56, 56, 0.0f, 0.0f),		// icoItem
	};
	
	/**
	 * Passes the context straight to SpriteBatch and does nothing else.
	 */
	public ClosetSpriteSheet(RenderContext context) {
		// Because both arrays are static, they are built when the class loads, before this super
		// call runs. Instance fields would still be null at this point if the SpriteBatch
		// constructor called getSpriteRects() or getTextureResIds().
		super(context);
	}
	
	/**
	 * Overrides the protected hook of SpriteBatch. The table is the same for every instance, so a
	 * static array can back it.
	 */
	@Override
	protected final SpriteRect[] getSpriteRects() {
		// Returns the shared static array itself, not a copy, so a caller that replaces an element
		// changes the table for every ClosetSpriteSheet instance.
		return spriteRects;
	}

	@Override
	protected final int[] getTextureResIds() {
		// Also returns the shared array directly; writing to it would change the texture list for
		// all instances at once.
		return textureResIds;
	}
}
