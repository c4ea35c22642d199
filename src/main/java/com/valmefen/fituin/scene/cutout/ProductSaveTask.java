package com.valmefen.fituin.scene.cutout;

import android.graphics.Bitmap;

import com.valmefen.fituin.bean.ImgUrl;
import com.valmefen.fituin.bean.Product;
import com.valmefen.mcgraphics.RenderContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a new garment's images into the app's cloth_items folder, where the closet and the
 * fitting room read them: the cut-out as a PNG under the name of its try-on image, and a thumbnail
 * of the closet image's size under that image's name. They are written before execute returns:
 * the garment is handed back right after, and the closet loads its images at once.
 */
final class ProductSaveTask {
    private final File dir;
    private final Bitmap bitmap;
    private final Product product;

    ProductSaveTask(CutoutScene scene, RenderContext context, Bitmap bitmap, Product product) {
        this.dir = new File(context.getContext().getExternalFilesDir(null), "cloth_items");
        this.bitmap = bitmap;
        this.product = product;
    }

    boolean execute() {
        dir.mkdirs();
        ImgUrl thumb = product.BR_PRD_NUKD_IMG;
        Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, thumb.WIDTH), Math.max(1, thumb.HEIGHT), true);
        boolean saved = write(small, thumb.SRC) && write(bitmap, product.BR_PRD_NUKK_IMG[0].SRC);
        if (small != bitmap) {
            small.recycle();
        }
        return saved;
    }

    private boolean write(Bitmap b, String name) {
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            return b.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
