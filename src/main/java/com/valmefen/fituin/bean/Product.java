package com.valmefen.fituin.bean;

import android.graphics.PointF;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * A garment. FT_PRD_NO <= 0 marks the user's own cut-out; products are equal when their numbers
 * are.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Product implements Serializable {
    private static final String[] SUBCATES = {"TOP", "BOTTOM", "DRESS", "OUTER", "BAG", "ACC"};

    public long FT_PRD_NO;
    public long BRAND_NO;
    public long CH_NO;
    public String BRAND_NAME;
    public String CH_NAME;
    public String CATE;
    public String SUBCATE;
    public String SUBCATE_DESC;
    public String CH_PRD_CODE;
    public String BR_PRD_CODE;
    public String BR_PRD_NAME;
    public String BR_PRD_NATION;
    public String BR_PRD_LANG;
    public String BR_PRD_CURRENCY;
    public String BR_PRD_PRICE;
    public String BR_PRD_SALE_PRICE;
    public String BR_PRD_RGB;
    public String BR_PRD_LANDING;
    public ImgUrl BR_PRD_LIST_IMG;
    public ImgUrl BR_PRD_NUKD_IMG;
    public NukkUrl[] BR_PRD_NUKK_IMG;
    public long REGDATE;

    public void setPoint(int imageIndex, int pointIndex, float x, float y) {
        NukkUrl img = BR_PRD_NUKK_IMG[imageIndex];
        if (img.POINT == null) {
            img.POINT = new float[8];
        }
        img.POINT[pointIndex * 2] = x;
        img.POINT[pointIndex * 2 + 1] = y;
    }

    /** Anchor point of try-on image imageIndex, or null when that image has none. */
    public PointF getPoint(int imageIndex, int pointIndex) {
        if (BR_PRD_NUKK_IMG == null || imageIndex >= BR_PRD_NUKK_IMG.length || BR_PRD_NUKK_IMG[imageIndex] == null) {
            return null;
        }
        float[] p = BR_PRD_NUKK_IMG[imageIndex].POINT;
        return p == null || p.length < pointIndex * 2 + 2 ? null : new PointF(p[pointIndex * 2], p[pointIndex * 2 + 1]);
    }

    /** 0 top, 1 bottom, 2 dress/suit, 3 outer, 4 bag, 5 accessory, 6 anything else. */
    public static int subCateToItemType(String subcate) {
        if ("SUIT".equalsIgnoreCase(subcate)) {
            return 2;
        }
        for (int i = 0; i < SUBCATES.length; i++) {
            if (SUBCATES[i].equalsIgnoreCase(subcate)) {
                return i;
            }
        }
        return 6;
    }

    public static boolean isEqualType(Product a, Product b) {
        return a != null && b != null && subCateToItemType(a.SUBCATE) == subCateToItemType(b.SUBCATE);
    }

    public static String getCheckMyClothes(long no) {
        return no <= 0 ? "MyClothes" : String.valueOf(no);
    }

    public static long getCheckMyClothesLong(long no) {
        return no <= 0 ? 0 : no;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Product && ((Product) o).FT_PRD_NO == FT_PRD_NO;
    }

    @Override
    public int hashCode() {
        return (int) (FT_PRD_NO ^ (FT_PRD_NO >>> 32));
    }
}
